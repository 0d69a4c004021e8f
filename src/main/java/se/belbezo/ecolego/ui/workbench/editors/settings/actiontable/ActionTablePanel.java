/*
 * Shows the triggers and scripts of an ActionTable as an editable, sortable two-column table.
 * readValues flattens the table's actions into a listenable list of trigger/script-name entries
 * that backs the table model, the create and delete actions add to or remove from that list, and
 * storeValues clears the ActionTable and registers one run-script action per entry in list order.
 * validateActions enables create only when scripts exist and delete only when a row is selected.
 * readValues must run before storeValues or the actions, since it sets the list and the script
 * model.
 */
package se.belbezo.ecolego.ui.workbench.editors.settings.actiontable;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.util.Comparator;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.domain.model.Action;
import se.belbezo.ecolego.domain.model.ActionTable;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EActionTrigger;
import se.belbezo.ecolego.domain.model.RunScriptAction;
import se.belbezo.ecolego.domain.model.ScriptInfo;
import se.belbezo.ecolego.domain.model.ScriptModel;
import se.belbezo.ecolego.ui.workbench.views.ViewTableModel;
import se.belbezo.facilialib.collections.DefaultListenableList;
import se.belbezo.facilialib.collections.IListenableList;
import se.belbezo.facilialib.domain.common.PropertyObject;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.table.BeanTableModelAdapter;
import se.belbezo.facilialib.gui.component.table.PropertyObjectBeanModel;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.math.common.PropertyInfo;

public class ActionTablePanel extends AbstractPanel {

    /**
     * Keys under which createActions stores the actions; createToolBar and validateActions look
     * them up by these keys.
     */
    private static final Object ACTION_CREATE = "create";
    private static final Object ACTION_DELETE = "delete";
    /**
     * Replaced by a new list on each readValues and handed to the table model, so cell edits and
     * create/delete changes all end up in the list that storeValues reads.
     */
    private IListenableList<ActionEntry> actions;
    private BeanTableModelAdapter<ActionEntry> tableModel;
    private JXTable table;
    /**
     * Supplies the script names offered by the editor and the default script for new entries; null
     * after release.
     */
    private ScriptModel scriptModel;

    @Override
    protected JComponent createView() {
        // Ställer in layout (kolumner, rader)
        FormLayout layout = new FormLayout("0dlu:grow", "0dlu:grow");

        // Init panelbyggare
        PanelBuilder builder = new BelbezoPanelBuilder(layout);

        // Infogar komponenter i View
        CellConstraints cc = new CellConstraints();
        // Uses table, so createComponents must already have run.
        builder.add(ComponentFactory.createScrollPane(table), cc.xy(1, 1, "f,f"));
        
        // Sätter default dialog-ram runt View
        builder.setDefaultDialogBorder();

        // Hämtar färdig View
        return builder.getPanel();
    }

    @Override
    protected void createComponents() {

        // Columns follow the array order: trigger in column 0, the one the sorter orders by
        // ordinal, and script name in column 1; every cell is editable.
        PropertyObjectBeanModel<ActionEntry> beanModel = new PropertyObjectBeanModel<ActionEntry>(new PropertyInfo[]{ActionEntry.PROPERTY_TRIGGER, ActionEntry.PROPERTY_SCRIPT_NAME}) {
            @Override
            public boolean isEditable(int attributeNumber, ActionEntry actionEntry) {
                return true;
            }
        };
        tableModel = new ViewTableModel<ActionEntry>(beanModel);
        table = ComponentFactory.createTable(tableModel);
        
        // Gör så att den här klassen sköter sig som ActionValidator till tabellen
        GUIUtil.bindToActionValidator(table, this);

    }

    /**
     * Reads the actions from the action map, so createActions must have run first.
     */
    protected JToolBar createToolBar() {
        JToolBar toolBar = ComponentFactory.createToolBar();
        toolBar.add(ComponentFactory.createToolBarButton(getActionMap().get(ACTION_CREATE)));
        toolBar.add(ComponentFactory.createToolBarButton(getActionMap().get(ACTION_DELETE)));
        return toolBar;
    }

    @Override
    protected void createActions() {
        getActionMap().put(ACTION_CREATE, new CreateAction());
        getActionMap().put(ACTION_DELETE, new DeleteAction());
    }

    @Override
    public void release() {
        this.scriptModel = null;
        this.actions = null;
        super.release();
    }

    public void validateActions() {
        // Create needs at least one script because CreateAction takes the first one; delete needs
        // a selected row.
        boolean canAdd = !CollectionUtil.isEmpty(scriptModel);
        boolean canDelete = !table.getSelectionModel().isSelectionEmpty();
        getActionMap().get(ACTION_CREATE).setEnabled(canAdd);
        getActionMap().get(ACTION_DELETE).setEnabled(canDelete);
    }

    public void readValues(ActionTable actionTable) {
        DataModel dataModel = DataModel.getDataModel(actionTable);
        this.scriptModel = dataModel.getScriptModel();
        actions = (IListenableList) new DefaultListenableList();

        for (EActionTrigger trigger : actionTable.getTriggers()) {
            for (Action action : actionTable.getActions(trigger)) {
                // Every action is assumed to be a RunScriptAction; any other kind throws
                // ClassCastException here.
                RunScriptAction runScriptAction = (RunScriptAction) action;
                String name = runScriptAction.getScriptName();

                actions.add(new ActionEntry(trigger, name));
            }
        }
        tableModel.setBeans(actions);

        // Editors are picked by column class: the trigger column gets a combo of all enum values,
        // the String script column a combo of the script names as they were at this call.
        TableCellEditor triggerEditor = new DefaultCellEditor(ComponentFactory.createComboBox(new DefaultComboBoxModel(EActionTrigger.values())));
        table.setDefaultEditor(EActionTrigger.class, triggerEditor);

        TableCellEditor actionEditor = new DefaultCellEditor(ComponentFactory.createComboBox(scriptModel.getNames().toArray()));
        table.setDefaultEditor(String.class, actionEditor);

        // Gör så att columns är sorteerbara med rätt ordning

        final TableRowSorter<TableModel> sorter = new TableRowSorter<>(table.getModel());
        // Sorts triggers by declaration order instead of by name; ordinals 0 and 2 compare as -1,
        // so the first sorts ahead.
        final Comparator<EActionTrigger> comparator = (actionTableOne, actionTableTwo) -> {
            return Integer.compare(actionTableOne.ordinal(), actionTableTwo.ordinal());
        };
        sorter.setComparator(0, comparator);
        table.setRowSorter(sorter);

        validateActions();

    }

    public void storeValues(ActionTable actionTable) {
        DataModel dataModel = DataModel.getDataModel(actionTable);
        this.scriptModel = dataModel.getScriptModel();
        // Clearing first makes the list the entire new content; two entries with the same trigger
        // and script give two registrations.
        actionTable.clear();
        for (ActionEntry entry : actions) {
            actionTable.register(entry.getTrigger(), dataModel.getFactory().createRunScriptAction(entry.getScriptName()));
        }
    }

    /**
     * Row bean for one trigger/script pair; its properties are the columns the bean model shows,
     * and the getters read them back for storeValues.
     */
    private static class ActionEntry extends PropertyObject {

        public static final PropertyInfo<EActionTrigger> PROPERTY_TRIGGER = new PropertyInfo("trigger", "Trigger", EActionTrigger.AFTER_SIMULATION, "");
        public static final PropertyInfo<String> PROPERTY_SCRIPT_NAME = new PropertyInfo("scriptName", "Script", String.class, "");

        public ActionEntry(EActionTrigger trigger, String scriptName) {
            this.setProperty(PROPERTY_TRIGGER, trigger);
            this.setProperty(PROPERTY_SCRIPT_NAME, scriptName);
        }

        public String getScriptName() {
            return getProperty(PROPERTY_SCRIPT_NAME);
        }

        public EActionTrigger getTrigger() {
            return getProperty(PROPERTY_TRIGGER);
        }
    }

    private class CreateAction extends AbstractAction {

        public CreateAction() {
            ActionRepository.decorate(this, "CreateAction");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // New rows start as AFTER_SIMULATION with the first script, so scriptModel must not be
            // empty; validateActions disables this action when it is.
            ActionEntry entry = new ActionEntry(EActionTrigger.AFTER_SIMULATION, scriptModel.get(0).getName());
            actions.add(entry);
        }
    }

    private class DeleteAction extends AbstractAction {

        public DeleteAction() {
            ActionRepository.decorate(this, "DeleteAction");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Removes the entry at the index GUIUtil reports for the selection; the action is
            // enabled only while a row is selected.
            int row = GUIUtil.getSelectedRow(table);
            actions.remove(row);
        }
    }
}
