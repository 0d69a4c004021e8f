/*
 * Edits which data objects an IModelInterface exposes, using a SelectPanel that moves items
 * between a list of available objects on the left and a table of selected ones on the right.
 * readValues fills the left list with the available objects, minus those already connected, and
 * binds the right table model to the edited object. Each move through the right-hand controller
 * writes GUIDs straight into that object, which is why storeValues has nothing to do. The right
 * table also edits two per-object Boolean flags. A listener on the object's "editable" property
 * keeps the SelectPanel's enabled state in step, and release detaches that listener.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.DefaultRowSorter;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SortOrder;
import javax.swing.table.AbstractTableModel;

import org.jdesktop.swingx.JXList;
import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.IndexOperation;
import se.belbezo.ecolego.domain.ModelOutput;
import se.belbezo.ecolego.domain.block.IModelInterface;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.editors.IValuePanel;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ISelectionController;
import se.belbezo.facilialib.gui.component.SelectPanel;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;

public class ModelInterfaceValuePanel implements IValuePanel {

    private SelectPanel inputsP;
    private IModelInterface editedObject;
    private DataModel dataModel; // For reference
    private final JPanel view;
    private EditableHandler editableHandler;
    private JXList leftList;
    private JXTable rightTable;
    private DefaultListModel leftListModel;
    private ModelInterfaceTableModel rightTableModel;
    private JComponent availableSeparator;
    private JComponent selectedSeparator;

    public ModelInterfaceValuePanel() {
        createContent();
        view = buildPanel();
    }

    public JPanel getView() {
        return view;
    }

    /**
     * Must run after construction because it writes into the components built by createContent.
     * dataObject must be an IModelInterface or the cast fails. The separator titles switch between
     * outputs and inputs depending on whether the object is a ModelOutput.
     */
    public void readValues(DataModel model, IDataObject dataObject) {
        editedObject = (IModelInterface) dataObject;
        String inOrOut = null;
        if (dataObject instanceof ModelOutput) {
            inOrOut = EcolegoLabels.OUTPUTS;
        } else {
            inOrOut = EcolegoLabels.INPUTS;
        }

        ((JLabel) availableSeparator.getComponent(0)).setText(EcolegoLabels.AVAILABLE + " " + inOrOut);
        ((JLabel) selectedSeparator.getComponent(0)).setText(EcolegoLabels.SELECTED + " " + inOrOut);
        
        dataModel = model;
        // GUIDs that are already connected are resolved through the model's finder and removed
        // from this list, so an object appears on only one side of the SelectPanel.
        List<EntryDataObject<?>> availableObjects = DomainUtil.getAvailableInterfaceObjects(editedObject);
        // Remove already connected inputs
        for (GUID guid : editedObject.getInterfaceObjects()) {
            IModelNode input = model.getFinder().getByGUID(guid);
            if (input != null) // Not an error, user has removed choice in Model
                                // editor
                availableObjects.remove(input);
        }

        // Registers the single shared handler from createEditableHandler so that release can
        // remove exactly this instance. Calling setEditable right away applies the current state
        // before any event arrives.
        editedObject.addPropertyChangeListener("editable", createEditableHandler());
        setEditable(editedObject.isEditable());

        // The list is cleared before copying so entries from a previously read object do not
        // linger. init then fires a full data change so the table rereads its rows from the new
        // object.
        leftListModel.clear();
        GUIUtil.copyInto(leftListModel, availableObjects);
        rightTableModel.init(editedObject);
    }

    public void storeValues(DataModel model, IDataObject editedObject) {
        // Do nothing, all done at once
    }

    /**
     * Removes the same handler instance that readValues added, then drops the references so the
     * panel no longer holds the edited object or the model.
     */
    public void release() {
        if (editedObject != null) {
            editedObject.removePropertyChangeListener("editable", createEditableHandler());
        }
        editedObject = null;
        dataModel = null;
    }

    public void refresh() {
    }

    /**
     * The left side is a list under an "available" separator and the right side a table under a
     * "selected" separator. Each side gets a controller that the SelectPanel uses to query, add
     * and remove objects.
     */
    protected void createContent() {
        leftListModel = new DefaultListModel();
        rightTableModel = new ModelInterfaceTableModel();
        leftList = ComponentFactory.createList(leftListModel);

        PanelBuilder builder = new BelbezoPanelBuilder(new FormLayout("0dlu:grow", "pref,3dlu,0dlu:grow"));
        CellConstraints cc = new CellConstraints();
        availableSeparator = builder.addSeparator(EcolegoLabels.AVAILABLE, cc.xy(1, 1, "f,f"));
        builder.add(ComponentFactory.createScrollPane(leftList), cc.xy(1, 3, "f,f"));
        JPanel leftPanel = builder.getPanel();
        ISelectionController leftController = new LeftListController();

        rightTableModel = new ModelInterfaceTableModel();
        rightTable = ComponentFactory.createTable(rightTableModel);
        // The table sorts ascending on its object column by rendered text, so view rows can differ
        // from model rows; RightTableController converts indices for that reason.
        rightTable.setAutoCreateRowSorter(true);
        rightTable.setSortOrder(0, SortOrder.ASCENDING);
        ((DefaultRowSorter) rightTable.getRowSorter()).setComparator(0, RendererUtil.BY_TEXT);
        builder = new BelbezoPanelBuilder(new FormLayout("0dlu:grow", "pref,3dlu,0dlu:grow"));

        selectedSeparator = builder.addSeparator(EcolegoLabels.SELECTED, cc.xy(1, 1, "f,f"));

        builder.add(ComponentFactory.createScrollPane(rightTable), cc.xy(1, 3, "f,f"));
        JPanel rightPanel = builder.getPanel();
        ISelectionController rightController = new RightTableController();

        inputsP = new SelectPanel(leftPanel, leftController, rightPanel, rightController);
    }

    protected JPanel buildPanel() {
        FormLayout layout = new FormLayout("pref:grow", "20dlu:grow");
        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        builder.setDefaultDialogBorder();
        builder.add(inputsP, cc.xy(1, 1, "f,f"));

        return builder.getPanel();
    }

    /**
     * Adapts the left list model to ISelectionController; the list elements are the data objects
     * themselves, and removal goes by equality through removeElement.
     */
    private class LeftListController implements ISelectionController {

        public void addObjects(Object... objects) {
            for (Object o : objects) {
                leftListModel.addElement(o);
            }
        }

        public Object[] getObjects() {
            return leftListModel.toArray();
        }

        public Object[] getSelectedObjects() {
            return leftList.getSelectedValues();
        }

        public void removeObjects(Object... objects) {
            for (Object o : objects) {
                leftListModel.removeElement(o);
            }
        }

        public void setObjects(Object... objects) {
            leftListModel.removeAllElements();
            addObjects(objects);
        }

        public boolean hasSelectedObjects() {
            return !leftList.isSelectionEmpty();
        }

        public boolean hasObjects() {
            return leftListModel.getSize() > 0;
        }
    }

    /**
     * Adapts the right table to ISelectionController. Every change goes through
     * ModelInterfaceTableModel and therefore straight into the edited IModelInterface.
     */
    private class RightTableController implements ISelectionController {

        public boolean hasSelectedObjects() {
            return rightTable.getSelectedRow() != -1;
        }

        public void addObjects(Object... objects) {
            for (Object o : objects) {
                rightTableModel.add((IDataObject) o);
            }
        }

        /**
         * Reads column 0 in model order, which gives the objects resolved from the interface GUIDs
         * rather than the GUIDs themselves.
         */
        public Object[] getObjects() {
            Object[] objects = new Object[rightTableModel.getRowCount()];
            for (int i = 0; i < rightTableModel.getRowCount(); i++) {
                objects[i] = rightTableModel.getValueAt(i, 0);
            }
            return objects;
        }

        public Object[] getSelectedObjects() {
            int[] selectedRows = rightTable.getSelectedRows();
            Object[] objects = new Object[selectedRows.length];
            for (int i = 0; i < selectedRows.length; i++) {
                // Selected rows are view indices. They must be converted to model indices because
                // sorting reorders the view; without the conversion the wrong objects would be
                // returned.
                int m = rightTable.convertRowIndexToModel(selectedRows[i]);
                objects[i] = rightTableModel.getValueAt(m, 0);
            }
            return objects;
        }

        public void removeObjects(Object... objects) {
            for (Object o : objects) {
                rightTableModel.remove((IDataObject) o);
            }
        }

        /**
         * Replaces the entire GUID list at once; every element must be an IDataObject or the cast
         * fails.
         */
        public void setObjects(Object... objects) {
            List<IDataObject> data = new ArrayList<IDataObject>();
            for (Object o : objects) {
                data.add((IDataObject) o);
            }
            rightTableModel.set(data);
        }

        public boolean hasObjects() {
            return rightTableModel.getRowCount() > 0;
        }
    }

    /**
     * Table model with no row storage of its own: each row is one entry of the edited object's
     * interface GUID list. Column 0 is the resolved object, and columns 1 and 2 are the
     * allow-multiple and allow-auto flags for that GUID. Every mutator does nothing until init has
     * supplied an object.
     */
    private class ModelInterfaceTableModel extends AbstractTableModel {

        IModelInterface data;

        public void init(IModelInterface data) {
            this.data = data;
            fireTableDataChanged();
        }

        public void add(IDataObject o) {
            if (data != null) {
                data.addInterfaceObject(o.getGUID());
                // The new GUID is taken to be the last entry, so the insertion event covers index
                // size-1. For example, with three GUIDs after the add, row 2 is announced.
                int row = data.getInterfaceObjects().size() - 1;
                fireTableRowsInserted(row, row);
            }
        }

        public void remove(IDataObject o) {
            if (data != null) {
                // The index is looked up before removal because afterwards indexOf would no longer
                // find the GUID.
                int row = data.getInterfaceObjects().indexOf(o.getGUID());
                data.removeInterfaceObject(o.getGUID());
                fireTableRowsDeleted(row, row);
            }
        }

        public void set(List<IDataObject> o) {
            if (data != null) {
                data.setInterfaceObjects(DomainUtil.getGUIDs(o));
                fireTableDataChanged();
            }
        }

        public int getRowCount() {
            return data != null ? data.getInterfaceObjects().size() : 0;
        }

        public int getColumnCount() {
            return 3;
        }

        @Override
        public Class<?> getColumnClass(int col) {
            if (col == 0) {
                return IDataObject.class;
            } else {
                return Boolean.class;
            }
        }

        @Override
        public String getColumnName(int col) {
            if (col == 0) {
                return EcolegoLabels.OBJECT;
            } else if (col == 1) {
                return EcolegoLabels.ALLOW_MULTIPLE;
            } else {
                return EcolegoLabels.ALLOW_AUTO;
            }
        }

        /**
         * Column 0 resolves the GUID through the finder of the DataModel that owns data, found via
         * DataModel.getDataModel, so the table shows objects rather than ids.
         */
        public Object getValueAt(int row, int col) {
            if (data != null) {
                GUID guid = data.getInterfaceObjects().get(row);
                if (col == 0) {
                    DataObjectFinder finder = DataModel.getDataModel(data).getFinder();
                    return finder.getByGUID(guid);
                } else if (col == 1) {
                    return data.isAllowMultipleConnections(guid);
                } else if (col == 2) {
                    return data.isAllowAutoConnections(guid);
                }
            }
            return null;
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            if (data != null) {
                GUID guid = data.getInterfaceObjects().get(row);
                // Only columns 1 and 2 arrive here because isCellEditable rejects column 0. The
                // value is cast to Boolean, matching getColumnClass.
                Boolean b = (Boolean) value;
                if (col == 1) {
                    data.setAllowMultipleConnections(guid, b);
                } else if (col == 2) {
                    data.setAllowAutoConnections(guid, b);
                }
                fireTableCellUpdated(row, col);
            }
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            return col > 0;
        }
    }

    /**
     * Creates the handler lazily and returns the same instance each time, so the add and remove
     * listener calls receive the same object.
     */
    private PropertyChangeListener createEditableHandler() {
        if (editableHandler == null) {
            editableHandler = new EditableHandler();
        }
        return editableHandler;
    }

    private class EditableHandler implements PropertyChangeListener {

        /**
         * Rereads isEditable from the current edited object rather than taking the new value from
         * the event.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            boolean editable = editedObject.isEditable();
            setEditable(editable);
        }
    }

    protected void setEditable(boolean editable) {
        inputsP.setEnabled(editable);
    }

    /**
     * Stand-alone demo: installs defaults, builds a model with three materials and an
     * IndexOperation block, and shows the panel editing that block.
     */
    public static void main(String[] args) {
        EcolegoDefaults.install();

        DataModel dataModel = new DataModel();
        dataModel.getMaterialModel().add(dataModel.getFactory().createMaterial("Hej"));
        dataModel.getMaterialModel().add(dataModel.getFactory().createMaterial("Och"));
        dataModel.getMaterialModel().add(dataModel.getFactory().createMaterial("H\u00e5"));

        IndexOperation i = dataModel.getFactory().createIndexOperation();
        dataModel.getBlockModel().add(i);

        ModelInterfaceValuePanel panel = new ModelInterfaceValuePanel();
        JPanel content = panel.buildPanel();
        panel.readValues(dataModel, i);

        GUIUtil.showPanel(content);
    }

    /**
     * Returns the right-hand table rather than the whole view.
     */
    public JComponent getComponent() {
        return rightTable;
    }
}
