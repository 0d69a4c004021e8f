/*
 * A dialog that imports index lists from a database into the current data model. A SelectPanel
 * sets the database's index lists on one side against the lists chosen for import on the other.
 * SourceController moves lists by hiding and showing them in the source panel, and
 * TargetController adds them to and removes them from the import panel. The Import button is
 * enabled only while the import panel reports that it is ready. On confirm, each chosen list is
 * imported with data-model validation turned off.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.indexlists;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.newdb.util.EcolegoDatabaseUtil;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.ISelectionController;
import se.belbezo.facilialib.gui.component.SelectPanel;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.newdb.domain.DatabaseIndexList;
import se.belbezo.newdb.domain.IDatabaseModel;
import se.belbezo.newdb.gui.view.indexlists.DatabaseIndexListPanel;

public class ImportDatabaseIndexListDialog extends AbstractDialog {

    public static final String TITLE = EcolegoMessages.getString("ImportDatabaseIndexListDialog.Title");
    /**
     * This holds the single dialog instance that getInstance creates on first use and then reuses.
     */
    private static ImportDatabaseIndexListDialog instance;
    private DatabaseIndexListPanel indexListP;
    private ISelectionController instanceController;
    private ImportIndexListPanel importP;
    private ISelectionController importController;
    private SelectPanel selectP;

    public ImportDatabaseIndexListDialog() {
        getDialog().setTitle(TITLE);
        // The dialog size is the screen size less 64 pixels on each axis, capped at 1024 by 768.
        // For example, a 1920x1080 screen gives 1856x1016, which is capped to 1024x768. A 1000x700
        // screen gives 936x636.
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
        setOkLabel(EcolegoLabels.IMPORT);
    }

    @Override
    protected JComponent createView() {
        return selectP;
    }

    @Override
    protected void createComponents() {
        indexListP = new DatabaseIndexListPanel(null);

        instanceController = new SourceController();

        importP = new ImportIndexListPanel();

        importController = new TargetController();

        // Any property change on the import panel re-checks isOkToImport, so the Import button
        // follows the panel's state.
        importP.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                setOkEnabled(importP.isOkToImport());
            }
        });

        selectP = new SelectPanel(indexListP.getView(), instanceController, importP.getView(),
                importController);
        selectP.setDefaultDividerLocation(0.3);

        // The Import button starts disabled until the import panel reports that it is ready.
        setOkEnabled(false);
    }

    public static ImportDatabaseIndexListDialog getInstance() {
        if (instance == null) {
            instance = new ImportDatabaseIndexListDialog();
        }

        return instance;
    }

    public void readValues(IDatabaseModel databaseModel) {
        // The import panel is cleared before the new database model is shown, so no lists chosen
        // from a previous database remain.
        importP.clear();
        indexListP.setDatabaseModel(databaseModel);
    }

    @Override
    public void release() {
        importP.clear();
        indexListP.setDatabaseModel(null);
    }

    @Override
    public void confirm() {
        DataModel dataModel = Util.getDataModel();

        // The current validation setting is saved so that the finally block can restore it even if
        // an import throws.
        boolean isValidating = dataModel.isValidationEnabled();

        try {
            dataModel.setValidationEnabled(false);
            for (ImportIndexListTableModel.ImportInfo info : importP.getImportInfo()) {

                // Only the indices that getIndicesToImport returns for each list are imported.
                EcolegoDatabaseUtil.importIndexList(dataModel, info.dbIndexList, info.getIndicesToImport());
            }
        } finally {
            dataModel.setValidationEnabled(isValidating);
        }

        // The superclass confirm runs only after every import has finished and validation has been
        // restored.
        super.confirm();
    }

    /**
     * Source side of the SelectPanel. Moving lists out of this panel hides them rather than
     * deleting them, so moving them back shows them again.
     */
    private class SourceController implements ISelectionController<DatabaseIndexList> {

        @Override
        public void addObjects(DatabaseIndexList... objects) {
            indexListP.showObjects(objects);
        }

        @Override
        public DatabaseIndexList[] getObjects() {
            return indexListP.getIndexLists();
        }

        @Override
        public DatabaseIndexList[] getSelectedObjects() {
            return indexListP.getSelectedObjects();
        }

        public boolean hasSelectedObjects() {
            return indexListP.hasSelectedObjects();
        }

        public boolean hasObjects() {
            return indexListP.hasObjects();
        }

        @Override
        public void removeObjects(DatabaseIndexList... objects) {
            indexListP.hideObjects(objects);
        }

        @Override
        public void setObjects(DatabaseIndexList... objects) {
            indexListP.setVisibleObjects(objects);
        }
    }

    /**
     * Target side of the SelectPanel. Moving lists here adds them to the import panel, and moving
     * them back removes them from it.
     */
    private class TargetController implements ISelectionController<DatabaseIndexList> {

        @Override
        public void addObjects(DatabaseIndexList... objects) {
            importP.addObjects(objects);
        }

        @Override
        public DatabaseIndexList[] getObjects() {
            return importP.getObjects();
        }

        public boolean hasSelectedObjects() {
            return importP.hasSelectedIndexLists();
        }

        public boolean hasObjects() {
            return importP.hasIndexLists();
        }

        @Override
        public DatabaseIndexList[] getSelectedObjects() {
            return importP.getSelectedIndexLists();
        }

        @Override
        public void removeObjects(DatabaseIndexList... objects) {
            importP.removeObjects(objects);
        }

        @Override
        public void setObjects(DatabaseIndexList... objects) {
            importP.setObjects(objects);
        }
    }

    private class ImportParameterWorker extends
            ReportingSwingWorker<List<EcolegoParameter>, Void> {

        public ImportParameterWorker() {
        }

        @Override
        protected List<EcolegoParameter> doInBackground() throws Exception {

            return new ArrayList<EcolegoParameter>();
        }

        @Override
        public void done() {
        }
    }
}
