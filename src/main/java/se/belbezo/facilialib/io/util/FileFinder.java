package se.belbezo.facilialib.io.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the files of a directory that a filter accepts.
 */
public class FileFinder {

	private FileFinder() {
	}

	/**
	 * @param recursive whether the sub-directories are searched too
	 * @return the accepted files, sorted by name within each directory; empty when dir is no
	 *         directory
	 */
	public static List<File> listFiles(File dir, FilenameFilter filter, boolean recursive) {
		List<File> result = new ArrayList<File>();
		File[] files = dir.listFiles();
		if (files == null) {
			return result;
		}
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				if (recursive) {
					result.addAll(listFiles(f, filter, true));
				}
			} else if (filter == null || filter.accept(dir, f.getName())) {
				result.add(f);
			}
		}
		return result;
	}
}
