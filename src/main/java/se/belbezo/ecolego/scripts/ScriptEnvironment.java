/*
 * Compiles a Java source file into a new temporary directory, loads the compiled class as an
 * IEcolegoScript, records it as the latest script and calls its launch method. runScript fixes the
 * order: compileScript, then createScriptInstance, then setLatestScript, then runLatestScript.
 * Loading needs the class files that compileScript wrote into the same directory. One lazily
 * created instance holds the latest script and its source file. Listeners added through
 * addPropertyChangeListener get an event whenever setLatestScript is called.
 */
package se.belbezo.ecolego.scripts;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.facilialib.gui.util.BelbezoPropertyChangeSupport;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.math.common.JavaModelCompiler;
import se.belbezo.math.common.SimulationException;

public class ScriptEnvironment {
	private static final String PROPERTY_LATEST_SCRIPT_FILE = "latest-script-file";
	/**
	 * Created on the first call to getInstance and reused after that; the private constructor
	 * leaves getInstance as the only way to get an instance.
	 */
	private static ScriptEnvironment instance;

	public static ScriptEnvironment getInstance() {
		if (instance == null) {
			instance = new ScriptEnvironment();
		}
		return instance;
	}

	private ScriptEnvironment() {

	}

	private final BelbezoPropertyChangeSupport support = new BelbezoPropertyChangeSupport(
			this);

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}

	private IEcolegoScript latestScript;

	private File latestFile;

	/**
	 * The old file is taken before the fields change, so the event carries both the previous and
	 * the new source file.
	 */
	public void setLatestScript(File file, IEcolegoScript script) {
		File old = latestFile;
		this.latestScript = script;
		this.latestFile = file;

		support.firePropertyChange(PROPERTY_LATEST_SCRIPT_FILE, old,
				this.latestFile);
	}

	public IEcolegoScript getLatestScript() {
		return latestScript;
	}

	/**
	 * Does nothing when no script has been set yet.
	 */
	public void runLatestScript() throws Exception {
		if (latestScript != null) {
			latestScript.launch();
		}
	}

	public void compileScript(File sourceFile, File scriptDir)
			throws SimulationException {
		JavaModelCompiler compiler = JavaModelCompiler.getInstance();
		compiler.compile(sourceFile, SimulationUtil.getCompilationDirs(null),
				scriptDir);
	}

	/**
	 * The class name comes from the file name. When the source declares a package, the
	 * declared package name becomes its prefix. For example, "package a.b;" in
	 * MyScript.java loads "a.b.MyScript".
	 */
	public IEcolegoScript createScriptInstance(File sourceFile, File scriptDir)
			throws Exception {
		String name = IOUtil.removeExtension(sourceFile);
		String scriptText = IOUtil.readText(sourceFile);
		String fullName = name;
		// Prefix the class name with the package declared in the source
		Matcher m = Pattern.compile("^\\s*package\\s+([\\w.]+)\\s*;",
				Pattern.MULTILINE).matcher(scriptText);
		// Only a package declaration at the start of a line counts, and only the first one found.
		// Without one, the bare file name is the class name.
		if (m.find()) {
			fullName = m.group(1) + "." + name;
		}
		// The compile output directory is passed for both directory arguments, so the class is
		// loaded from the same place compileScript wrote it.
		return (IEcolegoScript) JavaModelCompiler.loadModel(
				scriptDir, scriptDir, fullName);
	}

	public void runScript(File file) throws Exception {
		// Every run compiles into a directory of its own, so the latest script is always the one
		// just compiled.
		File targetDir = Resources.createTempDir("Script");
		compileScript(file, targetDir);
		IEcolegoScript script = createScriptInstance(file, targetDir);
		this.setLatestScript(file, script);
		runLatestScript();
	}
}
