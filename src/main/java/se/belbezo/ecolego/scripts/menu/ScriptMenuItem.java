package se.belbezo.ecolego.scripts.menu;

import java.io.File;

/**
 * An entry of the script menus and the bookmark tree: a script file or a folder of entries. A bean,
 * so that the bookmark tree can be written with XMLEncoder.
 */
public class ScriptMenuItem {
	private String name;
	private File file;
	private boolean folder;

	public ScriptMenuItem() {
	}

	/**
	 * The name given, else the file name without its extension.
	 */
	public String getName() {
		if (name == null && file != null) {
			return file.getName().replaceFirst("\\.[^.]*$", "");
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public boolean isFolder() {
		return folder;
	}

	public void setFolder(boolean folder) {
		this.folder = folder;
	}

	public String getAbsolutePath() {
		return file != null ? file.getAbsolutePath() : null;
	}

	public String getToolTip() {
		return getAbsolutePath();
	}

	@Override
	public String toString() {
		return getName();
	}
}
