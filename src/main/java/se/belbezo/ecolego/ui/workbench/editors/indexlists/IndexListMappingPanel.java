/*
 * Edits the mapping of one index list onto another. A combo box picks the source list, and a
 * two-column table pairs each index of that source list with an index of the edited list.
 * readValues must run before the panel shows any object: it fills the combo, points the table
 * model and cell editor at the edited list, and registers a listener on the list's "editable"
 * property that release later removes. Picking an entry in the combo creates or removes the
 * mapping on the edited list at once, and storeValues does no work here. buildPanel lays out the
 * components that the constructor created.
 */
package se.belbezo.ecolego.ui.workbench.editors.indexlists;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ActionMap;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.Mapping;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;

public class IndexListMappingPanel
{
    /**
     * Sentinel placed first in the combo. The selection handler compares against it by identity,
     * so choosing it removes the mapping instead of creating one.
     */
    private static final EcolegoIndexList NO_MAPPING = new EcolegoIndexList(EcolegoLabels.NONE);

    protected DataModel dataModel;

    protected EcolegoIndexList editedObject;

    IndexListMappingTableModel tableModel;

    JXTable table;

    JComboBox mappedIndexListCB;

    ActionMap actionMap;

    private DefaultComboBoxModel comboModel;

    private IndexCellEditor cellEditor;

    /**
     * Set to true while readValues refills the combo and sets its selection. The item events this
     * fires are then ignored by IndexListSelectionHandler and do not create or remove mappings.
     */
    public boolean silent;

    /**
     * Created once and reused, so release removes the same listener object that readValues
     * registered.
     */
    private EditableHandler editableHandler;


    public IndexListMappingPanel()
    {
        createActions();
        createContent();
    }

    /**
     * Binds the panel to an index list and syncs the enabled state with its editability before
     * filling the combo and table.
     */
    public void readValues(DataModel model, EcolegoIndexList editedObject)
    {
        this.editedObject = editedObject;
        dataModel = model;
        this.editedObject.addPropertyChangeListener(
            "editable",
            createEditableHandler());
        setEditable(editedObject.isEditable());

        // The removeAllElements, addElement and setSelectedItem calls below all fire combo events;
        // these must not reach the selection handler until silent is reset at the end.
        silent = true;

        comboModel.removeAllElements();
        comboModel.addElement(NO_MAPPING);
        for (EcolegoIndexList list : model.getIndexListModel())
        {
            // Leaves out the edited list itself and any list whose isMapped() is true, so neither
            // appears as a possible source.
            if (!list.getId().equals(editedObject.getId()) && !list.isMapped())
            {
                comboModel.addElement(list);
            }
        }

        // The table rows come from the mapping, while the editor's choices come from the edited
        // list, so the To column offers the edited list's indices.
        tableModel.setMapping(editedObject.getMapping());
        cellEditor.setIndexList(editedObject);

        Mapping mapping = editedObject.getMapping();
        // Shows the current mapping's source list, or the None entry when the list has no mapping.
        comboModel.setSelectedItem(mapping != null ? mapping.getNuclideIndexList() : NO_MAPPING);

        silent = false;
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

    /**
     * Detaches the panel from the edited object and empties the table, combo and cell editor.
     * readValues must be called again before the panel shows data.
     */
    public void release()
    {
        if (editedObject != null)
        {
            // createEditableHandler returns the cached instance, so this removes the exact
            // listener that was added.
            editedObject.removePropertyChangeListener(
                "editable",
                createEditableHandler());
        }
        editedObject = null;
        dataModel = null;

        tableModel.setMapping(null);
        comboModel.removeAllElements();
        cellEditor.setIndexList(null);
    }

    private PropertyChangeListener createEditableHandler()
    {
        if (editableHandler == null)
        {
            editableHandler = new EditableHandler();
        }
        return editableHandler;
    }

    /**
     * Keeps the enabled state of the table and combo in step with the edited list's "editable"
     * property.
     */
    private class EditableHandler implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            boolean editable = editedObject.isEditable();
            setEditable(editable);
        }
    }

    /**
     * The table and the mapping combo follow the same flag.
     */
    protected void setEditable(boolean editable)
    {
        table.setEditable(editable);
        mappedIndexListCB.setEnabled(editable);
    }

    private void createActions()
    {
        actionMap = new ActionMap();
    }

    /**
     * The table model reports IIndex for both columns but allows edits only in column 1, so this
     * default editor serves the To column. Sorting, horizontal scrolling and the column control
     * are switched off.
     */
    protected void createContent()
    {
        tableModel = new IndexListMappingTableModel();
        table = EcolegoComponentFactory.createTable(tableModel);

        cellEditor = new IndexCellEditor();
        table.setDefaultEditor(IIndex.class, cellEditor);

        table.setSortable(false);
        table.setHorizontalScrollEnabled(false);
        table.setColumnControlVisible(false);

        comboModel = new DefaultComboBoxModel();
        mappedIndexListCB = ComponentFactory.createComboBox(comboModel);
        mappedIndexListCB.addItemListener(new IndexListSelectionHandler());
    }

    /**
     * Builds two rows: the combo with its label, then the table. The table's scroll pane spans
     * columns 3 to 5 so it takes the growing width, while the combo stays at 100dlu.
     */
    public JPanel buildPanel()
    {
        FormLayout layout = new FormLayout("pref,3dlu,100dlu,3dlu,0dlu:grow", "pref, 3dlu, 1dlu:grow");
        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.setDefaultDialogBorder();

        builder.addLabel(EcolegoMessages.getString("IndexListMappingPanel.MappedIndexListLabel"),
            cc.xy(1, 1, "r,c"));
        builder.add(mappedIndexListCB, cc.xy(3, 1, "f,t"));

        builder.addLabel(EcolegoLabels.MAPPING,
            cc.xy(1, 3, "r,t"));
        builder.add(ComponentFactory.createScrollPane(table),
            cc.xyw(3, 3, 3, "f,f"));

        return builder.getPanel();
    }


    /**
     * Shows the bare panel on its own; without readValues the combo and table stay empty.
     */
    public static void main(String[] args)
    {
        EcolegoDefaults.install();
        GUIUtil.showPanel(new IndexListMappingPanel().buildPanel());
    }

    /**
     * Applies a combo choice to the edited list. A real list makes createMapping build a new
     * mapping for it; NO_MAPPING or null removes the mapping. The table is then pointed at the
     * result, and a null result empties it.
     */
    private class IndexListSelectionHandler implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            if (!silent)
            {
                EcolegoIndexList selected = (EcolegoIndexList)mappedIndexListCB.getSelectedItem();
                Mapping mapping = null;
                if (selected != NO_MAPPING && selected != null)
                {
                    mapping = editedObject.createMapping(selected);
                }
                else
                {
                    editedObject.removeMapping();
                }
                tableModel.setMapping(mapping);
            }
        }
    }

    /**
     * Cell editor whose combo lists a blank entry followed by the entries of the list given to
     * setIndexList. The entries are rebuilt each time editing starts, so changes to that list show
     * up at the next edit.
     */
    public static class IndexCellEditor extends DefaultCellEditor
    {
        private EcolegoIndexList indexList;


        public IndexCellEditor()
        {
            this(null);
        }

        public IndexCellEditor(EcolegoIndexList indexList)
        {
            super(ComponentFactory.createComboBox(new DefaultComboBoxModel()));
            setIndexList(indexList);
        }

        public void setIndexList(EcolegoIndexList list)
        {
            this.indexList = list;
        }

        public Component getTableCellEditorComponent(JTable table,
            Object value, boolean isSelected, int row, int column)
        {
            DefaultComboBoxModel model = (DefaultComboBoxModel)((JComboBox)getComponent()).getModel();
            model.removeAllElements();
            // With no list set, the combo is left empty.
            if (indexList != null)
            {
                // This blank literal is the same interned String instance as
                // IndexListMappingTableModel.NONE. setValueAt tests for that instance by identity
                // and stores a null target when it is chosen.
                model.addElement(" ");
                GUIUtil.copyInto(model, indexList);
            }
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }
    }
}
