/*
 * Boots the player: start reads the command-line arguments, then init installs the defaults and
 * builds the shared workspace with its persistence and project file filter. init also unpacks the
 * parameter database on first run and, when enabled, refreshes the library; only after that is the
 * workbench created. The protected hooks let a subclass change the defaults, the workbench, and
 * whether the database or library steps run.
 */
package se.belbezo.player.main;

import java.io.File;
import java.io.IOException;

import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.ApplicationInfo;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.main.InstallationInfo;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.util.GenericFileFilter;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.ZipUtil;
import se.belbezo.player.ui.PlayerWorkbench;

public class Main {

	public static void main(String[] args) {
		new Main().start(args);
	}

	protected void installDefaults() {
		PlayerDefaults.install();
	}
	
	protected void createWorkbench() {
		PlayerWorkbench.getWorkbench();
	}

	/**
	 * Returns false here, so init never calls initLibrary unless a subclass overrides this.
	 */
	protected boolean hasLibrary() {
		return false;
	}
	
	protected boolean hasDatabase() {
		return true;
	}

	/**
	 * An IOException from init is logged and printed, and in that case the workbench is never
	 * created.
	 */
	public void start(String[] args) {
		ApplicationInfo.readCommandLineArguments(args);

		try {
			init();
			// The serial stored with Help › Enter serial is read as the modelling program reads it
			// at its start, so the licensed parts (the parameter database) follow it; an expired
			// licence counts as none.
			InstallationInfo info = Initializer.getInstallationInfo();
			if (info != null && info.getHasExpired())
				Initializer.dispose();
			createWorkbench();
		} catch (IOException e) {
			Resources.log("Startup failed",e);
			e.printStackTrace();
		}
	}

	protected void init() throws IOException {
		installDefaults();
		Object o = null;
		EcolegoWorkspacePersistence persistence;
		// If the default persistence cannot be opened, a new temporary directory holds the
		// workspace instead, so startup carries on.
		try {
			persistence = new EcolegoWorkspacePersistence();
		} catch (IOException e) {
			File file = Resources.createTempDir("workspace");
			persistence = new EcolegoWorkspacePersistence(file);
		}
		
		// The workspace must exist before getWorkspace is called on it below.
		Workspace.createWorkspace();
		Workspace.getWorkspace().setWorkspacePersistence(persistence);
		Workspace.getWorkspace().setProjectFileFilter(new GenericFileFilter("*.eco (Ecolego project files), *.eas (Ecolego assessment files)",new String[]{"eco","eas"}));

		if (hasDatabase()) initDB();
		if (hasLibrary()) initLibrary();
	}

	protected void initLibrary() throws IOException {
		File userLibraryDir = EcolegoWorkspacePersistence.getUserLibraryDir();
		File applicationLibDir = Resources.getApplicationLibDir();
		File file = new File(applicationLibDir,"library.ecl");
		
		// Ensure that user has the latest version of the library.
		if (IOUtil.testIfNewer(userLibraryDir,file)) {
			boolean removed = true;
			if (userLibraryDir.exists()) {
				removed = IOUtil.deleteRecursively(userLibraryDir);
			}
			if (removed) {
				Util.getPersistence().importLibraryFiles(file, userLibraryDir);
			}
		}
	}
	
	protected void initDB() throws IOException {
		File userDatabaseDir = EcolegoWorkspacePersistence.getUserDatabaseDir();
		
		// Unpacks only when the directory is missing, so an existing database directory is never
		// refreshed from the zip.
		if (!userDatabaseDir.exists()) {
			File applicationLibDir = Resources.getApplicationLibDir();
			ZipUtil.unzip(new File(applicationLibDir,"database.zip"),userDatabaseDir);
		}				
	}

}
