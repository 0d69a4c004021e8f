/*
 * Edits an index operation block. A table lists every other entry object with dimension above
 * zero, and a checkbox marks one row as the operation's target. Two combo boxes pick the operation
 * and which of the target's index lists it works on. readValues fills the table and combos from
 * the edited object and data model, storeValues writes the target, operation and remaining index
 * lists back, and release detaches the panel. Every table model event refills the index-list
 * combo, and editability follows the edited object's "editable" property through one shared
 * listener.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.ExpressionEntry;
import se.belbezo.ecolego.domain.IndexOperation;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.filter.InventorySubSystemFilter;
import se.belbezo.ecolego.ui.component.filter.PatternFilter;
import se.belbezo.ecolego.ui.workbench.editors.IValuePanel;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;

/**
 * Display settings for an index operation.
 */
public class IndexOperationValuePanel implements IValuePanel {

    protected JComboBox operationCB;

    protected JXTable targetT;

    protected JComboBox indexListCB;

    /**
     * Set by readValues and cleared by release; checkIndexListSelectionEnabled tests it for null
     * because table events can arrive before the first read.
     */
    private EntryDataObject<?> editedObject;

    private DataModel dataModel;

    private TargetTableModel tableModel;

    private final JPanel view;

    /**
     * Created once and reused, so release removes the very instance readValues registered.
     */
    private EditableHandler editableHandler;
    private NameAndSubSystemFilterPanel<JXTable> filterP;

    /**
     * Creates a panel for an index operation
     */
    public IndexOperationValuePanel() {
        // createContent must run first, because buildPanel places the table, combos and filter
        // panel it creates.
        createContent();
        view = buildPanel();
    }

    public JPanel getView() {
        return view;
    }

    public void readValues(DataModel model, IDataObject d) {
        editedObject = (EntryDataObject<?>) d;
        dataModel = model;

        // Candidates are every entry object with dimension above zero other than the edited one,
        // sorted by display text; 100 is only the initial capacity.
        List<EntryDataObject<?>> objects = new ArrayList<EntryDataObject<?>>(100);
        Collection<EntryDataObject<?>> values = dataModel.getFinder().getEntryDataObjects().values();
        for (EntryDataObject<?> edo : values) {
            // Don't add objects of dimension 0, we don't want pure scalar values here.
            if (edo.getDimensionForScenario() <= 0) {
                continue;
            }
            // Compared by id so the operation can never be offered itself as a target.
            if (!editedObject.getId().equals(edo.getId())) {
                objects.add(edo);
            }
        }
        Collections.sort(objects, RendererUtil.BY_TEXT);

        EntryDataObject<?> target = ((IndexOperation) editedObject).getTarget();
        if (!objects.contains(target)) {
            // we may have filtered out the target
            target = null;
        }

        // init fires a table event, so IndexListHandler refills the index-list combo from the
        // target's lists before the stored list is selected below; doing these steps the other way
        // round would lose that selection.
        tableModel.init(objects, target);

        if (target != null && objects.contains(target)) {
            EcolegoIndexList targetIndexList = DomainUtil.getOperationTargetIndexList((IndexOperation) editedObject);
            indexListCB.setSelectedItem(targetIndexList);
        }
        checkIndexListSelectionEnabled();

        operationCB.setSelectedItem(((IndexOperation) editedObject).getOperation());
        // Registers the cached handler; release later removes this same instance.
        editedObject.addPropertyChangeListener("editable", createEditableHandler());
        setEditable(editedObject.isEditable());
        // When the target lies in a different subsystem from the edited object, the filter panel
        // is given null instead of the edited object's subsystem.
        ISubSystem toFilter = d.getSubSystem();
        if (target != null && target.getSubSystem() != toFilter) {
            toFilter = null;
        }
        filterP.readValues(dataModel, toFilter);
    }

    public void storeValues(DataModel model, IDataObject d) {
        // The checked row, not the table's row selection, decides the target; with none checked
        // the operation holds no expression and no index lists.
        EntryDataObject<?> target = tableModel.getSelectedObject();
        if (target == null) {
            ((IndexOperation) editedObject).put(null);
            // No target => no index lists.
            editedObject.setIndexLists();
        } else {
            ((IndexOperation) editedObject).put(new ExpressionEntry(new Equation(target.getId())));

            // Example: target lists [A, B, C] with B chosen leave the operation with [A, C]; if
            // the chosen list is not among them, remove changes nothing and all three stay.
            EcolegoIndexList targetIndexList = (EcolegoIndexList) indexListCB.getSelectedItem();
            EcolegoIndexList[] targetLists = DomainUtil.getIndexListsForScenario(target);
            if (targetLists.length > 0) {
                List<EcolegoIndexList> lists = new ArrayList<EcolegoIndexList>(Arrays.asList(targetLists));
                // The result keeps the target's index lists except the one operated on.
                lists.remove(targetIndexList);
                editedObject.setIndexLists(lists.toArray(new EcolegoIndexList[lists.size()]));
            } else {
                // A target with no index lists for the scenario leaves the result with none.
                editedObject.setIndexLists();
            }
        }
        ((IndexOperation) editedObject).setOperation((IndexOperation.Operation) operationCB.getSelectedItem());
    }

    public void release() {
        if (editedObject != null) {
            // createEditableHandler hands back the cached instance, so this removes exactly the
            // listener added in readValues.
            editedObject.removePropertyChangeListener("editable", createEditableHandler());
        }
        editedObject = null;
        dataModel = null;
        // Empties the rows; since a null list leaves maxDimension unchanged, this fires a data
        // change rather than a structure change.
        tableModel.init(null, null);
        filterP.release();
    }

    /**
     * Create components
     */
    protected void createContent() {
        operationCB = EcolegoComponentFactory
                .createComboBox((Object[]) IndexOperation.Operation.values());
        // Starts empty; IndexListHandler fills it once a target is checked.
        indexListCB = EcolegoComponentFactory.createComboBox(new Object[0]);

        tableModel = new TargetTableModel();
        targetT = EcolegoComponentFactory.createTable(tableModel);
        // Cell selection is off because the target is chosen through the checkbox column, not
        // through the table's selection.
        targetT.setCellSelectionEnabled(false);
        targetT.setRowSelectionAllowed(true);
        tableModel.addTableModelListener(new IndexListHandler());

        // Both filters receive 1, the TargetTableModel column holding each row's entry object.
        filterP =
            new NameAndSubSystemFilterPanel<JXTable>() {
                @Override
                protected PatternFilter createNameFilter() {
                    return new PatternFilter(1);
                }

                @Override
                protected InventorySubSystemFilter createSubSystemFilter() {
                    return new InventorySubSystemFilter(1);
                }
            };
    }

    /**
     * Runs on every table model event, including init and checkbox toggles, and replaces the combo
     * model with the checked target's index lists, or an empty model when nothing is checked; a
     * DefaultComboBoxModel built from a non-empty array starts with its first element selected.
     */
    private class IndexListHandler implements TableModelListener {
        public void tableChanged(TableModelEvent e) {
            EntryDataObject<?> selection = tableModel.getSelectedObject();
            if (selection == null) {
                indexListCB.setModel(new DefaultComboBoxModel<EcolegoIndexList>());
            } else {
                indexListCB.setModel(new DefaultComboBoxModel<EcolegoIndexList>(DomainUtil
                        .getIndexListsForScenario(selection)));
            }
            checkIndexListSelectionEnabled();
        }
    }

    /**
     * True only while an edited object exists and is editable and the checked target's dimension
     * exceeds 1; otherwise the combo keeps its preselected first list, which storeValues then
     * removes from the result.
     */
    private void checkIndexListSelectionEnabled() {
        EntryDataObject<?> selection = tableModel.getSelectedObject();
        boolean indexListSelectionEnabled =
            editedObject != null
                    && editedObject.isEditable()
                    && selection != null
                    && selection
                            .getDimensionForScenario() > 1;
        // An index list can only be chosen when the target has more than one
        indexListCB.setEnabled(indexListSelectionEnabled);
    }

    /**
     * Create the panel
     */
    protected JPanel buildPanel() {
        // Seven columns and eleven rows; row 9 holds the target table and takes spare height, at
        // least 20dlu.
        FormLayout layout =
            new FormLayout("right:max(40dlu;pref), 3dlu, pref, 3dlu, 50dlu, 3dlu, pref:grow",
                    "pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,20dlu:grow,3dlu, pref");
        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        builder.setDefaultDialogBorder();

        builder.addSeparator(EcolegoLabels.OPTIONS, cc.xyw(1, 1, 7));
        builder.addLabel(EcolegoLabels.OPERATION, cc.xy(1, 3));
        builder.add(operationCB, cc.xy(3, 3));

        builder.addSeparator(EcolegoLabels.TARGET, cc.xyw(1, 5, 7));
        builder.addLabel(EcolegoLabels.INDEX_LIST_TYPE, cc.xy(1, 7));
        builder.add(indexListCB, cc.xyw(3, 7, 3));

        builder.addLabel(EcolegoLabels.OBJECT, cc.xy(1, 9, "r,t"));
        builder.add(ComponentFactory.createScrollPane(targetT), cc.xyw(3, 9, 5, "fill,fill"));
        builder.add(filterP.getView(), cc.xyw(3, 11, 5, "fill,fill"));
        // Ties the name and subsystem filters to the target table's rows.
        filterP.setFilteredComponent(targetT);
        return builder.getPanel();
    }

    private PropertyChangeListener createEditableHandler() {
        if (editableHandler == null) {
            editableHandler = new EditableHandler();
        }
        return editableHandler;
    }

    protected void setEditable(boolean editable) {
        // The index-list combo's state is recomputed from editedObject rather than from the
        // argument.
        checkIndexListSelectionEnabled();
        operationCB.setEnabled(editable);
        targetT.setEditable(editable);

    }

    private class EditableHandler implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            // Reads the current flag from the edited object instead of the event's new value.
            boolean editable = editedObject.isEditable();
            setEditable(editable);
        }
    }

    /**
     * Holds the candidate targets and the single checked one; columns are a checkbox, the object,
     * then one column per index list up to the largest dimension among the candidates.
     */
    private static class TargetTableModel extends AbstractTableModel {

        List<EntryDataObject<?>> data;

        EntryDataObject<?> selectedObject;

        private int maxDimension;

        /**
         * Example: candidates of dimension 1, 3 and 2 give maxDimension 3 and five columns; a
         * change in column count needs a structure event, so a data event is fired only when the
         * maximum is unchanged, and a null list keeps the previous maximum.
         */
        public void init(List<EntryDataObject<?>> targets, EntryDataObject<?> selected) {
            data = targets;
            selectedObject = selected;
            int oldMaxDimension = maxDimension;

            if (targets != null) {
                maxDimension = 0;
                for (int i = 0; i < targets.size(); i++) {
                    maxDimension = Math.max(targets.get(i).getDimensionForScenario(),
                            maxDimension);
                }
            }
            if (oldMaxDimension == maxDimension) {
                fireTableDataChanged();
            } else {
                fireTableStructureChanged();
            }
        }

        public EntryDataObject<?> getSelectedObject() {
            return selectedObject;
        }

        public void setSelectedObject(EntryDataObject<?> selectedObject) {
            this.selectedObject = selectedObject;
        }

        public int getColumnCount() {
            return 2 + maxDimension;
        }

        public int getRowCount() {
            return data == null ? 0 : data.size();
        }

        public List<EntryDataObject<?>> getData() {
            return data;
        }

        /**
         * Column 0 is true only for the checked object, compared by identity; column k above 1
         * shows index list k-2, or null when the object has fewer lists, as in column 4 of an
         * object with two lists.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            EntryDataObject<?> o = data.get(rowIndex);
            EcolegoIndexList[] targetLists = DomainUtil.getIndexListsForScenario(o);
            switch (columnIndex) {
            case 0:
                return (Object) (o == selectedObject);
            case 1:
                return o;
            default:
                int d = columnIndex - 2;
                if (targetLists.length > d) {
                    return (Object) targetLists[d];
                } else {
                    return null;
                }
            }
        }

        public String getColumnName(int col) {
            switch (col) {
            case 0:
                return EcolegoLabels.SELECTED;
            case 1:
                return EcolegoLabels.TARGET;
            default:
                // Index-list headers are numbered from 0, so column 2 shows the label followed by
                // 0.
                return EcolegoLabels.INDEX_LIST_TYPE + " " + (col - 2);
            }
        }

        public Class<?> getColumnClass(int col) {
            switch (col) {
            case 0:
                // Boolean makes column 0 render and edit as a checkbox.
                return Boolean.class;
            case 1:
                return EntryDataObject.class;
            default:
                return IDataObject.class;
            }
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the checkbox column is editable, and the table's own editable flag can block
            // that too.
            return columnIndex == 0;
        }

        /**
         * Checking a row makes it the only target and unchecking clears the target; the full data
         * event redraws every row so a previously checked box turns off, and it also triggers
         * IndexListHandler.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            if (Boolean.TRUE.equals(aValue)) {
                selectedObject = data.get(rowIndex);
            } else {
                selectedObject = null;
            }
            fireTableDataChanged();
        }

    }

    /**
     * Test bed
     */
    public static void main(String[] args) {
        // Test bed: builds a data model with three materials and one index operation block, then
        // shows the panel for that block.
        EcolegoDefaults.install();
        DataModel dataModel = new DataModel();
        dataModel.getMaterialModel().add(dataModel.getFactory().createMaterial("Hej"));
        dataModel.getMaterialModel().add(dataModel.getFactory().createMaterial("Och"));
        dataModel.getMaterialModel().add(dataModel.getFactory().createMaterial("Hå"));
        IndexOperation i = dataModel.getFactory().createIndexOperation();
        dataModel.getBlockModel().add(i);
        IndexOperationValuePanel panel = new IndexOperationValuePanel();
        JPanel content = panel.buildPanel();
        panel.readValues(dataModel, i);

        GUIUtil.showPanel(content);
    }

    /* (non-Javadoc)
     * @see se.belbezo.ecolego.ui.workbench.editors.IValuePanel#refresh()
     */
    public void refresh() {
    }

    /* (non-Javadoc)
     * @see se.belbezo.ecolego.ui.workbench.editors.IValuePanel#getComponent()
     */
    public JComponent getComponent() {
        return targetT;
    }
}
