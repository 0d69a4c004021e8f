/*
 * Table cell editor that shows a single button. When editing starts on a row, it records that
 * row's scenario and the scenario's data model. When the button is pressed, it passes them to the
 * subclass's edit method. The editor produces no cell value; its work happens entirely in edit.
 */
package se.belbezo.ecolego.ui.workbench.views.scenario;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.ui.workbench.views.ViewTableModel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public abstract class AbstractSettingsTableEditor extends AbstractCellEditor implements TableCellEditor {

    /**
     * The button's text and look come from the action repository entry for the key given to the
     * constructor.
     */
    private class ShowSimulationSettingsAction extends AbstractAction {
        public ShowSimulationSettingsAction(String key) {
            ActionRepository.decorate(this, key);
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            // Either weak reference can be cleared by then, in which case edit receives null.
            Scenario scenario = currentScenario.get();
            DataModel dataModel = currentDataModel.get();
            edit(dataModel, scenario);
        }
    }

    /**
     * Called when the button is pressed, with the scenario of the row last passed to
     * getTableCellEditorComponent.
     */
    protected abstract void edit(DataModel dataModel, Scenario scenario);

    /**
     * One button is shared by every row; only the recorded scenario changes between edits.
     */
    AbstractButton delegate;
    /**
     * Weak references so that the editor does not keep a scenario or data model alive after it
     * leaves the table.
     */
    private WeakReference<Scenario> currentScenario;
    private WeakReference<DataModel> currentDataModel;

    public AbstractSettingsTableEditor(String actionKey) {
        Action action = new ShowSimulationSettingsAction(actionKey);
        delegate = ComponentFactory.createButton(action);
        delegate.setContentAreaFilled(false);
        delegate.setBorderPainted(true);
        delegate.setFocusPainted(false);
    }

    @Override
    public Object getCellEditorValue() {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        ViewTableModel<Scenario> tableModel = (ViewTableModel<Scenario>)table.getModel();
        // The view row differs from the model row when the table is sorted or filtered; without
        // this conversion the wrong scenario would be edited.
        row = table.convertRowIndexToModel( row );
        Scenario scenario = tableModel.getBeanAt(row);
        currentScenario = new WeakReference<>(scenario);
        // The data model is taken to be the scenario's grandparent, and the cast fails for any
        // other parent structure.
        currentDataModel = new WeakReference<>((DataModel)scenario.getParent().getParent());
        return delegate;
    }
}
