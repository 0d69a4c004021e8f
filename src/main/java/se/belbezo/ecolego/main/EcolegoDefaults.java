/*
 * Configures the application once per process. A single instance is stored and then sets Resources
 * naming, locale, exception handling, system properties, URL handlers, Swing look and tool-tip
 * settings, and finally loads the Config. install runs setApplicationInfo before setupSharedInfo
 * because the later steps read preferences and resources through the prefixes and paths set there.
 * getConfig installs the instance on demand, but getInstance, getDefaults and
 * getAvailableLookAndFeelInfos do not. Subclasses can pass their own instance to
 * install(EcolegoDefaults) and override the protected factory and UI hooks.
 */
package se.belbezo.ecolego.main;

import com.jidesoft.plaf.LookAndFeelFactory;

import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Locale;

import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

import se.belbezo.ecolego.domain.ValidatableUnitFactory;
import se.belbezo.ecolego.domain.validation.EcolegoValidatorFactory;
import se.belbezo.ecolego.io.Config;
import se.belbezo.ecolego.io.ConfigXMLPersister;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.ToolTipTextFactory;
import se.belbezo.ecolego.ui.workbench.preferences.GeneralPreferencesView;
import se.belbezo.ecolego.ui.workbench.views.info.InformationTextGenerator;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.domain.validation.ValidationManager;
import se.belbezo.facilialib.domain.validation.ValidatorFactory;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ExtendedToolTipManager;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.math.common.DistributionParser;

public class EcolegoDefaults {

	/**
	 * Filled in the constructor, so it is ready before install stores the instance.
	 */
	private LookAndFeelInfo[] lookAndFeelInfos;
	private Config config;

	/**
	 * Calls install when no instance exists, so the first call can run the whole setup; the result
	 * is null if readConfig failed.
	 */
	public static Config getConfig() {
		if (instance == null)
			install();
		return instance.config;
	}

	public EcolegoDefaults() {
		createDefaults();
	}

	private static EcolegoDefaults instance;

	public static EcolegoDefaults getInstance() {
		return instance;
	}

	public static void install() {
		install(new EcolegoDefaults());
	}

	/**
	 * Only the first instance passed in is kept and set up; later calls, including with a
	 * different subclass, have no effect.
	 */
	protected static void install(EcolegoDefaults defaults) {

		if (instance == null) {
			instance = defaults;
			instance.setApplicationInfo();
			instance.setupSharedInfo();
		}
	}

	/**
	 * An application directory set earlier, for example from the -lib argument, is left unchanged.
	 */
	public void setApplicationInfo() {
		if (!Resources.isApplicationDirSet()) {
			File appDir = Resources.getApplicationDir("Ecolego 6.3");
			Resources.setApplicationDir(appDir);
		}
		Resources.setApplicationPrefix("ecolego_6_prefs");
		Resources.setPackagePrefix("se.belbezo.ecolego");
		Resources.setDefaultBundlePath("se.belbezo.ecolego.resources.DefaultsBundle");
		Resources.setApplicationName("Ecolego 6.3");
		Resources.setAvailableLocales(new String[] { "en", "ru", "es" });

	}

	/**
	 * readConfig runs last, after the domain, properties, URL and UI steps.
	 */
	public void setupSharedInfo() {
		setupDomain();
		setupProperties();
		setupURL();
		setupUI();

		config = readConfig();
	}

	/**
	 * The JVM default locale follows the locale Resources reports, so later formatting and
	 * messages use it.
	 */
	private void setupDomain() {
		Locale locale = Resources.getLocale();
		Locale.setDefault(locale);
		DistributionParser.getInstance().setClassic(false);
	}

	/**
	 * The file name comes from the "config" preference; any failure is logged and null is
	 * returned.
	 */
	public Config readConfig() {
		String configFile = Resources.getStringPreference("config");
		try {
			return ConfigXMLPersister.getInstance().loadPlayerConfig(
					Resources.getResourceAsStream(configFile));
		} catch (Exception e) {
			Resources.log("Failed to config", e);
			e.printStackTrace();
		}
		return null;
	}

	public void setupURL() {

		String proxyHost = Resources.getStringPreference("url.proxy.host");
		String proxyPort = Resources.getStringPreference("url.proxy.port");

		// Proxy system properties are set only when both the host and port preferences are
		// non-empty.
		if (!StringUtil.isEmpty(proxyHost) && !StringUtil.isEmpty(proxyPort)) {
			System.setProperty("http.proxyHost", proxyHost);
			System.setProperty("http.proxyPort", proxyPort);
		}

		try {
			// The JVM accepts a stream handler factory only once, so a second setup throws an
			// Error, which is caught and printed.
			URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
				@Override
				public URLStreamHandler createURLStreamHandler(String protocol) {

					// Returning null lets the JVM use its built-in handler for every other
					// protocol; ref and doc URLs can be built and parsed, but opening them throws
					// IOException.
					if (!"ref".equals(protocol) && !"doc".equals(protocol))
						return null;
					return new URLStreamHandler() {
						@Override
						protected URLConnection openConnection(URL u)
								throws IOException {
							throw new IOException("Cannot open a connection to "
									+ u);
						}
					};
				}
			});
		} catch (Error alreadySetup) {
			alreadySetup.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setupProperties() {

		// In debug mode, uncaught exceptions keep the default handling instead of going through
		// LogErrorHandler.
		if (!ApplicationInfo.isDebug()) {
			Thread.setDefaultUncaughtExceptionHandler(new LogErrorHandler());
		}

		String home = System.getProperty("user.dir");
		// user.home is replaced by the file chooser's default directory, and derby.system.home is
		// pointed at the user database directory.
		System.getProperties().put("ecolego.home", home);
		String userHome = FileSystemView.getFileSystemView()
				.getDefaultDirectory().getAbsolutePath();
		System.getProperties().put("user.home", userHome);

		File userDB = EcolegoWorkspacePersistence.getUserDatabaseDir();
		System.getProperties().put("derby.system.home",
				userDB.getAbsolutePath());

		try {
			// The version file is loaded straight into the system properties, so its keys become
			// readable through System.getProperty below.
			String resource = Resources.getPackagePrefix().replace('.', '/')
					+ "resources/version.properties";
			InputStream is = Resources.getResourceAsStream(resource);
			try {
				System.getProperties().load(is);
			} finally {
				if (is != null)
					is.close();
			}
			String minor = System.getProperty("buildNum");
			String major = System.getProperty("buildMajorNum");
			String type = System.getProperty("buildType");
			// For buildMajorNum 6, buildNum 12 and buildType beta the result is "v.6.12 beta"; a
			// missing key is appended as the text "null".
			StringBuilder text = new StringBuilder("v.");
			text.append(major).append(".");
			text.append(minor).append(" ");
			text.append(type);
			System.getProperties().setProperty("build.version", text.toString());
		} catch (Exception e) {
			Resources.log("Failed to read version property", e);
			e.printStackTrace();
		}

	}

	/**
	 * The look and feel is set before the validator, component, tool-tip and unit factories are
	 * installed; the UI defaults and tool-tip settings follow.
	 */
	public void setupUI() {
		setupLookAndFeel();
		ValidationManager.getInstance().setValidatorFactory(
				createValidatorFactory());
		ComponentFactory.install(createComponentFactory());
		ToolTipTextFactory.getInstance().setGenerator(createToolTipFactory());
		UnitFactory.installFactory(new ValidatableUnitFactory());
		setUIDefaults();
		configureToolTipsFromPreferences();
	}

	protected void setUIDefaults() {
		UIManager.put("matrixTreeNodeFactory.initialRootSubSystemSize", 5);
		UIManager.put("matrixTreeNodeFactory.initialSubSystemSize", 3);
		UIManager.put("TabbedPane.contentBorderInsets", new Insets(0, 0, 0, 0));
		UIManager.getDefaults().put("TabbedPane.tabsOverlapBorder", true);
		UIManager.put("Button.defaultButtonFollowsFocus", Boolean.TRUE);
	}

	/**
	 * Tool tips built from this generator leave out equation descriptions.
	 */
	public InformationTextGenerator createToolTipFactory() {
		InformationTextGenerator tooltipGenerator = new InformationTextGenerator();
		tooltipGenerator.setWriteEquationDescription(false);
		return tooltipGenerator;
	}

	protected void setupLookAndFeel() {
		String lookAndFeel = Resources
				.getStringPreference("general.look-and-feel");
		ComponentFactory.setLookAndFeel(lookAndFeel);
		LookAndFeelFactory.installJideExtension();
	}

	protected ValidatorFactory createValidatorFactory() {
		return new EcolegoValidatorFactory();
	}

	protected ComponentFactory createComponentFactory() {
		return new EcolegoComponentFactory();
	}

	public void configureToolTipsFromPreferences() {
		int toolTipLevel = Resources
				.getIntPreference("general.tool-tip-detail-level");
		int toolTipDelay = Resources
				.getIntPreference("general.tool-tip-initial-delay");
		int toolTipTimeOut = Resources
				.getIntPreference("general.tool-tip-time-out");

		// The stored integer selects None, Brief or Detailed, which the switch below maps to
		// enabling tool tips and choosing detailed text.
		GeneralPreferencesView.DetailLevel level = GeneralPreferencesView.DetailLevel.get(toolTipLevel);
		// initial delay
		ToolTipManager.sharedInstance().setInitialDelay(2000);
		// dismiss delay
		ToolTipManager.sharedInstance().setDismissDelay(10000);

		// The preferences are in seconds: an initial delay of 2 becomes 2000 ms and a time-out of
		// 15 becomes 15000 ms. The plain Swing manager above keeps its fixed 2 s and 10 s values.
		ExtendedToolTipManager.sharedInstance().setDismissDelay(
				toolTipTimeOut * 1000);
		ExtendedToolTipManager.sharedInstance().setInitialDelay(
				toolTipDelay * 1000);
		switch (level) {
		case None:
			ToolTipTextFactory.getInstance().setEnabled(false);
			ToolTipTextFactory.setDetailedToolTips(false);
			break;
		case Brief:
			ToolTipTextFactory.getInstance().setEnabled(true);
			ToolTipTextFactory.setDetailedToolTips(false);
			break;
		case Detailed:
			ToolTipTextFactory.getInstance().setEnabled(true);
			ToolTipTextFactory.setDetailedToolTips(true);
			break;
		}
	}

	/**
	 * The last entry takes its class name from UIManager, so it names whatever system look and
	 * feel the running platform reports.
	 */
	private void createDefaults() {
		lookAndFeelInfos = new LookAndFeelInfo[] {
				new LookAndFeelInfo("JGoodies Plastic XP",
						"com.jgoodies.looks.plastic.PlasticXPLookAndFeel"),
				new LookAndFeelInfo("JGoodies Plastic 3D",
						"com.jgoodies.looks.plastic.Plastic3DLookAndFeel"),
				new LookAndFeelInfo("JGoodies Windows",
						"com.jgoodies.looks.windows.WindowsLookAndFeel"),
				new LookAndFeelInfo("Nimbus",
						"javax.swing.plaf.nimbus.NimbusLookAndFeel"),
				new LookAndFeelInfo("System",
						UIManager.getSystemLookAndFeelClassName()), };
	}

	/**
	 * Requires install to have run, since it reads the stored instance.
	 */
	public static LookAndFeelInfo[] getAvailableLookAndFeelInfos() {
		return instance.lookAndFeelInfos;
	}

	/**
	 * Matches on the class name and returns null when no listed entry matches.
	 */
	public LookAndFeelInfo getInfo(String className) {
		for (LookAndFeelInfo info : lookAndFeelInfos) {
			if (info.getClassName().equals(className))
				return info;
		}
		return null;
	}

	/**
	 * Pairs a display name with a look-and-feel class name; toString returns the name, so lists
	 * and combo boxes show it.
	 */
	public static class LookAndFeelInfo {
		String name;
		String className;

		public String getClassName() {
			return className;
		}

		public String getName() {
			return name;
		}

		public LookAndFeelInfo(String name, String className) {
			this.name = name;
			this.className = className;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Installed as the default handler in setupProperties, it prints and logs each uncaught
	 * exception.
	 */
	public static final class LogErrorHandler implements
			Thread.UncaughtExceptionHandler {

		@Override
		public void uncaughtException(Thread t, Throwable e) {
			e.printStackTrace();
			Resources.log("Error", e);
		}
	}

	/**
	 * Returns the same stored instance as getInstance, which is null before install.
	 */
	public static EcolegoDefaults getDefaults() {
		return instance;
	}

}
