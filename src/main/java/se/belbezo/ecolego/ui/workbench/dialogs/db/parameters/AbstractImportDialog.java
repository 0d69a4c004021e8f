/*
 * Dialog that imports parameter data from a database into the open model. A SelectPanel pairs a
 * left source list, either database instances or model blocks, with the match panel on the right;
 * setView swaps the controllers that move objects between the two sides. The OK button follows
 * importModel.isOkToExport() through a property listener. On confirm, a worker clones each matched
 * block once and fills the clone with its definition, entries and tags. done() then merges the
 * clones into the data model by GUID while validation is switched off.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import com.google.common.collect.Sets;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.newdb.util.EcolegoDatabaseUtil;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ISelectionController;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.SelectPanel;
import se.belbezo.facilialib.gui.component.TogglePanel;
import se.belbezo.facilialib.gui.util.AbstractStateAction;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.util.dialogs.ProgressDialog;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.IDatabaseModel;
import se.belbezo.newdb.gui.view.values.DatabaseInstancePanel;

public class AbstractImportDialog<T extends IDatabaseModel> extends AbstractDialog {

    public static final String TITLE = EcolegoMessages.getString("AbstractImportDialog.Title");

    /**
     * Left-side controller for the database view. It only reads from the instance panel. Its add,
     * remove and set methods do nothing, so objects moved back to this side leave the instance
     * list unchanged.
     */
    private class SelectInstanceController implements ISelectionController<DatabaseInstance> {

        public void addObjects(DatabaseInstance... objects) {
            
        }

        public DatabaseInstance[] getObjects() {
            return instanceP.getInstances();
        }

        /**
         * Returns null rather than an empty array when nothing is selected. The test uses the
         * single-selection getter, while the result comes from the multi-selection getter.
         */
        public DatabaseInstance[] getSelectedObjects() {
            if (instanceP.getSelectedInstance() != null) {
                return instanceP.getSelectedInstances();
            }
            return null;
        }

        public void removeObjects(DatabaseInstance... objects) {
            
        }

        public void setObjects(DatabaseInstance... objects) {
            
        }

        public boolean hasSelectedObjects() {
            return instanceP.hasSelectedInstances();
        }
        
        public boolean hasObjects() {
            return instanceP.hasObjects();
        }
    }
    
    /**
     * Right-side controller for the database view. It forwards each call to the match panel's
     * instance operations.
     */
    private class MatchInstanceController implements ISelectionController<DatabaseInstance> {

        public void addObjects(DatabaseInstance... objects) {
            importP.addInstances(objects);
        }

        public DatabaseInstance[] getObjects() {
            return importP.getInstances();
        }

        public boolean hasObjects() {
            return importP.hasInstances();
        }

        public DatabaseInstance[] getSelectedObjects() {
            return importP.getSelectedInstances();
        }

        public void removeObjects(DatabaseInstance... objects) {
            for (DatabaseInstance i : objects) {
                importP.removeInstance(i);
            }
        }

        /**
         * Replaces the whole right-hand list: it clears the match panel first and then adds the
         * new objects, so an empty argument leaves the panel empty.
         */
        public void setObjects(DatabaseInstance... objects) {
            importP.clear();
            addObjects(objects);
        }

        public boolean hasSelectedObjects() {
            return importP.hasSelectedInstances();
        }
    }
    
    /**
     * Runs the import row by row and returns the set of filled clones, which done() then merges
     * into the data model.
     */
    private class ImportParameterWorker extends ReportingSwingWorker<Set<EntryDataObject<?>>, Void> {
        public ImportParameterWorker() {
        }

        @Override
        protected Set<EntryDataObject<?>> doInBackground() throws Exception {
            int n = importP.getNumberOfRows();
            // The identity set compares by reference, so each clone is counted once even when
            // another object is equal to it. The clones map, by contrast, looks up the original
            // block with the usual equality.
            Set<EntryDataObject<?>> params = Sets.newIdentityHashSet();
            DataModel dataModel = Util.getDataModel();
            Map<EntryDataObject<?>, EntryDataObject<?>> clones = new HashMap<EntryDataObject<?>, EntryDataObject<?>>();
            for (int i = 0; i < n; i++) {
                // Progress is the share of rows finished before this one. With n = 4 it reports 0,
                // 25, 50 and 75. When n is 0 the loop body never runs, so no division by zero
                // happens.
                setProgress(i * 100 / n);
                ImportInfo row = importP.getRow(i);
                EntryDataObject<?> param = null;
                // try to reuse clone objects where possible.
                param = clones.get(row.block);
                // Only the first row for a block clones it, clears the clone when
                // clear-before-import is on, and loads the definition from that row's instance.
                // Later rows for the same block skip this step, so the definition always comes
                // from the first matching row.
                if (param == null) {
                    param = DataObjectFactory.clone(row.block);
                    if (importModel.isClearBeforeImport()) {
                        EcolegoDatabaseUtil.clear(param);
                    }
                    EcolegoDatabaseUtil.importDefinition(row.instance.getDefinition(), param);
                    clones.put(row.block, param);
                }
                // Entries are imported on every row, so each row's scenario and instance add their
                // entries to the same clone.
                EcolegoDatabaseUtil.importEntries(importModel.getDatabaseModel(), param, row.scenario, row.instance);
                // the same block may occur in several rows; tags are only read the first time.
                if (!params.contains(param)) {
                    Set<String> tagsToIgnore = EcolegoDatabaseUtil.getTagsToIgnore(param);
                    EcolegoDatabaseUtil.importTags(dataModel, row.instance, param, tagsToIgnore);
                }
                params.add(param);
            }
            return params;
        }
        @SuppressWarnings("unchecked")
        @Override
        public void done() {
            try {
                Set<EntryDataObject<?>> params = get();
                DataModel dataModel = Util.getDataModel();
                // validation is turned off while the imported data is applied.
                boolean wasEnabled = dataModel.isValidationEnabled();
                try {
                    dataModel.setValidationEnabled(false);
                    for(EntryDataObject<?> param : params) {
                        // Looks in the current data model for an object with the clone's GUID to
                        // decide between updating and adding.
                        EntryDataObject<?> target = (EntryDataObject<?>) dataModel.getFinder().getByGUID(param.getGUID());
                        if (target != null) {
                            // If param already existed, we update it instead of adding a new copy.
                            target.update(param);
                        } else {
                            // When no object has that GUID, the clone is added as a new block. The
                            // cast requires every imported object to be an IBlock.
                            dataModel.getBlockModel().add((IBlock) param);
                        }
                    }
                } finally {
                    // Restores the earlier validation state even when an update or add throws.
                    dataModel.setValidationEnabled(wasEnabled);
                }
            } catch (Exception e) {
                AbstractImportDialog.this.exception(e);
            }
        }
    }

    /**
     * The two view actions share the group name "view". Selecting one calls setView with its card
     * name.
     */
    private class ViewDatabaseAction extends AbstractStateAction {

        public ViewDatabaseAction() {
            super("ViewDatabaseAction", "view");
        }

        public void actionSelected(ItemEvent e) {
            setView(VIEW_DATABASE);            
        }
    }

    private class ViewModelAction extends AbstractStateAction {

        public ViewModelAction() {
            super("ViewModelAction", "view");
        }

        public void actionSelected(ItemEvent e) {
            setView(VIEW_MODEL);            
        }
    }
    
    private class ClearBeforeImportAction extends AbstractStateAction {

        public ClearBeforeImportAction() {
            super("ClearBeforeImportAction");
        }

        /**
         * Copies the toggle state into the import model. The worker reads that flag to decide
         * whether to clear each new clone. Nothing is copied while importModel is still null.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (importModel != null) {
                importModel.setClearBeforeImport(isSelected());
            }
        }
    }
    
    private static final String VIEW_DATABASE = "database";

    private static final String VIEW_MODEL = "model";

    private static final String ACTION_CLEAR_BEFORE_IMPORT = "clear-before-import";

    private static final String ACTION_VIEW_DATABASE = "view-database";

    private static final String ACTION_VIEW_MODEL = "view-model";

    private DatabaseInstancePanel instanceP;

    private ModelParameterPanel modelP;

    private DatabaseModelComparePanel compareP;

    private ImportMatchPanel importP;

    private SelectPanel selectP;

    private ImportModel<T> importModel;

    /**
     * setDatabaseModel uses the panels and the import model, so createComponents must already have
     * run when this body starts. The size is the screen minus 64 pixels each way, capped at 1024
     * by 768. A 1920x1080 screen gives 1024x768; a 1024x768 screen gives 960x704.
     */
    public AbstractImportDialog(String title, T databaseModel) {
        setDatabaseModel(databaseModel);
        getDialog().setTitle(title);
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        size.width -= 64;
        size.height -= 64;
        if( size.width > 1024 ) {
            size.width = 1024;
        }
        if( size.height > 768) {
            size.height = 768;
        }
        getDialog().setSize(size);
        getDialog().setLocationRelativeTo(Workbench.getFrame());
        setOkLabel(EcolegoLabels.IMPORT);
    }

    @Override
    protected JComponent createView() {
        // Uses compareP and the actions in the action map, so createComponents and createActions
        // must have run before this. The comparison panel starts collapsed under the select panel.
        JPanel view = ComponentFactory.createPanel(new BorderLayout());
        TogglePanel toggleP = new TogglePanel();
        toggleP.setToggleText(EcolegoLabels.TOGGLE);
        toggleP.setTitle(EcolegoLabels.DATA);
        toggleP.setContentPane(compareP.getView());
        toggleP.setCollapsed(true);
        view.add(selectP, BorderLayout.CENTER);
        view.add(toggleP.getView(), BorderLayout.SOUTH);
        JToolBar toolBar = ComponentFactory.createToolBar();
        AbstractButton databaseB = ComponentFactory.createToolBarButton(getActionMap().get(ACTION_VIEW_DATABASE),
                Labels.DATABASE, toolBar);
        // The database button starts selected, which matches the instance controllers set up in
        // createComponents.
        databaseB.setSelected(true);
        AbstractButton modelB = ComponentFactory.createToolBarButton(getActionMap().get(ACTION_VIEW_MODEL),
                Labels.MODEL, toolBar);
        toolBar.add(databaseB);
        toolBar.add(modelB);
        AbstractButton clearBeforeImportB = EcolegoComponentFactory.createButton(getActionMap().get(ACTION_CLEAR_BEFORE_IMPORT),
                                                                                 toolBar);
        toolBar.addSeparator();
        toolBar.add(clearBeforeImportB);
        view.add(toolBar, BorderLayout.NORTH);
        return view;
    }
    
    @Override
    protected void createActions() {
        getActionMap().put(ACTION_VIEW_DATABASE, new ViewDatabaseAction());
        getActionMap().put(ACTION_VIEW_MODEL, new ViewModelAction());
        getActionMap().put(ACTION_CLEAR_BEFORE_IMPORT, new ClearBeforeImportAction());
    }

    @Override
    protected void createComponents() {
        // The instance panel and the comparison panel share importModel's selection model, and
        // readValues later gives the model panel the same one. All three therefore work on one
        // selection.
        importModel = new ImportModel<T>();
        instanceP = new EcolegoDatabaseInstancePanel(null);
        instanceP.setSelectionModel(importModel.getSelectionModel());
        modelP = new ModelParameterPanel(null);
        SelectInstanceController instanceController = new SelectInstanceController();
        importP = new ImportMatchPanel(importModel);
        MatchInstanceController matchController = new MatchInstanceController();
        importModel.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Every property change of the import model re-evaluates whether OK is enabled; OK
                // starts disabled below.
                setOkEnabled(importModel.isOkToExport());
            }
        });
        selectP = new SelectPanel(instanceP.getView(), instanceController, importP.getView(), matchController);
        selectP.setDefaultDividerLocation(0.3);
        compareP = new DatabaseModelComparePanel();
        compareP.setSelectionModel(importModel.getSelectionModel());
        setOkEnabled(false);
    }

    @Override
    public void showDialog() {
        // invokeLater queues the instance search on the event thread to run after the current
        // event is handled, instead of running it before the dialog is shown.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                instanceP.searchInstances();
            }
        });
        super.showDialog();
    }

    /**
     * Prepares the dialog for a new import. It empties the match list, sets the database model
     * (which starts an instance search when the model is not null), and points the model panel at
     * the current project with the shared selection model.
     */
    public void readValues(T databaseModel) {
        importP.clear();
        setDatabaseModel(databaseModel);
        modelP.setProject(Util.getProject(), null, true);
        modelP.setSelectionModel(importModel.getSelectionModel());
    }

    @Override
    public void confirm() {
        // Hands the worker to a ProgressDialog. The imported data reaches the model only in the
        // worker's done(), not in this method.
        ImportParameterWorker worker = new ImportParameterWorker();
        new ProgressDialog(getDialog(), EcolegoMessages.getString("AbstractImportDialog.ImportingParameterDataProgressMessage"), worker);
        super.confirm();
    }

    @Override
    public void release() {
        // Undoes readValues: it empties the matches and detaches the database model, the project
        // and the selection model.
        importP.clear();
        setDatabaseModel(null);
        modelP.setProject(null, null, true);
        modelP.setSelectionModel(null);
    }

    public T getDatabaseModel() {
        return importModel.getDatabaseModel();
    }

    /**
     * Sets the same model on the instance panel, the comparison panel and the import model. Null
     * detaches all three and skips the instance search.
     */
    public void setDatabaseModel(T databaseModel) {
        instanceP.setDatabaseModel(databaseModel);
        compareP.setDatabaseModel(databaseModel);
        importModel.setDatabaseModel(databaseModel);
        if (databaseModel != null) {
            instanceP.searchInstances();
        }
    }

    /**
     * Any card other than VIEW_DATABASE selects the model view. Each call creates new controllers.
     * In both views importP stays on the right, driven by instance operations or by block
     * operations.
     */
    public void setView(String card) {
        if (VIEW_DATABASE.equals(card)) {
            selectP.setLeftComponent(instanceP.getView(), new SelectInstanceController());
            selectP.setRightComponent(importP.getView(), new MatchInstanceController());
        } else {
            selectP.setLeftComponent(modelP.getView(), new SelectBlockController());
            selectP.setRightComponent(importP.getView(), new MatchBlockController());
        }
    }

    public DatabaseInstancePanel getInstancePanel() {
        return instanceP;
    }

    /**
     * Left-side controller for the model view. It forwards each call to the model parameter
     * panel's list of parameters.
     */
    private class SelectBlockController implements ISelectionController<InventoryReference> {
        public void addObjects(InventoryReference... objects) {
            modelP.addParameters(Arrays.asList(objects));
        }

        public InventoryReference[] getObjects() {
            return modelP.getParameters();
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

        public boolean hasSelectedObjects() {
            return modelP.hasSelectedParameters();
        }

        public boolean hasObjects() {
            return modelP.hasParameters();
        }
    }

    /**
     * Right-side controller for the model view. It forwards each call to the match panel's block
     * operations.
     */
    private class MatchBlockController implements ISelectionController<InventoryReference> {

        public void addObjects(InventoryReference... objects) {
            importP.addBlocks(objects);
        }

        public InventoryReference[] getObjects() {
            return importP.getBlocks();
        }

        public boolean hasObjects() {
            return importP.hasBlocks();
        }

        public InventoryReference[] getSelectedObjects() {
            return importP.getSelectedBlocks();
        }

        public void removeObjects(InventoryReference... objects) {
            for (InventoryReference i : objects) {
                importP.removeBlock(i);
            }
        }

        /**
         * Clears the whole match panel before adding, so any earlier contents of the match panel
         * do not carry over.
         */
        public void setObjects(InventoryReference... objects) {
            importP.clear();
            addObjects(objects);
        }

        public boolean hasSelectedObjects() {
            return importP.hasSelectedBlocks();
        }
    }
}
