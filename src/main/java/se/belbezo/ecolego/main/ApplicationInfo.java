/*
 * Holds process-wide launch settings in static fields and fills them from command-line flags.
 * readCommandLineArguments sets the debug and test flags, the project file name and the
 * application directory, which other startup code reads back through the static getters.
 */
package se.belbezo.ecolego.main;

import java.io.File;
import java.util.Arrays;

import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.ArrayUtil;

public class ApplicationInfo {

	static boolean debug;
	static boolean testing;
	static String fileName;
	static boolean belbezoTest = false;
	static boolean skbStyle = false;
	static boolean posivaStyle = false;
		
	public static boolean isTesting() {
		return testing;
	}
	
	public static void setTesting(boolean testing) {
		ApplicationInfo.testing = testing;
	}
	
	public static boolean isBelbezoTest() {
		return belbezoTest;
	}
	
	public static void setBelbezoTest(boolean facilaTest) {
		belbezoTest = facilaTest;
	}
	public static boolean isDebug() {
		return debug;
	}
	
	public static void setDebug(boolean debug) {
		ApplicationInfo.debug = debug;
	}
	
	public static String getFileName() {
		return fileName;
	}
	
	public static void setFileName(String fileName) {
		ApplicationInfo.fileName = fileName;
	}
	
	
	public static void readCommandLineArguments(String[] args) {

		System.out.println("Arguments:" + Arrays.toString(args));
		
		// Each call resets debug and belbezoTest, so a flag missing from args sets its value to
		// false.
		boolean debug = ArrayUtil.find(args, "-debug") != -1;
		setDebug(debug);
		boolean belbezoTest = ArrayUtil.find(args, "-belbezoTest") != -1;
		setBelbezoTest(belbezoTest);
		
		int fileIndex = ArrayUtil.find(args, "-file");
		// A flag counts only when a value follows it: for {"-file", "a.eco"} fileIndex is 0 and
		// the name is "a.eco", while a trailing "-file" is ignored and the previous name is kept.
		if (fileIndex != -1 && args.length > fileIndex + 1) {
			String fileName = args[fileIndex + 1];
			setFileName(fileName);
		}
		
		int libIndex = ArrayUtil.find(args, "-lib");
		if (libIndex != -1 && args.length > libIndex + 1) {
			System.out.println(System.getProperty("user.dir"));
			System.out.println(new File(".").getAbsolutePath());
			String libName = args[libIndex + 1];
			// Setting the directory here makes Resources.isApplicationDirSet true, so
			// EcolegoDefaults.setApplicationInfo keeps it instead of choosing its default.
			Resources.setApplicationDir(new File(libName));
		}
		
	}
	
	
	
}
