package se.belbezo.newdb.gui.view.exports;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.Pair;
import se.belbezo.facilialib.gui.component.workbook.IWorkbookModel;
import se.belbezo.facilialib.util.PersistentPropertyModel;
import se.belbezo.newdb.domain.AbstractDatabaseObject;
import se.belbezo.newdb.domain.DatabaseCollection;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseEntry;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DefaultDatabaseModel;
import se.belbezo.newdb.domain.excel.ExcelDatabaseModel;
import se.belbezo.newdb.domain.excel.IExcelDatabaseConstants;
import se.belbezo.newdb.gui.view.imports.DatabaseInstanceMatcher;
import se.belbezo.newdb.gui.view.imports.MatchSelectionModel;
import se.belbezo.newdb.util.DatabaseUtil;

/**
 * Holds the state of the export view: the excel database model, its workbook model, the export
 * settings and the match between main database instances and their excel copies.
 */
class ExportModel {

    public static final String PROPERTY_FILE = "file";

    /** Excel model for the current view. */
    private final ExcelExportWorkbookModel workbookModel;

    /** Excel basic database model. */
    private final ExcelDatabaseModel databaseModel;

    /** Export settings as persistent properties. */
    private final IPropertyModel propertyModel;

    /** Matches the main database instances to their excel copies. */
    private final DatabaseInstanceMatcher matcher;

    /** Selection of main database instances and excel instances. */
    private final MatchSelectionModel<DatabaseInstance, DatabaseInstance> selectionModel;

    public ExportModel() {
        // The excel database model is created first because the workbook model and the matcher are
        // built on it.
        databaseModel = new ExcelDatabaseModel();
        workbookModel = new ExcelExportWorkbookModel(databaseModel);
        propertyModel = new PersistentPropertyModel();
        matcher = new DatabaseInstanceMatcher(DefaultDatabaseModel.getModel(), databaseModel);
        selectionModel = new MatchSelectionModel<DatabaseInstance, DatabaseInstance>();

        // The model starts with a single empty sheet, see clear.
        clear();
    }

    public ExcelDatabaseModel getDatabaseModel() {
        return databaseModel;
    }

    public IPropertyModel getPropertyModel() {
        return propertyModel;
    }

    public IWorkbookModel<ExcelExportWorkbookModel.ExcelExportListModel> getWorkbookModel() {
        return workbookModel;
    }

    /**
     * Clears the existing export view of all instances. After the operation the
     * view has a single empty sheet.
     */
    public void clear() {
        // The matcher and selection are cleared before the models, and then the workbook is
        // rebuilt. addSheet on the workbook model also adds the sheet to the database model, so
        // both end with the one sheet "Sheet 0".
        matcher.clear();
        selectionModel.clear();
        databaseModel.clear();
        workbookModel.clear();
        workbookModel.addSheet(0, "Sheet 0"); //$NON-NLS-1$
    }

    /**
     * Indicates if empty values shall be exported or not.
     * 
     * @return true if empty rows shall be exported to excel, false otherwise.
     */
    public boolean isExportEmptyRows() {
        // These property keys are the same keys used for the options in getExportOptions.
        return propertyModel.acceptProperty("export-empty-values"); //$NON-NLS-1$
    }

    /**
     * Indicates if default values shall be exported if no value otherwise exist.
     * 
     * @return true if default values shall be exported for missing values, false
     *         otherwise.
     */
    public boolean isExportDefaultForEmpty() {
        return propertyModel.acceptProperty("export-default-for-empty"); //$NON-NLS-1$
    }

    /**
     * Indicates if default indices shall be exported or not.
     * 
     * @return true if default indices shall be exported, false otherwise.
     */
    public boolean isExportDefaultIndices() {
        return propertyModel.acceptProperty("export-default-indices"); //$NON-NLS-1$
    }

    /**
     * Indicates if the columns shall be adjusted to width or not.
     * 
     * @return true if the columns shall be adjusted and false otherwise.
     */
    public boolean isAdjustColumnWidths() {
        return propertyModel.acceptProperty("pack-columns"); //$NON-NLS-1$
    }

    /**
     * Indicates if the exported file shall be opened after a successful export or
     * not.
     * 
     * @return true if the excel file shall be opened, false otherwise.
     */
    public boolean isOpenAfter() {
        return propertyModel.acceptProperty("open-after"); //$NON-NLS-1$
    }

    /**
     * Indicates if the definitions shall be on first page or not.
     * 
     * @return true or false.
     */
    public boolean isDefinitionsOnFirstPage() {
        return propertyModel.acceptProperty("definitions-on-first-page"); //$NON-NLS-1$
    }

    /**
     * Returns the include option of the export.
     * 
     * @return the option to include or not.
     */
    public IExcelDatabaseConstants.Include getInclude() {
        return propertyModel.getOption(IExcelDatabaseConstants.Include.class);
    }

    /**
     * Returns the option to make the background alternate on the exported excel
     * file.
     * 
     * @return the option to alternate the background or not.
     */
    public IExcelDatabaseConstants.AlternateBackground getAlternateBackground() {
        return propertyModel.getOption(IExcelDatabaseConstants.AlternateBackground.class);
    }

    public IExcelDatabaseConstants.HeaderFilter getHeaderFilter() {
        return propertyModel.getOption(IExcelDatabaseConstants.HeaderFilter.class);
    }

    /**
     * Adds a pair of main database instance and its excel copy. The excel copy
     * is added to the current sheet.
     * 
     * @param pair the excel instance pair.
     */
    public void add(Pair<DatabaseInstance> pair) {
        // The match is recorded first, and then the copy is appended to the sheet currently
        // selected.
        matcher.setTarget(pair.source, pair.target);

        int index = workbookModel.getSelectedIndex();
        ExcelExportWorkbookModel.ExcelExportListModel model = workbookModel.getSheet(index);
        model.addInstance(pair.getTarget());
    }

    /**
     * Removes the specified instance of the view.
     * 
     * @param instance the instance to remove.
     */
    public void removeInstance(DatabaseInstance instance) {
        // Acts on the currently selected sheet.
        removeInstance(workbookModel.getSelectedIndex(), instance);
    }

    /**
     * Removes the specified instance from the excel export view.
     * 
     * @param sheetIndex the index of the sheet where expected to find the
     *        instance.
     * @param instance the instance to remove.
     */
    public void removeInstance(int sheetIndex, DatabaseInstance instance) {
        ExcelExportWorkbookModel.ExcelExportListModel model = workbookModel.getSheet(sheetIndex);
        model.removeInstance(instance);
        // Clears the match recorded for the main instance whose copy this is.
        matcher.setSource(instance, null);
    }

    /**
     * Indicates if the view has selected instances or not.
     * 
     * @return true if the view has selected instances, false otherwise.
     */
    public boolean hasSelectedInstances() {
        // Targets are the instances selected in the sheet list (see ExcelExportPanel).
        return selectionModel.hasSelectedTargets();
    }

    /**
     * Returns the selected instances from the view.
     * 
     * @return the selected instances from the view.
     */
    public List<DatabaseInstance> getSelectedInstances() {
        return selectionModel.getSelectedTargets();
    }

    /**
     * Indicates if the current tab of the view has any instances or not.
     * 
     * @return true if the view tab has any instances, false otherwise.
     */
    public boolean hasInstances() {
        int index = workbookModel.getSelectedIndex();
        // A selected index of -1 means no sheet is selected, which is reported as no instances.
        return (index > -1) && (workbookModel.getSheet(index).getSize() > 0);
    }

    /**
     * Returns the list of instances at the current tab.
     * 
     * @return the instances at the current tab.
     */
    public List<DatabaseInstance> getInstances() {
        return getInstances(workbookModel.getSelectedIndex());
    }

    /**
     * Returns the instances of the specified sheet.
     * 
     * @param i the sheet to get instances for.
     * @return the instances.
     */
    public List<DatabaseInstance> getInstances(int i) {
        return getDatabaseModel().getInstances(i);
    }

    /**
     * Collects the export options and returns them as a map containing the
     * option and its corresponding selection. This map is used during the
     * export operation.
     * 
     * @return a map of export options.
     */
    public Map<Object, Object> getExportOptions() {

        // A new map is built on each call, so the export gets the settings as they are at this
        // moment. The first group of entries follows the export settings.
        Map<Object, Object> exportOptions = new HashMap<Object, Object>();
        exportOptions.put("export-empty-values", isExportEmptyRows()); //$NON-NLS-1$
        exportOptions.put("export-default-for-empty", isExportDefaultForEmpty()); //$NON-NLS-1$
        exportOptions.put("export-default-indices", isExportDefaultIndices()); //$NON-NLS-1$
        exportOptions.put("pack-columns", isAdjustColumnWidths()); //$NON-NLS-1$
        exportOptions.put("open-after", isOpenAfter()); //$NON-NLS-1$
        exportOptions.put("alternate-background", getAlternateBackground()); //$NON-NLS-1$
        exportOptions.put("include", getInclude()); //$NON-NLS-1$
        exportOptions.put("header-filter", getHeaderFilter()); //$NON-NLS-1$
        exportOptions.put("definitions-on-first-page", isDefinitionsOnFirstPage()); //$NON-NLS-1$
        // Name, dependencies and unit are always exported.
        exportOptions.put(DatabaseDefinition.NAME.getKey(), true);
        exportOptions.put(DatabaseDefinition.DEPENDENCIES.getKey(), true);
        exportOptions.put(DatabaseDefinition.UNIT.getKey(), true);
        // These descriptive fields are exported only when the property for the matching
        // IDataObject key is accepted.
        exportOptions.put(DatabaseDefinition.FULL_NAME.getKey(), propertyModel.acceptProperty(IDataObject.FULL_NAME.getKey()));
        exportOptions.put(DatabaseDefinition.DESCRIPTION.getKey(), propertyModel.acceptProperty(IDataObject.DESCRIPTION
                .getKey()));
        exportOptions.put(DatabaseDefinition.CATEGORY.getKey(), propertyModel.acceptProperty(IDataObject.CATEGORY.getKey()));
        exportOptions.put(DatabaseDefinition.AUTHOR.getKey(), propertyModel.acceptProperty(IDataObject.AUTHOR.getKey()));
        exportOptions.put(DatabaseDefinition.SYMBOL.getKey(), propertyModel.acceptProperty(IDataObject.SYMBOL.getKey()));
        exportOptions.put(DatabaseDefinition.URL.getKey(), propertyModel.acceptProperty(IDataObject.URL.getKey()));
        // Comments, references, PDF and tags are always exported.
        exportOptions.put(AbstractDatabaseObject.COMMENT.getKey(), true);
        exportOptions.put(AbstractDatabaseObject.REFERENCE.getKey(), true);
        exportOptions.put(DatabaseEntry.PDF.getKey(), true);
        exportOptions.put(DatabaseInstance.TAGS.getKey(), true);

        // These entries are keyed by getName() rather than getKey(), and are always set to true.
        exportOptions.put(IDataObject.ID.getName(), true);
        exportOptions.put(DatabaseUtil.TYPE.getName(), true);
        exportOptions.put(DatabaseCollection.CYCLIC.getName(), true);
        exportOptions.put(DatabaseCollection.INTERPOLATION.getName(), true);

        return exportOptions;
    }

    public DatabaseInstanceMatcher getMatcher() {
        return matcher;
    }

    public MatchSelectionModel<DatabaseInstance, DatabaseInstance> getSelectionModel() {
        return selectionModel;
    }

}
