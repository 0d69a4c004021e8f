/*
 * Shows open and save dialogs built by the component factory. Every approved choice stores its
 * directory as a string preference. A later dialog that is given no start file opens in that
 * stored directory. All dialogs go through createChooser, which sets the start directory and
 * installs the filters. When filters are given, the first one is preselected and the accept-all
 * filter is removed. The save dialog also completes a missing extension and asks before replacing
 * a file. Shared filter constants are offered for the formats the programs read and write.
 */
package se.belbezo.facilialib.gui.util;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.resources.Resources;

/**
 * Open and save file dialogs (choosers of the component factory) that remember the last
 * directory, plus the common file filters.
 */
public class FileChooserUtil {
	/**
	 * Preference key under which remember stores the path of the last used directory.
	 */
	private static final String LAST_DIRECTORY = "io.last-directory";

	public static final FileFilter ANY_FILE_FILTER = new FileFilter() {
		public boolean accept(File f) {
			return true;
		}

		public String getDescription() {
			return "All files (*.*)";
		}
	};

	/** Passed as filter, the chooser selects directories only. */
	public static final FileFilter DIRECTORY_FILE_FILTER = new FileFilter() {
		// createChooser compares filters with this instance by identity, so only this exact object
		// switches the chooser to directory selection.
		public boolean accept(File f) {
			return f.isDirectory();
		}

		public String getDescription() {
			return "Directories";
		}
	};

	public static final GenericFileFilter ECOLEGO_ARCHIVE_FILTER = new GenericFileFilter("Result archive", new String[] { "ear" });
	public static final GenericFileFilter ECOLEGO_ARCHIVE_TAB_DELIMITED_FILTER = new GenericFileFilter("Tab delimited result archive", new String[] { "txt" });
	public static final GenericFileFilter ECOLEGO_RESULT_FILTER = new GenericFileFilter("Results", new String[] { "ear" });
	public static final GenericFileFilter EXCEL_FILTER_EXTENDED = new GenericFileFilter("Excel workbook", new String[] { "xlsx", "xls" });
	public static final GenericFileFilter HDF5_FILTER = new GenericFileFilter("HDF5", new String[] { "h5", "hdf5" });
	public static final GenericFileFilter HTML_FILTER = new GenericFileFilter("HTML", new String[] { "html", "htm" });
	public static final GenericFileFilter IMAGE_FILTER = new GenericFileFilter("Image", new String[] { "png", "jpg", "jpeg", "gif", "bmp" });
	public static final GenericFileFilter SVG_FILTER = new GenericFileFilter("SVG", new String[] { "svg" });
	public static final GenericFileFilter EMF_FILTER = new GenericFileFilter("EMF", new String[] { "emf" });
	public static final GenericFileFilter PDF_FILTER = new GenericFileFilter("PDF", new String[] { "pdf" });
	public static final GenericFileFilter TEXT_FILTER = new GenericFileFilter("Text", new String[] { "txt" });
	public static final GenericFileFilter XML_FILE_FILTER = new GenericFileFilter("XML", new String[] { "xml" });
	public static final GenericFileFilter JAVA_FILE_FILTER = new GenericFileFilter("Java source", new String[] { "java" });
	public static final GenericFileFilter JAVA_LIBRARY_FILE_FILTER = new GenericFileFilter("Java library", new String[] { "jar" });

	/**
	 * Holds only static members; no instance is needed.
	 */
	private FileChooserUtil() {
	}

	public static File showOpenFileChooserDialog(Component parent) {
		return showOpenFileChooserDialog(parent, null, new FileFilter[0]);
	}

	public static File showOpenFileChooserDialog(Component parent, FileFilter filter) {
		return showOpenFileChooserDialog(parent, null, new FileFilter[] { filter });
	}

	public static File showOpenFileChooserDialog(Component parent, File file, FileFilter filter) {
		return showOpenFileChooserDialog(parent, file, new FileFilter[] { filter });
	}

	/** A file, or with directoriesOnly a directory, of any kind. */
	public static File showOpenFileChooserDialog(Component parent, File file, boolean directoriesOnly) {
		return showOpenFileChooserDialog(parent, file, directoriesOnly, new FileFilter[0]);
	}

	/** A file, or with directoriesOnly a directory. */
	public static File showOpenFileChooserDialog(Component parent, File file, FileFilter filter, boolean directoriesOnly) {
		// A cancelled dialog gives null; otherwise the single chosen file.
		File[] files = showOpenFileChooserDialog(parent, file, filter, directoriesOnly, false);
		return files != null && files.length > 0 ? files[0] : null;
	}

	public static File showOpenFileChooserDialog(Component parent, File file, boolean directoriesOnly, FileFilter[] filters) {
		// The directory mode set here overrides the file mode that createChooser may have set for
		// DIRECTORY_FILE_FILTER.
		JFileChooser chooser = createChooser(file, filters);
		if (directoriesOnly) {
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// A cancelled or closed dialog returns null and leaves the stored directory unchanged.
		if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		remember(chooser.getSelectedFile());
		return chooser.getSelectedFile();
	}

	public static File showOpenFileChooserDialog(Component parent, FileFilter[] filters) {
		return showOpenFileChooserDialog(parent, null, filters);
	}

	public static File showOpenFileChooserDialog(Component parent, File file, FileFilter[] filters) {
		JFileChooser chooser = createChooser(file, filters);
		if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		remember(chooser.getSelectedFile());
		return chooser.getSelectedFile();
	}

	/** The chosen files (one unless multiSelection), or <code>null</code> when cancelled. */
	public static File[] showOpenFileChooserDialog(Component parent, File file, boolean directoriesOnly,
			boolean multiSelection, FileFilter[] filters) {
		JFileChooser chooser = createChooser(file, filters);
		if (directoriesOnly) {
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		chooser.setMultiSelectionEnabled(multiSelection);
		if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		// Without multi-selection the single selected file is wrapped, so callers always get an
		// array.
		File[] files = multiSelection ? chooser.getSelectedFiles() : new File[] { chooser.getSelectedFile() };
		// Only the first file's directory is stored, even when several files are chosen.
		if (files.length > 0) {
			remember(files[0]);
		}
		return files;
	}

	/**
	 * @return the chosen files, or <code>null</code> when cancelled
	 */
	public static File[] showOpenFileChooserDialog(Component parent, File file, FileFilter filter,
			boolean directoriesOnly, boolean multiSelection) {
		// A null filter becomes an empty array, so the chooser keeps its accept-all filter.
		return showOpenFileChooserDialog(parent, file, directoriesOnly, multiSelection,
				filter != null ? new FileFilter[] { filter } : new FileFilter[0]);
	}

	public static File showSaveFileChooserDialog(Component parent, File file, FileFilter filter) {
		return showSaveFileChooserDialog(parent, file, new FileFilter[] { filter });
	}

	public static File showSaveFileChooserDialog(Component parent, FileFilter filter) {
		return showSaveFileChooserDialog(parent, null, new FileFilter[] { filter });
	}

	public static File showSaveFileChooserDialog(Component parent, FileFilter[] filters) {
		return showSaveFileChooserDialog(parent, null, filters);
	}

	/**
	 * A name without an accepted extension gets the chosen filter's first extension. Replacing an
	 * existing file must be confirmed.
	 */
	public static File showSaveFileChooserDialog(Component parent, File file, FileFilter[] filters) {
		JFileChooser chooser = createChooser(file, filters);
		// The loop reopens the dialog when the user declines to replace an existing file, and ends
		// on approval or cancel.
		while (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
			File selected = chooser.getSelectedFile();
			FileFilter filter = chooser.getFileFilter();
			// Only a GenericFileFilter can add an extension. For "report" with PDF_FILTER the
			// result is "report.pdf", while "report.PDF" or "a.pdf" is kept as typed if the filter
			// accepts it.
			if (filter instanceof GenericFileFilter && !filter.accept(selected)) {
				selected = new File(selected.getPath() + "." + ((GenericFileFilter) filter).getExtensions().get(0));
			}
			// The existence check runs on the name after the extension is completed, so it checks
			// the file that will actually be written.
			if (selected.isFile()) {
				int answer = JOptionPane.showConfirmDialog(parent, "The file " + selected.getName()
						+ " already exists. Replace it?", "Save", JOptionPane.YES_NO_CANCEL_OPTION);
				// No shows the dialog again. Cancel or closing the confirmation returns null
				// without saving.
				if (answer == JOptionPane.NO_OPTION) {
					continue;
				}
				if (answer != JOptionPane.YES_OPTION) {
					return null;
				}
			}
			// Only a confirmed name is stored as the last directory and returned.
			remember(selected);
			return selected;
		}
		return null;
	}

	private static JFileChooser createChooser(File file, FileFilter[] filters) {
		// A start file that is a directory opens the chooser in it. A plain file opens in its
		// parent with that file preselected. With no file, the stored last directory is used if it
		// still exists.
		JFileChooser chooser = ComponentFactory.createFileChooser(null);
		if (file != null && file.isDirectory()) {
			chooser.setCurrentDirectory(file);
		} else if (file != null) {
			// The absolute form makes sure a relative name such as "out.txt" still has a parent
			// directory.
			chooser.setCurrentDirectory(file.getAbsoluteFile().getParentFile());
			chooser.setSelectedFile(file);
		} else {
			String last = Resources.getStringPreference(LAST_DIRECTORY);
			// A stored directory that has since been removed is ignored, and the chooser keeps its
			// default directory.
			if (last != null && new File(last).isDirectory()) {
				chooser.setCurrentDirectory(new File(last));
			}
		}
		if (filters != null && filters.length > 0) {
			// With at least one filter, the user can only choose among the given filters; with
			// none, the chooser keeps its accept-all filter.
			chooser.setAcceptAllFileFilterUsed(false);
			for (FileFilter filter : filters) {
				if (filter == DIRECTORY_FILE_FILTER) {
					chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				}
				chooser.addChoosableFileFilter(filter);
			}
			// The first filter in the array is the one selected when the dialog opens.
			chooser.setFileFilter(filters[0]);
		}
		return chooser;
	}

	private static void remember(File file) {
		if (file != null) {
			// A chosen directory is stored as it is; for a file, its absolute parent is stored.
			File dir = file.isDirectory() ? file : file.getAbsoluteFile().getParentFile();
			if (dir != null) {
				Resources.putStringPreference(LAST_DIRECTORY, dir.getPath());
			}
		}
	}
}
