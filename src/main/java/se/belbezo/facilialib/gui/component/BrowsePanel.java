/*
 * Holds a file that is either typed or picked in a file chooser. The text field's document
 * listener is the only place the file field changes: setFile writes the path into the field, and
 * the listener turns the trimmed text into a File, or null when empty, and fires "file". browse
 * configures a new chooser from the mode, filters, directory-only and accept-all settings; in save
 * mode it appends the chosen filter's first extension when that filter rejects the name. setFilter
 * swaps the filters and can change the current file's extension.
 */
package se.belbezo.facilialib.gui.component;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.filechooser.FileFilter;

import se.belbezo.facilialib.gui.util.DocumentAdapter;
import se.belbezo.facilialib.gui.util.GenericFileFilter;
import se.belbezo.facilialib.io.util.IOUtil;

/**
 * A file name field with a button that opens a file chooser (for opening or for saving). A change
 * of the file fires the property "file".
 */
public class BrowsePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	public enum Mode {
		OPEN, SAVE
	}

	private final JTextField fileTF = new JTextField(20);
	private final JButton browseB;
	/**
	 * Never null: both the constructor and setFilter put an empty array in place of null. The
	 * first entry becomes the chooser's preselected filter.
	 */
	private FileFilter[] filters;
	private Mode mode = Mode.OPEN;
	private boolean directoriesOnly;
	private boolean acceptAllUsed = true;
	private File file;

	public BrowsePanel() {
		this(new FileFilter[0]);
	}

	public BrowsePanel(FileFilter[] filters) {
		super(new BorderLayout(3, 0));
		setOpaque(false);
		// An empty array lets browse loop over the filters and check their length without a null
		// test.
		this.filters = filters != null ? filters : new FileFilter[0];
		browseB = new JButton(new AbstractAction(Labels.dottify(Labels.SELECT)) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				browse();
			}
		});
		fileTF.getDocument().addDocumentListener(new DocumentAdapter() {
			@Override
			public void handleChange(DocumentEvent e) {
				// Trimming makes whitespace-only text count as no file, so the property becomes
				// null.
				String text = fileTF.getText().trim();
				updateFile(text.length() > 0 ? new File(text) : null);
			}
		});
		add(fileTF, BorderLayout.CENTER);
		add(browseB, BorderLayout.EAST);
	}

	private void browse() {
		// A new chooser with the default directory is made for each click, so the settings below
		// are applied again every time.
		JFileChooser chooser = ComponentFactory.createFileChooser(null);
		if (file != null) {
			chooser.setSelectedFile(file);
		}
		if (directoriesOnly) {
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		chooser.setAcceptAllFileFilterUsed(acceptAllUsed);
		for (FileFilter filter : filters) {
			chooser.addChoosableFileFilter(filter);
		}
		if (filters.length > 0) {
			chooser.setFileFilter(filters[0]);
		}
		int answer = mode == Mode.SAVE ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
		if (answer == JFileChooser.APPROVE_OPTION) {
			File selected = chooser.getSelectedFile();
			FileFilter filter = chooser.getFileFilter();
			// Only in save mode, and only for a GenericFileFilter, which needs at least one
			// extension here. For example, "data" under a filter whose first extension is "csv"
			// and which rejects it becomes "data.csv". Open mode keeps the name as chosen.
			if (mode == Mode.SAVE && filter instanceof GenericFileFilter && !filter.accept(selected)) {
				selected = new File(selected.getPath() + "." + ((GenericFileFilter) filter).getExtensions().get(0));
			}
			// Goes through the text field, so the document listener sets the file and fires
			// "file".
			setFile(selected);
		}
	}

	private void updateFile(File newFile) {
		File old = file;
		file = newFile;
		// PropertyChangeSupport fires nothing when old and new are equal and non-null.
		firePropertyChange("file", old, newFile);
	}

	public File getFile() {
		return file;
	}

	/** Shows the file; the text is left alone when it already names the file. */
	public void setFile(File file) {
		// Nothing is written when the file equals the current one, or both are null. Retyping the
		// same path therefore does not reset the text or the caret.
		if (file == null ? this.file != null : !file.equals(this.file)) {
			fileTF.setText(file != null ? file.getPath() : "");
		}
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setAcceptDirectoriesOnly(boolean directoriesOnly) {
		this.directoriesOnly = directoriesOnly;
	}

	public void setAcceptAllFileFilterUsed(boolean used) {
		this.acceptAllUsed = used;
	}

	/**
	 * Offers only this filter; with fixExtension a file name without an accepted extension gets
	 * the filter's first extension in place of its own.
	 */
	public void setFilter(GenericFileFilter filter, boolean fixExtension) {
		this.filters = filter != null ? new FileFilter[] { filter } : new FileFilter[0];
		// Needs fixExtension, a filter and a current file that is not a directory on disk and that
		// the filter rejects. The new name comes from IOUtil.changeExtension with the filter's
		// first extension.
		if (fixExtension && filter != null && file != null && !file.isDirectory() && !filter.accept(file)) {
			setFile(IOUtil.changeExtension(file, filter.getExtensions().get(0)));
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Disabling a container leaves its children enabled, so the field and the button are set
		// as well.
		super.setEnabled(enabled);
		fileTF.setEnabled(enabled);
		browseB.setEnabled(enabled);
	}
}
