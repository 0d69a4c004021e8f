/*
 * Edits the entries of one index list in a table, with Add, Remove, Move up and Move down buttons
 * beside it. readValues picks the table model by list kind: SubSetValueTableModel for a subset,
 * IndexListTableModel otherwise. It installs that model and registers a listener on the list's
 * "editable" property. checkActions derives the buttons' enabled state from editability, subset
 * status and the current row selection, and reruns on every selection change and editability
 * change. The actions change the list directly and then tell the table model to refresh or move
 * rows.
 */
package se.belbezo.ecolego.ui.workbench.editors.indexlists;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.DefaultIndex;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.util.ArrayUtil;
import se.belbezo.math.stat.Descriptive;

public class IndexListValuePanel
{
    /**
     * Keys into actionMap; checkActions and buildPanel look up the actions by these names.
     */
    private static final String ACTION_ADD = "add";
    private static final String ACTION_REMOVE = "remove";
    private static final String ACTION_MOVE_UP = "up";
    private static final String ACTION_MOVE_DOWN = "down";

    protected DataModel dataModel;

    protected EcolegoIndexList editedObject;

    AbstractIndexListTableModel tableModel;

    JXTable table;

    ActionMap actionMap;

    private EditableHandler editableHandler;


    public IndexListValuePanel()
    {
        createActions();
        createContent();
    }

    /**
     * Creates a fresh table model on every call and sets it on the table, so the columns match the
     * list kind; packAll then sizes the columns to their contents.
     */
    public void readValues(DataModel model, EcolegoIndexList editedObject)
    {
        this.editedObject = editedObject;
        dataModel = model;
        this.editedObject.addPropertyChangeListener(
            "editable",
            createEditableHandler());
        // Runs before the new model is installed; checkActions only reads the edited list and the
        // table's selection.
        setEditable(editedObject.isEditable());

        if (editedObject.isSubSet())
        {
            tableModel = new SubSetValueTableModel();
        }
        else
        {
            tableModel = new IndexListTableModel();
        }
        tableModel.setIndexList(editedObject);
        table.setModel(tableModel);
        table.setSortable(false);
        table.packAll();
    }

    public void storeValues()
    {
        if (editedObject != null)
        {
            storeValues(dataModel, editedObject);
        }
    }

    public void storeValues(DataModel model, EcolegoIndexList editedObject)
    {
    }

    public void release()
    {
        if (editedObject != null)
        {
            editedObject.removePropertyChangeListener(
                "editable",
                createEditableHandler());
        }
        editedObject = null;
        dataModel = null;
        // Empties the current model; the table keeps that model until the next readValues installs
        // a new one.
        tableModel.setIndexList(null);
    }

    private PropertyChangeListener createEditableHandler()
    {
        if (editableHandler == null)
        {
            editableHandler = new EditableHandler();
        }
        return editableHandler;
    }

    private class EditableHandler implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            boolean editable = editedObject.isEditable();
            setEditable(editable);
        }
    }

    protected void setEditable(boolean editable)
    {
        table.setEditable(editable);
        checkActions();
    }

    /**
     * Does nothing until readValues has set an edited list.
     */
    private void checkActions()
    {
        if (editedObject != null)
        {
            // Add is enabled only for an editable list that is not a subset.
            actionMap.get(ACTION_ADD).setEnabled(editedObject.isEditable() && !editedObject.isSubSet());
            int[] indices = table.getSelectedRows();
            // A subset allows no remove or move, and neither does an empty selection.
            if (editedObject.isSubSet() || ArrayUtil.isEmpty(indices) )
            {
                actionMap.get(ACTION_REMOVE).setEnabled(false);
                actionMap.get(ACTION_MOVE_UP).setEnabled(false);
                actionMap.get(ACTION_MOVE_DOWN).setEnabled(false);
            }
            else
            {
                // Example: with five entries and rows 1 and 3 selected, min is 1 and max is 3.
                // Move up is enabled because 1 > 0, and move down because 3 < 4. Adding row 0 to
                // the selection disables move up.
                int min = Descriptive.min(indices);
                int max = Descriptive.max(indices);

                actionMap.get(ACTION_REMOVE).setEnabled(editedObject.isEditable());
                actionMap.get(ACTION_MOVE_UP).setEnabled(editedObject.isEditable() && min > 0);
                actionMap.get(ACTION_MOVE_DOWN).setEnabled(editedObject.isEditable() && max < editedObject.size() - 1);
            }
        }
    }

    private void createActions()
    {
        actionMap = new ActionMap();
        actionMap.put(ACTION_ADD, new AddAction());
        actionMap.put(ACTION_REMOVE, new RemoveAction());
        actionMap.put(ACTION_MOVE_UP, new MoveUpAction());
        actionMap.put(ACTION_MOVE_DOWN, new MoveDownAction());
    }

    protected void createContent()
    {
        table = EcolegoComponentFactory.createTable();
        // Multiple interval selection lets Remove and the moves act on rows that are not next to
        // each other. The selection listener reruns checkActions on each change.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);
        table.getSelectionModel().addListSelectionListener(new SelectionHandler());
        table.setAutoStartEditOnKeyStroke(true);
        table.setSortable(false);
        table.setHorizontalScrollEnabled(false);
        table.setColumnControlVisible(false);
    }

    /**
     * Builds the button column as its own panel first, then places it to the right of the growing
     * table. The same CellConstraints object serves both layouts.
     */
    public JPanel buildPanel()
    {
        FormLayout layout = new FormLayout("pref", "pref, 3dlu, pref, 3dlu, pref, 3dlu, pref");
        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        builder.add(ComponentFactory.createButton(actionMap.get(ACTION_ADD)),
            cc.xy(1, 1, "f,t"));
        builder.add(ComponentFactory.createButton(actionMap.get(ACTION_REMOVE)),
            cc.xy(1, 3, "f,t"));
        builder.add(ComponentFactory.createButton(actionMap.get(ACTION_MOVE_UP)),
            cc.xy(1, 5, "f,t"));
        builder.add(ComponentFactory.createButton(actionMap.get(ACTION_MOVE_DOWN)),
            cc.xy(1, 7, "f,t"));

        JPanel buttonP = builder.getPanel();


        layout = new FormLayout("right:max(40dlu;pref), 3dlu, 0dlu:grow, 3dlu, pref", "20dlu:grow");
        builder = new BelbezoPanelBuilder(layout);
        builder.setDefaultDialogBorder();

        builder.addLabel(EcolegoLabels.INDICES,
            cc.xy(1, 1, "r,t"));
        builder.add(ComponentFactory.createScrollPane(table),
            cc.xy(3, 1, "f,f"));

        builder.add(buttonP, cc.xy(5, 1, "l,t"));

        return builder.getPanel();
    }


    /**
     * Shows the bare panel on its own; without readValues the table is empty and the actions have
     * no list to work on.
     */
    public static void main(String[] args)
    {
        EcolegoDefaults.install();
        GUIUtil.showPanel(new IndexListValuePanel().buildPanel());
    }

    private class AddAction extends AbstractAction
    {
        public AddAction()
        {
            super(EcolegoLabels.ADD);
        }

        /**
         * The data model's factory creates the new index for the edited list, which is appended;
         * the table then reloads. dataModel must have been set by readValues.
         */
        public void actionPerformed(ActionEvent e)
        {
            DefaultIndex newIndex = dataModel.getFactory().createIndex(editedObject);
            editedObject.add(newIndex);
            tableModel.refresh();
        }
    }

    private class RemoveAction extends AbstractAction
    {
        public RemoveAction()
        {
            super(EcolegoLabels.REMOVE);
            // Starts disabled because nothing is selected yet; checkActions enables it once rows
            // are selected on an editable, non-subset list.
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e)
        {
            // Walks from the last entry down, so each removal shifts only rows already checked.
            // The selection model still marks the original positions until the refresh. Example:
            // with rows 1 and 3 of five selected, entry 3 is removed first, then entry 1, and the
            // entry originally at 2 stays.
            for (int i = editedObject.size() - 1; i >= 0; i--)
            {
                if (table.getSelectionModel().isSelectedIndex(i))
                {
                    editedObject.remove(i);
                }
            }
            tableModel.refresh();
        }
    }


    public class MoveUpAction extends AbstractAction
    {
        public MoveUpAction()
        {
            ActionRepository.decorate(this, "MoveUpAction");
        }

        public void actionPerformed(ActionEvent ae)
        {
            // Moves the selected rows one place up through the table model, then selects the
            // indices array again. checkActions enables this only when the lowest selected row is
            // above 0.
            int[] indices = table.getSelectedRows();
            tableModel.move(indices, -1);
            GUIUtil.setSelectedIndices(indices, table.getSelectionModel());
        }
    }

    public class MoveDownAction extends AbstractAction
    {
        public MoveDownAction()
        {
            ActionRepository.decorate(this, "MoveDownAction");
        }

        public void actionPerformed(ActionEvent ae)
        {
            // Moves the selected rows one place down, then selects the indices array again.
            // checkActions enables this only when the highest selected row is below the last
            // entry.
            int[] indices = table.getSelectedRows();
            tableModel.move(indices, 1);
            GUIUtil.setSelectedIndices(indices, table.getSelectionModel());
        }
    }

    private class SelectionHandler implements ListSelectionListener
    {

        public void valueChanged(ListSelectionEvent e)
        {
            checkActions();
        }
    }
}
