package se.belbezo.facilialib.resources;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;

import se.belbezo.ecolego.startup.StartupUtil;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.math.common.SimulationException;

/**
 * Process-wide application resources: user preferences with defaults, logging, the application,
 * lib and temp directories, and classpath resources such as icons.
 * <p>
 * Preferences live in the java.util.prefs user node named by the application prefix (set by the
 * application's start-up defaults, e.g. "ecolego_6_prefs"). A preference never stored falls back
 * to the defaults bundle (a ResourceBundle whose values keep their Java types: Boolean, Integer,
 * String, File, ...), named by setDefaultBundlePath; a key missing from both gives false, 0 or
 * null.
 * <p>
 * The lib dir, where the bundled files such as database.zip and faciliamathlib.jar are looked
 * for, is the system property {@value #LIB_DIR_PROPERTY} when set and otherwise
 * &lt;working dir&gt;/lib.
 */
public class Resources
{
	public static final String LIB_DIR_PROPERTY = "belbezo.lib.dir";

	private static final String LOCALE_KEY = "general.locale";
	private static final String DEFAULT_BUNDLE = "se.belbezo.facilialib.resources.DefaultsBundle";

	private static File applicationDir;
	private static String applicationName = "Application";
	private static String applicationPrefix = "belbezo_prefs";
	private static String packagePrefix = "se.belbezo.facilialib";
	private static String defaultBundlePath = DEFAULT_BUNDLE;
	private static ResourceBundle defaults;
	private static List<Locale> availableLocales = new ArrayList<Locale>(Collections.singletonList(Locale.ENGLISH));

	private static final Map<String, ImageIcon> icons = new HashMap<String, ImageIcon>();
	private static Logger logger;

	private Resources()
	{
	}

	/*
	 * Application information
	 */

	public static String getApplicationName()
	{
		return applicationName;
	}

	public static void setApplicationName(String name)
	{
		applicationName = name;
	}

	/**
	 * Names the preferences node of the application.
	 */
	public static void setApplicationPrefix(String prefix)
	{
		applicationPrefix = prefix;
	}

	/**
	 * The application's base package with a trailing dot, e.g. "se.belbezo.ecolego.", so that
	 * "resources.ButtonBundle" can be appended.
	 */
	public static String getPackagePrefix()
	{
		return packagePrefix.endsWith(".") ? packagePrefix : packagePrefix + ".";
	}

	public static void setPackagePrefix(String prefix)
	{
		packagePrefix = prefix;
	}

	/**
	 * Base name of the bundle of default preference values.
	 */
	public static synchronized void setDefaultBundlePath(String path)
	{
		defaultBundlePath = path;
		defaults = null;
	}

	public static void setAvailableLocales(String[] languages)
	{
		List<Locale> locales = new ArrayList<Locale>();
		for (String language : languages)
			locales.add(new Locale(language));
		availableLocales = locales;
	}

	public static List<Locale> getAvailableLocales()
	{
		return availableLocales;
	}

	/**
	 * The locale chosen in the preferences; the first available one when none is chosen.
	 */
	public static Locale getLocale()
	{
		String language = getStringPreference(LOCALE_KEY, null);
		if (language == null || language.length() == 0)
			return availableLocales.isEmpty() ? Locale.getDefault() : availableLocales.get(0);
		return new Locale(language);
	}

	/**
	 * Stores the locale for the next start; the running application keeps its locale.
	 */
	public static void setLocale(Locale locale)
	{
		putStringPreference(LOCALE_KEY, locale == null ? null : locale.getLanguage());
	}

	/*
	 * Directories
	 */

	public static boolean isApplicationDirSet()
	{
		return applicationDir != null;
	}

	public static void setApplicationDir(File dir)
	{
		applicationDir = dir;
	}

	/**
	 * The application's directory of user data (workspace, backups, log, ...). Until one is set,
	 * the working directory.
	 */
	public static File getApplicationDir()
	{
		if (applicationDir == null)
			return new File(System.getProperty("user.dir"));
		return applicationDir;
	}

	/**
	 * The default application directory for an application name: the folder that the launcher
	 * installs into and swaps updates in (see StartupUtil.getApplicationDir).
	 */
	public static File getApplicationDir(String name)
	{
		return StartupUtil.getApplicationDir(name);
	}

	/**
	 * The lib folder of the installation: the system property {@value #LIB_DIR_PROPERTY}, or
	 * "lib" in the working directory.
	 */
	public static File getApplicationLibDir()
	{
		String dir = System.getProperty(LIB_DIR_PROPERTY);
		if (dir != null && dir.length() > 0)
			return new File(dir);
		return new File(System.getProperty("user.dir"), "lib");
	}

	/**
	 * A new, empty directory in the system temp folder, deleted with its content when the JVM
	 * exits.
	 */
	public static File createTempDir(String prefix) throws IOException
	{
		return IOUtil.createTempDir(prefix);
	}

	/**
	 * A new, empty file in the system temp folder, deleted when the JVM exits.
	 */
	public static File createTempFile(String prefix, String suffix) throws IOException
	{
		if (prefix.length() < 3)
			prefix = prefix + "___";
		File file = File.createTempFile(prefix, suffix);
		file.deleteOnExit();
		return file;
	}

	/*
	 * Logging
	 */

	public static File getLogFile()
	{
		return new File(getApplicationDir(), "log.txt");
	}

	private static synchronized Logger getLogger()
	{
		if (logger == null)
		{
			logger = Logger.getLogger("se.belbezo");
			try
			{
				File file = getLogFile();
				File dir = file.getParentFile();
				if (dir.isDirectory() || dir.mkdirs())
				{
					FileHandler handler = new FileHandler(file.getAbsolutePath(), true);
					handler.setFormatter(new SimpleFormatter());
					logger.addHandler(handler);
				}
			}
			catch (IOException e)
			{
				// no log file: the console handler of the root logger still reports
			}
		}
		return logger;
	}

	/**
	 * Writes message and the exception's stack trace to the log file; a stopped run is no failure.
	 */
	public static void log(String message, Throwable e)
	{
		boolean aborted = e instanceof SimulationException
				&& ((SimulationException) e).getErrorCode() == SimulationException.ErrorCode.ABORTED;
		getLogger().log(aborted ? Level.INFO : Level.SEVERE, message, e);
	}

	/*
	 * Preferences
	 */

	private static Preferences getPreferences()
	{
		return Preferences.userRoot().node(applicationPrefix);
	}

	/**
	 * A sub node of the application's preferences.
	 */
	public static Preferences getPreferencesNode(String name)
	{
		return getPreferences().node(name);
	}

	/**
	 * java.util.prefs refuses keys longer than 80 characters; those are shortened with a hash.
	 */
	private static String prefKey(String key)
	{
		if (key.length() <= Preferences.MAX_KEY_LENGTH)
			return key;
		return key.substring(0, Preferences.MAX_KEY_LENGTH - 9) + "#" + Integer.toHexString(key.hashCode());
	}

	private static String getStored(String key)
	{
		return getPreferences().get(prefKey(key), null);
	}

	private static void putStored(String key, Object value)
	{
		if (value == null)
			getPreferences().remove(prefKey(key));
		else
			getPreferences().put(prefKey(key), value.toString());
	}

	private static synchronized ResourceBundle getDefaults()
	{
		if (defaults == null)
		{
			try
			{
				defaults = ResourceBundle.getBundle(defaultBundlePath);
			}
			catch (MissingResourceException e)
			{
				defaults = ResourceBundle.getBundle(DEFAULT_BUNDLE);
			}
		}
		return defaults;
	}

	/**
	 * The default value of key, or null.
	 */
	public static Object getDefault(String key)
	{
		try
		{
			return getDefaults().getObject(key);
		}
		catch (MissingResourceException e)
		{
			return null;
		}
	}

	public static String getDefaultString(String key)
	{
		Object o = getDefault(key);
		return o == null ? null : o.toString();
	}

	public static boolean getDefaultBoolean(String key)
	{
		Object o = getDefault(key);
		if (o instanceof Boolean)
			return (Boolean) o;
		return o != null && Boolean.parseBoolean(o.toString());
	}

	public static int getDefaultInt(String key)
	{
		Object o = getDefault(key);
		if (o instanceof Number)
			return ((Number) o).intValue();
		try
		{
			return o == null ? 0 : Integer.parseInt(o.toString().trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public static File getDefaultFile(String key)
	{
		Object o = getDefault(key);
		if (o instanceof File)
			return (File) o;
		return o == null || o.toString().length() == 0 ? null : new File(o.toString());
	}

	public static String getStringPreference(String key)
	{
		String value = getStored(key);
		return value != null ? value : getDefaultString(key);
	}

	/**
	 * The stored value, or defaultValue when none is stored.
	 */
	public static String getStringPreference(String key, String defaultValue)
	{
		String value = getStored(key);
		return value != null ? value : defaultValue;
	}

	public static void putStringPreference(String key, String value)
	{
		putStored(key, value);
	}

	public static boolean getBooleanPreference(String key)
	{
		String value = getStored(key);
		return value != null ? Boolean.parseBoolean(value) : getDefaultBoolean(key);
	}

	/**
	 * The stored value, else the default bundle's, else defaultValue.
	 */
	public static boolean getBooleanPreference(String key, boolean defaultValue)
	{
		String value = getStored(key);
		if (value != null)
			return Boolean.parseBoolean(value);
		Object o = getDefault(key);
		return o != null ? getDefaultBoolean(key) : defaultValue;
	}

	/**
	 * Null removes the stored value, so the default applies again.
	 */
	public static void putBooleanPreference(String key, Boolean value)
	{
		putStored(key, value);
	}

	public static int getIntPreference(String key)
	{
		String value = getStored(key);
		if (value != null)
		{
			try
			{
				return Integer.parseInt(value.trim());
			}
			catch (NumberFormatException e)
			{
				// a damaged value: use the default
			}
		}
		return getDefaultInt(key);
	}

	public static void putIntPreference(String key, Integer value)
	{
		putStored(key, value);
	}

	public static long getLongPreference(String key, long defaultValue)
	{
		String value = getStored(key);
		if (value != null)
		{
			try
			{
				return Long.parseLong(value.trim());
			}
			catch (NumberFormatException e)
			{
				// a damaged value: use the default
			}
		}
		return defaultValue;
	}

	public static void putLongPreference(String key, long value)
	{
		putStored(key, value);
	}

	public static File getFilePreference(String key)
	{
		String value = getStored(key);
		if (value != null && value.length() > 0)
			return new File(value);
		return getDefaultFile(key);
	}

	public static void putFilePreference(String key, File file)
	{
		putStored(key, file == null ? null : file.getPath());
	}

	/*
	 * Bundles and classpath resources
	 */

	/**
	 * The text of key in the named resource bundle.
	 */
	public static String getString(String bundleName, String key)
	{
		return ResourceBundle.getBundle(bundleName).getString(key);
	}

	private static ClassLoader getClassLoader()
	{
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return loader != null ? loader : Resources.class.getClassLoader();
	}

	/**
	 * A classpath resource by its path ("se/belbezo/..."), or null.
	 */
	public static URL getResourceAsURL(String path)
	{
		if (path == null)
			return null;
		if (path.startsWith("/"))
			path = path.substring(1);
		URL url = getClassLoader().getResource(path);
		if (url == null)
			url = Resources.class.getClassLoader().getResource(path);
		return url;
	}

	/**
	 * A classpath resource by its path, or null when there is none.
	 */
	public static InputStream getResourceAsStream(String path)
	{
		URL url = getResourceAsURL(path);
		try
		{
			return url == null ? null : url.openStream();
		}
		catch (IOException e)
		{
			log("Failed to open " + path, e);
			return null;
		}
	}

	/**
	 * Copies a classpath resource to a temp file with the same name and returns it.
	 */
	public static File readResourceToFile(String path) throws IOException
	{
		InputStream is = getResourceAsStream(path);
		if (is == null)
			throw new IOException("Resource not found: " + path);
		File dir = createTempDir("resource");
		File file = new File(dir, new File(path).getName());
		file.deleteOnExit();
		IOUtil.copyToFile(is, file);
		return file;
	}

	/**
	 * The icon at a classpath path, cached. A missing image gives a blank 16x16 icon, so the
	 * callers' layouts stay intact.
	 */
	public static synchronized ImageIcon getImageIcon(String path)
	{
		ImageIcon icon = icons.get(path);
		if (icon == null)
		{
			URL url = getResourceAsURL(path);
			if (url != null)
				icon = new ImageIcon(url);
			else
				icon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
			icons.put(path, icon);
		}
		return icon;
	}

	public static Image getImage(String path)
	{
		return getImageIcon(path).getImage();
	}
}
