/*
 * Bootstraps the application. main shows the splash unless -nosplash is among the arguments.
 * launch then prepares an installed lib directory under the per-user application directory, builds
 * a class loader over its jars and invokes the real main class by reflection. checkLibDir chooses
 * between a fresh install, a reinstall from the lib shipped beside the launcher, or applying
 * staged updates. It must run before the loader is built, because the loader lists only the jars
 * present at that moment.
 */
package se.belbezo.ecolego.startup;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

public class Startup {

	private boolean initializing;

	public boolean isInitializing() {
		return initializing;
	}

	public static void main(String[] args) throws Exception {
		boolean splash = true;
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				if (args[i].equals("-nosplash")) {
					splash = false;
				}
			}
		}
		if (splash) {
			EcolegoSplash.init();
		}

		Startup startup = new Startup();
		startup.launch("se.belbezo.ecolego.main.Main", args);
	}

	/**
	 * If the installed lib lacks the main class, this retries once with the lib beside the
	 * launcher. When both are the same directory, the ClassNotFoundException is rethrown.
	 */
	public void launch(String mainClass, String[] args) throws Exception {
		File libDir = checkLibDir();
		try {
			ClassLoader classLoader = createClassLoader(libDir);
			startEcolego(classLoader, mainClass, args);
		} catch (ClassNotFoundException e) {
			ClassLoader classLoader = null;
			File localLibDir = StartupUtil.getLocalLib();
			// File.equals compares path strings, so two different spellings of the same directory
			// count as different and lead to a second attempt.
			if (!libDir.equals(localLibDir)) {
				classLoader = createClassLoader(localLibDir);
				startEcolego(classLoader, mainClass, args);
			} else {
				throw e;
			}
		}
	}

	/**
	 * Returns the installed lib directory. The directory is rebuilt when it is missing or older
	 * than the shipped lib; otherwise staged updates are applied. Copy and unzip errors are only
	 * printed and do not stop the launch.
	 */
	protected File checkLibDir() {
		File applicationFile = getApplicationDir();
		if (!applicationFile.exists()) {
			applicationFile.mkdirs();
		}
		File libDir = getLibDir();
		File localLib = StartupUtil.getLocalLib();
		System.out.println(localLib + " " + new Date(localLib.lastModified()));
		System.out.println(libDir + " " + new Date(libDir.lastModified()));
		// Example: a shipped lib modified after the installed one triggers a reinstall. An
		// installed lib that is newer or equally old is kept and only checked for updates.
		if (!libDir.exists() || localLib.lastModified() > libDir.lastModified()) {
			if (!libDir.exists()) {
				EcolegoSplash.setProgress("Fresh install", 0);
			} else {
				EcolegoSplash.setProgress("Reinstall", 0);
			}
			// Copy the startup.txt file
			File startupTxt = new File("./startup.txt");
			// startup.txt is looked up relative to the working directory and copied into the
			// application directory, overwriting any earlier copy.
			if (startupTxt.exists()) {
				try {
					StartupUtil.copyFile(startupTxt, new File(applicationFile, "startup.txt"));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Remove the old installation
			if (libDir.exists()) {
				// Removing the old tree first means files dropped from the shipped lib do not
				// linger in the new installation.
				StartupUtil.deleteRecursively(libDir);
			}

			// Install lib directory
			libDir.mkdir();
			try {
				// A plain file, which getLocalLib gives on macOS as lib.zip, is extracted; a
				// directory is copied tree by tree.
				if (localLib.isFile()) {
					// .zip file should be unzipped.
					libDir.mkdirs();
					StartupUtil.unzip(localLib, libDir);
				} else {
					// Directory should be copied
					StartupUtil.copyRecursively(localLib, libDir);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			EcolegoSplash.setProgress("Updating",0);
			checkForUpdates(libDir);
		}
		return libDir;
	}

	public File getLibDir() {
		return new File(getApplicationDir(), "lib");
	}

	/**
	 * The location depends on the OS; see StartupUtil.getApplicationDir.
	 */
	public File getApplicationDir() {
		return StartupUtil.getApplicationDir(this.getApplicationName());
	}

	public String getApplicationName() {
		return "Ecolego 6.3";
	}

	/**
	 * ClassNotFoundException from loadClass is what launch catches to retry with the local lib.
	 * args is wrapped in an Object array so that it reaches main as the single String[] argument
	 * and is not spread as varargs; the receiver is null because main is static.
	 */
	protected void startEcolego(ClassLoader classLoader, String mainClass, String[] args) throws ClassNotFoundException,
			NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		Class<?>[] paramTypes = { String[].class };
		Class<?> main = classLoader.loadClass(mainClass);
		Method method = main.getMethod("main", paramTypes);
		method.invoke(null, new Object[] { args });
	}

	/**
	 * Only files ending in .jar directly inside libDir are added; subdirectories are not searched.
	 * The loader also becomes the thread's context class loader, so lookups that go through it
	 * find the installed classes.
	 */
	protected ClassLoader createClassLoader(File libDir) throws Exception {
		List<URL> jarURLs = new ArrayList<URL>();
		File[] libFiles = libDir.listFiles();
		for (File file : libFiles) {
			if (file.getName().endsWith(".jar")) {
				jarURLs.add(file.toURI().toURL());
			}
		}
		
		URL[] urls = new URL[jarURLs.size()];
		jarURLs.toArray(urls);
		
		URLClassLoader classLoader = new URLClassLoader(urls);
		Thread.currentThread().setContextClassLoader(classLoader);
		return classLoader;
	}

	/**
	 * Swaps a staged updates directory in as the new lib. The current lib is renamed to
	 * full_backup, then updates is renamed to lib, and finally the backup is deleted. Each failure
	 * shows a dialog and returns, leaving the current lib in place or putting the backup back.
	 */
	private void checkForUpdates(File libDir) {
		File updatesDir = new File(getApplicationDir(), "updates");
		if (updatesDir.exists()) {
			// We have updates in the update directory
			System.out.println("Making update");
			File backupDir = new File(getApplicationDir(), "full_backup");
			// A leftover backup is cleared first so the rename below has a free target.
			if (backupDir.exists()) {
				// Clean up old backups
				boolean success = StartupUtil.deleteRecursively(backupDir);
				if (!success) {
					// Failed to clean up old backup dir
					JOptionPane.showMessageDialog(null, "Could not remove old backup directory!");
					// Abort update procedure.
					return;
				}
			}
			// Backup current installation
			boolean success = libDir.renameTo(backupDir);
			if (!success) {
				JOptionPane.showMessageDialog(null, "Could not perform backup!");
				return;
			}
			success = updatesDir.renameTo(libDir);
			if (!success) {
				// Update installation failed, try rollback
				backupDir.renameTo(libDir);
				JOptionPane.showMessageDialog(null, "Could not perform update, trying rollback.");
				return;
			}
			// Update has been installed!
			// Remove backup directory
			StartupUtil.deleteRecursively(backupDir);
		}

	}

}
