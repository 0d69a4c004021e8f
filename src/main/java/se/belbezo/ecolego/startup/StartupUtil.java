/*
 * Static helpers for the launcher: reading command output and registry values, locating the
 * per-user application directory and the shipped lib, and copying, deleting and unzipping
 * directory trees. Copy and delete walk trees depth-first and stop at the first failure they
 * report. copyRecursively also advances the splash progress by one for each entry it visits.
 */
package se.belbezo.ecolego.startup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import se.belbezo.facilialib.resources.BelbezoLibMessages;

public class StartupUtil {
	/**
	 * Tokenizes the command output on newlines and tabs. When a trimmed token equals key, the
	 * following token is skipped and the one after it is returned trimmed. Example: tokens name,
	 * type, value give value for key name. Returns null when no token matches.
	 */
	public static String readRegistry(String location, String key) throws Exception {
		// Run reg query, then read its output
		String text = readExecText("REG.EXE QUERY \"" + location + "\"");
		StringTokenizer tokenizer = new StringTokenizer(text, "\n\t");

		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			if (token.trim().equals(key)) {
				// Found search item; return next token which is value
				tokenizer.nextToken();
				return tokenizer.nextToken().trim();
			}
		}

		return null;
	}

	/**
	 * Lists only the frames, one per line; the exception's message and its causes are not
	 * included.
	 */
	public static String getStackTrace(Throwable e) {
		StringBuilder buffer = new StringBuilder();
		StackTraceElement[] elements = e.getStackTrace();
		for (StackTraceElement element : elements) {
			buffer.append(element.toString()).append("\n");
		}
		return buffer.toString();
	}

	/**
	 * Uses the platform default charset, ends every line with \n including the last, and closes
	 * the stream.
	 */
	private static String readText(InputStream input) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		StringBuilder text = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			text.append(line);
			text.append("\n");
		}
		reader.close();
		input.close();
		return text.toString();
	}

	public static String readExecText(String cmd) throws IOException, InterruptedException {
		// Split on white space, as Runtime.exec(String) does
		return readExecText(cmd.trim().split("\\s+"));
	}

	/**
	 * The command's error output goes to this program's error output, and its output is read to
	 * the end before waiting for the exit, so that no full pipe can block the command.
	 */
	public static String readExecText(String[] cmd) throws IOException, InterruptedException {
		Process proc = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String text = StartupUtil.readText(proc.getInputStream());
		proc.waitFor();
		return text;
	}

	/**
	 * Gives the same path that Startup.getLibDir builds for the same application name.
	 */
	public static File getLibFile(String applicationName) {
		return new File(getApplicationDir(applicationName), "lib");
	}

	/**
	 * The first matching branch picks the base directory: user.home/.belbezo, then the
	 * ApplicationSupportDirectory property, otherwise APPDATA.
	 */
	public static File getApplicationDir(String applicationName) {
		if (OS.isLinux()) {
			return new File(System.getProperty("user.home"), ".belbezo/" + applicationName);
		}
		if (OS.isMacOSX()) {
			return new File(System.getProperty("ApplicationSupportDirectory"), applicationName);
		}
		return new File(getAppDataFile(), applicationName);
	}

	/**
	 * If APPDATA is unset, getenv returns null and the File constructor throws
	 * NullPointerException.
	 */
	public static File getAppDataFile() {
		String appDir = System.getenv("APPDATA");
		return new File(appDir);
	}

	/**
	 * Deletes the children first, then the directory itself. Returns false at the first child that
	 * can't be deleted, leaving the rest in place. For a plain file, list gives null, so the file
	 * is deleted directly.
	 */
	public static boolean deleteRecursively(File dir) {
		boolean success = true;
		String[] children = dir.list();
		if (children != null) {
			for (String name : children) {
				File file = new File(dir, name);
				if (file.isFile()) {
					// Because of the early return below, success is always true when each pass of
					// the loop starts.
					success &= file.delete();
				} else {
					success &= deleteRecursively(file);
				}
				if (!success) {
					System.out.println("Could not delete file " + file);
					return false;
				}
			}
		}

		return dir.delete();
	}

	/**
	 * Copies the bytes with one transferTo call from position 0 and overwrites destFile if it
	 * exists.
	 */
	public static void copyFile(File sourceFile, File destFile) throws IOException {
		FileInputStream is = new FileInputStream(sourceFile);
		FileOutputStream os = new FileOutputStream(destFile);

		FileChannel sourceChannel = is.getChannel();
		FileChannel destinationChannel = os.getChannel();

		sourceChannel.transferTo(0, sourceChannel.size(), destinationChannel);
		os.flush();

		// close the channels
		sourceChannel.close();
		destinationChannel.close();

		is.close();
		os.close();
	}

	/**
	 * Returns false when dest can't be created or a subdirectory copy reports failure; errors
	 * copying a file surface as IOException instead.
	 */
	public static boolean copyRecursively(File source, File dest) throws IOException {
		boolean success = true;

		if (!dest.exists()) {
			success = dest.mkdirs();
		}

		File[] files = source.listFiles();
		if (success && files != null) {
			for (File file : files) {
				// Each file or directory adds one percent, which wraps at 100 in setProgress.
				EcolegoSplash.incrementProgress(1);
				File destFile = new File(dest, file.getName());
				if (file.isFile()) {
					copyFile(file, destFile);
				} else {
					success &= copyRecursively(file, destFile);
				}
				if (!success) {
					System.out.println("Could not copy file " + file);
					return false;
				}
			}
		}
		return success;
	}

	public static File getLocalLib() {
		// We should have a lib directory reside beside us
		File root;
		try {
			// The location of the code holding this class is a jar or a class directory, and its
			// parent becomes the root.
			root = new File(StartupUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath()).getParentFile();
		} catch (URISyntaxException e) {
			e.printStackTrace();
			// Falls back to lib relative to the working directory.
			return new File("lib");
		}
		if (OS.isMacOSX()) {
			// Under mac, we have a compressed lib install
			return new File(root, "lib.zip");
		} else {
			return new File(root, "lib");
		}
	}

	/**
	 * Unzips the zip file ZIPFILE to directory UNZIPDIR.
	 */

	public static void unzip(final File zipFile, final File unzipDir) throws IOException {

		ZipFile zipfile = new ZipFile(zipFile);
		ZipEntry entry = null;
		try {
			for (final Enumeration<?> entries = zipfile.entries(); entries.hasMoreElements();) {
				entry = (ZipEntry) entries.nextElement();
				final File file = new File(unzipDir, entry.getName());

				if (entry.isDirectory()) {
					// Assume directories are stored parents first then children.
					file.mkdirs();
					continue;
				}

				// Parents are created here as well, so files whose directory entry is missing or
				// comes later still extract.
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}

				final ReadableByteChannel input = Channels.newChannel(zipfile.getInputStream(entry));
				final FileChannel output = new FileOutputStream(file).getChannel();

				// Writes up to the entry's uncompressed size as recorded in the archive.
				output.transferFrom(input, 0, entry.getSize());

				input.close();
				output.close();
			}
		} catch (ZipException zipEx) {
			// Rethrown as IOException with a localized message naming the entry being read, or an
			// empty name if the failure came before the first entry.
			throw new IOException(String.format(BelbezoLibMessages.getString("ZipUtil.FailedToExtractZipErrorMessage"), entry != null
					? entry.getName()
					: ""), zipEx);
		}
		zipfile.close();
	}

}
