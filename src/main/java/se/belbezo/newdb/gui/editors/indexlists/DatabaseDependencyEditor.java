/*
 * Edits an existing index list or creates a new one: its name, type, optional parent list and
 * indices, written to the shared DefaultDatabaseModel on confirm. editValue and createValue set
 * the mode, refill the form through readValues, then show the dialog. In EDIT mode name, type and
 * parent are locked, so only the indices change. Type and parent selections are pushed into
 * DatabaseIndexListTableModel through item listeners. Indices typed by the user are held with id
 * -1 until confirm creates them in the database.
 */
package se.belbezo.newdb.gui.editors.indexlists;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.view.ValidationResultViewFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXList;
import org.jdesktop.swingx.JXTable;

import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.ChangeHandler;
import se.belbezo.facilialib.gui.workbench.IEditor;
import se.belbezo.facilialib.resources.BelbezoLibMessages;
import se.belbezo.newdb.domain.DatabaseIndex;
import se.belbezo.newdb.domain.DatabaseIndexList;
import se.belbezo.newdb.domain.DatabaseIndexList.IndexListType;
import se.belbezo.newdb.domain.DefaultDatabaseModel;

/**
 * Editor for {@link DatabaseIndexList}s and their {@link DatabaseIndex}es.
 */
public class DatabaseDependencyEditor extends AbstractDialog implements
IEditor<DefaultDatabaseModel, DatabaseIndexList> {

    /**
     * Key for the single AddIndexAction instance; the button and Enter in newIndexTF share it, so
     * enabling or disabling it affects both.
     */
    private static final String ACTION_ADD_INDEX = "add-index";

    public static enum Mode {
        CREATE, EDIT
    }

    /**
     * Set by editValue or createValue before readValues; it decides whether confirm updates or
     * adds a list and whether the name is validated.
     */
    private Mode mode = Mode.EDIT;

    JTextField nameTF;

    JTextField newIndexTF;

    JXTable indicesL;

    JXList subSetIndicesL;

    JComboBox parentCB;

    JComboBox typeCB;

    DatabaseIndexList editedObject;

    /**
     * Refilled in readValues with the top-level lists only, those that have no parent themselves.
     */
    private DefaultComboBoxModel parentComboBoxModel;

    private DatabaseIndexListTableModel indicesModel;

    private JLabel nameWarningL;

    /**
     * Constructor.
     */
    public DatabaseDependencyEditor() {
        getDialog().setSize(600, 400);
    }

    @Override
    protected void createActions() {
        getActionMap().put(ACTION_ADD_INDEX, new AddIndexAction());
    }

    @Override
    protected JComponent createView() {
        CellConstraints cc = new CellConstraints();

        // Columns: label, gap, field, gap, warning or button, growing filler. Rows: name, type,
        // parent, separator and new-index entry, then the table in row 11, which takes the
        // remaining height.
        FormLayout layout = new FormLayout("pref, 3dlu, pref, 3dlu,pref,0dlu:grow", "pref,3dlu,"
                + "pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,0dlu:grow");
        PanelBuilder builder = new PanelBuilder(layout);

        builder.addLabel(Labels.NAME, cc.xy(1, 1));
        builder.add(nameTF, cc.xy(3, 1, "fill, top"));
        builder.add(nameWarningL, cc.xy(5, 1, "f,f"));

        builder.addLabel(Labels.TYPE, cc.xy(1, 3));
        builder.add(typeCB, cc.xy(3, 3));

        builder.addLabel(Labels.PARENT, cc.xy(1, 5));
        builder.add(parentCB, cc.xy(3, 5));

        builder.addSeparator(Labels.INDICES, cc.xyw(1, 7, 6, "f,f"));

        builder.addLabel(BelbezoLibMessages.getString("DatabaseDependencyEditor.NewIndexLabel"), cc.xy(1, 9));
        builder.add(newIndexTF, cc.xy(3, 9, "fill,top"));
        builder.add(ComponentFactory.createButton(getActionMap().get(ACTION_ADD_INDEX)), cc.xy(5, 9,
                "fill,top"));

        builder.add(ComponentFactory.createScrollPane(indicesL), cc.xyw(1, 11, 6, "fill, fill"));

        return builder.getPanel();

    }

    @Override
    protected void createComponents() {
        ChangeHandler changeHandler = new ValidHandler();
        nameTF = ComponentFactory.createTextField(15);
        // Revalidates the name on every edit and sets the OK button's enabled state.
        nameTF.getDocument().addDocumentListener(changeHandler);
        nameWarningL = ComponentFactory.createLabel();

        newIndexTF = ComponentFactory.createTextField(15);
        newIndexTF.getDocument().addDocumentListener(new ValidIndexNameHandler());
        // Enter runs the action through a plain listener, which ignores the action's enabled
        // state; actionPerformed therefore checks isEnabled itself.
        newIndexTF.addActionListener(getActionMap().get(ACTION_ADD_INDEX));

        indicesModel = new DatabaseIndexListTableModel();
        indicesL = ComponentFactory.createTable(indicesModel);
        // With sorting, view row order can differ from the model order used by confirm.
        indicesL.setAutoCreateRowSorter(true);
        parentComboBoxModel = new DefaultComboBoxModel();
        parentCB = ComponentFactory.createComboBox(parentComboBoxModel);
        parentCB.addItemListener(new ParentHandler());
        // Stays disabled until setType picks a type other than NONE.
        parentCB.setEnabled(false);

        // Items are all IndexListType values in declaration order; readValues selects the first
        // one in CREATE mode.
        typeCB = ComponentFactory.createComboBox(IndexListType.values());
        typeCB.addItemListener(new TypeHandler());
    }

    @Override
    public void confirm() {
        String name = nameTF.getText();
        // Save the values.
        List<DatabaseIndex> indicesToAdd = new ArrayList<DatabaseIndex>();
        List<DatabaseIndex> indices = indicesModel.getIndices();
        for (int i = 0; i < indices.size(); i++) {
            DatabaseIndex index = indices.get(i);
            // An id of -1 marks an index added in this dialog; createIndex stores it and its
            // returned object replaces the placeholder, while existing indices pass through
            // unchanged and in order.
            if (index.getId() == -1) {
                indicesToAdd.add(DefaultDatabaseModel.getModel().createIndex(index.getName()));
            } else {
                indicesToAdd.add(index);
            }
        }

        if (mode == Mode.EDIT) {
            DefaultDatabaseModel.getModel().updateIndexList(editedObject, indicesToAdd);
        } else {
            IndexListType type = (IndexListType)typeCB.getSelectedItem();
            DatabaseIndexList parent = (DatabaseIndexList)parentCB.getSelectedItem();
            DefaultDatabaseModel.getModel().addIndexList(name, type, parent, null, indicesToAdd);
        }

        // If a model call above throws, super.confirm is not reached.
        super.confirm();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void editValue(DefaultDatabaseModel parent, DatabaseIndexList value) {
        mode = Mode.EDIT;
        editedObject = value;
        getDialog().setTitle(BelbezoLibMessages.getString("DatabaseDependencyEditor.EditDependencyDialogTitle") + value.getName());
        readValues();
        showDialog();
    }

    @Override
    public void createValue(DefaultDatabaseModel parent, DatabaseIndexList value) {
        mode = Mode.CREATE;
        editedObject = value;
        getDialog().setTitle(BelbezoLibMessages.getString("DatabaseDependencyEditor.CreateDependencyDialogTitle"));
        readValues();
        // setText("") in readValues fires no document event when the field is already empty, so
        // ValidHandler may not run; OK is disabled here until a typed name passes validation.
        setOkEnabled(false);
        showDialog();
    }

    private void readValues() {
        // Parent choices are rebuilt on each opening, and only lists without a parent of their own
        // are offered.
        parentComboBoxModel.removeAllElements();
        for (DatabaseIndexList list : DefaultDatabaseModel.getModel().getIndexLists()) {
            if (list.getParent() == null) {
                parentComboBoxModel.addElement(list);
            }
        }
        newIndexTF.setText("");
        if (mode == Mode.EDIT) {
            nameTF.setText(editedObject.getName());
            nameTF.setEnabled(false);
            parentComboBoxModel.setSelectedItem(editedObject.getParent());
            // Selecting a type fires TypeHandler, and setType may enable parentCB; the lines after
            // this one disable both combos again, so they must stay after the selection.
            typeCB.setSelectedItem(editedObject.getType());
            parentCB.setEnabled(false);
            typeCB.setEnabled(false);
        } else {

            nameTF.setText("");
            nameTF.setEnabled(true);
            // A type can be chosen only when the model already holds index lists, since any type
            // other than NONE makes setType select a parent.
            boolean parentsAvailable = DefaultDatabaseModel.getModel().getIndexLists().size() > 0;
            typeCB.setEnabled(parentsAvailable);
            typeCB.setSelectedIndex(0);
            parentCB.setEnabled(false);
            // Clears any parent that setType picked while index 0 was being selected; the parent
            // stays disabled until the user picks a type.
            parentCB.setSelectedItem(null);
        }
        // Given last, after the type and parent events above have already reached the table model.
        indicesModel.setIndexList(editedObject);

    }

    private void setType(IndexListType type) {
        indicesModel.setType(type);
        // NONE clears and disables the parent. Any other type enables the parent combo and selects
        // its first entry when none is chosen.
        if (type == IndexListType.NONE) {
            parentCB.setSelectedItem(null);
            parentCB.setEnabled(false);
        } else {
            if (parentCB.getSelectedItem() == null) {
                parentCB.setSelectedIndex(0);
                parentCB.setEnabled(true);
            } else {
                parentCB.setEnabled(true);
            }
        }
        // A SUBSET list takes no newly typed indices, so the input field is cleared and disabled.
        if (type == IndexListType.SUBSET) {
            newIndexTF.setText("");
            newIndexTF.setEnabled(false);
        } else {
            newIndexTF.setEnabled(true);
        }
    }

    private void setParent(DatabaseIndexList parent) {
        indicesModel.setParent(parent);
    }

    private class ValidHandler implements ChangeHandler {

        @Override
        public void changeOccured() {
            // Stays true in EDIT mode, where the locked name is not validated and OK is always
            // enabled.
            boolean ok = true;
            String errorMessage = "";
            Icon errorIcon = null;
            String name = nameTF.getText();
            if (mode == Mode.CREATE) {
                ValidationResult result = DefaultDatabaseModel.getModel().validateIndexListName(name);
                errorMessage = result.isEmpty() ? "" : result.getMessagesText();
                errorIcon = ValidationResultViewFactory.getIcon(result.getSeverity());
                // Only errors block OK; warnings are shown with their icon but still allow
                // confirming.
                ok = !result.hasErrors();
            }
            nameWarningL.setText(errorMessage);
            nameWarningL.setIcon(errorIcon);
            setOkEnabled(ok);
        }

    }

    private class ValidIndexNameHandler implements ChangeHandler {

        @Override
        public void changeOccured() {
            // Trimmed, so "  ab " is checked and later added as "ab".
            String text = newIndexTF.getText().trim();
            // An empty name, or one already in the table, disables the add action and its button.
            boolean ok = text.length() > 0 && !indicesModel.contains(text);
            getActionMap().get(ACTION_ADD_INDEX).setEnabled(ok);
        }

    }

    private class ListSelectionHandler implements ChangeHandler {

        @Override
        public void changeOccured() {
        }

    }

    private class TypeHandler implements ItemListener {

        @Override
        public void itemStateChanged(ItemEvent e) {
            // Each change also fires a DESELECTED event for the old item; reacting only to
            // SELECTED runs setType once per change.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                IndexListType type = (IndexListType)typeCB.getSelectedItem();
                setType(type);
            }
        }

    }

    private class ParentHandler implements ItemListener {

        @Override
        public void itemStateChanged(ItemEvent e) {
            // Only SELECTED events are handled, so setParent runs once per change.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                setParent((DatabaseIndexList)parentCB.getSelectedItem());
            }
        }

    }

    private class AddIndexAction extends AbstractAction {

        /**
         * Constructor.
         */
        public AddIndexAction() {
            super(BelbezoLibMessages.getString("DatabaseDependencyEditor.AddIndexButton"));
            // Starts disabled until ValidIndexNameHandler sees a non-empty, unused name.
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (isEnabled()) {
                String name = newIndexTF.getText().trim();
                // Id -1 is the placeholder that confirm replaces with an index created in the
                // database.
                DatabaseIndex index = new DatabaseIndex(-1, name, null, null);
                indicesModel.add(index);
                // Clearing the field makes ValidIndexNameHandler disable the action again.
                newIndexTF.setText("");
            }
        }

    }

}
