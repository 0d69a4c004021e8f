/*
 * Lets the user pick instances from the main database and copy them into an Excel export workbook,
 * then save that workbook to a file. A SelectPanel joins the instance list on the left, driven by
 * InstanceController, to the sheet tabs on the right, driven by ExcelController. Moving instances
 * to the right starts a ConvertToDatabaseWorker, which copies each instance into the export
 * model's Excel database in the background and hands source/copy pairs back to the event thread.
 * The export action reads options from the same ExportModel that the settings panel edits.
 * createComponents must run before createView, because createView and ExportPanel read instanceP,
 * settingsP and excelP.
 */
package se.belbezo.newdb.gui.view.exports;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import se.belbezo.facilialib.domain.common.Pair;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ISelectionController;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.SelectPanel;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.util.dialogs.ProgressDialog;
import se.belbezo.facilialib.gui.workbench.AbstractWorkbenchView;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.resources.BelbezoLibMessages;
import se.belbezo.newdb.domain.DatabaseEvent;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabaseListener;
import se.belbezo.newdb.domain.DefaultDatabaseModel;
import se.belbezo.newdb.gui.util.DatabaseGUIUtil;
import se.belbezo.newdb.gui.view.values.DatabaseInstancePanel;
import se.belbezo.newdb.util.DatabaseUtil;

/**
 * Exports database instances to an excel workbook. The view shows the database
 * instances next to an excel view of the data to export, together with the
 * export settings.
 */
public class DatabaseExportView extends AbstractWorkbenchView {

    /**
     * Key into getActionMap(); ExportPanel's toolbar reads the action back by this key.
     */
    private static final String ACTION_EXPORT = "export";

    private static final String ACTION_CLEAR = "clear";

    public static final String ID = "Export";

    JPanel actionsP;

    ActionMap actionMap;

    /**
     * Tabbed sheet view built from the workbook, selection and database models of excelModel.
     */
    private ExcelExportPanel excelP;

    private ExportSettingsPanel settingsP;

    private DatabaseInstancePanel instanceP;

    /**
     * Shared state for the export: sheets, Excel database copies, the source-to-copy matcher, the
     * selection and the export settings.
     */
    private ExportModel excelModel;

    private SelectPanel selectP;

    /**
     * Left side of the SelectPanel; it reports the main database instances and their selection
     * straight from instanceP.
     */
    public class InstanceController implements ISelectionController<DatabaseInstance> {

        @Override
        public DatabaseInstance[] getSelectedObjects() {
            return instanceP.getSelectedInstances();
        }

        @Override
        public boolean hasSelectedObjects() {
            return instanceP.hasSelectedInstances();
        }

        @Override
        public void addObjects(DatabaseInstance... objects) {
        // not implemented

        }

        @Override
        public void removeObjects(DatabaseInstance... objects) {
        // not implemented
        }

        @Override
        public void setObjects(DatabaseInstance... objects) {
        // not implemented
        }

        @Override
        public DatabaseInstance[] getObjects() {
            return instanceP.getInstances();
        }

        @Override
        public boolean hasObjects() {
            return instanceP.hasObjects();
        }

    }

    /**
     * Right side of the SelectPanel; it works on the currently selected sheet of excelModel.
     */
    public class ExcelController implements ISelectionController<DatabaseInstance> {

        @Override
        public DatabaseInstance[] getSelectedObjects() {
            // The selected targets are the ones ExcelExportPanel pushes into the
            // MatchSelectionModel when the list selection or the shown sheet changes.
            List<DatabaseInstance> selected = excelModel.getSelectedInstances();
            return selected.toArray(new DatabaseInstance[selected.size()]);
        }

        @Override
        public boolean hasSelectedObjects() {
            return excelModel.hasSelectedInstances();
        }

        @Override
        public void addObjects(DatabaseInstance... objects) {
            // Copying is done by the worker shown in a ProgressDialog, so the instances appear on
            // the sheet only as the worker publishes them, not when this method returns.
            ConvertToDatabaseWorker worker = new ConvertToDatabaseWorker(objects);
            new ProgressDialog(Workbench.getFrame(), BelbezoLibMessages.getString("DatabaseExportView.ReadingFromDatabaseProgressMessage"), //$NON-NLS-1$
                    worker);
        }

        @Override
        public void removeObjects(DatabaseInstance... objects) {
            // Each instance is removed from the sheet that is selected now, and its match to the
            // main instance is cleared.
            for (DatabaseInstance o : objects)
                excelModel.removeInstance(o);
        }

        @Override
        public void setObjects(DatabaseInstance... objects) {
            // The removal happens at once but the addition is asynchronous, so the sheet may stay
            // empty for a while after this call.
            removeObjects(getObjects());
            addObjects(objects);
        }

        @Override
        public DatabaseInstance[] getObjects() {
            List<DatabaseInstance> selected = excelModel.getInstances();
            // Guards against a null list from the Excel database model; in that case an empty
            // array is returned.
            if (selected != null) {
                return selected.toArray(new DatabaseInstance[selected.size()]);
            }
            return new DatabaseInstance[0];
        }

        @Override
        public boolean hasObjects() {
            return excelModel.hasInstances();
        }

    }

    /**
     * Copies main database instances into the export's Excel database off the event thread,
     * publishing one source/copy pair per instance.
     */
    class ConvertToDatabaseWorker extends ReportingSwingWorker<Void, Pair<DatabaseInstance>> {

        private final DatabaseInstance[] dbInstances;

        public ConvertToDatabaseWorker(DatabaseInstance[] dbInstances) {
            this.dbInstances = dbInstances;
        }

        @Override
        protected Void doInBackground() throws Exception {
            int i = 0;
            int n = dbInstances.length;
            for (DatabaseInstance dbInstance : dbInstances) {
                // Reports the name of the instance's definition as the current progress message.
                firePropertyChange("message", null, dbInstance.getDefinition().getName()); //$NON-NLS-1$
                // Copies from the shared default model into the Excel model owned by excelModel.
                DatabaseInstance excelInstance = DatabaseUtil.copyInstance(DefaultDatabaseModel.getModel(),
                        excelModel.getDatabaseModel(), dbInstance);
                // publish instances back to the ui
                publish(new Pair<DatabaseInstance>(dbInstance, excelInstance));

                // The post-increment reports the count finished before this item, so for n = 4 the
                // values are 0, 25, 50, 75. When n is 0 the loop never runs, so there is no
                // division by zero.
                setProgress(100 * i++ / n);
            }
            return null;
        }

        /**
         * Adds the found instances to the excel model.
         * 
         * @param instances the pairs of database instances and their excel copies.
         */
        @Override
        public void process(List<Pair<DatabaseInstance>> instances) {
            // Runs on the event thread; each pair records the match and is appended to whichever
            // sheet is selected when the batch arrives.
            for (Pair<DatabaseInstance> pair : instances)
                excelModel.add(pair);
        }

        @Override
        protected void done() {
            // get() rethrows any exception from doInBackground; here it is only printed, and
            // super.done() still runs.
            try {
                get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            super.done();
        }

    }

    public DatabaseExportView() {
        super(Labels.EXPORT, null);
        // Registers on the shared default model so that database events can reset this view.
        DefaultDatabaseModel.getModel().addDatabaseListener(new DatabaseHandler());
    }

    @Override
    protected void createActions() {
        actionMap = new ActionMap();
        // The actions must be in the map before super.createActions() and before the toolbar looks
        // them up.
        getActionMap().put(ACTION_EXPORT, new SaveAction());
        getActionMap().put(ACTION_CLEAR, new NewAction());
        super.createActions();
    }

    @Override
    protected void createComponents() {
        // The model is created first because the panels below are built from its parts.
        excelModel = new ExportModel();
        excelP = new ExcelExportPanel(excelModel.getWorkbookModel(), excelModel.getSelectionModel(),
                excelModel.getDatabaseModel());

        instanceP = new DatabaseInstancePanel(DefaultDatabaseModel.getModel());
        instanceP.setDatabaseModel(DefaultDatabaseModel.getModel());

        // Edits the same model that export() later reads its options from.
        settingsP = new ExportSettingsPanel(excelModel);
    }

    @Override
    protected JComponent createView() {
        AbstractPanel exportP = new ExportPanel();

        JPanel mainView = ComponentFactory.createPanel(new BorderLayout());
        // Pairs each titled side with its controller: instances with InstanceController, the Excel
        // sheets with ExcelController.
        selectP = new SelectPanel(DatabaseGUIUtil.createTitledPanel("Instances", instanceP), new InstanceController(), //$NON-NLS-1$
                DatabaseGUIUtil.createTitledPanel("Excel", exportP), new ExcelController()); //$NON-NLS-1$
        mainView.add(selectP, BorderLayout.CENTER);

        mainView.add(DatabaseGUIUtil.createTitledPanel("Settings", settingsP), BorderLayout.EAST); //$NON-NLS-1$
        return mainView;

    }

    public void clear() {
        // Leaves the export with a single empty sheet and no matches or selection.
        excelModel.clear();
    }

    @Override
    public void notifyAboutToShow() {
    // do nothing
    }

    public class DatabaseHandler implements DatabaseListener {

        @Override
        public void databaseChanged(DatabaseEvent event) {
            // Only events whose type equals 12 clear the export; all other events are ignored.
            if (event.getType() == 12)
                clear();
        }

    }

    /**
     * Wraps the sheet view of excelP with a toolbar holding the export and clear buttons.
     */
    private class ExportPanel extends AbstractPanel {
        @Override
        protected JToolBar createToolBar() {
            JToolBar toolBar = ComponentFactory.createToolBar();
            // Qualified with the outer instance so the actions come from the view's map, where
            // createActions put them.
            toolBar.add(ComponentFactory.createTinyToolBarButton(DatabaseExportView.this.getActionMap().get(ACTION_EXPORT)));
            toolBar.add(ComponentFactory.createTinyToolBarButton(DatabaseExportView.this.getActionMap().get(ACTION_CLEAR)));
            return toolBar;
        }

        @Override
        protected JComponent createView() {
            return excelP.getView();
        }

    }

    public void export() {
        File file = FileChooserUtil.showSaveFileChooserDialog(Workbench.getFrame(), FileChooserUtil.EXCEL_FILTER_EXTENDED);
        // A cancelled chooser gives null, and nothing is exported.
        if (file != null) {
            // The options are read once here, so changes made to the settings during the export do
            // not affect it.
            Map<Object, Object> exportOptions = excelModel.getExportOptions();
            ExportToExcelWorker worker = new ExportToExcelWorker(excelModel.getDatabaseModel(), file, exportOptions);
            new ProgressDialog(Workbench.getFrame(), BelbezoLibMessages.getString("DatabaseExportView.ExportToExcelProgressMessage"), //$NON-NLS-1$
                    worker);
        }
    }

    /**
     * Toolbar action that starts export().
     */
    public class SaveAction extends AbstractAction {

        public SaveAction() {
            ActionRepository.decorate(this, "SaveExcelFileAction");
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            export();
        }

    }

    /**
     * Toolbar action that empties the export workbook through clear().
     */
    public class NewAction extends AbstractAction {

        public NewAction() {
            ActionRepository.decorate(this, "NewExcelFileAction");
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            clear();
        }

    }

}
