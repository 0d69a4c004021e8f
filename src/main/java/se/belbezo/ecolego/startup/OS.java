package se.belbezo.ecolego.startup;

/**
 * The operating system the launcher runs on, read from the os.name system property.
 */
public class OS {

	private static final String NAME = System.getProperty("os.name", "").toLowerCase();

	public static boolean isLinux() {
		return NAME.startsWith("linux");
	}

	public static boolean isMacOSX() {
		return NAME.startsWith("mac");
	}
}
