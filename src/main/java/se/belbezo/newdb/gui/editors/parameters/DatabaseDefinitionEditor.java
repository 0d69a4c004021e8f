/*
 * Edits one definition of a database model in a dialog. open loads the value's texts, unit and
 * category names and index lists into the components. The name field revalidates against the model
 * on every change, enabling OK only without errors. confirm reads the components back, resolving
 * or creating unit and category by name, merges the edited properties with the stored ones, and
 * creates or updates the definition. Both validation and confirm read the model, edited value and
 * mode that open set.
 */
package se.belbezo.newdb.gui.editors.parameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.validation.ValidationResult;

import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.HtmlTextStringValue;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.workbench.IEditor;
import se.belbezo.facilialib.util.HTMLUtil;
import se.belbezo.newdb.domain.DatabaseCategory;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseIndexList;
import se.belbezo.newdb.domain.DatabaseUnit;
import se.belbezo.newdb.domain.DefaultDatabaseModel;
import se.belbezo.newdb.domain.IDatabaseModel;
import se.belbezo.newdb.util.DatabaseUtil;

/**
 * Creates or edits a definition: name, unit, index lists (chosen on creation only), full name,
 * description, category, author and URL. Units and categories typed that do not exist are
 * created.
 */
public class DatabaseDefinitionEditor extends AbstractDialog implements IEditor<IDatabaseModel, DatabaseDefinition> {

	private IDatabaseModel databaseModel;

	private DatabaseDefinition editedObject;

	private boolean create;

	private JTextField nameTF;

	private JLabel nameWarningL;

	private JComboBox<String> unitCB;

	private JComboBox<String> categoryCB;

	private JTextField fullNameTF;

	private JTextField authorTF;

	private JTextField urlTF;

	private JTextArea descriptionTA;

	private DefaultListModel<DatabaseIndexList> listModel;

	private JList<DatabaseIndexList> indexListsL;

	public DatabaseDefinitionEditor() {
		getDialog().setSize(500, 500);
	}

	/**
	 * Creates the components; called first by createView.
	 */
	private void createParts() {
		nameTF = ComponentFactory.createTextField();
		nameWarningL = ComponentFactory.createLabel();
		// Every insert, removal or attribute change of the name text reruns validateName, so the
		// warning label and OK button follow each keystroke.
		nameTF.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				validateName();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				validateName();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				validateName();
			}
		});
		unitCB = new JComboBox<String>();
		// Editable, so a unit name not yet in the model can be typed; confirm creates it.
		unitCB.setEditable(true);
		categoryCB = new JComboBox<String>();
		categoryCB.setEditable(true);
		fullNameTF = ComponentFactory.createTextField();
		authorTF = ComponentFactory.createTextField();
		urlTF = ComponentFactory.createTextField();
		descriptionTA = new JTextArea(4, 30);
		descriptionTA.setLineWrap(true);
		descriptionTA.setWrapStyleWord(true);
		listModel = new DefaultListModel<DatabaseIndexList>();
		indexListsL = new JList<DatabaseIndexList>(listModel);
		indexListsL.setVisibleRowCount(5);
	}

	@Override
	protected JComponent createView() {
		createParts();
		CellConstraints cc = new CellConstraints();
		// Three columns (label, gap, growing field) and seventeen rows, odd ones holding
		// components; the index list row and the description row fill and grow to share the spare
		// height.
		PanelBuilder builder = new PanelBuilder(new FormLayout("pref,3dlu,0dlu:grow",
				"pref,2dlu,pref,3dlu,pref,3dlu,pref,3dlu,fill:50dlu:grow,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,fill:40dlu:grow"));
		builder.setDefaultDialogBorder();
		builder.addLabel(Labels.NAME, cc.xy(1, 1));
		builder.add(nameTF, cc.xy(3, 1));
		builder.add(nameWarningL, cc.xy(3, 3));
		builder.addLabel(Labels.FULL_NAME, cc.xy(1, 5));
		builder.add(fullNameTF, cc.xy(3, 5));
		builder.addLabel("Unit", cc.xy(1, 7));
		builder.add(unitCB, cc.xy(3, 7));
		builder.addLabel(Labels.INDEX_LISTS, cc.xy(1, 9, "l,t"));
		builder.add(new JScrollPane(indexListsL), cc.xy(3, 9));
		builder.addLabel(Labels.CATEGORY, cc.xy(1, 11));
		builder.add(categoryCB, cc.xy(3, 11));
		builder.addLabel(Labels.AUTHOR, cc.xy(1, 13));
		builder.add(authorTF, cc.xy(3, 13));
		builder.addLabel(Labels.URL, cc.xy(1, 15));
		builder.add(urlTF, cc.xy(3, 15));
		builder.addLabel(Labels.DESCRIPTION, cc.xy(1, 17, "l,t"));
		builder.add(new JScrollPane(descriptionTA), cc.xy(3, 17));
		return builder.getPanel();
	}

	@Override
	public void editValue(IDatabaseModel model, DatabaseDefinition value) {
		open(model, value, false);
	}

	@Override
	public void createValue(IDatabaseModel model, DatabaseDefinition value) {
		open(model, value, true);
	}

	private void open(IDatabaseModel model, DatabaseDefinition value, boolean create) {
		this.databaseModel = model != null ? model : DefaultDatabaseModel.getModel();
		this.editedObject = value;
		this.create = create;
		// The fields are created in createView, so the view is built here before any of them is
		// set.
		getView();
		getDialog().setTitle(create ? Labels.NEW + " " + Labels.DEFINITION : Labels.DEFINITION + " " + value.getName());
		nameTF.setText(value.getName() != null ? value.getName() : "");
		fullNameTF.setText(value.getFullName() != null ? value.getFullName() : "");
		authorTF.setText(value.getAuthor() != null ? value.getAuthor() : "");
		urlTF.setText(value.getUrl() != null ? value.getUrl() : "");
		// Shows the stored description as plain text; confirm compares against this same
		// conversion to tell whether it was edited.
		descriptionTA.setText(new HtmlTextStringValue().getText(value.getDescription()));
		unitCB.removeAllItems();
		for (DatabaseUnit unit : databaseModel.getUnits())
			unitCB.addItem(unit.getName());
		// On the editable box an empty string shows an empty field when the definition has no
		// unit; confirm reads that as no unit.
		unitCB.setSelectedItem(value.getUnit() != null ? value.getUnit().getName() : "");
		categoryCB.removeAllItems();
		for (DatabaseCategory category : databaseModel.getCategories())
			categoryCB.addItem(category.getName());
		categoryCB.setSelectedItem(value.getCategory() != null ? value.getCategory().getName() : "");
		listModel.removeAllElements();
		// On creation all index lists of the model are offered; when editing only the definition's
		// own lists are shown.
		for (DatabaseIndexList list : create ? databaseModel.getIndexLists() : value.getIndexLists())
			listModel.addElement(list);
		indexListsL.setEnabled(create);
		// All rows are selected so the current lists stand out, while the disabled list keeps them
		// from being changed.
		if (!create)
			indexListsL.setSelectionInterval(0, listModel.getSize() - 1);
		// Runs once after the fields are filled so the warning and OK state match the loaded name.
		validateName();
		showDialog();
	}

	private void validateName() {
		// Document events can come before any open has set a model; they are ignored.
		if (databaseModel == null)
			return;
		String name = nameTF.getText().trim();
		// The model's check runs for a new definition or a changed name; an existing definition
		// keeping its name gets an empty result, so its own name is not checked against the model.
		ValidationResult result = create || !name.equals(editedObject.getName()) ? databaseModel.validateDefinitionName(name)
				: new ValidationResult();
		nameWarningL.setText(result.hasMessages() ? result.getMessagesText() : "");
		// Warnings alone show text but leave OK enabled; only errors disable it.
		setOkEnabled(!result.hasErrors());
	}

	private static String text(Object o) {
		// Trims and maps null or blank to null: " kg " gives "kg", "  " gives null.
		return o != null && o.toString().trim().length() > 0 ? o.toString().trim() : null;
	}

	@Override
	public void confirm() {
		String unitName = text(unitCB.getSelectedItem());
		DatabaseUnit unit = null;
		if (unitName != null) {
			// An existing unit with that name is reused; otherwise a new one is created in the
			// model before the definition is saved.
			unit = databaseModel.getUnit(unitName);
			if (unit == null)
				unit = databaseModel.createUnit(unitName);
		}
		String categoryName = text(categoryCB.getSelectedItem());
		DatabaseCategory category = null;
		if (categoryName != null) {
			category = databaseModel.getCategory(categoryName);
			if (category == null)
				category = databaseModel.createCategory(categoryName, "");
		}
		// an untouched description is kept as stored; a typed one is stored as HTML, its line breaks as <br>
		String description = descriptionTA.getText().equals(new HtmlTextStringValue().getText(editedObject.getDescription())) ? editedObject.getDescription()
				: text(HTMLUtil.quoteCharacters(descriptionTA.getText().trim()).replace("\n", "<br>"));
		Map<String, Object> properties = DatabaseUtil.getProperties(text(fullNameTF.getText()), description,
				text(authorTF.getText()), category, text(urlTF.getText()), editedObject.getSymbol());
		// Stored properties this dialog does not edit are carried over so saving does not drop
		// them; keys edited here are skipped even when the new map lacks them.
		for (String key : editedObject.getPropertyKeys()) {
			if (!properties.containsKey(key) && !isEditedHere(key))
				properties.put(key, editedObject.getProperty(key));
		}
		String name = nameTF.getText().trim();
		if (create) {
			// Only the lists selected in the list are given to the new definition, in the list's
			// order.
			List<DatabaseIndexList> lists = new ArrayList<DatabaseIndexList>(indexListsL.getSelectedValuesList());
			databaseModel.createDefinition(name, unit, lists, properties);
		} else {
			// Index lists cannot change when editing, so the stored ones are passed back
			// unchanged.
			databaseModel.updateDefinition(editedObject, name, unit, editedObject.getIndexLists(), properties);
		}
		super.confirm();
	}

	private static boolean isEditedHere(String key) {
		// Keys of full name, description, author, category and URL; the symbol is passed into
		// getProperties from the stored value instead.
		return key.equals(DatabaseDefinition.FULL_NAME.getKey()) || key.equals(DatabaseDefinition.DESCRIPTION.getKey())
				|| key.equals(DatabaseDefinition.AUTHOR.getKey()) || key.equals(DatabaseDefinition.CATEGORY.getKey())
				|| key.equals(DatabaseDefinition.URL.getKey());
	}
}
