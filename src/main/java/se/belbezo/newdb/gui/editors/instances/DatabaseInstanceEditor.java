/*
 * Shows a dialog with a definition picker and a tag panel for one instance of a database model.
 * Both editValue and createValue go through open, which fills the components and shows the dialog.
 * confirm later turns the chosen tag names into tags and either creates an instance or updates the
 * edited one through the same model. The model, edited value and mode set in open must therefore
 * stay as they are until confirm.
 */
package se.belbezo.newdb.gui.editors.instances;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.workbench.IEditor;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabaseTag;
import se.belbezo.newdb.domain.DefaultDatabaseModel;
import se.belbezo.newdb.domain.IDatabaseModel;

/**
 * Creates an instance of a chosen definition, or changes the tags of an instance. Tag names not
 * in the project are created.
 */
public class DatabaseInstanceEditor extends AbstractDialog implements IEditor<IDatabaseModel, DatabaseInstance> {

	private IDatabaseModel databaseModel;

	private DatabaseInstance editedObject;

	private boolean create;

	private JComboBox<DatabaseDefinition> definitionCB;

	private DatabaseEditTagPanel tagP;

	public DatabaseInstanceEditor() {
		getDialog().setSize(400, 250);
	}

	/**
	 * Creates the components; called first by createView.
	 */
	private void createParts() {
		definitionCB = new JComboBox<DatabaseDefinition>();
		// The tag panel starts without a model; open gives it the current one each time the dialog
		// is shown.
		tagP = new DatabaseEditTagPanel(null);
	}

	@Override
	protected JComponent createView() {
		createParts();
		CellConstraints cc = new CellConstraints();
		// Columns are label, gap and a growing field; the third row fills and grows so the tag
		// panel takes the spare height.
		PanelBuilder builder = new PanelBuilder(new FormLayout("pref,3dlu,0dlu:grow", "pref,3dlu,fill:pref:grow"));
		builder.setDefaultDialogBorder();
		builder.addLabel(Labels.DEFINITION, cc.xy(1, 1));
		builder.add(definitionCB, cc.xy(3, 1));
		builder.addLabel("Tags", cc.xy(1, 3, "l,t"));
		builder.add(tagP.getView(), cc.xy(3, 3));
		return builder.getPanel();
	}

	@Override
	public void editValue(IDatabaseModel model, DatabaseInstance value) {
		open(model, value, false);
	}

	@Override
	public void createValue(IDatabaseModel model, DatabaseInstance value) {
		open(model, value, true);
	}

	private void open(IDatabaseModel model, DatabaseInstance value, boolean create) {
		// A null model falls back to the shared default model, which confirm then also writes to.
		databaseModel = model != null ? model : DefaultDatabaseModel.getModel();
		editedObject = value;
		this.create = create;
		// Builds the view so the combo box and tag panel exist before they are filled below.
		getView();
		getDialog().setTitle(create ? Labels.NEW : String.valueOf(value));
		definitionCB.removeAllItems();
		for (DatabaseDefinition definition : databaseModel.getDefinitions())
			definitionCB.addItem(definition);
		if (value.getDefinition() != null)
			definitionCB.setSelectedItem(value.getDefinition());
		// The definition of an existing instance is shown but cannot be changed.
		definitionCB.setEnabled(create);
		tagP.setDatabaseModel(databaseModel);
		// Earlier choices are cleared before the instance's own tag names are added back.
		tagP.clearSelection();
		for (DatabaseTag tag : value.getTags())
			tagP.addItem(tag.getName());
		showDialog();
	}

	@Override
	public void confirm() {
		// Returning without calling super.confirm keeps the dialog open when a new instance has no
		// definition.
		if (create && definitionCB.getSelectedItem() == null)
			return;
		List<DatabaseTag> tags = new ArrayList<DatabaseTag>();
		for (String name : tagP.getSelectedItems()) {
			DatabaseTag tag = databaseModel.getTag(name);
			tags.add(tag != null ? tag : databaseModel.createTag(name));
		}
		if (create) {
			DatabaseDefinition definition = (DatabaseDefinition) definitionCB.getSelectedItem();
			if (definition == null)
				return;
			databaseModel.createInstance(definition, GUID.create(), tags, null);
		} else {
			databaseModel.updateInstance(editedObject, tags, databaseModel.getCurrentUser());
		}
		super.confirm();
	}
}
