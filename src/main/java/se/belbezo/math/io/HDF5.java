package se.belbezo.math.io;

import java.io.File;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import io.jhdf.HdfFile;
import io.jhdf.WritableHdfFile;
import io.jhdf.api.WritableGroup;
import io.jhdf.api.WritableNode;

/**
 * Writes HDF5 files: groups by slash-separated paths ("/a/b/"), data sets of doubles or strings,
 * and attributes on groups or data sets. The content of each file is kept in memory between
 * openFile and closeFile; closeFile writes the whole file, so a file may be opened and added to
 * again until {@link #close()} or {@link #deleteFile(String)} forgets it.
 */
public final class HDF5 {

	/** A group: subgroups, data sets and the attributes of its members, in insertion order. */
	private static final class Group {
		final Map<String, Group> groups = new LinkedHashMap<String, Group>();
		final Map<String, Object> datasets = new LinkedHashMap<String, Object>();
		final Map<String, Map<String, Object>> attributes = new LinkedHashMap<String, Map<String, Object>>();

		Group group(final String name) {
			Group g = groups.get(name);
			if (g == null) {
				g = new Group();
				groups.put(name, g);
			}
			return g;
		}
	}

	private static final Map<String, Group> FILES = new HashMap<String, Group>();
	private static String currentFile;

	private HDF5() {
	}

	/** The library writes no error log of its own, so there is nothing to disable. */
	public static void disableErrorLogs() {
	}

	public static synchronized void deleteFile(final String file) {
		FILES.remove(file);
		new File(file).delete();
	}

	/** Creates an empty file. */
	public static synchronized void createFile(final String file) {
		FILES.put(file, new Group());
		write(file);
	}

	/** Makes the file the one written to; a file not created in this session starts empty. */
	public static synchronized void openFile(final String file) {
		if (!FILES.containsKey(file)) {
			FILES.put(file, new Group());
		}
		currentFile = file;
	}

	/** Writes the open file. */
	public static synchronized void closeFile() {
		if (currentFile != null) {
			write(currentFile);
			currentFile = null;
		}
	}

	/** Forgets the content of all files. */
	public static synchronized void close() {
		closeFile();
		FILES.clear();
	}

	public static synchronized void writeData(final String path, final String name, final double value) {
		group(path).datasets.put(name, value);
	}

	public static synchronized void writeData(final String path, final String name, final double[] data) {
		group(path).datasets.put(name, data.clone());
	}

	public static synchronized void writeData(final String path, final String name, final double[][] data) {
		group(path).datasets.put(name, data);
	}

	public static synchronized void writeData(final String path, final String name, final String[] data) {
		group(path).datasets.put(name, data.clone());
	}

	/** The elements as text, e.g. the names of an index list. */
	public static synchronized void writeData(final String path, final String name, final Object[] data) {
		final String[] text = new String[data.length];
		for (int i = 0; i < data.length; i++) {
			text[i] = String.valueOf(data[i]);
		}
		group(path).datasets.put(name, text);
	}

	/** Attribute of the group or data set name in the group path. */
	public static synchronized void writeAttribute(final String path, final String name, final String attribute,
			final String value) {
		attributes(path, name).put(attribute, value);
	}

	public static synchronized void writeAttribute(final String path, final String name, final String attribute,
			final String[] value) {
		attributes(path, name).put(attribute, value.clone());
	}

	public static synchronized void writeAttribute(final String path, final String name, final String attribute,
			final int value) {
		attributes(path, name).put(attribute, value);
	}

	private static Map<String, Object> attributes(final String path, final String name) {
		final Group group = group(path);
		Map<String, Object> a = group.attributes.get(name);
		if (a == null) {
			a = new LinkedHashMap<String, Object>();
			group.attributes.put(name, a);
		}
		return a;
	}

	private static Group group(final String path) {
		if (currentFile == null) {
			throw new IllegalStateException("No HDF5 file is open");
		}
		Group g = FILES.get(currentFile);
		for (final String part : path.split("/")) {
			if (!part.isEmpty()) {
				g = g.group(part);
			}
		}
		return g;
	}

	private static void write(final String file) {
		final WritableHdfFile hdf = HdfFile.write(Paths.get(file));
		try {
			write(hdf, FILES.get(file));
		} finally {
			hdf.close();
		}
	}

	private static void write(final WritableGroup target, final Group group) {
		for (final Map.Entry<String, Group> e : group.groups.entrySet()) {
			final WritableGroup child = target.putGroup(e.getKey());
			write(child, e.getValue());
			putAttributes(child, group.attributes.get(e.getKey()));
		}
		for (final Map.Entry<String, Object> e : group.datasets.entrySet()) {
			putAttributes(target.putDataset(e.getKey(), e.getValue()), group.attributes.get(e.getKey()));
		}
	}

	private static void putAttributes(final WritableNode node, final Map<String, Object> attributes) {
		if (attributes != null) {
			for (final Map.Entry<String, Object> a : attributes.entrySet()) {
				node.putAttribute(a.getKey(), a.getValue());
			}
		}
	}
}
