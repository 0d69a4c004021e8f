package se.belbezo.facilialib.gui.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories and files with one of the given extensions (without dot, any case).
 */
public class GenericFileFilter extends FileFilter {
	private final String description;
	private final List<String> extensions = new ArrayList<String>();

	public GenericFileFilter(String description, String[] extensions) {
		StringBuilder sb = new StringBuilder(description).append(" (");
		for (int i = 0; i < extensions.length; i++) {
			this.extensions.add(extensions[i].toLowerCase(Locale.ENGLISH));
			sb.append(i > 0 ? ", " : "").append("*.").append(extensions[i]);
		}
		this.description = extensions.length > 0 ? sb.append(')').toString() : description;
	}

	@Override
	public boolean accept(File file) {
		if (file == null) {
			return false;
		}
		if (file.isDirectory()) {
			return true;
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot >= 0 && extensions.contains(name.substring(dot + 1).toLowerCase(Locale.ENGLISH));
	}

	/** The extensions, lower case, without dot; the first is the default one. */
	public List<String> getExtensions() {
		return extensions;
	}

	@Override
	public String getDescription() {
		return description;
	}
}
