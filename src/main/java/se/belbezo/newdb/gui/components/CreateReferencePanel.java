/*
 * Builds a form with a one-line name field and a wrapping description area, and keeps a name and a
 * description that are copied into or out of those fields. readValues fills the fields, showing
 * null as empty. storeValues copies the field text back, trimming the name. getDescription returns
 * only the last read or stored value, not the live text. The fields exist only once the view is
 * built, so readValues and addDocumentListener call getView first.
 */
package se.belbezo.newdb.gui.components;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;

/**
 * Name and description of a reference. The values are taken from the fields by storeValues.
 */
public class CreateReferencePanel extends AbstractPanel {

	private JTextField nameTF;

	private JTextArea descriptionTA;

	private String name;

	private String description;

	/**
	 * Creates the components; called first by createView.
	 */
	private void createParts() {
		nameTF = ComponentFactory.createTextField();
		descriptionTA = new JTextArea(8, 40);
		descriptionTA.setLineWrap(true);
		descriptionTA.setWrapStyleWord(true);
	}

	@Override
	protected JComponent createView() {
		createParts();
		CellConstraints cc = new CellConstraints();
		// Two columns (labels, then a growing field) and two rows; the second row grows
		// vertically, so the description takes the spare height.
		PanelBuilder builder = new PanelBuilder(new FormLayout("pref,3dlu,0dlu:grow", "pref,3dlu,fill:0dlu:grow"));
		builder.setDefaultDialogBorder();
		builder.addLabel(Labels.NAME, cc.xy(1, 1, "r,c"));
		builder.add(nameTF, cc.xy(3, 1, "f,c"));
		builder.addLabel(Labels.DESCRIPTION, cc.xy(1, 3, "r,t"));
		builder.add(new JScrollPane(descriptionTA), cc.xy(3, 3, "f,f"));
		return builder.getPanel();
	}

	public void addDocumentListener(DocumentListener listener) {
		getView();
		nameTF.getDocument().addDocumentListener(listener);
		descriptionTA.getDocument().addDocumentListener(listener);
	}

	public void readValues(String name, String description) {
		getView();
		this.name = name;
		this.description = description;
		nameTF.setText(name != null ? name : "");
		descriptionTA.setText(description != null ? description : "");
	}

	public void storeValues() {
		// Reads the fields without calling getView, so the view must already exist.
		name = nameTF.getText().trim();
		description = descriptionTA.getText();
	}

	/**
	 * The name in the field (also before storeValues, for validation).
	 */
	public String getName() {
		// Before the view exists, this falls back to the last read or stored name.
		return nameTF != null ? nameTF.getText().trim() : name;
	}

	public String getDescription() {
		return description;
	}
}
