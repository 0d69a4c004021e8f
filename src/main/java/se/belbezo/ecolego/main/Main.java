/*
 * Keeps one running instance per temp directory. The first process locks a lock file in
 * java.io.tmpdir, opens a loopback server on a random port, writes that port to a socket file and
 * starts the workbench. A later process finds the lock held, reads the port, sends its
 * command-line arguments as one serialized String array and exits. The primary's listener thread
 * passes each array to notifyApplicationStarted, which brings the workbench forward and opens any
 * named file on the event thread. The temp directory check runs before the lock attempt, and the
 * socket file is written before the listener starts.
 */
package se.belbezo.ecolego.main;

import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Random;
import java.util.Set;

import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class Main {

    private static final String LOCK_FILE = "ecolego.lock";
    private static final String SOCKET_FILE = "ecolego.socket";
    private static final String TEST_FILE = "ecolego.test";

    /**
     * Installs when no installation info exists and reinstalls when it has expired, rereading the
     * info after each. Exceptions from this thread, including the RuntimeExceptions thrown below,
     * end in a dialog.
     */
    public static void main(String[] args) throws Exception {
        try {
            EcolegoDefaults.install();
            InstallationInfo info = Initializer.getInstallationInfo();
            if (info == null) {
                Initializer.install(false);
                info = Initializer.getInstallationInfo();
                System.out.println("Install");
            } else if (info.hasExpired) {
                Initializer.install(info.hasExpired);
                info = Initializer.getInstallationInfo();
                System.out.println("Expired");
            }
            Main main = new Main();

            main.singleInstance(args);
        } catch (Exception e) {
            Dialogs.exception(
                    null,
                    "Something went wrong when starting Ecolego. If you have opened any files in the Ecolego workspace with another program, please terminate them and try again.",
                    e);
        }
    }

    private final File lockFile = getTempFile(LOCK_FILE);
    /**
     * Kept open by the primary for the whole run, since closing the channel would release the
     * lock; the secondary closes it before contacting the primary.
     */
    private RandomAccessFile lockFileRAF;

    /**
     * Returns true when this process became primary, and false when it passed its arguments to a
     * running one.
     */
    public boolean singleInstance(String[] args) {

        testTempDir();
        FileLock lock = tryLock();
        if (lock != null) {
            primaryInstance(lock, args);
            return true;
        } else {
            secondaryInstance(args);
            return false;
        }
    }

    /**
     * Creates a file, locks it and writes one byte through its descriptor to prove the temp
     * directory is usable; the random suffix keeps simultaneous launches apart. A failed lock or
     * any IOException becomes a RuntimeException, and the file is deleted only when the check
     * passes.
     */
    private void testTempDir() {
        File testFile = getTempFile(TEST_FILE + new Random().nextInt(Integer.MAX_VALUE));
        System.out.println("Testing tmpdir at " + testFile);
        RandomAccessFile randomAccessFile;
        try {
            randomAccessFile = new RandomAccessFile(testFile, "rws");
            FileChannel channel = randomAccessFile.getChannel();
            FileLock lock = channel.tryLock();
            if (lock == null) {
                System.out.println("Unable to lock temp file " + testFile);
                throw new RuntimeException("Unable to write to lock temp file " + testFile);
            }
            FileOutputStream fos = new FileOutputStream(randomAccessFile.getFD());
            fos.write('a');
            lock.release();
            fos.close();

        } catch (IOException e) {
            System.out.println("Unable to write to temp directory " + testFile);
            throw new RuntimeException("Unable to write to temp directory " + testFile);
        }
        testFile.delete();

    }

    /**
     * Returns null when another process holds the lock, as tryLock does; lockFileRAF is set either
     * way so the caller can keep or close it.
     */
    private FileLock tryLock() {
        System.out.println("Attempting lock at " + lockFile);
        try {
            lockFileRAF = new RandomAccessFile(lockFile, "rws");
            FileChannel channel = lockFileRAF.getChannel();
            FileLock lock = channel.tryLock();
            if (lock != null)
                return lock;
        } catch (IOException e) {
            System.out.println("Unable to lock lockfile " + lockFile);
            throw new RuntimeException("Unable to lock lockfile " + lockFile);
        }
        return null;
    }

    /**
     * The listener starts first, so a secondary arriving during initialization can already
     * connect. A failed Initializer.init is shown in a dialog, but startup still reaches the
     * workbench.
     */
    private void primaryInstance(final FileLock lock, String[] args) {
        System.out.println("We're the primary instance");

        try {
            new PrimaryInstanceSocket(lock).start();
        } catch (IOException e) {
            throw new RuntimeException("Can't start primary instance server");
        }

        // Releases the lock and closes its file before deleting it; a failed release is only
        // printed and the delete still runs.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    lock.release();
                    lockFileRAF.close();
                } catch (IOException e) {
                    System.out.println("Unable to release lock on shutdown");
                }
                lockFile.delete();
            }
        });

        ApplicationInfo.readCommandLineArguments(args);

        System.out.println("Initializer started");
        try {
            Initializer.init(true);
        } catch (Exception e) {
            Dialogs.exception(
                    null,
                    "Something went wrong when starting Ecolego. If you have opened any files in the Ecolego workspace with another program, please terminate them and try again.",
                    e);
        }

        System.out.println("Getting workbench");
        EcolegoWorkbench.getWorkbench();
        notifyApplicationStarted(args);
    }

    /**
     * The primary writes the socket file only after taking the lock, so this pause gives a
     * just-started primary time to write it.
     */
    private void secondaryInstance(String[] args) {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            // no big deal
        }

        System.out.println("Ecolego already running, send arguments to primary instance");

        int port = -1;
        try {
            lockFileRAF.close();
            FileInputStream fis = new FileInputStream(getTempFile(SOCKET_FILE));
            BufferedReader r = new BufferedReader(new InputStreamReader(fis));
            // The port is stored as decimal text such as 34567. A missing file becomes a
            // RuntimeException; empty or non-numeric content throws NumberFormatException, which
            // is not caught here and reaches main's dialog.
            port = Integer.valueOf(r.readLine());
            r.close();
            fis.close();
        } catch (IOException e) {
            System.out.println("Unable to determine socket of primary instance");
            throw new RuntimeException("Unable to determine socket of primary Ecolego");
        }

        try {
            InetAddress addr = getLoopbackAddress();
            System.out.println("Connecting to " + addr + " port " + port);
            // Writes exactly one object per connection, matching what the listener reads.
            Socket s = new Socket(addr, port);
            ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
            oos.writeObject(args);
            oos.close();
            s.close();
        } catch (IOException e) {
            System.out.println("Unable to send args to primary instance");
            throw new RuntimeException("Unable to send args to primary Ecolego");
        }

        System.out.println("Sent arguments, exiting");
    }

    private File getTempFile(String fileName) {
        String tmpDir = System.getProperty("java.io.tmpdir");
        return new File(tmpDir, fileName);
    }

    /**
     * Runs once at primary startup and once per secondary connection, the latter on the listener
     * thread. The file name is taken from this call's arguments before queuing; with none, the
     * workbench is only brought forward.
     */
    private void notifyApplicationStarted(String[] args) {
        System.out.println("Reading arguments");
        ApplicationInfo.readCommandLineArguments(args);
        final String fileName = ApplicationInfo.getFileName();
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                System.out.println("Bringing to foreground");
                Workbench.getWorkbench().bringToForeground();
                if (fileName != null) {
                    Workbench.getWorkbench().openFile(fileName);
                }
            }
        });
    }

    /**
     * Field initializers run before the constructor body, so the channel is already bound when its
     * port is written; a failing openSocket fails construction, which primaryInstance turns into a
     * RuntimeException.
     */
    private class PrimaryInstanceSocket extends Thread {

        private final ServerSocketChannel serverSocketChannel = openSocket();

        /**
         * nextInt(40001) gives 0 to 40000, so ports run from 20000 to 60000 inclusive.
         */
        private static final int MIN_PORT = 20000;
        private static final int MAX_PORT = 60000;

        public PrimaryInstanceSocket(FileLock lock) throws IOException {
            try {
                File socketFile = getTempFile(SOCKET_FILE);
                FileOutputStream fos = new FileOutputStream(socketFile);
                // Written without a newline; the secondary's readLine reads to end of file.
                // deleteOnExit removes the file when this JVM exits normally.
                fos.write(Integer.toString(serverSocketChannel.socket().getLocalPort()).getBytes());
                fos.close();
                socketFile.deleteOnExit();
            } catch (IOException e) {
                System.out.println("Unable to write our socket details to socketfile");
                throw new RuntimeException("Unable to write our socket details to socketfile");
            }
            System.out.println("Primary instance listening on " + serverSocketChannel);
        }

        /**
         * Non-blocking mode lets the listener register the channel with a selector, and binding to
         * loopback admits only local connections. Each failed bind picks a new random port; after
         * the tenth failure attempt is 10, above 9, and that bind exception is thrown.
         */
        private ServerSocketChannel openSocket() throws IOException {
            ServerSocketChannel ssc = ServerSocketChannel.open();
            ssc.configureBlocking(false);
            ServerSocket sock = ssc.socket();
            int attempt = 0;
            Random rand = new Random();
            InetAddress addr = getLoopbackAddress();
            while (true) {
                int port = MIN_PORT + rand.nextInt(MAX_PORT - MIN_PORT + 1);
                try {
                    sock.bind(new InetSocketAddress(addr, port));
                    break;
                } catch (IOException e) {
                    System.out.println("Unable to open socket on " + addr + " port " + port);
                    // Try another random port, give up after ten attempts
                    if (++attempt > 9) {
                        throw e;
                    }
                }
            }
            return ssc;
        }

        @Override
        public void run() {
            Selector selector;
            try {
                selector = Selector.open();
                serverSocketChannel.register(selector, SelectionKey.OP_ACCEPT);

                while (true) {
                    selector.select();

                    Set<SelectionKey> keys = selector.selectedKeys();
                    for (SelectionKey key : keys) {
                        if (key.isAcceptable() && key.channel() == serverSocketChannel) {
                            SocketChannel clientChannel = serverSocketChannel.accept();
                            try {
                                System.out.println("Accepting connection from "
                                        + clientChannel.socket().getRemoteSocketAddress());
                                // Stream reads on a socket whose channel is non-blocking throw
                                // IllegalBlockingModeException, so the channel is switched first.
                                clientChannel.configureBlocking(true);

                                ObjectInputStream ois = openArgumentsStream(clientChannel.socket().getInputStream());
                                String args[] = (String[]) ois.readObject();
                                ois.close();

                                System.out.println("Got args from client");
                                notifyApplicationStarted(args);
                            } catch (Exception e) {
                                System.out.println("Unable to read arguments from client");
                            } finally {
                                clientChannel.close();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // An exception outside the handling of one client ends this thread, and no further
                // arguments are accepted after that.
                System.out.println("Exception in primary instance listener thread");
            }
        }
    }

    /**
     * Only the String array class, named [Ljava.lang.String;, is resolved; serialization writes
     * its elements as strings, not class descriptors, so they pass. Any other class or a proxy
     * class throws InvalidClassException, caught per client by the listener.
     */
    private static ObjectInputStream openArgumentsStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!String[].class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in arguments stream");
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("Unexpected proxy class in arguments stream");
            }
        };
    }

    private InetAddress getLoopbackAddress() throws UnknownHostException {
        return InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });
    }
}
