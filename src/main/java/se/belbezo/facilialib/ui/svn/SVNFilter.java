package se.belbezo.facilialib.ui.svn;

import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNNodeKind;

/**
 * Which repository entries to show: folders, and the files with the filter's extension (all
 * files for ANY, none for DIRECTORY). toString gives the extension with its dot, e.g. ".eco", or
 * "" when there is none.
 */
public enum SVNFilter
{
	ANY(null, true), DIRECTORY(null, false), ECOLEGO_FILE("eco", true), ECOLEGO_ASSESSMENT_FILE("eas", true);

	private final String extension;
	private final boolean files;

	SVNFilter(String extension, boolean files)
	{
		this.extension = extension;
		this.files = files;
	}

	public boolean accept(SVNDirEntry entry)
	{
		if (entry.getKind() == SVNNodeKind.DIR)
			return true;
		if (!files)
			return false;
		return extension == null || entry.getName().toLowerCase().endsWith("." + extension);
	}

	@Override
	public String toString()
	{
		return extension == null ? "" : "." + extension;
	}
}
