/*
 * Modal dialog that lists the names in a map of files and returns the file the user picks.
 * showDialog refills the list from the map's keys and blocks while the dialog is visible. confirm
 * hides it and keeps the selection. cancel clears the selection first, so getSelectedFile then
 * returns null.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Container;
import java.io.File;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ConfirmPanel;
import se.belbezo.facilialib.gui.component.IConfirmable;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.ConfirmableWindowListener;

public class ImportFileDialog extends JDialog implements IConfirmable {

	JList list;
	Map<String, File> files;
	DefaultListModel listModel;

	public ImportFileDialog(JFrame frame) {
		// Being modal, the setVisible(true) call in showDialog blocks until confirm or cancel
		// hides the dialog.
		super(frame, true);
		addWindowListener(new ConfirmableWindowListener(this));
		
		createComponents();

		setContentPane(buildPanel());
		pack();
		setLocationRelativeTo(null);
	}

	private Container buildPanel() {
		FormLayout layout = new FormLayout("max(80dlu;pref)",
				"pref, 3dlu, 60dlu:grow, 3dlu, pref");

		PanelBuilder builder = new BelbezoPanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		builder.setDefaultDialogBorder();

		int row = 1;
		builder.addSeparator(EcolegoMessages.getString("ImportFileDialog.AvailableModelsSeparator"), cc.xy(1, row));
		row += 2;

		builder.add(ComponentFactory.createScrollPane(list), cc.xy(1, row));
		row += 2;

		builder.add(new ConfirmPanel(this), cc.xy(1, row));

		return builder.getPanel();
	}

	private void createComponents() {
		listModel = new DefaultListModel();
		list = ComponentFactory.createList(listModel);
	}

	public void showDialog(Map<String, File> files, String title) {
		setTitle(title);

		this.files = files;

		listModel.clear();
		// The list order follows the iteration order of the map's keys.
		for (String name : files.keySet()) {
			listModel.addElement(name);
		}
		setVisible(true);
	}

	/**
	 * Maps the chosen name back to its file through the map passed to the last showDialog.
	 */
	public File getSelectedFile() {
		String s = (String) list.getSelectedValue();
		if (s != null) {
			return files.get(s);
		}
		return null;
	}

	public void cancel() {
		// With the selection cleared, a caller sees no file after cancelling.
		list.getSelectionModel().clearSelection();
		setVisible(false);
	}

	public void confirm() {
		setVisible(false);
	}

	public static void main(String[] args) {
		// Shows the dialog with no parent frame and an empty list.
		ImportFileDialog d = new ImportFileDialog(null);
		d.setVisible(true);
	}

}
