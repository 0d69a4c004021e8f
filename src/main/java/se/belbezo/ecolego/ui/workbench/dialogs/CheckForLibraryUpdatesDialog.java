/*
 * Searches the library for newer versions of a project's subsystems and lets the user pick which
 * ones to replace. showDialog runs a background search under a progress dialog. It then either
 * reports that nothing matched or fills a table of ImportInfo rows and shows the shared dialog;
 * each row's Update checkbox starts ticked and is editable only for out-of-date matches. OK is
 * enabled while at least one row is ticked. Confirming runs a second worker that replaces the
 * ticked subsystems one by one on the event thread and then shows the values to retain. release
 * clears the project and the table between showings.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import java.awt.EventQueue;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JComponent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.jdesktop.swingx.renderer.DefaultTableRenderer;
import org.jdesktop.swingx.renderer.StringValue;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.Library;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.PropertyObject;
import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.table.BeanTableModelAdapter;
import se.belbezo.facilialib.gui.component.table.BelbezoTable;
import se.belbezo.facilialib.gui.component.table.PropertyObjectBeanModel;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.util.dialogs.ProgressDialog;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.math.common.PropertyInfo;

public class CheckForLibraryUpdatesDialog extends AbstractDialog {

    /**
     * Shared dialog, created on first use and reused; its table and project are reset by release.
     */
    private static CheckForLibraryUpdatesDialog instance;

    public static CheckForLibraryUpdatesDialog getInstance() {
        if (instance == null) {
            instance = new CheckForLibraryUpdatesDialog();
        }
        return instance;
    }

    public CheckForLibraryUpdatesDialog() {
        super(true);
        getDialog().setTitle(Labels.LIBRARY);
    }

    /**
     * Holds the ImportInfo rows; its listener keeps the OK button in step with the ticked rows.
     */
    LibraryUpdateTableModel tableModel;
    private BelbezoTable table;
    /**
     * Set by readValues and used by confirm to build the update worker; null after release.
     */
    private EcolegoProject project;

    public static void showDialog(EcolegoProject project) {
        SearchLibraryWorker worker = new SearchLibraryWorker(project);
        ProgressDialog.execute(Labels.LIBRARY, worker);

        // The matches are read back from the worker once execute returns.
        List<Library.LibraryMatch> matches = worker.getMatches();

        // null means done() got no result, after an interrupt or after an ExecutionException
        // already shown in an error dialog, so the method returns without showing anything more.
        if (matches == null) {
            return;
        } else if (matches.size() == 0) {
                Dialogs.message(
                        Labels.SEARCH,
                        EcolegoMessages.getString("CheckForLibraryUpdatesDialog.NoMatchesFoundMessage"));
        } else {
            getInstance().readValues(project, matches);
            getInstance().showDialog();
        }
    }

    private void readValues(EcolegoProject project, List<Library.LibraryMatch> matches) {
        this.project = project;
        // Each match becomes one table row.
        tableModel.init(matches);
    }

    @Override
    protected JComponent createView() {
        return ComponentFactory.createScrollPane(table);
    }

    @Override
    protected void createComponents() {
        tableModel = new LibraryUpdateTableModel();
        table = ComponentFactory.createTable(tableModel);
        // Library model cells show the name, " - ", the file and then the group path, if it is not
        // empty, appended directly with no separator.
        table.setDefaultRenderer(Library.ModelInfo.class, new DefaultTableRenderer(new StringValue() {
            public String getString(Object value) {
                Library.ModelInfo info = (Library.ModelInfo) value;
                StringBuilder builder = new StringBuilder(info.getName());
                builder.append(" - ");
                builder.append(info.getFile());
                String groupPath = Library.getInstance().getGroupPath(info);
                if (!StringUtil.isEmpty(groupPath)) {
                    builder.append(groupPath);
                }
                return builder.toString();
            }
        }));
        // Any edit of an Update checkbox changes the table, so OK is re-evaluated on each change.
        tableModel.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                validateActions();
            }
            
        });
    }

    public void validateActions() {
        setOkEnabled(tableModel.isSubSystemsToUpdate());
    }
    
    @Override
    public void confirm() {
        // Only ticked rows are passed on, and the update worker runs under its progress dialog
        // before super.confirm is called.
        List<ImportInfo> toUpdate = tableModel.getSubSystemsToUpdate();
        UpdateModelWorker worker = new UpdateModelWorker(project, toUpdate);
        ProgressDialog.execute(Labels.UPDATE, worker);
        super.confirm();
    }

    @Override
    protected void release() {
        project = null;
        // Passing null leaves an empty row list, so no matches are held after the dialog is
        // released.
        tableModel.init(null);
        super.release();
    }

    private static final class LibraryUpdateTableModel extends BeanTableModelAdapter<ImportInfo> {
        
        public LibraryUpdateTableModel() {
            super(  new LibraryUpdateBeanModel());
        }

        /**
         * A null list gives an empty table rather than an error.
         */
        public void init(List<Library.LibraryMatch> matches ) {
            List<ImportInfo> infos = new ArrayList<ImportInfo>();
            if ( matches != null) {
                for (Library.LibraryMatch match : matches) {
                    infos.add(new ImportInfo(match));
                }
            }
            setBeans(infos);
        }
        
        public List<ImportInfo> getSubSystemsToUpdate() {
            List<ImportInfo> infos = new ArrayList<ImportInfo>();
            for (ImportInfo info : beans ) {
                if (info.isInclude()) {
                    infos.add(info);
                }
            }
            return infos;
        }
        
        /**
         * Stops at the first ticked row; an empty table gives false, which disables OK.
         */
        public boolean isSubSystemsToUpdate() {
            for (ImportInfo info : beans) {
                if (info.isInclude()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Static worker that keeps the search result for showDialog to read after it finishes.
     */
    private static final class SearchLibraryWorker extends ReportingSwingWorker<List<Library.LibraryMatch>, Void> {
        private final EcolegoProject project;
        private List<Library.LibraryMatch> matches;

        public SearchLibraryWorker(EcolegoProject project) {
            super();
            this.project = project;
        }
        @Override
        protected List<Library.LibraryMatch> doInBackground() throws Exception {
            // The progress bar is split between the two steps, with rescanning reported over 0 to
            // 50 and the update search over 51 to 100.
            Library.getInstance().rescan(getProgressSupport().subProgress(0, 50));
            return Library.getInstance().searchForUpdates(project,  getProgressSupport().subProgress(51, 100));
        }

        @Override
        public void done() {
            try {
                // On success the list is kept. An InterruptedException only prints a trace, and an
                // ExecutionException opens an error dialog; in both cases matches stays null.
                this.matches = get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                Dialogs.exception(e);
            }
        }
        
        public List<Library.LibraryMatch> getMatches() {
            return matches;
        }

    }

    /**
     * Inner class so done() can parent its error dialog on this dialog.
     */
    private final class UpdateModelWorker extends ReportingSwingWorker<List<Library.RetainValuesInfo>, Void> {
        private final EcolegoProject project;
        private final List<ImportInfo> toUpdate;
        /**
         * Set on the event thread by the replace step and read on the worker thread right after
         * invokeAndWait returns.
         */
        private Exception exception;

        public UpdateModelWorker(EcolegoProject project, List<ImportInfo> toUpdate) {
            super();
            this.toUpdate = toUpdate;
            this.project = project;
        }

        protected List<Library.RetainValuesInfo> doInBackground() throws Exception {
                final List<Library.RetainValuesInfo> toRetain = new ArrayList<Library.RetainValuesInfo>();
                // Data model validation is off during the batch and restored to its previous state
                // in the finally block, even when a replacement fails.
                boolean wasEnabled = project.getDataModel().isValidationEnabled();
                project.getDataModel().setValidationEnabled(false);
                try {
                    int n = this.toUpdate.size();
                    for (int i = 0; i < n; i++) {
                        final ImportInfo info = this.toUpdate.get(i);
                        final ISubSystem  subSystem = info.getSubSystem();
                        // Progress is the share of subsystems already started: with n = 4 it
                        // reports 0, 25, 50 and 75; with n = 0 the loop does not run, so there is
                        // no division by zero.
                        getProgressSupport().notifyProgress(i * 100 / n, String.format(EcolegoMessages.getString("CheckForLibraryUpdatesDialog.UpdatingSubSystemMessage"), subSystem));

                        // The model is replaced on the event dispatch thread
                        EventQueue.invokeAndWait(new Runnable() {

                            public void run() {
                                try {
                                    List<Library.RetainValuesInfo> retain = Library.getInstance().replaceWithLibrary(
                                            info.getModelInfo(), project, subSystem);
                                    // Values to retain from every replaced subsystem are gathered
                                    // into one list for the final dialog.
                                    toRetain.addAll(retain);

                                } catch (IOException e) {
                                    exception = e;
                                }

                            }

                        });
                        if (exception !=null) {
                            // Rethrowing ends the batch at the first failure. Subsystems replaced
                            // before it stay replaced, and the failure reaches done() as an
                            // ExecutionException.
                            throw exception;
                        }
                    }
                } finally {
                    project.getDataModel().setValidationEnabled(wasEnabled);
                }
                return toRetain;
        }

        public void done() {
            try {
                List<Library.RetainValuesInfo> toRetain = get();
                // On success the collected values are shown in the retain dialog; on failure that
                // dialog is skipped and the error is shown over this dialog instead.
                LibraryRetainValuesDialog.showDialog(toRetain );
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                Dialogs.exception(CheckForLibraryUpdatesDialog.this.getDialog(), e);
            }
        }
        
    }

    
    
    private final static class LibraryUpdateBeanModel extends PropertyObjectBeanModel<ImportInfo> {

        public LibraryUpdateBeanModel() {
            super(new PropertyInfo[] {  ImportInfo.INCLUDE, ImportInfo.SUB_SYSTEM, ImportInfo.MODEL_INFO, ImportInfo.TYPE });
        }

        public boolean isEditable(int attributeNumber, ImportInfo entry) {
            // Column 0 is the INCLUDE checkbox, the first property given to the bean model, and it
            // is editable only on out-of-date rows.
            return entry.isEditable() && attributeNumber == 0;
        }
    }

    private final static class ImportInfo extends PropertyObject {

        static PropertyInfo<Boolean> INCLUDE = new PropertyInfo("include", Labels.UPDATE, Boolean.class, "");
        static PropertyInfo<ISubSystem> SUB_SYSTEM = new PropertyInfo("subSystem", Labels.SUB_SYSTEM, ISubSystem.class, "");
        static PropertyInfo<Library.ModelInfo> MODEL_INFO = new PropertyInfo("modelInfo", Labels.LIBRARY, Library.ModelInfo.class, "");
        static PropertyInfo<Library.LibraryMatch.Type> TYPE = new PropertyInfo("type", Labels.STATUS, Library.LibraryMatch.Type.class, "");

        boolean editable;
        public ImportInfo(Library.LibraryMatch match ) {
            // Only OUT_OF_DATE matches can be ticked, and they start ticked; other rows start
            // unticked and locked.
            this.editable = match.getType() == Library.LibraryMatch.Type.OUT_OF_DATE;
            setProperty(INCLUDE, editable);
            setProperty(SUB_SYSTEM, match.getSubSystem());
            setProperty(MODEL_INFO, match.getInfo());
            setProperty(TYPE, match.getType());
        }
        
        public boolean isEditable() {
            return editable;
        }
        
        public boolean isInclude() {
            return getProperty(INCLUDE);
        }
        
        public ISubSystem getSubSystem() {
            return getProperty(SUB_SYSTEM);        
        }

        public Library.ModelInfo getModelInfo() {
            return getProperty(MODEL_INFO);        
        }

        public Library.LibraryMatch.Type getType() {
            return getProperty(TYPE);        
        }

    }
    

}
