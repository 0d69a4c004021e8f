package se.belbezo.ecolego.domain.model;

import java.io.File;

import se.belbezo.facilialib.domain.common.DefaultDataObject;

/**
 * A script of the project: its name and the source file it is run from.
 */
public class ScriptInfo extends DefaultDataObject {

	private final File sourceFile;

	public ScriptInfo(String name, File sourceFile) {
		super(name);
		this.sourceFile = sourceFile;
	}

	/**
	 * Names the script after the file, without the extension.
	 */
	public ScriptInfo(File sourceFile) {
		this(sourceFile.getName().replaceFirst("\\.[^.]*$", ""), sourceFile);
	}

	public File getSourceFile() {
		return sourceFile;
	}
}
