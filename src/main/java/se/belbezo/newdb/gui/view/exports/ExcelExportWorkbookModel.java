/*
 * Workbook model where each sheet tab is a list view of one sheet of an ExcelDatabaseModel.
 * Adding, removing and renaming a sheet are applied to the database model first, then to the base
 * workbook model. The list models store no elements themselves: they read through to the database
 * model by sheet index, and after each change they fire list events for that index. A flag set at
 * construction makes every list show either definitions or instances.
 */
package se.belbezo.newdb.gui.view.exports;

import javax.swing.AbstractListModel;

import se.belbezo.facilialib.gui.component.workbook.AbstractWorkbookModel;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.excel.ExcelDatabaseModel;

/**
 * The excel workbook model stores each list in a sheet of an excel workbook.
 * Each list holds either the instances or the definitions of its sheet.
 * 
 * Forwards sheet changes to the underlying excel database model.
 * 
 */
public class ExcelExportWorkbookModel extends AbstractWorkbookModel<ExcelExportWorkbookModel.ExcelExportListModel> {

    private ExcelDatabaseModel databaseModel;

    /**
     * Fixed at construction and passed to every list model this workbook creates.
     */
    private final boolean definitions;

    public ExcelExportWorkbookModel(ExcelDatabaseModel databaseModel) {
        this(databaseModel, false);
    }

    public ExcelExportWorkbookModel(ExcelDatabaseModel databaseModel, boolean definitions) {
        this.databaseModel = databaseModel;
        this.definitions = definitions;
    }

    /**
     * Only list models created after this call see the new model, since each existing list keeps
     * its own reference.
     */
    public void setDatabaseModel(ExcelDatabaseModel databaseModel) {
        this.databaseModel = databaseModel;
    }

    /**
     * Adds a new sheet with the specified index and title to the workbook export
     * model.
     * 
     * @see se.belbezo.facilialib.gui.component.workbook.AbstractWorkbookModel#addSheet(int,
     * java.lang.String)
     */
    @Override
    public void addSheet(int index, String title) {
        // The Excel database gets the sheet before the base workbook model adds its sheet.
        databaseModel.addSheet(index, title);
        super.addSheet(index, title);
    }

    /**
     * Removes the sheet at the specified index of the workbook export model.
     */
    @Override
    public void removeSheet(int index) {
        databaseModel.removeSheet(index);
        super.removeSheet(index);
    }

    @Override
    public void setSheetName(int index, String text) {
        databaseModel.setSheetName(index, text);
        super.setSheetName(index, text);
    }

    @Override
    protected ExcelExportListModel createModel(int index, String title) {
        // The list is bound to this sheet index and to the database model that is current at the
        // time of creation.
        return new ExcelExportListModel(databaseModel, index, definitions);
    }

    public static class ExcelExportListModel extends AbstractListModel {

        /**
         * Position of the sheet in the database model, read again on every call.
         */
        int sheet;
        ExcelDatabaseModel databaseModel;

        final boolean definitions;

        public ExcelExportListModel(ExcelDatabaseModel databaseModel, int sheet, boolean definitions) {
            this.sheet = sheet;
            this.definitions = definitions;
            this.databaseModel = databaseModel;
        }

        @Override
        public int getSize() {
            // A negative sheet index or a database with no sheets gives an empty list.
            if ((sheet < 0) || (databaseModel.getNumberOfSheets() == 0))
                return 0;
            if (definitions)
                return databaseModel.getDefinitions(sheet).size();
            else
                return databaseModel.getInstances(sheet).size();
        }

        @Override
        public Object getElementAt(int index) {
            if (definitions)
                return databaseModel.getDefinitions(sheet).get(index);
            else
                return databaseModel.getInstances(sheet).get(index);
        }

        public void addInstance(DatabaseInstance instance) {
            // The size is taken before the add, so the new element's index equals the old size;
            // for example, with size 3 the event covers 3..3.
            int index = getSize();
            databaseModel.addInstance(sheet, instance);
            fireIntervalAdded(this, index, index);
        }

        public void removeInstance(DatabaseInstance instance) {
            // The position is looked up before removal, because it is gone afterwards.
            int index = databaseModel.getInstances(sheet).indexOf(instance);
            databaseModel.removeInstance(sheet, instance);
            fireIntervalRemoved(this, index, index);
        }

        public void addDefinition(DatabaseDefinition instance) {
            int index = getSize();
            databaseModel.addDefinition(sheet, instance);
            fireIntervalAdded(this, index, index);
        }

        public void removeDefinition(DatabaseDefinition instance) {
            int index = databaseModel.getDefinitions(sheet).indexOf(instance);
            databaseModel.removeDefinition(sheet, instance);
            fireIntervalRemoved(this, index, index);
        }

        public void fireDataChanged() {
            // Marks every row from 0 to size - 1 as changed.
            fireContentsChanged(this, 0, getSize() - 1);
        }

    }

}
