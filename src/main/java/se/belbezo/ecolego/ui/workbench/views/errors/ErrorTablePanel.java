/*
 * Shows a project's validation messages in a sorted, single-selection table and lets the user jump
 * to the object that caused one. notifyProjectChanged moves the panel's validation listener from
 * the old project's data model to the new one and loads its current messages, and validated
 * reloads them after each later validation. Row selection is pushed to the workbench selection
 * manager as the messages' owning data objects. A double click or the goto action opens the owner
 * in an editor, and the goto action is enabled only while the table has rows.
 */
package se.belbezo.ecolego.ui.workbench.views.errors;

import com.jgoodies.validation.ValidationMessage;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.domain.IValidateable;
import se.belbezo.facilialib.domain.IValidationListener;
import se.belbezo.facilialib.domain.Value;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.validation.SourceValidationMessage;
import se.belbezo.facilialib.domain.validation.ValidationManager;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.table.BeanTableModelAdapter;
import se.belbezo.facilialib.gui.component.table.MultiLineTableRenderer;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class ErrorTablePanel extends JPanel implements IValidationListener {

    /**
     * Column description wrapped by tableModel, which turns each validation message into a row.
     */
    private EcolegoValidationMessageBeanModel beanModel;
    private BeanTableModelAdapter<ValidationMessage> tableModel;
    private JXTable table;
    /**
     * Set while SelectedObjectsHandler pushes a table selection to the selection manager, so list
     * selection events fired during that push are ignored instead of starting another push.
     */
    private boolean selectionChanging;

    public boolean isSelectionChanging() {
        return selectionChanging;
    }

    public void setSelectionChanging(boolean selectionChanging) {
        this.selectionChanging = selectionChanging;
    }

    /**
     * ActionMap key of the goto action; ErrorView looks the action up with the same string, so
     * both must stay equal.
     */
    private static final Object ACTION_GOTO_ERROR = "goto-error";
    public static String TITLE = EcolegoLabels.ERRORS;
    public static String ID = EcolegoLabels.ERRORS;

    /**
     * Actions must exist before createContent, because the popup menu is filled from the action
     * map; in the reverse order the lookup would find no action.
     */
    public ErrorTablePanel() {
        createActions();
        createContent();
    }

    public void notifyProjectChanged(EcolegoProject oldProject, EcolegoProject newProject) {
        // Projects are compared by identity, so passing the same project twice leaves the listener
        // and the table untouched.
        if (oldProject != newProject) {
            if (oldProject != null) {
                // Detaching from the old data model first stops its later validations from
                // overwriting the new project's messages.
                ValidationManager.getInstance().removeValidationListener(oldProject.getDataModel(), this);
            }

            if (newProject != null) {
                ValidationManager.getInstance().addValidationListener(newProject.getDataModel(), this);
                tableModel.setBeans(newProject.getDataModel().getValidationResult().getMessages());
            } else {
                // With no new project the table model is given null beans, so the table is left
                // without the old project's messages.
                tableModel.setBeans(null);
            }
            // Re-enables or disables the goto action for the row count just loaded.
            validateActions();
        }
    }

    /**
     * Expects a model row index; both callers convert the view index first because the table is
     * sorted. Opens the owner in the currently selected data model, and also selects it in the
     * workbench when it is a data object.
     */
    private void gotoError(int row) {
        SourceValidationMessage m = (SourceValidationMessage) tableModel.getBeanAt(row);

        Object source = getOwner(m);
        DataModel selectedDM = EcolegoWorkbench.getSelectionManager().getDataModel();
        EcolegoWorkbench.getEditorManager().editValue(selectedDM, source);
        if (source instanceof IDataObject) {
            EcolegoSelectionManager sm = (EcolegoSelectionManager) Workbench.getSelectionManager();
            sm.setSelectedDataObjects(Arrays.asList((IDataObject) source));
        }
    }

    /**
     * Walks up from the message source in a fixed order: a Value becomes its parent, then a
     * ValueContainerEntry becomes its parent, then an InventoryReference becomes its inventory.
     * Each step acts on the previous result, so a Value held by a ValueContainerEntry ends at that
     * entry's parent. Any other source is returned unchanged.
     */
    public static Object getOwner(SourceValidationMessage m) {
        Object source = m.getSource();
        if (source instanceof Value) {
            Value v = (Value) source;
            source = v.getParent();
        }
        if (source instanceof ValueContainerEntry) {
            ValueContainerEntry ve = (ValueContainerEntry) source;
            source = ve.getParent();
        }
        if (source instanceof InventoryReference) {
            InventoryReference ir = (InventoryReference) source;
            source = ir.getInventory();
        }
        return source;

    }

    protected void createActions() {
        getActionMap().put(ACTION_GOTO_ERROR, new GotoErrorAction());
    }

    public void createContent() {
        setLayout(new BorderLayout());
        beanModel = new EcolegoValidationMessageBeanModel();
        tableModel = new BeanTableModelAdapter<ValidationMessage>(beanModel);
        table = ComponentFactory.createTable(tableModel);
        // Rows start sorted ascending on the first column, so view and model indexes differ and
        // must be converted.
        table.setSortOrder(0, SortOrder.ASCENDING);
        // Cells whose value class is SourceValidationMessage are drawn with the multi-line
        // renderer.
        table.setDefaultRenderer(SourceValidationMessage.class, new MultiLineTableRenderer());

        // --- Selection Manager
        SelectedObjectsHandler selectedObjectsHandler = new SelectedObjectsHandler();
        EcolegoWorkbench.getSelectionManager().addPropertyChangeListener(selectedObjectsHandler);
        // One handler listens both ways: workbench selection changes reach setSelectedObjects, and
        // table selection changes are sent to the workbench.
        table.getSelectionModel().addListSelectionListener(selectedObjectsHandler);

        // --- Action and popups
        JPopupMenu menu = ComponentFactory.createPopupMenu();

        menu.add(getActionMap().get(ACTION_GOTO_ERROR));

        table.setComponentPopupMenu(menu);

        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);
        // With single selection, valueChanged sees at most one selected row.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                // rowAtPoint returns -1 below the last row; such presses neither select nor open
                // anything.
                int r = table.rowAtPoint(e.getPoint());
                if (r != -1) {
                    if (r != -1 && r < table.getRowCount()) {
                        ListSelectionModel model = table.getSelectionModel();
                        if (!model.isSelectedIndex(r)) {
                            // Selecting on any button press makes the right-click popup's goto
                            // action act on the row under the pointer.
                            table.setRowSelectionInterval(r, r);
                        }
                    }
                    if (SwingUtilities.isLeftMouseButton(e)) {
                        if (e.getClickCount() == 2) {
                            // Only a left double click opens the error; the view row is converted
                            // because sorting reorders rows.
                            gotoError(table.convertRowIndexToModel(r));
                        }
                    }
                }
            }
        });
        add(ComponentFactory.createScrollPane(table));

    }

    /**
     * Called by the ValidationManager for the data model registered in notifyProjectChanged;
     * replaces all rows with the new result's messages.
     */
    public void validated(IValidateable source) {
        tableModel.setBeans(source.getValidationResult().getMessages());
        validateActions();
    }

    public void invalidated(IValidateable source) {
    }

    /**
     * Enabled exactly when the table has at least one row.
     */
    private void validateActions() {
        (getActionMap().get(ACTION_GOTO_ERROR)).setEnabled(tableModel.getRowCount() > 0);
    }

    public class GotoErrorAction extends AbstractAction {

        public GotoErrorAction() {
            // Its visual properties come from ActionRepository under the key "GotoErrorAction"; it
            // stays disabled until validateActions finds rows.
            ActionRepository.decorate(this, "GotoErrorAction");
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {

            // With no selected row getSelectedRow returns -1 and the action does nothing.
            int viewIndex = table.getSelectedRow();
            if (viewIndex != -1) {
                int modelIndex = table.convertRowIndexToModel(viewIndex);
                gotoError(modelIndex);
            }
        }
    }

    public void setSelectedObjects(List<IDataObject> selectedObjects) {
    }

    protected class SelectedObjectsHandler implements PropertyChangeListener, ListSelectionListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Reacts only to the "selected-data-objects" property and forwards its new list.
            if ("selected-data-objects".equals(evt.getPropertyName())) {
                List<IDataObject> lo = (List<IDataObject>) evt.getNewValue();
                setSelectedObjects(lo);
            }
        }

        @Override
        public void valueChanged(ListSelectionEvent e) {
            if (!isSelectionChanging()) {
                // Skips events while the user is still dragging, so the selection is pushed once
                // it settles.
                if (!e.getValueIsAdjusting()) {
                    try {
                        setSelectionChanging(true);
                        int[] viewRows = table.getSelectedRows();
                        List<IDataObject> dataObjects = new ArrayList<IDataObject>();
                        for (int viewRow : viewRows) {
                            int modelRow = table.convertRowIndexToModel(viewRow);
                            // Messages whose owner is not a data object are left out, so the list
                            // sent can be empty, which clears the workbench selection.
                            if (modelRow != -1) {
                                SourceValidationMessage m = (SourceValidationMessage) tableModel.getBeanAt(modelRow);

                                Object source = getOwner(m);

                                if (source instanceof IDataObject) {
                                    dataObjects.add((IDataObject) source);
                                }
                            }
                        }
                        EcolegoWorkbench.getSelectionManager().setSelectedDataObjects(dataObjects);
                    } catch (Exception ex) {
                        // Ignore
                    } finally {
                        // Reset in finally so an exception during the push cannot leave the flag
                        // set and block every later selection.
                        setSelectionChanging(false);
                    }
                }
            }

        }
    }
}
