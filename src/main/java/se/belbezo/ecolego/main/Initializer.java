/*
 * Runs application startup after EcolegoDefaults and manages licensing state. init installs the
 * defaults if needed and creates the shared Workspace. When heavy is true, it also prepares user
 * data directories, copies report templates, connects to the nuclide database and reads the
 * glossary, then marks itself done so later calls return at once. install asks the user for an
 * evaluation or serial license and stores it in preferences. getInstallationInfo reads that back
 * once and caches an InstallationInfo, which the is... methods use to decide which toolboxes are
 * available. dispose clears both the done flag and the cache.
 */
package se.belbezo.ecolego.main;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import se.belbezo.ecolego.db.RadionuclideDatabase;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.startup.EcolegoSplash;
import se.belbezo.ecolego.ui.workbench.dialogs.ELicenseType;
import se.belbezo.ecolego.ui.workbench.dialogs.InstallDialog;
import se.belbezo.ecolego.util.M;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.util.GenericFileFilter;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.ZipUtil;

public class Initializer {

	static boolean initialized;
	private static InstallationInfo installationInfo;

	public static boolean isInitialized() {
		return initialized;
	}

	public static void init() throws Exception {
		init(false);
	}

	/**
	 * An exception before the end leaves initialized false, so the next call repeats the work.
	 */
	public static void init(boolean heavy) throws Exception {
		if (initialized)
			return;
		if (EcolegoDefaults.getInstance() == null)
			EcolegoDefaults.install();

		EcolegoSplash.incrementProgress(5);

		initWorkspace();

		if (heavy) {

			File dbDir = EcolegoWorkspacePersistence.getUserDatabaseDir();
			// The bundled database archive is unpacked only when the user database directory does
			// not exist yet.
			if (!dbDir.exists()) {
				File original = new File(Resources.getApplicationLibDir(),
						"database.zip");
				ZipUtil.unzip(original, dbDir);
			}

			File reportDir = EcolegoWorkspacePersistence.getUserReportDir();
			EcolegoWorkspacePersistence.getUserLibraryDir().mkdirs();

			File original = new File("lib", "report");
			File[] files = original.listFiles(IOUtil.XML_FILE_FILTER);

			if (files != null) {
				for (File file : files) {
					EcolegoSplash.incrementProgress(2);
					File target = new File(reportDir, file.getName());
					// Existing report files are never overwritten, so user edits survive a
					// restart.
					if (!target.exists())
						IOUtil.copyFile(file, target);
				}
			}

			// Database and glossary failures are logged and do not stop startup.
			if (Resources.getBooleanPreference("launch.connect-to-db")) {
				try {
					EcolegoSplash.incrementProgress(20);
					RadionuclideDatabase.getInstance().connect();
				} catch (Exception e) {
					Resources.log("Failed to connect to database", e);
					e.printStackTrace();
				}
			}

			try {
				Util.getPersistence().readGlossary();
			} catch (Exception e) {
				Resources.log("Failed to read glossary", e);
			}
		}

		initialized = true;

	}

	public static void initWorkspace() throws IOException {

		EcolegoWorkspacePersistence persistence = null;
		// When the default workspace persistence cannot be created, a temporary directory is used
		// instead.
		try {
			persistence = new EcolegoWorkspacePersistence();
		} catch (IOException e) {
			File temp = Resources.createTempDir("workspace");
			persistence = new EcolegoWorkspacePersistence(temp);
		}

		Workspace.createWorkspace();
		Workspace.getWorkspace().setWorkspacePersistence(persistence);
		Workspace
				.getWorkspace()
				.setProjectFileFilter(
						new GenericFileFilter(
								"*.eco (Ecolego project files), *.eas (Ecolego assessment files)",
								new String[] { "eco", "eas" }));
	}

	public static void install(boolean expired) {
		InstallDialog dialog = new InstallDialog(expired);
		dialog.setVisible(true);
		if (dialog.isCancelled()) {
			System.exit(0);
		}

		ELicenseType type = dialog.getLicenseType();
		String serial = null;

		if (type == ELicenseType.EVALUATION) {
			long expireDate = System.currentTimeMillis();
			// 30 days is 30*24*3600 = 2,592,000 s, and times 1000 that is 2,592,000,000 ms. The
			// long literal keeps the multiplication in long, since the result exceeds
			// Integer.MAX_VALUE.
			expireDate += 30 * 24 * 3600 * 1000l;
			System.out.println("Will expire:" + new Date(expireDate));
			Resources.putLongPreference("hashcode", expireDate);
			serial = "";
		} else if (type == ELicenseType.SERIAL) {
			serial = dialog.getSerial();
			M.LO parsed = M.parse(serial);
			// A serial that M.parse rejects shows an error and ends the process, just as
			// cancelling the dialog does above.
			if (parsed == null) {
				Dialogs.error(EcolegoMessages
						.getString("Initializer.WrongSerialDialogTitle"),
						EcolegoMessages
								.getString("Initializer.WrongSerialDialogMessage"));
				System.exit(0);
			}
		}
		// An evaluation stores an empty serial, so getSerial no longer returns null afterwards.
		Resources.putStringPreference("serial", serial);

	}

	public static InstallationInfo getInstallationInfo() {
		// The result is cached until dispose; with no stored serial, nothing is cached and null is
		// returned.
		if (installationInfo == null) {

			String serial = getSerial();
			if (serial == null)
				return null;
			M.LO license = M.parse(serial);
			boolean expired = false;

			// When the serial does not parse, the expiry time stored at evaluation install
			// decides; a missing value reads as -1 and so counts as expired.
			if (license == null) {
				System.out.println("Today:" + new Date(System.currentTimeMillis()));
				long expireDate = Resources.getLongPreference("hashcode", -1L);
				System.out.println("Expires:" + new Date(expireDate));
				expired = expireDate < System.currentTimeMillis();
			} else if (license.isType(M.FLAG_PERPETUAL) == false) {

				// A non-perpetual license counts as expired when its end date lies before the
				// build date.
				Date date = M.toDate(license.end());
				InputStream is = Resources
						.getResourceAsStream("se/belbezo/ecolego/resources/version.properties");
				Properties props = new Properties();
				try {
					props.load(is);
				} catch (Exception e) {
					System.exit(0);
				}
				String bDate = System.getProperty("buildDate");
				Date build = new Date(bDate);
				expired = date.getTime() < build.getTime();
			}

			installationInfo = new InstallationInfo(license, expired);
		}
		return installationInfo;
	}

	/**
	 * Without installation info, sensitivity analysis and the parameter database are off, while
	 * the ODE and nuclide database checks below default to on; a null license enables all four.
	 */
	public static boolean isAnalysis() {
		return installationInfo != null
				&& ((installationInfo.licenseType == null) || (installationInfo.licenseType
						.isFlag(M.FLAG_SENSITIVITY) == true));
	}

	public static boolean isODE() {
		return installationInfo == null
				|| installationInfo.licenseType == null
				|| installationInfo.licenseType.isFlag(M.FLAG_ODE) == true;
	}

	public static boolean isParameterDB() {
		return installationInfo != null
				&& (installationInfo.licenseType == null || installationInfo.licenseType
						.isFlag(M.FLAG_PARAMETER_DB) == true);
	}

	public static boolean isNuclideDB() {
		return installationInfo == null
				|| installationInfo.licenseType == null
				|| installationInfo.licenseType.isFlag(M.FLAG_RADIONUCLIDE_DB) == true;
	}

	/**
	 * Every toolbox must be available, so one missing toolbox gives false and an empty list gives
	 * true.
	 */
	public static boolean areAvailable(List<String> toolboxes) {
		boolean available = true;
		for (String toolbox : toolboxes) {
			available &= isAvailable(toolbox);
		}
		return available;
	}

	public static boolean isAvailable(String toolbox) {

		if ("ode".equals(toolbox)) {
			return isODE();
		}

		if ("nuclidedb".equals(toolbox)) {
			return isNuclideDB();
		}
		if ("parameterdb".equals(toolbox)) {
			return isParameterDB();
		}
		if ("sensitivity".equals(toolbox)) {
			return isAnalysis();
		}

		// Unknown toolbox names are never available.
		return false;
	}

	public static String getSerial() {
		return Resources.getStringPreference("serial", null);
	}

	public static void setSerial(String serial) {
		Resources.putStringPreference("serial", serial);
	}

	/**
	 * Forces the next init and getInstallationInfo calls to run their work again.
	 */
	public static void dispose() {
		initialized = false;
		installationInfo = null;
	}
}
