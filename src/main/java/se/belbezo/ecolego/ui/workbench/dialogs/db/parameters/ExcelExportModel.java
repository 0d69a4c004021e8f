/*
 * Keeps the state behind an Excel export dialog: which model objects (InventoryReference) are
 * matched to database instances, which workbook sheet each instance sits on, the chosen output
 * file, and the user's option flags kept in a PersistentPropertyModel. The add and remove methods
 * update the matcher and the selected sheet together, while setFile drives the okToExport flag and
 * its change events. getExportOptions turns the option flags and the types of the currently
 * matched objects into a map for an exporter. A TagHandler listener rebuilds the tags of matched
 * instances whenever either tag option changes.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import se.belbezo.ecolego.domain.CompartmentEntry;
import se.belbezo.ecolego.domain.DelayEntry;
import se.belbezo.ecolego.domain.DiscreteEventEntry;
import se.belbezo.ecolego.domain.ExpressionEntry;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.LookupTableEntry;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.domain.RecorderEntry;
import se.belbezo.ecolego.domain.SnapshotEntry;
import se.belbezo.ecolego.domain.TransferEntry;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.newdb.util.EcolegoDatabaseUtil;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.workbook.IWorkbookModel;
import se.belbezo.facilialib.util.PersistentPropertyModel;
import se.belbezo.math.common.PropertyInfo;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabaseTag;
import se.belbezo.newdb.domain.DatabaseValueType;
import se.belbezo.newdb.domain.excel.ExcelDatabaseModel;
import se.belbezo.newdb.domain.excel.IExcelDatabaseConstants;
import se.belbezo.newdb.gui.view.exports.ExcelExportWorkbookModel;
import se.belbezo.newdb.gui.view.exports.IPropertyModel;
import se.belbezo.newdb.gui.view.imports.DatabaseMatchResult;
import se.belbezo.newdb.gui.view.imports.MatchSelectionModel;

public class ExcelExportModel
{
    /**
     * Mutable holder for a single label; the constructor accepts any value, including null.
     */
    public static class ListSeparator
    {
        String label;

        public ListSeparator(String label)
        {
            super();
            this.label = label;
        }

        public String getLabel()
        {
            return label;
        }

        public void setLabel(String label)
        {
            this.label = label;
        }
    }

    /**
     * Event name fired by setOkToExport; listeners registered under it receive the old and new
     * Boolean export-readiness values.
     */
    public static final String PROPERTY_OK_TO_IMPORT = "ok-to-import";
    /**
     * A TreeMap, so categories iterate in sorted label order; each list holds the PropertyInfo
     * entries offered for that category, and the lists from Arrays.asList are fixed-size.
     */
    private static final Map<String, List<PropertyInfo<?>>> OBJECT_PROPERTIES = new TreeMap<>();

    // List of available properties when exporting from Ecolego model
    static
    {
        // DEFINITION and VALUE hold properties common to all objects, while the remaining keys are
        // type labels; getExportOptions looks these keys up by the name from
        // DataObjectFactory.getTypeName, so a type adds type-specific options only when its name
        // equals one of these labels.
        OBJECT_PROPERTIES.put(EcolegoLabels.DEFINITION, Arrays.asList(IDataObject.AUTHOR,
                                                                      IDataObject.CATEGORY,
                                                                      IDataObject.DESCRIPTION,
                                                                      IDataObject.FULL_NAME,
                                                                      IDataObject.SYMBOL,
                                                                      IDataObject.UNIT,
                                                                      IDataObject.URL));

        OBJECT_PROPERTIES.put(EcolegoLabels.VALUE, Arrays.asList(ValueContainerEntry.AUTHOR,
                                                                 ValueContainerEntry.COMMENT,
                                                                 ValueContainerEntry.REFERENCE));

        OBJECT_PROPERTIES.put(EcolegoLabels.PARAMETER_TYPE, Arrays.asList(ParameterEntry.VALUE,
                                                                          ParameterEntry.PDF,
                                                                          ParameterEntry.MAX_VALUE,
                                                                          ParameterEntry.MIN_VALUE,
                                                                          ParameterEntry.GM,
                                                                          ParameterEntry.GSD,
                                                                          ParameterEntry.MEAN,
                                                                          ParameterEntry.MEDIAN,
                                                                          ParameterEntry.MODE,
                                                                          ParameterEntry.N,
                                                                          ParameterEntry.P1,
                                                                          ParameterEntry.P2,
                                                                          ParameterEntry.STD_DEV,
                                                                          ParameterEntry.X1,
                                                                          ParameterEntry.X2));

        OBJECT_PROPERTIES.put(EcolegoLabels.LOOKUP_TABLE_TYPE, Arrays.asList(LookupTableEntry.LOOKUP_VALUES,
                                                                             LookupTable.LOOKUP_CYCLIC,
                                                                             LookupTable.LOOKUP_OPTION));

        OBJECT_PROPERTIES.put(EcolegoLabels.COMPARTMENT_TYPE, Arrays.asList(CompartmentEntry.ABSOLUTE_ERROR_TOLERANCE,
                                                                            CompartmentEntry.INITIAL_CONDITION,
                                                                            CompartmentEntry.NON_NEGATIVE,
                                                                            CompartmentEntry.DIFFERENTIAL_EQUATION));

        OBJECT_PROPERTIES.put(EcolegoLabels.EXPRESSION_TYPE, Arrays.asList(ExpressionEntry.EQUATION));

        OBJECT_PROPERTIES.put(EcolegoLabels.TRANSFER_TYPE, Arrays.asList(TransferEntry.TRANSFER_EQUATION,
                                                                         TransferEntry.MULTIPLY_WITH_DONOR,
                                                                         TransferEntry.TRANSFER_EVENT));

        OBJECT_PROPERTIES.put(EcolegoLabels.DELAY_TYPE, Arrays.asList(DelayEntry.TARGET,
                                                                      DelayEntry.DELAY_TIME));

        OBJECT_PROPERTIES.put(EcolegoLabels.DISCRETE_EVENT_TYPE, Arrays.asList(DiscreteEventEntry.FIRST_EXPRESSION,
                                                                               DiscreteEventEntry.DIRECTION,
                                                                               DiscreteEventEntry.SECOND_EXPRESSION));

        OBJECT_PROPERTIES.put(EcolegoLabels.MIN_MAX_TYPE, Arrays.asList(RecorderEntry.RESET_EVENT,
                                                                        RecorderEntry.START_RECORDING_EVENT,
                                                                        RecorderEntry.STOP_RECORDING_EVENT,
                                                                        RecorderEntry.TARGET_EXPRESSION));

        OBJECT_PROPERTIES.put(EcolegoLabels.SNAPSHOT_TYPE, Arrays.asList(SnapshotEntry.SNAPSHOT_EVENT,
                                                                         SnapshotEntry.SNAPSHOT_INITIAL_VALUE,
                                                                         SnapshotEntry.SNAPSHOT_TARGET));
    }

    /**
     * Returns the static map itself rather than a copy, so every caller and every instance share
     * the same object.
     */
    public static Map<String, List<PropertyInfo<?>>> getAllObjectProperties()
    {
        return OBJECT_PROPERTIES;
    }

    public static final String PROPERTY_FILE = "file";
    public static final String PROPERTY_FIXED_TYPE = "fixed-type";
    /**
     * Key prefix under which the property model stores the export option flags.
     */
    public static final String PROPERTY_PREFIX = "excel.export-options.";

    private File file;
    private final ExcelExportWorkbookModel workbookModel;
    private final ExcelDatabaseModel databaseModel;
    private final IPropertyModel propertyModel;
    /**
     * Two-way mapping between model references (sources) and database instances (targets);
     * getExportOptions and TagHandler read the set of objects to export from it.
     */
    private final DatabaseMatchResult<InventoryReference, DatabaseInstance> matcher;
    private final MatchSelectionModel<InventoryReference, DatabaseInstance> selectionModel;

    /**
     * Null offers every category; PARAMETER_TYPE or LOOKUP_TABLE_TYPE narrows the offered
     * categories, and any other value offers none.
     */
    private String fixedType;
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private boolean okToExport;
    private final TagHandler tagHandler;

    /**
     * databaseModel must be created before workbookModel because it is passed into it, and clear()
     * runs last because it uses the matcher, selection model and workbook model, which must
     * already exist.
     */
    public ExcelExportModel()
    {
        databaseModel = new ExcelDatabaseModel();
        workbookModel = new ExcelExportWorkbookModel(databaseModel);
        propertyModel = new PersistentPropertyModel(PROPERTY_PREFIX);
        tagHandler = new TagHandler();
        // Both tag options go to the same handler, which rereads both flags on each event.
        propertyModel.addPropertyChangeListener("create-scenario-tag", tagHandler);
        propertyModel.addPropertyChangeListener("create-sub-system-tags", tagHandler);
        matcher = new DatabaseMatchResult<>();
        selectionModel = new MatchSelectionModel<>();
        clear();
    }

    public ExcelDatabaseModel getDatabaseModel()
    {
        return databaseModel;
    }

    public IPropertyModel getPropertyModel()
    {
        return propertyModel;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public IWorkbookModel<ExcelExportWorkbookModel.ExcelExportListModel> getWorkbookModel()
    {
        // Raw cast that exposes the concrete workbook model through the generic interface; the
        // unchecked warning is suppressed above.
        return (IWorkbookModel) workbookModel;
    }

    /**
     * Empties the matches, the selection, every sheet and the current project, then adds one sheet
     * at index 0, so later calls that look up the selected sheet still find a sheet.
     */
    public void clear()
    {
        matcher.clear();
        selectionModel.clear();
        workbookModel.clear();
        databaseModel.clearCurrentProject();
        workbookModel.addSheet(0, "Sheet 0");
    }

    /**
     * With fixedType null, the shared static map is returned. For example, with fixedType
     * PARAMETER_TYPE, a new map with DEFINITION, VALUE and PARAMETER_TYPE is built, so a matched
     * compartment then adds no type-specific options in getExportOptions. Any other non-null type
     * yields an immutable empty map.
     */
    public Map<String, List<PropertyInfo<?>>> getObjectProperties()
    {
        if (fixedType == null) {
            return OBJECT_PROPERTIES;
        }

        if (EcolegoLabels.PARAMETER_TYPE.equals(fixedType)) {
            Map<String, List<PropertyInfo<?>>> parameterProperties = new TreeMap<>();
            parameterProperties.put(EcolegoLabels.DEFINITION, OBJECT_PROPERTIES.get(EcolegoLabels.DEFINITION));
            parameterProperties.put(EcolegoLabels.VALUE, OBJECT_PROPERTIES.get(EcolegoLabels.VALUE));
            parameterProperties.put(EcolegoLabels.PARAMETER_TYPE, OBJECT_PROPERTIES.get(EcolegoLabels.PARAMETER_TYPE));
            return parameterProperties;
        } else if (EcolegoLabels.LOOKUP_TABLE_TYPE.equals(fixedType)) {
            Map<String, List<PropertyInfo<?>>> lookupProperties = new TreeMap<>();
            lookupProperties.put(EcolegoLabels.DEFINITION, OBJECT_PROPERTIES.get(EcolegoLabels.DEFINITION));
            lookupProperties.put(EcolegoLabels.VALUE, OBJECT_PROPERTIES.get(EcolegoLabels.VALUE));
            lookupProperties.put(EcolegoLabels.LOOKUP_TABLE_TYPE, OBJECT_PROPERTIES.get(EcolegoLabels.LOOKUP_TABLE_TYPE));
            return lookupProperties;
        } else {
            return Collections.emptyMap();
        }
    }

    public String getFixedType()
    {
        return fixedType;
    }

    /**
     * PropertyChangeSupport sends no event when the old and new values are equal and non-null.
     */
    public void setFixedType(String fixedType)
    {
        String old = this.fixedType;
        this.fixedType = fixedType;
        support.firePropertyChange(PROPERTY_FIXED_TYPE, old, fixedType);
    }

    /**
     * The file event is fired before checkOkToExport, so listeners see the new file before any
     * readiness change; passing null disables export.
     */
    public void setFile(File file)
    {
        File old = this.file;
        this.file = file;
        support.firePropertyChange(PROPERTY_FILE, old, file);
        checkOkToExport();
    }

    /**
     * Readiness depends only on a file having been chosen; the match and sheet contents are not
     * checked.
     */
    protected void checkOkToExport()
    {
        setOkToExport(file != null);
    }

    /**
     * The guard fires PROPERTY_OK_TO_IMPORT only on an actual transition between true and false.
     */
    protected void setOkToExport(boolean ok)
    {
        if (ok != okToExport) {
            boolean old = okToExport;
            okToExport = ok;
            support.firePropertyChange(PROPERTY_OK_TO_IMPORT, old, okToExport);
        }
    }

    public File getFile()
    {
        return file;
    }

    /**
     * Reads the "export-empty-values" flag, the same key that getExportOptions writes.
     */
    public boolean isExportEmptyRows()
    {
        return propertyModel.acceptProperty("export-empty-values");
    }

    public boolean isExportDefaultForEmpty()
    {
        return propertyModel.acceptProperty("export-default-for-empty");
    }

    public boolean isExportDefaultIndices()
    {
        return propertyModel.acceptProperty("export-default-indices");
    }

    public boolean isAdjustColumnWidths()
    {
        return propertyModel.acceptProperty("pack-columns");
    }

    public boolean isOpenAfter()
    {
        return propertyModel.acceptProperty("open-after");
    }

    public boolean isAlwaysExportProperty()
    {
        return propertyModel.acceptProperty("always-create-property");
    }

    public boolean isDefinitionsOnFirstPage()
    {
        return propertyModel.acceptProperty("definitions-on-first-page");
    }

    /**
     * The enum options are looked up in the property model by their class, not by a string key.
     */
    public IExcelDatabaseConstants.Include getInclude()
    {
        return propertyModel.getOption(IExcelDatabaseConstants.Include.class);
    }

    public IExcelDatabaseConstants.AlternateBackground getAlternateBackground()
    {
        return propertyModel.getOption(IExcelDatabaseConstants.AlternateBackground.class);
    }

    public IExcelDatabaseConstants.HeaderFilter getHeaderFilter()
    {
        return propertyModel.getOption(IExcelDatabaseConstants.HeaderFilter.class);
    }

    /**
     * Reverse lookup in the matcher: from the instance back to its model reference.
     */
    public InventoryReference get(DatabaseInstance instance)
    {
        return matcher.getSource(instance);
    }

    public DatabaseInstance get(InventoryReference reference)
    {
        return matcher.getTarget(reference);
    }

    /**
     * The target is looked up before the match is cleared, because afterwards the reference no
     * longer leads to it. Only the currently selected sheet has the instance removed.
     */
    public void remove(InventoryReference reference)
    {
        DatabaseInstance target = get(reference);
        matcher.setTarget(reference, null);
        int index = getWorkbookModel().getSelectedIndex();
        ExcelExportWorkbookModel.ExcelExportListModel model = getWorkbookModel().getSheet(index);
        model.removeInstance(target);
    }

    /**
     * Registers the match first, then places the target instance on the currently selected sheet.
     */
    public void add(DatabaseMatchResult.MatchItem<InventoryReference, DatabaseInstance> match)
    {
        matcher.add(match);
        int index = getWorkbookModel().getSelectedIndex();
        ExcelExportWorkbookModel.ExcelExportListModel model = getWorkbookModel().getSheet(index);
        model.addInstance(match.target);
    }

    public void setSelectedInstances(List<DatabaseInstance> instances)
    {
        selectionModel.setSelectedTargets(instances);
    }

    public void removeInstance(DatabaseInstance instance)
    {
        removeInstance(workbookModel.getSelectedIndex(), instance);
    }

    /**
     * Mirror of remove(InventoryReference): it starts from the instance, removes it from the given
     * sheet and clears its source in the matcher.
     */
    public void removeInstance(int sheetIndex, DatabaseInstance instance)
    {
        ExcelExportWorkbookModel.ExcelExportListModel model = workbookModel.getSheet(sheetIndex);
        model.removeInstance(instance);
        matcher.setSource(instance, null);
    }

    public boolean hasSelectedInstances()
    {
        return selectionModel.hasSelectedTargets();
    }

    public List<DatabaseInstance> getSelectedInstances()
    {
        return selectionModel.getSelectedTargets();
    }

    /**
     * Counts only the selected sheet, so instances on other sheets do not make this true.
     */
    public boolean hasInstances()
    {
        return workbookModel.getSheet(workbookModel.getSelectedIndex()).getSize() > 0;
    }

    public List<DatabaseInstance> getInstances()
    {
        return getInstances(workbookModel.getSelectedIndex());
    }

    /**
     * Reads the per-sheet instances from the database model rather than from the workbook sheet
     * list.
     */
    public List<DatabaseInstance> getInstances(int sheetIndex)
    {
        return getDatabaseModel().getInstances(sheetIndex);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        support.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        support.removePropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
    {
        support.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
    {
        support.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Create and return a map of export options based on user selections.
     * @return options to use in an exporter
     */
    public Map<Object, Object> getExportOptions()
    {
        // Values are Booleans for flags and enum constants for the Include, AlternateBackground
        // and HeaderFilter choices.
        Map<Object, Object> exportOptions = new HashMap<>();
        exportOptions.put("export-empty-values", isExportEmptyRows());
        exportOptions.put("export-default-for-empty", isExportDefaultForEmpty());
        exportOptions.put("export-default-indices", isExportDefaultIndices());
        exportOptions.put("pack-columns", isAdjustColumnWidths());
        exportOptions.put("open-after", isOpenAfter());
        exportOptions.put("always-create-property", isAlwaysExportProperty());
        exportOptions.put("alternate-background", getAlternateBackground());
        exportOptions.put("include", getInclude());
        exportOptions.put("header-filter", getHeaderFilter());
        exportOptions.put("definitions-on-first-page", isDefinitionsOnFirstPage());

        // always export:
        exportOptions.put(DatabaseDefinition.NAME.getKey(), true);
        exportOptions.put(DatabaseDefinition.DEPENDENCIES.getKey(), true);
        exportOptions.put(DatabaseDefinition.UNIT.getKey(), true);

        // Each optional definition column is enabled when the user accepted the matching
        // IDataObject property; the keys are written under the DatabaseDefinition names the
        // exporter uses.
        exportOptions.put(DatabaseDefinition.FULL_NAME.getKey(),
                propertyModel.acceptProperty(IDataObject.FULL_NAME.getKey()));
        exportOptions.put(DatabaseDefinition.DESCRIPTION.getKey(),
                propertyModel.acceptProperty(IDataObject.DESCRIPTION.getKey()));
        exportOptions.put(DatabaseDefinition.CATEGORY.getKey(),
                propertyModel.acceptProperty(IDataObject.CATEGORY.getKey()));
        exportOptions.put(DatabaseDefinition.AUTHOR.getKey(),
                propertyModel.acceptProperty(IDataObject.AUTHOR.getKey()));
        exportOptions.put(DatabaseDefinition.SYMBOL.getKey(), propertyModel.acceptProperty(IDataObject.SYMBOL.getKey()));
        exportOptions.put(DatabaseDefinition.URL.getKey(), propertyModel.acceptProperty(IDataObject.URL.getKey()));
        // Collects the distinct type names of the inventory objects behind every matched source;
        // the set collapses duplicates, so ten parameters give one entry.
        Set<String> objectTypes = matcher.getSources().stream().map(i -> i.getInventory())
                .map(edo -> DataObjectFactory.getTypeName(edo))
                .collect(Collectors.toSet());
        Map<String, List<PropertyInfo<?>>> objectProperties = getObjectProperties();
        Set<DatabaseValueType> types = new HashSet<>();

        // For each matched type found in the offered categories, every accepted property is
        // enabled by name and gets a DatabaseValueType. For example, with one parameter matched,
        // fixedType null and only MEAN accepted, a "mean"-named option becomes true and one value
        // type is created. Type names absent from objectProperties are skipped.
        for (String objectType : objectTypes) {
            List<PropertyInfo<?>> infosForType = objectProperties.get(objectType);
            if (infosForType != null) {
                for (PropertyInfo<?> info : infosForType) {
                    if (propertyModel.acceptProperty(info.getKey())) {
                        exportOptions.put(info.getName(), true);
                        types.add(EcolegoDatabaseUtil.createType(databaseModel,
                                                                 info.getParameterType(),
                                                                 info.getName(),
                                                                 info.getDescription()));
                    }
                }
            }
        }

        // Runs after the loop above and writes, by name, the acceptance flag of every known
        // property info, so for those names the stored value is this flag and can be false.
        for (PropertyInfo<?> info : EcolegoDatabaseUtil.getAllPropertyInfos()) {
            exportOptions.put(info.getName(), propertyModel.acceptProperty(info.getKey()));
        }

        // Value types built only for the accepted properties of the matched object types.
        exportOptions.put("value-types", types);
        return exportOptions;
    }

    public boolean isOkToExport()
    {
        return okToExport;
    }

    /**
     * On a change to either tag option, recomputes the tags of every matched source from the
     * current sub-system and scenario flags and updates its instance in the database model,
     * keeping the instance's owner. References without a target are skipped.
     */
    private class TagHandler implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            boolean subSystem = propertyModel.acceptProperty("create-sub-system-tags");
            boolean scenario = propertyModel.acceptProperty("create-scenario-tag");
            for (InventoryReference ref : matcher.getSources()) {
                List<String> tagNames = EcolegoDatabaseUtil.findTagNames(ref, subSystem, scenario);
                List<DatabaseTag> tags = EcolegoDatabaseUtil.createTags(databaseModel, tagNames);
                DatabaseInstance instance = matcher.getTarget(ref);
                if (instance != null) {
                    databaseModel.updateInstance(instance, tags, instance.getOwner());
                }
            }
            // Only the selected sheet is told to refresh, even though instances on every sheet may
            // have had their tags updated.
            workbookModel.getSheet(workbookModel.getSelectedIndex()).fireDataChanged();
        }
    }

    /**
     * Exposes the selection model itself, so changes made through it are also seen by
     * hasSelectedInstances and getSelectedInstances.
     */
    public MatchSelectionModel<InventoryReference, DatabaseInstance> getSelectionModel()
    {
        return selectionModel;
    }
}
