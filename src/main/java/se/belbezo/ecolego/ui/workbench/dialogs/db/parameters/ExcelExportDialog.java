/*
 * Dialog that exports model parameters to an Excel workbook. The left side lists the project's
 * parameters. Moving them to the right side runs ConvertToDatabaseWorker, which turns each one
 * into a database instance in the shared ExcelExportModel. Selecting a source parameter shows its
 * values in a collapsible preview. Confirming writes the model's database to the chosen file with
 * ExportToExcelWorker. One static instance is reused by show, which resets the model and reloads
 * the project each time, and createView relies on the components built in createComponents.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.newdb.util.EcolegoDatabaseUtil;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ISelectionController;
import se.belbezo.facilialib.gui.component.SelectPanel;
import se.belbezo.facilialib.gui.component.TogglePanel;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.util.dialogs.ProgressDialog;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.gui.view.exports.ExcelExportPanel;
import se.belbezo.newdb.gui.view.exports.ExportToExcelWorker;
import se.belbezo.newdb.gui.view.imports.DatabaseMatchResult;

public class ExcelExportDialog extends AbstractDialog {

    public static final String TITLE = EcolegoMessages.getString("ExcelExportDialog.Title"); //$NON-NLS-1$
    private static ExcelExportDialog instance;
    private ModelParameterPanel modelP;
    private ModelValuesPanel valueP;
    private ISelectionController<InventoryReference> modelController;
    private ExcelExportPanel matchP;
    private ISelectionController<InventoryReference> matchController;
    private ExcelExportSettingPanel settingP;
    private SelectPanel selectP;
    private ExcelExportModel exportModel;

    public ExcelExportDialog() {
        getDialog().setTitle(TITLE);
        // The size is the screen minus 64 pixels on each axis, capped at 1024x768. Example:
        // 1920x1080 gives 1856x1016, capped to 1024x768, and 1280x720 gives 1216x656, capped to
        // 1024x656.
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        size.width -= 64;
        size.height -= 64;
        if (size.width > 1024) {
            size.width = 1024;
        }
        if (size.height > 768) {
            size.height = 768;
        }
        getDialog().setSize(size);
        getDialog().setLocationRelativeTo(Workbench.getFrame());

        setOkLabel(EcolegoLabels.EXPORT);
    }

    @Override
    protected JComponent createView() {

        TogglePanel toggleP = new TogglePanel();
        toggleP.setToggleText(EcolegoLabels.TOGGLE);
        toggleP.setTitle(EcolegoLabels.DATA);
        toggleP.setContentPane(valueP.getView());
        toggleP.setCollapsed(true);

        JPanel topP = ComponentFactory.createPanel(new BorderLayout());
        topP.add(selectP, BorderLayout.CENTER);
        topP.add(settingP.getView(), BorderLayout.EAST);
        topP.add(toggleP.getView(), BorderLayout.SOUTH);

        return topP;
    }

    @Override
    protected void createComponents() {
        exportModel = new ExcelExportModel();
        // Selection changes on either side are routed to SelectedParameterHandler, which updates
        // the preview and the move buttons.
        exportModel.getSelectionModel().addPropertyChangeListener(
                new SelectedParameterHandler());
        exportModel.addPropertyChangeListener("ok-to-import",
                new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {
                        // Both this listener and validateActions set the OK state, so whichever
                        // runs last decides it.
                        setOkEnabled(exportModel.isOkToExport());
                    }
                });

        modelP = new ModelParameterPanel(exportModel.getSelectionModel());
        modelController = new ModelParameterController();

        matchP = new ExcelExportPanel(exportModel.getWorkbookModel(), exportModel
                .getSelectionModel(), exportModel.getDatabaseModel());
        matchController = new ExportParameterController();

        // The selection panel moves references between the two sides through the two controllers;
        // its divider starts at 30% of the width.
        selectP = new SelectPanel(modelP.getView(), modelController, matchP
                .getView(), matchController);
        selectP.setDefaultDividerLocation(0.3);

        valueP = new ModelValuesPanel();
        valueP.getView().setPreferredSize(new Dimension(500, 300));

        settingP = new ExcelExportSettingPanel(exportModel);

        // With no file chosen yet, this starts the dialog with OK disabled.
        validateActions();
    }

    public static void show() {
        show(null, false);
    }

    public static void show(String type, boolean hideNonAvailable) {
        // The dialog is created lazily and kept, so later calls reuse it with its size and
        // components intact.
        if (instance == null) {
            instance = new ExcelExportDialog();
        }
        instance.readValues(type, hideNonAvailable);
        instance.showDialog();
    }

    private void readValues(String type, boolean hideNonAvailable) {
        // Clearing first drops instances from the previous use before the new fixed type and the
        // project are applied.
        exportModel.clear();
        exportModel.setFixedType(type);
        // type and hideNonAvailable are passed on to the parameter panel along with the current
        // project.
        modelP.setProject(Util.getProject(), type, hideNonAvailable);
        modelP.setSelectionModel(exportModel.getSelectionModel());
    }

    @Override
    public void confirm() {
        File file = exportModel.getFile();
        @SuppressWarnings("unchecked")
        Map<Object, Object> exportOptions = exportModel.getExportOptions();
        ExportToExcelWorker worker = new ExportToExcelWorker(exportModel.getDatabaseModel(),
                file, exportOptions);
        new ProgressDialog(Workbench.getFrame(), EcolegoMessages.getString("ExcelExportDialog.ExportProgressMessage"), (ReportingSwingWorker) worker); //$NON-NLS-1$
        // Nothing happens on failure, and the dialog stays open. On success the dialog is closed
        // through super.confirm only when the prompt returns false; true keeps it open for another
        // export.
        if (worker.isSuccess()) {
            if (!Dialogs
                    .confirm(getDialog(), EcolegoMessages.getString("ExcelExportDialog.DataExportedMessage"))) { //$NON-NLS-1$
                super.confirm();
            }
        }
    }

    @Override
    protected void release() {
        // Resets the reused instance so that it holds no export data or project between showings.
        exportModel.clear();
        modelP.setProject(null, null, false);
    }

    public void validateActions() {
        // OK is enabled only once a target file has been set in the export model.
        setOkEnabled(exportModel.getFile() != null);
    }

    /**
     * Adapts the model parameter panel to the selection panel's controller interface, wrapping
     * each varargs array as a list.
     */
    private class ModelParameterController implements
            ISelectionController<InventoryReference> {

        public boolean hasSelectedObjects() {
            return modelP.hasSelectedParameters();
        }

        public void addObjects(InventoryReference... objects) {
            modelP.addParameters(Arrays.asList(objects));
        }

        public InventoryReference[] getSelectedObjects() {
            return modelP.getSelectedParameters();
        }

        public void removeObjects(InventoryReference... objects) {
            modelP.removeParameters(Arrays.asList(objects));
        }

        public void setObjects(InventoryReference... objects) {
            modelP.setParameters(Arrays.asList(objects));
        }

        public InventoryReference[] getObjects() {
            return modelP.getParameters();
        }

        public boolean hasObjects() {
            return modelP.hasParameters();
        }

    }

    /**
     * Drives the export side: references go in as database instances, and exportModel.get maps
     * each instance back to the reference it came from.
     */
    private class ExportParameterController implements
            ISelectionController<InventoryReference> {

        public boolean hasSelectedObjects() {
            return exportModel.hasSelectedInstances();
        }

        public InventoryReference[] getSelectedObjects() {
            // The returned references follow the order of the selected instances; with none
            // selected, an empty array is returned.
            List<DatabaseInstance> instances = exportModel
                    .getSelectedInstances();
            if (instances.size() > 0) {
                List<InventoryReference> parameters = new ArrayList<InventoryReference>();
                for (DatabaseInstance instance : instances) {
                    parameters.add(exportModel.get(instance));
                }
                return parameters.toArray(new InventoryReference[parameters
                        .size()]);
            }
            return new InventoryReference[0];
        }

        public void addObjects(InventoryReference... objects) {
            // The conversion runs as a background worker under a progress dialog, and results
            // reach the model as they are published.
            ConvertToDatabaseWorker worker = new ConvertToDatabaseWorker(objects);
            new ProgressDialog(getDialog(),
                    EcolegoMessages.getString("ExcelExportDialog.AddingParametersProgressMessage"), worker); //$NON-NLS-1$
        }

        public void removeObjects(InventoryReference... objects) {
            for (InventoryReference p : objects) {
                exportModel.remove(p);
            }
        }

        public void setObjects(InventoryReference... objects) {
            // Removes every current reference and then adds the given ones, so the new set is
            // converted again.
            removeObjects(getObjects());
            addObjects(objects);
        }

        public boolean hasObjects() {
            return exportModel.hasInstances();
        }

        public InventoryReference[] getObjects() {
            List<DatabaseInstance> instances = exportModel.getInstances();
            if (instances.size() > 0) {
                List<InventoryReference> parameters = new ArrayList<InventoryReference>();
                for (DatabaseInstance instance : instances) {
                    parameters.add(exportModel.get(instance));
                }
                return parameters.toArray(new InventoryReference[parameters
                        .size()]);
            }
            return new InventoryReference[0];
        }

    }

    /**
     * Background conversion of references into database instances. Its constructor expects at
     * least one reference, because it reads the first reference's inventory. That data model has
     * validation switched off for the whole batch, and done restores it.
     */
    class ConvertToDatabaseWorker
            extends
            ReportingSwingWorker<Void, DatabaseMatchResult.MatchItem<InventoryReference, DatabaseInstance>> {

        private final InventoryReference[] ecoParams;
        private final boolean wasEnabled;
        /**
         * Records every reference added in process, so a failed batch can take exactly those out
         * again.
         */
        private final List<InventoryReference> added = new ArrayList<InventoryReference>();

        public ConvertToDatabaseWorker(InventoryReference[] ecoParams) {
            wasEnabled = DataModel.getDataModel(ecoParams[0].getInventory())
            .isValidationEnabled();
            DataModel.getDataModel(ecoParams[0].getInventory())
                    .setValidationEnabled(false);
            this.ecoParams = ecoParams;
        }

        @Override
        protected Void doInBackground() throws Exception {
            int i = 0;
            int n = ecoParams.length;
            // The three export options are read once before the loop, so every reference in the
            // batch uses the same settings.
            boolean scenarioTags = exportModel.getPropertyModel().acceptProperty("create-scenario-tag");
            boolean subSystemTags = exportModel.getPropertyModel().acceptProperty("create-sub-system-tags");
            boolean exportEnabledOnly = exportModel.getPropertyModel().acceptProperty("export-enabled-only");
            for (InventoryReference ref : ecoParams) {
                DatabaseInstance instance = EcolegoDatabaseUtil
                        .exportInstance(exportModel.getDatabaseModel(), ref, scenarioTags, subSystemTags, exportEnabledOnly);
                publish(new DatabaseMatchResult.MatchItem(ref, instance, null));
                // Progress is set before each step completes. With n = 4 the values are 0, 25, 50
                // and 75, and the loop never sets 100.
                setProgress(100 * i++ / n);
            }
            return null;
        }

        @Override
        public void process(
                List<DatabaseMatchResult.MatchItem<InventoryReference, DatabaseInstance>> instances) {
            // Runs on the event dispatch thread with batches of published matches. The GUID is
            // assigned only when the export-GUID property is accepted, and then the match is added
            // to the model.
            for (DatabaseMatchResult.MatchItem<InventoryReference, DatabaseInstance> match : instances) {
                DatabaseInstance instance = match.target;
                InventoryReference ref = match.source;
                if (exportModel.getPropertyModel().acceptProperty(EcolegoDatabaseUtil.PROPERTY_EXPORT_GUID)) {
                    EcolegoDatabaseUtil.assignDBGUID(instance, ref);
                }
                exportModel.add(match);
                added.add(ref);
            }
            validateActions();
        }

        @Override
        protected void done() {
            // Failures are printed, reported to the user and the parameters added by this batch
            // are removed again. The finally block restores the saved validation state
            // whether or not the background work succeeded.
            try {
                get();
            } catch (Exception e) {
                e.printStackTrace();
                for (InventoryReference r : added) {
                    exportModel.remove(r);
                }
                validateActions();
                // get wraps a background failure in an ExecutionException, so the cause carries
                // the relevant message. String.valueOf shows a null message as the text "null".
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                // A cancelled run still rolls back its additions, but it shows no error message.
                if (!isCancelled()) {
                    JOptionPane.showMessageDialog(getDialog(), String.valueOf(cause.getMessage()),
                            TITLE, JOptionPane.ERROR_MESSAGE);
                }
            } finally {
                DataModel.getDataModel(ecoParams[0].getInventory())
                .setValidationEnabled(wasEnabled);
            }
            super.done();
        }

    }

    private class SelectedParameterHandler implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            // A newly selected source parameter is shown in the values preview. A change of target
            // selection revalidates the selection panel's buttons.
            if ("selected-source" == evt.getPropertyName()) {
                valueP.setParameter((InventoryReference) evt.getNewValue());
            } else if ("selected-target" == evt.getPropertyName()) {
                selectP.validateSelectionActions();
                selectP.validateModelDataActions();
            }
        }

    }

    public static void main(String[] args) throws Exception {
        // Starts the dialog standalone after initialising the application.
        Initializer.init();
        ExcelExportDialog dialog = new ExcelExportDialog();
        dialog.showDialog();
    }

}
