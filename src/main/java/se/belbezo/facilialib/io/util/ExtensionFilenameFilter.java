package se.belbezo.facilialib.io.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files with one of the given extensions (any case) and, if asked, directories.
 */
public class ExtensionFilenameFilter implements FilenameFilter
{
	private final boolean acceptDirectories;
	private final String[] extensions;

	public ExtensionFilenameFilter(boolean acceptDirectories, String[] extensions)
	{
		this.acceptDirectories = acceptDirectories;
		this.extensions = extensions;
	}

	@Override
	public boolean accept(File dir, String name)
	{
		if (new File(dir, name).isDirectory())
			return acceptDirectories;
		String lower = name.toLowerCase();
		for (String extension : extensions)
		{
			if (lower.endsWith("." + extension.toLowerCase()))
				return true;
		}
		return false;
	}
}
