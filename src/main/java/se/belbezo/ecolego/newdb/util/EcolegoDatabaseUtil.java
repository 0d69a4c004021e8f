/*
 * Moves model blocks (parameters, lookup tables, transfers, compartments, events, recorders,
 * snapshots and delays) between the in-memory data model and a database model in both directions,
 * and compares the two sides. Export starts from InventoryReference objects: exportDefinition and
 * exportIndexLists find or create the definition, unit, category and index lists; exportInstance
 * adds tags and the id and type properties; exportEntries then writes one database entry per index
 * combination through exportValue. Import runs the other way: update matches database instances to
 * blocks, then importDefinition, importTags and importEntries/importValue copy the data back.
 * Static tables built once at class load map property names to block types and mark which
 * distribution parameters createDistributionString receives. The file export and the update path
 * turn data-model validation off for their whole run and restore the earlier state in a finally
 * block.
 */
package se.belbezo.ecolego.newdb.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import se.belbezo.ecolego.db.RadionuclideDatabase;
import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.CompartmentEntry;
import se.belbezo.ecolego.domain.Delay;
import se.belbezo.ecolego.domain.DelayEntry;
import se.belbezo.ecolego.domain.DiscreteEvent;
import se.belbezo.ecolego.domain.DiscreteEventEntry;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.ExpressionEntry;
import se.belbezo.ecolego.domain.GlossaryItem;
import se.belbezo.ecolego.domain.IntersectionIndexList;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.LookupTableEntry;
import se.belbezo.ecolego.domain.MinMax;
import se.belbezo.ecolego.domain.PDF;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.domain.RecorderEntry;
import se.belbezo.ecolego.domain.Snapshot;
import se.belbezo.ecolego.domain.SnapshotEntry;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.TransferEntry;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.model.AnnotationModel;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.domain.util.ScenarioIndexWrapper;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.ui.workbench.dialogs.db.parameters.ImportInfo;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.CategoryFactory;
import se.belbezo.facilialib.domain.common.DefaultDataObject;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.ITag;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.valuecontainer.DefaultValueContainer;
import se.belbezo.facilialib.gui.util.IProgressSupport;
import se.belbezo.facilialib.util.ArrayUtil;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.math.common.DistributionParser;
import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;
import se.belbezo.math.common.PropertyInfo;
import se.belbezo.math.stat.samp.AbstractDistribution;
import se.belbezo.math.stat.samp.IDistribution;
import se.belbezo.newdb.domain.AbstractDatabaseModel;
import se.belbezo.newdb.domain.DatabaseCategory;
import se.belbezo.newdb.domain.DatabaseCollection;
import se.belbezo.newdb.domain.DatabaseCollectionType;
import se.belbezo.newdb.domain.DatabaseComment;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseDistribution;
import se.belbezo.newdb.domain.DatabaseEntry;
import se.belbezo.newdb.domain.DatabaseIndex;
import se.belbezo.newdb.domain.DatabaseIndexList;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabaseInterpolationType;
import se.belbezo.newdb.domain.DatabasePropertyType;
import se.belbezo.newdb.domain.DatabasePropertyValue;
import se.belbezo.newdb.domain.DatabaseReference;
import se.belbezo.newdb.domain.DatabaseTag;
import se.belbezo.newdb.domain.DatabaseUnit;
import se.belbezo.newdb.domain.DatabaseValue;
import se.belbezo.newdb.domain.DatabaseValueType;
import se.belbezo.newdb.domain.DefaultDatabaseModel;
import se.belbezo.newdb.domain.IDatabaseModel;
import se.belbezo.newdb.domain.InstanceSearchCriteria;
import se.belbezo.newdb.domain.excel.ExcelDatabaseIO;
import se.belbezo.newdb.domain.excel.ExcelDatabaseModel;
import se.belbezo.newdb.domain.excel.ExcelException;
import se.belbezo.newdb.domain.sql.ClosableIterator;
import se.belbezo.newdb.util.DatabaseUtil;

public class EcolegoDatabaseUtil extends DatabaseUtil {

    /**
     * Keys for the option map handed to ExcelDatabaseIO.write. Of these keys, this class itself
     * reads only PROPERTY_EXPORT_GUID, in export, to decide whether each new instance GUID is
     * written back onto the model entry.
     */
    public static final String PROPERTY_CREATE_SCENARIO_TAG = "create-scenario-tag";
    public static final String PROPERTY_CREATE_SUB_SYSTEM_TAGS = "create-sub-system-tags";
    public static final String PROPERTY_EXPORT_ENABLED_INDICES_ONLY = "export-enabled-only";
    /**
     * These three reuse the keys of the GUID, ID and TYPE property infos, so each option key
     * equals the key of the matching property info.
     */
    public static final String PROPERTY_EXPORT_GUID = IDataObject.GUID_IDENTITY.getKey();
    public static final String PROPERTY_EXPORT_ID = IDataObject.ID.getKey();
    public static final String PROPERTY_EXPORT_TYPE = DatabaseUtil.TYPE.getKey();

    /**
     * Distribution parameter names mapped to TRUE, passed to createDistributionString when
     * importEntry turns a stored distribution into a PDF string. It is filled only in the static
     * block and no method of this class changes it afterwards.
     */
    private static Map<String, Boolean> useStatistics = new HashMap<String, Boolean>();
    /**
     * Per-entry value properties that the export and import branches move for each block type;
     * every name added here is also mapped to its owning block class in ecolegoPropertyToType.
     */
    private static Set<PropertyInfo<?>> ecolegoValuePropertyInfos;
    /**
     * General properties that belong to no single block type, such as id, GUID, type, tags,
     * author, comment, reference and PDF; their names map to null in ecolegoPropertyToType.
     */
    private static Set<PropertyInfo<?>> ecolegoPropertyInfos;
    /**
     * Property name to owning block class, read through getBlockType. Values may be null, so a
     * null lookup result does not tell a general property from an unknown name.
     */
    private static Map<String, Class<?>> ecolegoPropertyToType;
    
    static {
        // Every parameter of every available distribution is marked for use except those literally
        // named Max or Min; the TR_MAX and TR_MIN metadata names are added separately after the
        // loop.
        for (FunctionDistributionMetadata metadata : DistributionParser
                .getInstance().getAvailableMetadata()) {
            for (FunctionParameterMetadata<?> parameter : metadata
                    .getParameterMetadata()) {
                String name = parameter.getName();
                if (!("Max".equals(name) || "Min".equals(name))) {
                    useStatistics.put(name, Boolean.TRUE);
                }
            }
        }
        // Added unconditionally after the loop, so these two names are in the map even when none
        // of the available metadata lists them.
        useStatistics.put(AbstractDistribution.TR_MAX_METADATA.getName(),
                Boolean.TRUE);
        useStatistics.put(AbstractDistribution.TR_MIN_METADATA.getName(),
                Boolean.TRUE);
        
        // The sets and the map are created here, before the first add helper runs, because both
        // helpers write into them and would otherwise hit a null field.
        ecolegoPropertyInfos = new HashSet<PropertyInfo<?>>();
        ecolegoValuePropertyInfos = new HashSet<PropertyInfo<?>>();
        ecolegoPropertyToType = new HashMap<String, Class<?>>();
        
        // Each entry-level property is registered together with the block class that owns it. If
        // two classes registered a property with the same name, the later call would win in
        // ecolegoPropertyToType because put overwrites, while the set keeps both infos.
        addValuePropertyInfo(EcolegoParameter.class, ParameterEntry.VALUE);
        addValuePropertyInfo(EcolegoParameter.class, ParameterEntry.MAX_VALUE);
        addValuePropertyInfo(EcolegoParameter.class, ParameterEntry.MIN_VALUE);
        addValuePropertyInfo(EcolegoParameter.class, ParameterEntry.GM);
        addValuePropertyInfo(EcolegoParameter.class, ParameterEntry.GSD);
        addValuePropertyInfo(EcolegoParameter.class, ParameterEntry.MEAN);
        addValuePropertyInfo(EcolegoParameter.class, ParameterEntry.MEDIAN);
        addValuePropertyInfo(EcolegoParameter.class, ParameterEntry.MODE);
        addValuePropertyInfo(EcolegoParameter.class, ParameterEntry.N);
        addValuePropertyInfo(EcolegoParameter.class, ParameterEntry.P1);
        addValuePropertyInfo(EcolegoParameter.class, ParameterEntry.P2);
        addValuePropertyInfo(EcolegoParameter.class, ParameterEntry.STD_DEV);
        addValuePropertyInfo(EcolegoParameter.class, ParameterEntry.X1);
        addValuePropertyInfo(EcolegoParameter.class, ParameterEntry.X2);
        
        // Lookup tables register the value list of their entries plus the table-wide option and
        // cyclic flag, which exportEntries stores inside the lookup collection rather than as
        // separate values.
        addValuePropertyInfo(LookupTable.class, LookupTableEntry.LOOKUP_VALUES);
        addValuePropertyInfo(LookupTable.class, LookupTable.LOOKUP_OPTION);
        addValuePropertyInfo(LookupTable.class, LookupTable.LOOKUP_CYCLIC);
        
        addValuePropertyInfo(Transfer.class, TransferEntry.TRANSFER_EQUATION);
        addValuePropertyInfo(Transfer.class, TransferEntry.TRANSFER_EVENT);
        addValuePropertyInfo(Transfer.class, TransferEntry.MULTIPLY_WITH_DONOR);
        
        addValuePropertyInfo(Expression.class, ExpressionEntry.EQUATION);
        
        addValuePropertyInfo(Compartment.class, CompartmentEntry.ABSOLUTE_ERROR_TOLERANCE);
        addValuePropertyInfo(Compartment.class, CompartmentEntry.NON_NEGATIVE);
        addValuePropertyInfo(Compartment.class, CompartmentEntry.INITIAL_CONDITION);
        addValuePropertyInfo(Compartment.class, CompartmentEntry.DIFFERENTIAL_EQUATION);
        
        addValuePropertyInfo(DiscreteEvent.class, DiscreteEventEntry.FIRST_EXPRESSION);
        addValuePropertyInfo(DiscreteEvent.class, DiscreteEventEntry.SECOND_EXPRESSION);
        addValuePropertyInfo(DiscreteEvent.class, DiscreteEventEntry.DIRECTION);
        
        addValuePropertyInfo(Delay.class, DelayEntry.DELAY_TIME);
        addValuePropertyInfo(Delay.class, DelayEntry.TARGET);
        
        addValuePropertyInfo(MinMax.class, RecorderEntry.TARGET_EXPRESSION);
        addValuePropertyInfo(MinMax.class, RecorderEntry.RESET_EVENT);
        addValuePropertyInfo(MinMax.class, RecorderEntry.START_RECORDING_EVENT);
        addValuePropertyInfo(MinMax.class, RecorderEntry.STOP_RECORDING_EVENT);
        
        addValuePropertyInfo(Snapshot.class, SnapshotEntry.SNAPSHOT_EVENT);
        addValuePropertyInfo(Snapshot.class, SnapshotEntry.SNAPSHOT_INITIAL_VALUE);
        addValuePropertyInfo(Snapshot.class, SnapshotEntry.SNAPSHOT_TARGET);
        
        // From here on only general properties are registered; each maps to null as its block
        // type.
        addPropertyInfo(ParameterEntry.PDF);
        
        addPropertyInfo(IDataObject.ID);
        addPropertyInfo(IDataObject.GUID_IDENTITY);
        addPropertyInfo(DatabaseUtil.TYPE);
        addPropertyInfo(IDataObject.TAGS);
        addPropertyInfo(ValueContainerEntry.AUTHOR);
        addPropertyInfo(ValueContainerEntry.COMMENT);
        addPropertyInfo(ValueContainerEntry.REFERENCE);
    }

    /**
     * Returns the definition names of the logged-in default database, sorted case-insensitively,
     * or an empty array when nobody is logged in. Example: definitions named b, A and c come back
     * as A, b, c.
     */
    public static String[] getNames() throws Exception {
        String[] entries;
        if (DefaultDatabaseModel.isLoggedIn()) {
            List<DatabaseDefinition> defs = DefaultDatabaseModel.getModel()
                    .getDefinitions();
            entries = new String[defs.size()];
            for (int i = 0; i < entries.length; i++) {
                entries[i] = defs.get(i).getName();
            }
        } else {
            entries = new String[0];
        }
        // Sorts the array in place; the empty array from the logged-out branch passes through
        // unchanged.
        Arrays.sort(entries, String.CASE_INSENSITIVE_ORDER);
        return entries;
    }

    /**
     * Records the info as a value property and maps its name to the block class; only the static
     * block calls it.
     */
    private static void addValuePropertyInfo(Class<?> type, PropertyInfo<?> info) {
        ecolegoValuePropertyInfos.add(info);
        ecolegoPropertyToType.put(info.getName(), type);
    }

    /**
     * Records the info as a general property whose name maps to no block class; only the static
     * block calls it.
     */
    private static void addPropertyInfo(PropertyInfo<?> info) {
        ecolegoPropertyInfos.add(info);
        ecolegoPropertyToType.put(info.getName(), null);
    }

    /**
     * Exports every block of the project to the file; the null option map makes export build its
     * default options.
     */
    public static void exportAll(EcolegoProject project, File excelFile)
            throws ExcelException {
        exportAll(project, excelFile, null);
    }

    /**
     * Builds references for every block of the project (one per scenario index plus one for the
     * whole block, see getReferences) and writes them all with no progress reporting.
     */
    public static void exportAll(EcolegoProject project, File excelFile, Map<Object, Object> exportOptions)
            throws ExcelException {
        List<InventoryReference> refs = getReferences(project);
        export(refs, excelFile, exportOptions, IProgressSupport.NULL_SUPPORT);
    }
    
    /**
     * Writes each referenced block straight into an existing database model instead of a file. A
     * definition is created only when none with the block's name exists; tags come from the
     * sub-system path and the scenario index; every instance gets a fresh GUID. Validation of the
     * data model is not switched off on this path.
     */
    public static void export(List<InventoryReference> ecoParams,
            IDatabaseModel model) throws ExcelException {
        List<DatabaseInstance> instances = new ArrayList<DatabaseInstance>();
        for (InventoryReference ref : ecoParams) {
            EntryDataObject<?> edo = (EntryDataObject<?>) ref
                    .getInventory();

            DatabaseDefinition def = model.getDefinition(edo.getName());
            if (def == null) {
                def = exportDefinition(model, edo, true);
            }
            // Tags are the sub-system names first, then the scenario index name when the reference
            // has an index.
            List<String> tagNames = findTagNames(ref, true, true);
            List<DatabaseTag> tags = createTags(model, tagNames);
            List<DatabasePropertyValue> propertyValues = getInstanceProperties(
                    model, edo);

            // A new GUID is always generated here, unlike exportInstance, which reuses a GUID
            // already stored on the model entry.
            DatabaseInstance instance = model.createInstance(def,
                    GUID.create(), tags, null);

            model.setPropertyValues(instance, propertyValues);
            // Links the model entry at the reference's indices to the new instance GUID, creating
            // a default entry there first when none exists.
            assignDBGUID(instance, ref);
            instances.add(instance);
            // The instance was just created, so exportEntries is told that no entries exist yet
            // and builds its entry map from the model.
            exportEntries(model, ref, instance, false);
        }
    }

    public static void export(List<InventoryReference> ecoParams,
            File excelFile) throws ExcelException {
        export(ecoParams, excelFile, IProgressSupport.NULL_SUPPORT);
    }
    
    public static void export(List<InventoryReference> ecoParams,
            File excelFile, IProgressSupport support) throws ExcelException {
        export(ecoParams, excelFile, null, support);
    }
    
    /**
     * Collects every reference into one in-memory spreadsheet model with a single sheet, then
     * writes it to the file. An empty list writes nothing, not even an empty file. Only the data
     * model of the first reference has its validation toggled, so the references are assumed to
     * share one data model; the previous validation state is restored in finally even when writing
     * throws.
     */
    public static void export(List<InventoryReference> ecoParams,
            File excelFile, Map<Object, Object> exportOptions, IProgressSupport support) throws ExcelException {
        if (ecoParams.size() > 0) {
            DataModel dataModel = DataModel.getDataModel(ecoParams.get(0).getInventory());
            boolean wasEnabled = dataModel.isValidationEnabled();
            try {
                dataModel.setValidationEnabled(false);
                ExcelDatabaseModel database = new ExcelDatabaseModel();
                database.addSheet("Sheet");
                
                // A null option map is replaced locally by the default set; the caller's variable
                // is not touched.
                if (exportOptions == null) {
                    exportOptions = createExportOptions(true, false, false, true, false);
                }
                
                for (InventoryReference ref : ecoParams) {
                    // Every instance is built with a scenario tag, sub-system tags and enabled
                    // indices only, whatever the option map holds; the options only steer the GUID
                    // write-back here and whatever ExcelDatabaseIO.write does with them.
                    DatabaseInstance instance = exportInstance(database, ref, true, true, true);
                    // Boolean.TRUE.equals treats a missing key or a null value as false, so GUIDs
                    // are written back only when the option is explicitly TRUE.
                    if (Boolean.TRUE.equals(exportOptions.get(PROPERTY_EXPORT_GUID))) {
                        assignDBGUID(instance, ref);
                    }
                    // Index 0 is the sheet added above, the only sheet in this model.
                    database.addInstance(0, instance);
                }
                
                ExcelDatabaseIO exporter = new ExcelDatabaseIO();
                exporter.write(database, excelFile, exportOptions, support);
            } finally {
                dataModel.setValidationEnabled(wasEnabled);
            }
        }
    }

    /**
     * Builds a database definition from a block's metadata, creating unit and category in the
     * model when they are missing. A block without unit is exported as unitless, and one without
     * category gets a null category. Index lists are exported only for EntryDataObject; any other
     * data object gets an empty dependency list. The editable, enabled, visible and pinned flags
     * and, for glossary items, the aliases are stored as extra properties; importDefinition reads
     * back the four flags.
     */
    public static DatabaseDefinition exportDefinition(IDatabaseModel model,
            IDataObject edo, boolean onlyEnabledIndices) {
        IUnit unit = edo.getUnit();
        if (unit == null) {
            unit = UnitFactory.getUnit("unitless");
        }
        DatabaseUnit dbUnit = model.getUnit(unit.getName());
        if (dbUnit == null) {
            dbUnit = model.createUnit(unit.getName());
        }

        ICategory cat = edo.getCategory();
        DatabaseCategory dbCategory = null;
        if (cat != null) {
            dbCategory = model.getCategory(cat.getName());
            if (dbCategory == null) {
                // A newly created category gets an empty description.
                dbCategory = model.createCategory(cat.getName(), "");
            }
        }

        List<DatabaseIndexList> dependencies = null;
        if (edo instanceof EntryDataObject) {
            dependencies = exportIndexLists(model, (EntryDataObject<?>) edo, onlyEnabledIndices);
        } else {
            dependencies = Collections.emptyList();
        }

        Map<String, Object> props = new HashMap<String, Object>();
        props.put(DatabaseDefinition.AUTHOR.getKey(), edo.getAuthor());
        props.put(DatabaseDefinition.CATEGORY.getKey(), dbCategory);
        props.put(DatabaseDefinition.DESCRIPTION.getKey(), edo.getDescription());
        props.put(DatabaseDefinition.FULL_NAME.getKey(), edo.getFullName());
        props.put(DatabaseDefinition.SYMBOL.getKey(), edo.getSymbol());
        props.put(DatabaseDefinition.URL.getKey(), edo.getURL());

        // The flags are keyed by getName(), the same names importDefinition uses for editable,
        // enabled and visible, so the keys on both sides must stay in step.
        props.put(IDataObject.EDITABLE.getName(), edo.isEditable());
        props.put(IDataObject.ENABLED.getName(), edo.isEnabled());
        props.put(IDataObject.VISIBLE.getName(), edo.isVisible());
        props.put(IDataObject.PINNED.getName(), edo.getProperty(IDataObject.PINNED));

        if (edo instanceof GlossaryItem) {
            props.put(GlossaryItem.ALIASES.getName(), ((GlossaryItem) edo).getAliases());
        }

        return model.createDefinition(edo.getName(), dbUnit, dependencies,
                props);
    }

    /**
     * Returns one database list per index list reported for the block, in the same order. An
     * intersection list is replaced by its root list, so the database sees the full list. A list
     * that already exists by name is reused as it is: unlike a direct call to exportIndexList, no
     * missing indices are added to it here.
     */
    public static List<DatabaseIndexList> exportIndexLists(
            IDatabaseModel model, EntryDataObject<?> parameter, boolean onlyEnabledIndices) {
        List<DatabaseIndexList> lists = new ArrayList<DatabaseIndexList>();
        for (EcolegoIndexList list : DomainUtil.getIndexListsForScenario(parameter)) {
            if (list instanceof IntersectionIndexList) {
                list = ((IntersectionIndexList) list).getRootIndexList();
            }
            DatabaseIndexList dbList = model.getIndexList(list.getName());
            if (dbList == null) {
                dbList = exportIndexList(model, list, onlyEnabledIndices);
            }
            lists.add(dbList);
        }
        return lists;
    }

    /**
     * exports the index list if it does not exist. If it exists only missing indices are created.
     */
    public static DatabaseIndexList exportIndexList(IDatabaseModel model,
            EcolegoIndexList list, boolean onlyEnabledIndices) {
        DatabaseIndexList dbList = model.getIndexList(list.getName());
        if (dbList == null) {
            // Subset is tested before mapped, so a list that reports both becomes SUBSET; a list
            // that is neither is NONE.
            DatabaseIndexList.IndexListType type = DatabaseIndexList.IndexListType.NONE;
            if (list.isSubSet()) {
                type = DatabaseIndexList.IndexListType.SUBSET;
            } else if (list.isMapped()) {
                type = DatabaseIndexList.IndexListType.MAPPED;
            }

            DatabaseIndexList parent = null;
            // A derived list needs its root in the database first. The recursive call creates or
            // extends the root list, and the parent is then fetched by name from the model so it
            // is the stored instance.
            if (!list.isRootIndexList()) {
                exportIndexList(model, list.getRootIndexList(), onlyEnabledIndices);
                parent = model.getIndexList(list.getRootIndexList().getName());
            }
            List<DatabaseIndex> indices = new ArrayList<DatabaseIndex>();
            for (IIndex index : list) {
                // With onlyEnabledIndices, indices that are not implicitly enabled are left out of
                // the new list.
                if (onlyEnabledIndices && !index.isImplicitlyEnabled()) {
                    continue;
                }
                DatabaseIndex dbIndex = model.createIndex(index.getName());
                indices.add(dbIndex);
            }
            dbList = model.addIndexList(list.getName(), type, parent, list
                    .getDescription(), indices);
        } else {
            // Existing list: indices missing by name are collected, and the collecting list is
            // allocated only once one is found. They are appended after the existing indices in
            // one update. Example: the database holds a and b, the model holds a, b and an enabled
            // c, so the list becomes a, b, c; indices only in the database are kept.
            List<IIndex> missingIndices = null;
            for (IIndex index : list) {
                if (onlyEnabledIndices && !index.isImplicitlyEnabled()) {
                    continue;
                }
                if (dbList.getIndexByName(index.getName()) == null) {
                    if (missingIndices == null) {
                        missingIndices = new ArrayList<IIndex>();
                    }
                    missingIndices.add(index);
                }
            }
            if (missingIndices != null) {
                List<DatabaseIndex> newIndices = new ArrayList<DatabaseIndex>(
                        dbList.getIndices());
                for (IIndex index : missingIndices) {
                    DatabaseIndex dbIndex = model.createIndex(index.getName());
                    newIndices.add(dbIndex);
                }
                model.updateIndexList(dbList, newIndices);
            }
        }
        return dbList;
    }
    
    /**
     * Same check as the four-argument form, with the difference text discarded.
     */
    public static boolean compare(InventoryReference ref, IDatabaseModel databaseModel, DatabaseInstance instance) {
        return compare(ref, databaseModel, instance, new StringBuilder());
    }
    
    /**
     * Tells whether importing the instance would change the block. The block is cloned and the
     * instance imported into the clone, so the original stays untouched; then each compared
     * property is checked at each index combination. On the first difference the block name, the
     * visited index lines and both values are appended to diff and false is returned; true means
     * no difference was found.
     */
    public static boolean compare(InventoryReference ref, IDatabaseModel databaseModel, DatabaseInstance instance, StringBuilder diff) {
        EntryDataObject<?> original = (EntryDataObject<?>)ref.getInventory();
        EntryDataObject<?> clone = DataObjectFactory.clone(original);
        // The reference's first index, if any, is taken as the scenario; null makes importEntries
        // cover every combination.
        IIndex scenarioIndex = ref.getNumberOfIndices()>0 ? (IIndex)ref.getIndex(0) : null;
        importEntries(databaseModel, clone, scenarioIndex, instance);
        ScenarioIndexWrapper wrapper = scenarioIndex != null ? ScenarioIndexWrapper.create(original, scenarioIndex.getName()) : ScenarioIndexWrapper.EMPTY;
        Set<PropertyInfo<?>> infos = new HashSet<PropertyInfo<?>>();
        // The first pass only collects property infos from both sides, so the union of properties
        // found on either entry is known before any value is compared.
        Iterator<Object[]> i = DomainUtil.iterateIndices(original, true, false, false);
        while (i.hasNext()) {
            Object[] indices = wrapper.wrap(i.next());
            ValueContainerEntry originalEntry = original.get(indices);
            ValueContainerEntry cloneEntry = clone.get(indices);
            if (originalEntry != null) {
                infos.addAll(PropertyHelper.getPropertyInfos(originalEntry));
            }
            if (cloneEntry != null) {
                infos.addAll(PropertyHelper.getPropertyInfos(cloneEntry));
            }
        }
        // Properties in DataObjectFactory.DEFAULT_IGNORED_INFOS are never compared.
        infos.removeAll(DataObjectFactory.DEFAULT_IGNORED_INFOS);
        StringBuilder builder = diff;
        // diff gets the block name and a line per visited index combination even when the result
        // is true.
        builder.append(original.getName()).append("\n");
        i = DomainUtil.iterateIndices(original, true, false, false);
        while (i.hasNext()) {
            Object[] indices = wrapper.wrap(i.next());
            builder.append("\t").append(StringUtil.toString(indices)).append("\n");
            for (PropertyInfo<?> info : infos) {
                Object oa = PropertyHelper.getValue(info.getKey(), original, indices);
                Object ob = PropertyHelper.getValue(info.getKey(), clone, indices);
                // Both present: compared with equals. Exactly one null: a difference, printed as
                // <empty>. Both null: oa != ob is false, so the pair counts as equal.
                if (oa != null && ob != null) {
                    if (!oa.equals(ob)) {
                        builder.append("\t").append(oa);
                        builder.append("\tvs.");
                        builder.append("\t").append(ob);
                        builder.append("\n");
                        return false;
                    }
                } else if (oa != ob) {
                    builder.append("\t").append(oa == null ? "<empty>" : oa);
                    builder.append("\tvs.");
                    builder.append("\t").append(ob == null ? "<empty>" : ob);
                    builder.append("\n");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The InventoryReference can be a parameter block, but also a parameter
     * entry (usually with the help of a scenario index). In that case only
     * the entries containing the scenario index are exported.
     */
    public static Collection<DatabaseEntry> exportEntries(IDatabaseModel model,
            InventoryReference ref, DatabaseInstance instance, boolean entriesExists) {
        // A scenario index is used only when the block is scenario dependent and the reference
        // carries at least one index; otherwise all combinations are exported.
        EntryDataObject<?> edo = (EntryDataObject<?>)ref.getInventory();
        IIndex scenarioIndex = null;
        if (edo.isScenarioDependent() && ref.getNumberOfIndices() > 0) {
            scenarioIndex = (IIndex) ref.getIndex(0);
        }

        // One reusable key probes the entry map; its indices are overwritten for each lookup, so
        // new map entries get their own key objects instead of this mutable one.
        DefaultValueContainer.IndexKey key = new DefaultValueContainer.IndexKey(new Object[0]);
        Map<DefaultValueContainer.IndexKey, DatabaseEntry> entries;
        // With entriesExists, all stored entries of the instance are read chunk by chunk into a
        // map keyed by their index lists; close failures are only printed. Otherwise the entry map
        // comes from createEntriesFor, which needs the model to be an AbstractDatabaseModel, or
        // the cast throws ClassCastException.
        if (entriesExists) {
            entries = new HashMap<DefaultValueContainer.IndexKey, DatabaseEntry>();
            ClosableIterator<List<DatabaseEntry>> chunkIterator = null;
            try {
            chunkIterator = model.iterateEntries(instance);
            while (chunkIterator.hasNext()) {
                List<DatabaseEntry> chunk = chunkIterator.next();
                for (DatabaseEntry entry : chunk) {
                    entries.put(new DefaultValueContainer.IndexKey(entry.getIndices().toArray()),
                                entry);
                }
            }
            } finally {
                try {
                    chunkIterator.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            entries = ((AbstractDatabaseModel) model)
                    .createEntriesFor(instance);
        }

        Iterator<Object[]> i = DomainUtil.iterateIndices(edo, scenarioIndex == null, true, false);
        while (i.hasNext()) {
            Object[] indices = i.next();
            // Combinations that do not contain the scenario index are skipped; the scenario index
            // is then removed so the remaining indices line up with the instance's dependency
            // lists.
            if (scenarioIndex != null
                    && !ArrayUtil.contains(indices, scenarioIndex)) {
                continue;
            }

            Object[] withoutScenario = scenarioIndex == null ? indices
                    : removeScenarioIndex(indices);
            // getDatabaseIndices returns null when a model index has no database counterpart; such
            // a combination is skipped entirely and no database entry is created for it.
            DatabaseIndex[] dbIndices = getDatabaseIndices(withoutScenario, instance
                    .getDependencies());
            if (dbIndices != null) {
                // The model entry is read with the full indices, scenario included, while the
                // database side uses the indices without it.
                ValueContainerEntry entry = edo.get(indices);
                key.setIndices(dbIndices);
                DatabaseEntry dbEntry = entries.get(key);
                // A combination that is not yet in the map gets a new database entry.
                if (dbEntry == null) {
                    dbEntry = model.createEntryFor(instance, dbIndices);
                    entries.put(new DefaultValueContainer.IndexKey(indices), dbEntry);
                }

                // dist stays null except for parameter entries that have a PDF; values gets one
                // DatabaseValue per non-null property.
                IDistribution dist = null;
                Map<DatabaseValueType, DatabaseValue> values = new HashMap<DatabaseValueType, DatabaseValue>();
                // A combination without a model entry still reaches updateEntry below, with no
                // distribution and an empty value map.
                if (entry != null) {
                    List<DatabaseReference> refs = new ArrayList<DatabaseReference>();
                    // The entry's reference name is looked up or created as a database reference
                    // with no description.
                    if (entry.getReference() != null) {
                        DatabaseReference reference = model.getReference(entry.getReference());
                        if (reference == null) {
                            reference = model.createReference(entry.getReference(), null);
                        }
                        refs.add(reference);
                    }
                    // A value author is stored as a reference named Author whose description holds
                    // the author name; importEntry turns such references back into the value
                    // author.
                    String authorName = entry.getValueAuthor();
                    if (authorName != null) {
                        DatabaseReference author = null;
                        // Linear scan over all references of the model; if several match, the last
                        // one wins.
                        for (DatabaseReference r : model.getReferences()) {
                            if (r.getName().equals("Author") && authorName.equals(r.getDescription())) {
                                author = r;
                            }
                        }
                        if (author == null) {
                            author = model.createReference("Author",
                                                           authorName);
                        }
                        refs.add(author);
                    }
                    // Called even when the list is empty, that is when the entry has neither a
                    // reference nor an author.
                    model.setReferences(dbEntry, refs);
                    if (entry.getValueComment() != null) {
                        model.addComment(dbEntry, entry.getValueComment());
                    }

                    if (entry instanceof LookupTableEntry) {
                        LookupTableEntry lEntry = (LookupTableEntry) entry;
                        // An empty lookup table writes no value. Time points are copied and sorted
                        // ascending and values are read in that order, so stored x values
                        // increase. Example: time points 5, 0 and 2 are stored as 0, 2, 5 with
                        // their matching values.
                        if (!lEntry.getLookupValues().isEmpty()) {
                            List<Double> time = new ArrayList<Double>(lEntry.getTimePoints());
                            Collections.sort(time);
                            List<Double> lookup = lEntry.getValues(time);
                            // Cyclic flag and interpolation belong to the parent table and are
                            // copied into each entry's collection; importEntry sets them back on
                            // the table.
                            boolean cyclic = lEntry.getParent().isCyclic();
                            DatabaseInterpolationType interpolation = getInterpolationType(lEntry.getParent());

                            DatabaseCollection collection = new DatabaseCollection(-1,
                                                                                   time,
                                                                                   lookup,
                                                                                   DatabaseCollectionType.MAP,
                                                                                   interpolation,
                                                                                   cyclic);
                            DatabaseValueType type = model
                                    .getValueType(DatabaseValueType.TYPE_LOOKUP_DATA
                                            .getName());
                            // The lookup value type is created from the TYPE_LOOKUP_DATA template
                            // the first time a model needs it.
                            if (type == null) {
                                type = createType(
                                                  model,
                                                  DatabaseValueType.TYPE_LOOKUP_DATA
                                                          .getType(),
                                                  DatabaseValueType.TYPE_LOOKUP_DATA
                                                          .getName(),
                                                  DatabaseValueType.TYPE_LOOKUP_DATA
                                                          .getDescription());
                            }
                            values.put(type, new DatabaseValue(-1, type,
                                    collection, null));
                        }
                    } else if (entry instanceof ParameterEntry) {
                        // Parameter entries export the same fourteen value properties registered
                        // in the static block; the distribution is passed to updateEntry
                        // separately rather than as a value.
                        exportValue(model, values, entry, ParameterEntry.VALUE);
                        exportValue(model, values, entry, ParameterEntry.MIN_VALUE);
                        exportValue(model, values, entry, ParameterEntry.MAX_VALUE);
                        exportValue(model, values, entry, ParameterEntry.GM);
                        exportValue(model, values, entry, ParameterEntry.GSD);
                        exportValue(model, values, entry, ParameterEntry.MEAN);
                        exportValue(model, values, entry, ParameterEntry.MEDIAN);
                        exportValue(model, values, entry, ParameterEntry.MODE);
                        exportValue(model, values, entry, ParameterEntry.N);
                        exportValue(model, values, entry, ParameterEntry.P1);
                        exportValue(model, values, entry, ParameterEntry.P2);
                        exportValue(model, values, entry, ParameterEntry.STD_DEV);
                        exportValue(model, values, entry, ParameterEntry.X1);
                        exportValue(model, values, entry, ParameterEntry.X2);
                        ParameterEntry pEntry = (ParameterEntry) entry;
                        if (pEntry.getPdf() != null) {
                            dist = pEntry.getPdf().getDistribution();
                        }
                    } else if (entry instanceof ExpressionEntry) {
                        exportValue(model, values, entry, ExpressionEntry.EQUATION);
                    } else if (entry instanceof TransferEntry) {
                        exportValue(model, values, entry, TransferEntry.TRANSFER_EQUATION);
                        exportValue(model, values, entry, TransferEntry.MULTIPLY_WITH_DONOR);
                        exportValue(model, values, entry, TransferEntry.TRANSFER_EVENT);
                    } else if (entry instanceof CompartmentEntry) {
                        exportValue(model, values, entry,
                                    CompartmentEntry.INITIAL_CONDITION);
                        exportValue(model, values, entry,
                                    CompartmentEntry.ABSOLUTE_ERROR_TOLERANCE);
                        exportValue(model, values, entry,
                                    CompartmentEntry.NON_NEGATIVE);
                        exportValue(model, values, entry,
                                    CompartmentEntry.DIFFERENTIAL_EQUATION);
                    } else if (entry instanceof DiscreteEventEntry) {
                        exportValue(model, values, entry,
                                    DiscreteEventEntry.FIRST_EXPRESSION);
                        exportValue(model, values, entry,
                                    DiscreteEventEntry.DIRECTION);
                        exportValue(model, values, entry,
                                    DiscreteEventEntry.SECOND_EXPRESSION);
                    } else if (entry instanceof RecorderEntry) {
                        exportValue(model, values, entry,
                                    RecorderEntry.TARGET_EXPRESSION);
                        exportValue(model, values, entry,
                                    RecorderEntry.START_RECORDING_EVENT);
                        exportValue(model, values, entry,
                                    RecorderEntry.STOP_RECORDING_EVENT);
                        exportValue(model, values, entry,
                                    RecorderEntry.RESET_EVENT);
                    } else if (entry instanceof SnapshotEntry) {
                        exportValue(model, values, entry,
                                    SnapshotEntry.SNAPSHOT_EVENT);
                        exportValue(model, values, entry,
                                    SnapshotEntry.SNAPSHOT_INITIAL_VALUE);
                        exportValue(model, values, entry,
                                    SnapshotEntry.SNAPSHOT_TARGET);
                    } else if (entry instanceof DelayEntry) {
                        exportValue(model, values, entry, DelayEntry.TARGET);
                        exportValue(model, values, entry, DelayEntry.DELAY_TIME);
                    }
                }
                // Runs for every combination that mapped to database indices, whether or not a
                // model entry exists.
                model.updateEntry(dbEntry, dist, values);
            }
        }
        // In the read branch the returned values also include stored entries of the instance that
        // this call did not touch.
        return entries.values();
    }

    /**
     * Reads one property from the entry and adds it to values under its value type, creating that
     * type on first use. A null property is left out. Equations are stored as their unparsed text
     * and enum constants by name(), matching createType, which maps both to String, and
     * importValue, which parses them back.
     */
    public static void exportValue(IDatabaseModel model,
            Map<DatabaseValueType, DatabaseValue> values,
            ValueContainerEntry ecoEntry, PropertyInfo<?> info) {
        Object value = PropertyHelper.getProperty(info, ecoEntry);
        if (value != null) {
            DatabaseValueType type = createType(model, info);
            if (value instanceof Equation) {
                value = ((Equation) value).getUnparsedString();
            } else if (value instanceof Enum<?>) {
                value = ((Enum<?>)value).name();
            }
            values.put(type, new DatabaseValue(-1, type, value, null));
        }
    }

    /**
     * Exports a whole parameter without a scenario tag, with sub-system tags and enabled indices
     * only.
     */
    public DatabaseInstance exportInstance(IDatabaseModel database,
            EcolegoParameter parameter) {
        return exportInstance(database, new InventoryReference(parameter), false, true, true);
    }

    /**
     * Builds one database instance for a reference. The definition is reused by name or exported;
     * tags go into a TreeSet, so duplicates collapse and DatabaseTag must be Comparable. The GUID
     * already linked to the model entry is reused, so exporting again keeps the instance identity;
     * only an unlinked entry gets a new GUID. Id and type properties and all entries follow.
     */
    public static DatabaseInstance exportInstance(IDatabaseModel database,
            InventoryReference ref, boolean createScenarioTag, boolean createSubSystemTags, boolean onlyEnabledIndices) {
        EntryDataObject<?> edo = (EntryDataObject<?>) ref
                .getInventory();
        
        DatabaseDefinition def = database.getDefinition(edo.getName());
        if (def == null) {
            def = exportDefinition(database, edo, onlyEnabledIndices);
        }
        
        Set<DatabaseTag> tags = new TreeSet<DatabaseTag>();
        if (createScenarioTag && ref.getNumberOfIndices()>0) {
            tags.add(createTag(database, ref.getIndex(0).toString()));
        }
        if (createSubSystemTags) {
            ISubSystem subSystem = edo.getSubSystem();
            // Walks from the block's sub-system up to the root, adding each non-root level's name
            // as a tag; a block in the root sub-system gets no sub-system tags.
            while (!subSystem.isRoot()) {
                tags.add(createTag(database, subSystem.getName()));
                subSystem = subSystem.getSubSystem();
            }
        }
        for (ITag tag : edo.getTags()) {
            tags.add(createTag(database, tag.getName()));
        }
        
        GUID guid = getDBGUID(ref);
        List<DatabasePropertyValue> propertyValues = getInstanceProperties(database, ref.getInventory());
        DatabaseInstance instance = database.createInstance(def, guid != null ? guid : GUID.create(), new ArrayList<DatabaseTag>(tags), null);
        database.setPropertyValues(instance, propertyValues);

        // The instance is new, so exportEntries builds its entries from scratch.
        exportEntries(database, ref, instance, false);

        return instance;
    }

    /**
     * Returns exactly two values, the block id and its type name, creating either property type on
     * first use. The list from Arrays.asList has a fixed size, so callers cannot add to it.
     */
    public static List<DatabasePropertyValue> getInstanceProperties(
            IDatabaseModel databaseModel, IEntryDataObject<?, ?> edo) {
        DatabasePropertyType idType = databaseModel
                .getPropertyType(IDataObject.ID.getName());
        if (idType == null) {
            idType = databaseModel
                    .createPropertyType(IDataObject.ID.getName(),
                                        IDataObject.ID.getParameterType(),
                                        IDataObject.ID.getDescription());
        }
        DatabasePropertyType typeType = databaseModel
                .getPropertyType(TYPE.getName());
        if (typeType == null) {
            typeType = databaseModel.createPropertyType(TYPE.getName(), TYPE
                    .getParameterType(), TYPE.getDescription());
        }
        DatabasePropertyValue idValue = databaseModel.createPropertyValue(
                idType, edo.getId());
        DatabasePropertyValue typeValue = databaseModel.createPropertyValue(
                typeType, DataObjectFactory.getTypeName(edo.getClass()));
        return Arrays.asList(idValue, typeValue);
    }

    /**
     * Replaces the block's tags with the instance's tags minus the ignored names. An instance with
     * no tags leaves the block's tags unchanged, while one whose tags are all ignored clears them,
     * since an empty set is still applied.
     */
    public static void importTags(DataModel dataModel,
            DatabaseInstance instance, EntryDataObject<?> edo, Set<String> tagsToIgnore) {
        if (!CollectionUtil.isEmpty(instance.getTags())) {
            AnnotationModel annotations = dataModel.getAnnotationModel();
            Set<ITag> tags = new HashSet<ITag>();
            for (DatabaseTag instanceTag : instance.getTags()) {
                String name = instanceTag.getName();
                if (!tagsToIgnore.contains(name)) {
                    tags.add(annotations.getTag(name));
                }
            }
            edo.setTags(tags);
        }
    }

    /**
     * Creates an EcolegoParameter block named after the instance's definition.
     */
    public static EntryDataObject<?> importInstance(DataModel dataModel,
            ISubSystem subSystem, DatabaseInstance instance) {
        return importInstance(dataModel, subSystem, instance.getDefinition().getName(), EcolegoParameter.class, instance);
    }
    
    /**
     * Creates a block of the given type in the sub-system, copies the definition metadata and sets
     * index lists found or created by name. No values are imported here; importEntries must run
     * afterwards to fill the entries.
     */
    public static EntryDataObject<?> importInstance(DataModel dataModel,
            ISubSystem subSystem, String name, Class<?> type, DatabaseInstance instance) {
        DatabaseDefinition def = instance.getDefinition();
        EntryDataObject<?> parameter = null;
        parameter = dataModel.getFactory().createBlock(type, name, subSystem);
        importDefinition(def, parameter);
        EcolegoIndexList[] lists = createIndexLists(dataModel, def);
        parameter.setIndexLists(lists);
        return parameter;
    }

    /**
     * Finds or creates a model index list for a database list and adds the given indices it lacks.
     * A subset parent is imported recursively with the same indices; any other parent is only
     * looked up by name and may be null. A new subset list is built from its parent, and a mapped
     * list gets a mapping only when its parent was found.
     */
    public static EcolegoIndexList importIndexList(DataModel dataModel,
            DatabaseIndexList list, List<DatabaseIndex> indices) {
        EcolegoIndexList parentList = null;
        DatabaseIndexList parent = list.getParent();
        if (parent != null) {
            if (list.getType() == DatabaseIndexList.IndexListType.SUBSET) {
                parentList = importIndexList(dataModel, parent, indices);
            } else {
                parentList = dataModel
                        .getIndexListModel().getByName(parent.getName());
            }
        }
        EcolegoIndexList targetList = dataModel.getIndexListModel().getByName(list.getName());
        if (targetList == null) {
            targetList = dataModel.getFactory().createIndexList(list.getName());
            if (list.getType() == DatabaseIndexList.IndexListType.SUBSET) {
                targetList.createSubSet(parentList, false);
            } else if (list.getType() == DatabaseIndexList.IndexListType.MAPPED
                    && parentList != null) {
                targetList.createMapping(parentList);
            }
            dataModel.getIndexListModel().add(targetList);
        }
        for (DatabaseIndex index : indices) {
            if (targetList.getByName(index.getName()) == null) {
                // The all-materials list is not filled directly: each missing name becomes a
                // material in the material model, taken as an isotope from RadionuclideDatabase
                // when that is enabled and finds the name, otherwise created as a plain material.
                // Auto-managed lists get no indices added here.
                if (targetList == dataModel.getIndexListModel().getAllMaterialIndexList()) {
                    Object o = null;
                    if (Initializer.isNuclideDB()) {
                        try {
                            RadionuclideDatabase.getInstance().connect();
                            o = RadionuclideDatabase.getInstance().getIsotopeByName(index.getName());
                        } catch (Exception e) {
                            // falls back to a plain material below
                        }
                    }
                    if (o == null) {
                        o = dataModel.getFactory().createMaterial(index.getName());
                    }
                    dataModel.getMaterialModel().add((IMaterial) o);
                } else if (!dataModel.getIndexListModel().isAutoManaged(targetList)) {
                    targetList.add(dataModel.getFactory().createIndex(index.getName()));
                }
            }
        }
        return targetList;
    }

    /**
     * Sets the metadata fields of the block to null and then calls the block's own clear().
     */
    public static void clear(EntryDataObject<?> parameter) {
        parameter.setAuthor(null);
        parameter.setCategory(null);
        parameter.setDescription(null);
        parameter.setFullName(null);
        parameter.setSymbol(null);
        parameter.setUnit(null);
        parameter.setURL(null);
        parameter.clear();
    }

    /**
     * Copies only fields that are non-null in the definition, so a missing database value never
     * erases what the block already holds. The category is rebuilt from its name through
     * CategoryFactory and the unit through UnitFactory.
     */
    public static void importDefinition(DatabaseDefinition def,
            DefaultDataObject parameter) {
        if (def.getAuthor() != null) {
            parameter.setAuthor(def.getAuthor());
        }
        if (def.getCategory() != null) {
            parameter.setCategory(CategoryFactory.createCategory(def
                    .getCategory().getName()));
        }
        if (def.getDescription() != null) {
            parameter.setDescription(def.getDescription());
        }
        if (def.getFullName() != null) {
            parameter.setFullName(def.getFullName());
        }
        if (def.getSymbol() != null) {
            parameter.setSymbol(def.getSymbol());
        }
        if (def.getUnit() != null) {
            parameter.setUnit(createUnit(def.getUnit()));
        }
        if (def.getUrl() != null) {
            parameter.setURL(def.getUrl());
        }
        // Each flag is read with getBoolean only after checking it is present, so definitions
        // without these properties leave the block's flags unchanged.
        if (def.getProperty(IDataObject.EDITABLE.getName()) != null) {
            parameter.setEditable(def.getBoolean(IDataObject.EDITABLE
                    .getName()));
        }
        if (def.getProperty(IDataObject.ENABLED.getName()) != null) {
            parameter.setEnabled(def.getBoolean(IDataObject.ENABLED
                    .getName()));
        }
        if (def.getProperty(IDataObject.VISIBLE.getName()) != null) {
            parameter.setVisible(def.getBoolean(IDataObject.VISIBLE
                    .getName()));
        }
        if (def.getProperty(IDataObject.PINNED) != null) {
            parameter.setProperty(IDataObject.PINNED, def.getProperty(IDataObject.PINNED));
        }
    }

    /**
     * Mirror of the export loop: every index combination, limited to the scenario when one is
     * given, is mapped to database indices and imported. Unlike exportEntries, a combination whose
     * database indices are null still calls importEntry, which then may create a default entry and
     * sets only its GUID.
     */
    public static void importEntries(IDatabaseModel model,
            EntryDataObject<?> param, IIndex scenario, DatabaseInstance dbParam) {
        Iterator<Object[]> i = DomainUtil.iterateIndices(param, scenario == null, true, false);
        while (i.hasNext()) {
            Object[] indices = i.next();
            if (scenario != null && !ArrayUtil.contains(indices, scenario)) {
                continue;
            }
            
            Object[] withoutScenario = scenario == null ? indices : removeScenarioIndex(indices);
            DatabaseIndex[] dbIndices = getDatabaseIndices(withoutScenario, dbParam.getDependencies());
            importEntry(model, param, indices, dbParam, dbIndices);
        }
    }

     /**
      * Trims the indices with EntryDataObject.trim, creates a default entry when none exists so
      * the values have a target, then fills it.
      */
     public static void importEntry(IDatabaseModel model,
            EntryDataObject param, Object[] ecoIndices,
            DatabaseInstance dbParam, DatabaseIndex[] dbIndices) {
        ecoIndices = EntryDataObject.trim(ecoIndices);
        ValueContainerEntry entry = param.get(ecoIndices);
        if (entry == null) {
            entry = param.createDefaultEntry();
            param.put(entry, ecoIndices);
        }
        importEntry(model, entry, dbParam, dbIndices);
    }

    /**
     * Fills a model entry from the database entry at the given indices and always links it to the
     * instance GUID, even when dbIndices is null or no database entry exists. Parameter entries
     * get a PDF string built from a stored distribution with the useStatistics names, plus the
     * fourteen value properties; lookup entries get x and y values and, when attached to a table,
     * the table's cyclic flag and interpolation option; other types read their registered
     * properties.
     */
    public static ValueContainerEntry importEntry(IDatabaseModel model, ValueContainerEntry ecoEntry, DatabaseInstance dbParam, DatabaseIndex[] dbIndices) {
        if (dbIndices != null) {            
            DatabaseEntry dbEntry = model.getEntry(dbParam, dbIndices);
            if (dbEntry != null) {
                if (ecoEntry instanceof ParameterEntry) {
                    ParameterEntry pEntry = (ParameterEntry)ecoEntry;
                    DatabaseDistribution dist = dbEntry.getDistribution();
                    if (dist != null) {
                        String pdf = createDistributionString(dbEntry, useStatistics);
                        pEntry.setPdf(new PDF(pdf));
                    }

                    importValue(dbEntry, ecoEntry, model, ParameterEntry.VALUE);
                    importValue(dbEntry, ecoEntry, model, ParameterEntry.MIN_VALUE);
                    importValue(dbEntry, ecoEntry, model, ParameterEntry.MAX_VALUE);
                    importValue(dbEntry, ecoEntry, model, ParameterEntry.GM);
                    importValue(dbEntry, ecoEntry, model, ParameterEntry.GSD);
                    importValue(dbEntry, ecoEntry, model, ParameterEntry.MEAN);
                    importValue(dbEntry, ecoEntry, model, ParameterEntry.MEDIAN);
                    importValue(dbEntry, ecoEntry, model, ParameterEntry.MODE);
                    importValue(dbEntry, ecoEntry, model, ParameterEntry.N);
                    importValue(dbEntry, ecoEntry, model, ParameterEntry.P1);
                    importValue(dbEntry, ecoEntry, model, ParameterEntry.P2);
                    importValue(dbEntry, ecoEntry, model, ParameterEntry.STD_DEV);
                    importValue(dbEntry, ecoEntry, model, ParameterEntry.X1);
                    importValue(dbEntry, ecoEntry, model, ParameterEntry.X2);                    
                } else if (ecoEntry instanceof LookupTableEntry) {
                    LookupTableEntry lEntry = (LookupTableEntry)ecoEntry;
                    DatabaseCollection collection = (DatabaseCollection)dbEntry.getObject(model.getValueType(DatabaseValueType.TYPE_LOOKUP_DATA.getName()));
                    if (collection != null) {
                        lEntry.setValues(collection.getXValues(), collection.getYValues());
                        if (lEntry.getParent() != null) {
                            LookupTable table = lEntry.getParent();
                            table.setCyclic(collection.isCyclic());
                            DatabaseInterpolationType type = collection.getInterpolationType();
                            // An absent interpolation type leaves the table's current option in
                            // place.
                            if (type != null) {
                                table.setOption(getOption(type));
                            }
                        }
                    }               
                } else if (ecoEntry instanceof ExpressionEntry) {
                    importValue(dbEntry, ecoEntry, model, ExpressionEntry.EQUATION);
                } else if (ecoEntry instanceof TransferEntry) {
                    importValue(dbEntry, ecoEntry, model, TransferEntry.TRANSFER_EQUATION);
                    importValue(dbEntry, ecoEntry, model, TransferEntry.TRANSFER_EVENT);
                    importValue(dbEntry, ecoEntry, model,
                            TransferEntry.MULTIPLY_WITH_DONOR);
                } else if (ecoEntry instanceof CompartmentEntry) {
                    importValue(dbEntry, ecoEntry, model,
                                CompartmentEntry.ABSOLUTE_ERROR_TOLERANCE);
                    importValue(dbEntry, ecoEntry, model,
                                CompartmentEntry.INITIAL_CONDITION);
                    importValue(dbEntry, ecoEntry, model,
                                CompartmentEntry.DIFFERENTIAL_EQUATION);
                    importValue(dbEntry, ecoEntry, model,
                                CompartmentEntry.NON_NEGATIVE);
                } else if (ecoEntry instanceof RecorderEntry) {
                    importValue(dbEntry, ecoEntry, model, RecorderEntry.TARGET_EXPRESSION);
                    importValue(dbEntry, ecoEntry, model, RecorderEntry.RESET_EVENT);
                    importValue(dbEntry, ecoEntry, model, RecorderEntry.START_RECORDING_EVENT);
                    importValue(dbEntry, ecoEntry, model, RecorderEntry.STOP_RECORDING_EVENT);
                } else if (ecoEntry instanceof SnapshotEntry) {
                    importValue(dbEntry, ecoEntry, model, SnapshotEntry.SNAPSHOT_TARGET);
                    importValue(dbEntry, ecoEntry, model, SnapshotEntry.SNAPSHOT_EVENT);
                    importValue(dbEntry, ecoEntry, model, SnapshotEntry.SNAPSHOT_INITIAL_VALUE);
                } else if (ecoEntry instanceof DelayEntry) {
                    importValue(dbEntry, ecoEntry, model, DelayEntry.TARGET);
                    importValue(dbEntry, ecoEntry, model, DelayEntry.DELAY_TIME);
                } else if (ecoEntry instanceof DiscreteEventEntry) {
                    importValue(dbEntry, ecoEntry, model,
                                DiscreteEventEntry.FIRST_EXPRESSION);
                    importValue(dbEntry, ecoEntry, model,
                                DiscreteEventEntry.SECOND_EXPRESSION);
                    importValue(dbEntry, ecoEntry, model,
                                DiscreteEventEntry.DIRECTION);
                }                

                // Only the first of several comments is used.
                if (!CollectionUtil.isEmpty(dbEntry.getCommentIds())) {
                    String comment = model.getComments(dbEntry.getCommentIds()).get(0).getComment();
                    ecoEntry.setValueComment(comment);
                }
                // A reference named Author restores the value author from its description,
                // reversing the export encoding; any other reference sets the reference name, so
                // with several the last one read wins.
                if (!CollectionUtil.isEmpty(dbEntry.getReferenceIds())) {
                    for (DatabaseReference ref : model.getReferences(dbEntry.getReferenceIds())) {
                        if (ref.getName().equals("Author")) {
                            ecoEntry.setValueAuthor(ref.getDescription());
                        } else {
                            ecoEntry.setReference(ref.getName());
                        }
                    }
                }
            }
        }
        ecoEntry.setDBGUID(dbParam.getGuid());
        return ecoEntry;
    }

    /**
     * Reads one property by its value type and converts stored strings back to an Equation or to
     * the enum constant of that name; a null value leaves the entry unchanged. Enum.valueOf throws
     * IllegalArgumentException for a name that is no constant of the enum.
     */
    private static void importValue(DatabaseEntry dbEntry, ValueContainerEntry ecoEntry, IDatabaseModel model, PropertyInfo info) {
        Object value = dbEntry.getObject(createType(model, info));
        if (value != null) {
            if (info.getParameterType() == Equation.class) {
                value = new Equation((String)value);
            } else if (info.getParameterType().isEnum()) {
                value = Enum.valueOf((Class<? extends Enum>)info.getParameterType(), (String)value);
            }
            PropertyHelper.setProperty(ecoEntry, info, value);
        }
    }
    
    /**
     * Looks up or creates each tag in order, leaving out names for which createTag returns null.
     */
    public static List<DatabaseTag> createTags(IDatabaseModel model,
            Collection<String> tags) {
        List<DatabaseTag> dbTags = new ArrayList<DatabaseTag>();
        for (String tag : tags) {
            DatabaseTag dbTag = createTag(model, tag);
            if (dbTag != null) {
                dbTags.add(dbTag);
            }
        }

        return dbTags;
    }

    /**
     * Returns the existing tag, a new one when canCreateInstance allows creation, and null
     * otherwise.
     */
    public static DatabaseTag createTag(IDatabaseModel model, String tag) {
        DatabaseTag dbTag = model.getTag(tag);
        if (dbTag == null && canCreateInstance(model)) {
            return model.createTag(tag);
        }
        return dbTag != null ? dbTag : null;       
    }    

    /**
     * One model index list per definition dimension, in dimension order, each found or created by
     * name.
     */
    public static EcolegoIndexList[] createIndexLists(DataModel dataModel,
            DatabaseDefinition def) {
        EcolegoIndexList[] lists = new EcolegoIndexList[def.getDimension()];
        for (int i = 0; i < lists.length; i++) {
            DatabaseIndexList dbList = def.getIndexList(i);
            lists[i] = createIndexList(dataModel, dbList);
        }
        return lists;
    }
    
    /**
     * An existing list is reused by name without checking its indices; a new list gets the
     * database description and no indices.
     */
    public static EcolegoIndexList createIndexList(DataModel dataModel, DatabaseIndexList dbList) {
        EcolegoIndexList list = dataModel.getIndexListModel().getByName(
                dbList.getName());
        if (list == null) {
            list = dataModel.getFactory().createIndexList(dbList.getName());
            list.setDescription(dbList.getDescription());
            dataModel.getIndexListModel().add(list);
        }
        return list;
    }

    /**
     * A null database unit gives a null unit, which setUnit then receives.
     */
    private static IUnit createUnit(DatabaseUnit unit) {
        return unit != null ? UnitFactory.getUnit(unit.getName()) : null;
    }

    /**
     * Sub-system names come first, then the scenario name when requested and present.
     */
    public static List<String> findTagNames(InventoryReference ref,
            boolean subSystem, boolean scenario) {
        List<String> tagNames = new ArrayList<String>();
        if (subSystem) {
            tagNames.addAll(getSubSystemTagNames(ref.getInventory()));
        }
        if (scenario) {
            String tag = getScenarioTagName(ref);
            if (tag != null) {
                tagNames.add(tag);
            }
        }
        return tagNames;
    }

    /**
     * The name is the toString of the reference's first index, or null for a reference without
     * indices.
     */
    public static String getScenarioTagName(InventoryReference ref) {
        return ref.getNumberOfIndices()>0 ? ref.getIndex(0).toString() : null;
    }

    /**
     * Splits the sub-system id on dots, so an id a.b.c gives the tags a, b and c. A root
     * sub-system gives an immutable empty list.
     */
    public static List<String> getSubSystemTagNames(IEntryDataObject<?,?> iEntryDataObject) {
        if (!iEntryDataObject.getSubSystem().isRoot()) {
            String[] subSystemNames = iEntryDataObject.getSubSystem().getId()
                    .split("\\.");
            List<String> tagNames = new ArrayList<String>();
            for (String s : subSystemNames) {
                tagNames.add(s);
            }
            return tagNames;
        }
        return Collections.emptyList();
    }

    /**
     * Copies, in order, the indices whose parent list is not a scenario list. The result is one
     * shorter than the input, so exactly one index has to belong to a scenario list: with none the
     * copy runs past the array end and throws ArrayIndexOutOfBoundsException, with more the
     * trailing slots stay null. Example: [s1, a, b] with s1 in the scenario list gives [a, b].
     */
    public static Object[] removeScenarioIndex(Object[] indices) {
        Object[] without = new Object[indices.length - 1];
        int c = 0;
        for (int i = 0; i < indices.length; i++) {
            IIndex index = (IIndex) indices[i];
            if (!DomainUtil
                    .isScenarioList((EcolegoIndexList) index
                            .getParent()))
            {
                without[c++] = indices[i];
            }
        }
        return without;
    }

    /**
     * The dependencies can be larger than the ecolegoIndices.length since a
     * parameter block does not have to contain all available indices in each
     * index list. This method will return null if the ecolegoIndices does not
     * match a subset of dependencies.
     */
    public static DatabaseIndex[] getDatabaseIndices(Object[] ecolegoIndices,
            List<DatabaseIndexList> dependencies)
    {
        // Greedy match: each dependency list in order tries the next model index by name; a list
        // that lacks it keeps a null slot and the same index is tried on the next list. Example:
        // lists L1, L2, L3 and indices [x, z], with x in L1 and z only in L3, give [x, null, z].
        // Slots after the last match also stay null.
        DatabaseIndex[] dbIndices = new DatabaseIndex[dependencies.size()];
        int indicesToFind = ecolegoIndices.length;
        int ecolegoIndex = 0;
        for (int i = 0; i < dbIndices.length && ecolegoIndex < indicesToFind; i++) {
            DatabaseIndexList list = dependencies.get(i);
            dbIndices[i] = list.getIndexByName(ecolegoIndices[ecolegoIndex]
                    .toString());
            if (dbIndices[i] != null) {
                ecolegoIndex++;
            }
        }
        // Null unless every model index found a list; extra dependency lists do not cause failure.
        if (ecolegoIndex == indicesToFind) {
            return dbIndices;
        }
        return null;
    }

    /**
     * Positional mapping: the i-th index is looked up in the definition's i-th list. A null index
     * leaves a null slot, and any name that cannot be found makes the whole result null.
     */
    private static DatabaseIndex[] getIndices(DatabaseInstance dbParam,
            Object[] indices) {
        DatabaseIndex[] dbIndices = new DatabaseIndex[indices.length];
        for (int i = 0; i < indices.length; i++) {
            DatabaseIndexList list = dbParam.getDefinition().getIndexList(i);
            if (indices[i] != null) {
                String name = indices[i].toString();
                DatabaseIndex dbIndex = list.getIndexByName(name);
                if (dbIndex == null) {
                    return null;
                }
                dbIndices[i] = dbIndex;
            }
        }
        return dbIndices;
    }

    /**
     * True only when the dimensions agree and each index list name of the block appears among the
     * definition's lists. Order is ignored and repeats are not counted, so lists A, B match a
     * definition with B, A, and A, A also match A, B.
     */
    public static boolean hasMatchingIndexLists(EntryDataObject<?> param,
            DatabaseDefinition definition) {
        boolean accept = true;
        int paramDim = param.getDimensionForScenario();
        int defDim = definition.getDimension();
        if (paramDim == defDim) {
            for (EcolegoIndexList list : DomainUtil.getIndexListsForScenario(param)) {
                boolean contains = false;
                for (int i = 0; i < definition.getDimension(); i++) {
                    DatabaseIndexList dbList = definition.getIndexList(i);
                    String modelName = list.getName();
                    String dbName = dbList.getName();
                    if (modelName.equals(dbName)) {
                        contains = true;
                        break;
                    }
                }
                accept &= contains;
            }
        } else {
            accept = false;
        }
        return accept;
    }

    /**
     * Maps the table option to the database type of the same name; a null table, a null option or
     * an unlisted constant gives null.
     */
    public static DatabaseInterpolationType getInterpolationType(
            LookupTable parameter) {
        if (parameter != null && parameter.getOption() != null) {
            switch (parameter.getOption()) {
            case INTERPOLATION_EXTRAPOLATION:
                return DatabaseInterpolationType.INTERPOLATION_EXTRAPOLATION;
            case INTERPOLATION_USE_END_VALUES:
                return DatabaseInterpolationType.INTERPOLATION_USE_END_VALUES;
            case USE_INPUT_ABOVE:
                return DatabaseInterpolationType.USE_INPUT_ABOVE;
            case USE_INPUT_BELOW:
                return DatabaseInterpolationType.USE_INPUT_BELOW;
            case USE_INPUT_NEAREST:
                return DatabaseInterpolationType.USE_INPUT_NEAREST;
            default:
                break;
            }
        }
        return null;
    }

    /**
     * Inverse of getInterpolationType; the two switches must list the same constants for a value
     * to survive export and import.
     */
    public static LookupTable.Option getOption(DatabaseInterpolationType type) {
        if (type != null) {
            switch (type) {
            case INTERPOLATION_EXTRAPOLATION:
                return LookupTable.Option.INTERPOLATION_EXTRAPOLATION;
            case INTERPOLATION_USE_END_VALUES:
                return LookupTable.Option.INTERPOLATION_USE_END_VALUES;
            case USE_INPUT_ABOVE:
                return LookupTable.Option.USE_INPUT_ABOVE;
            case USE_INPUT_BELOW:
                return LookupTable.Option.USE_INPUT_BELOW;
            case USE_INPUT_NEAREST:
                return LookupTable.Option.USE_INPUT_NEAREST;
            default:
                break;
            }
        }
        return null;
    }

    /**
     * Compares a parameter with a database instance by value, min, max and PDF at each index
     * combination, stopping at the first mismatch. Each combination is imported into a fresh
     * ParameterEntry and checked against the block's entry at the trimmed indices; a missing block
     * entry counts as a mismatch, since the imported entry is never null. A null reference or
     * instance gives false, and the block must be an EcolegoParameter or the cast throws.
     */
    public static boolean compare(IDatabaseModel model, InventoryReference ref,
            DatabaseInstance instance) {
        if (ref != null && instance != null) {
            EcolegoParameter p = (EcolegoParameter) ref.getInventory();
            boolean equals = true;
            Iterator<Object[]> i = DomainUtil.iterateIndices(p, true, true, false);
            while (equals && i.hasNext()) {
                Object[] indices = i.next();
                DatabaseIndex[] dbIndices = getIndices(instance, indices);
                ParameterEntry dbEntry = new ParameterEntry();
                EcolegoDatabaseUtil.importEntry(model,
                        dbEntry, instance, dbIndices);
                ParameterEntry ecoEntry = p
                        .get(EntryDataObject.trim(indices));
                // equals is reset to false each round and only set back to true on a full match,
                // so the loop condition ends the walk at the first mismatch.
                equals = false;
                if (dbEntry == null && ecoEntry == null) {
                    equals = true;
                } else if (dbEntry != null && ecoEntry != null) {
                    if (Util.safeEquals(dbEntry.getValue(), ecoEntry
                            .getValue())
                            && Util.safeEquals(dbEntry.getMin(), ecoEntry
                                    .getMin())
                            && Util.safeEquals(dbEntry.getMax(), ecoEntry
                                    .getMax())
                            && Util.safeEquals(dbEntry.getPdf(), ecoEntry
                                    .getPdf())) {
                        equals = true;
                    }
                }
            }
            return equals;
        }
        return false;
    }

    /**
     * Links the block's entry at the reference's indices to the instance GUID, creating a default
     * entry at those indices first if none exists.
     */
    public static void assignDBGUID(DatabaseInstance instance,
            InventoryReference ref) {
        GUID guid = instance.getGuid();
        EntryDataObject edo = (EntryDataObject)ref.getInventory();
        ValueContainerEntry entry = edo.get(ref.getIndices());
        if (entry == null) {
            entry = edo.createDefaultEntry();
            edo.put(entry, ref.getIndices());
        }
        entry.setDBGUID(guid);
    }

    public static List<InventoryReference> getReferences(EcolegoProject project) {
        // Uses every entry data object found in the project's data model.
        return getReferences(project.getDataModel().getFinder()
                .getEntryDataObjects().values());
    }

    public static List<InventoryReference> getReferences(
            Collection<EntryDataObject<?>> edos) {
        // For each block, scenario-dependent blocks first get one reference per scenario index,
        // then every block gets one reference to the whole block. Example: a block with scenarios
        // S1 and S2 yields block at S1, block at S2, then the block itself.
        List<InventoryReference> refs = new ArrayList<InventoryReference>();
        for (EntryDataObject<?> p : edos) {
            if (p.isScenarioDependent()) {
                for (IIndex index : DomainUtil.getScenarioIndexList(p)) {
                    refs.add(new InventoryReference((IEntryDataObject<?,?>)p, new Object[] { index }));
                }
            }
            refs.add(new InventoryReference((IEntryDataObject<?,?>)p));
        }
        return refs;
    }    

    /**
     * @return the database GUIDs that the entries of the object are linked to
     */
    public static Set<GUID> getGUIDS(EntryDataObject<?> edo) {
        // Null entries and entries never linked to a GUID are skipped; repeated GUIDs collapse in
        // the set.
        Set<GUID> guids = new HashSet<GUID>();
        for (ValueContainerEntry entry : edo.getValues()) {
            if (entry != null && entry.getDBGUID() != null) {
                guids.add(entry.getDBGUID());
            }
        }
        return guids;
    }

    private static GUID getDBGUID(InventoryReference ref) {
        // Null when the reference resolves to no entry or the entry was never linked, in which
        // case exportInstance creates a new GUID.
        ValueContainerEntry entry = DataObjectFinder.getEntry(ref);
        return entry != null ? entry.getDBGUID() : null;
    }

    /**
     * Same reference set as the file export, written into the given database model.
     */
    public static void exportAll(EcolegoProject project, IDatabaseModel model) throws ExcelException {
        List<InventoryReference> refs = getReferences(project);
        export(refs, model);
    }
    
    /**
     * Updates every block of the project from the files.
     */
    public static void update(EcolegoProject project, File... files) throws ExcelException {
        update(project, null, files);
    }
    
    public static void update(EcolegoProject project, List<EntryDataObject<?>> edos, File... files) throws ExcelException {
        // Reads the files into a fresh spreadsheet model, passing readFiles every value and
        // general property info of this class, then updates the given blocks; null means all
        // blocks.
        ExcelDatabaseModel model = new ExcelDatabaseModel();
        readFiles(model, files, 
                  getAllPropertyInfos(), IProgressSupport.NULL_SUPPORT);
        update(project, edos, model);
    }
    
    public static void update(EcolegoProject project, IDatabaseModel model) {
        update(project, null, model);
    }
    
    /**
     * Imports database data into project blocks. For each distinct block name, instances with that
     * name are fetched and DatabaseToModelMatcher pairs each with target blocks and scenarios;
     * each pair gets definition metadata, then tags, then entries. Validation stays off for the
     * whole import.
     */
    public static void update(EcolegoProject project, Collection<EntryDataObject<?>> objects, IDatabaseModel model) {
        DataModel dataModel = project.getDataModel();
        boolean wasEnabled = dataModel.isValidationEnabled();
        try {
            dataModel.setValidationEnabled(false);
            DatabaseToModelMatcher matcher = new DatabaseToModelMatcher(model, dataModel);
            
            // Null means every entry data object of the project.
            if (objects == null) {
                objects = project.getDataModel().getFinder().getEntryDataObjects().values();
            }
            // A set, so a name shared by several blocks queries the database once.
            Set<String> parameterNames = new HashSet<String>();
            parameterNames.addAll(DomainUtil.getNames(objects));
            
            Map<EntryDataObject<?>, Set<String>> tagsToIgnoreForEdo = new HashMap<EntryDataObject<?>, Set<String>>();
            for (String name : parameterNames) {
                InstanceSearchCriteria criteria = new InstanceSearchCriteria().name(name);
                // The iterator is closed in finally; a failure while closing is only printed, and
                // the loop goes on with the next name.
                ClosableIterator<DatabaseInstance> iterator = model.iterateInstances(criteria);
                try {
                while (iterator.hasNext()) {
                    DatabaseInstance instance = iterator.next();
                    List<ImportInfo> infos = matcher.matchInstanceToParameter(instance, dataModel);
                    for (ImportInfo info : infos) {
                        EntryDataObject<?> edo = info.block;
                        IIndex scenario = info.scenario;
                        Set<String> tagsToIgnore = tagsToIgnoreForEdo.get(edo);
                        if (tagsToIgnore == null) {
                            // Tags to ignore are computed once per block and cached, since one
                            // block can be matched by several instances.
                            tagsToIgnore = getTagsToIgnore(edo);
                            tagsToIgnoreForEdo.put(edo, tagsToIgnore);
                        }
                        importDefinition(instance.getDefinition(), edo);
                        importTags(dataModel, instance, edo, tagsToIgnore);
                        importEntries(model, edo, scenario, instance);
                    }
                }
                } finally {
                    try {
                        iterator.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } finally {
            // Validation is restored afterwards to the state it had before.
            dataModel.setValidationEnabled(wasEnabled);
        }
    }
    
    /**
     * Sub-system names plus the name of every scenario index, the kinds of tags export generates
     * from sub-systems and scenarios, so importTags drops them instead of adding them as ordinary
     * tags.
     */
    public static Set<String> getTagsToIgnore(EntryDataObject<?> edo) {
        Set<String> tags = new HashSet<String>(getSubSystemTagNames(edo));
        if (edo.isScenarioDependent()) {
            for (IIndex i : DomainUtil.getScenarioIndexList(edo)) {
                tags.add(i.getName());
            }
        }
        return tags;
    }

    private static DatabaseValueType createType(
            IDatabaseModel database, PropertyInfo<?> info) {
        // Delegates with the info's parameter type, name and description.
        return createType(database, info.getParameterType(), info.getName(), info.getDescription());
    }

    /**
     * Equation and enum classes are stored as String value types; every other class passes through
     * unchanged. exportValue and importValue depend on this mapping for their string conversions.
     */
    public static DatabaseValueType createType(IDatabaseModel model,
            Class<?> clazz, String name, String description) {
        if (clazz == Equation.class) {
            clazz = String.class;
        } else if (clazz.isEnum()) {
            clazz = String.class;
        }
        return DatabaseUtil.createType(model, clazz, name, description);
    }

    public static Set<PropertyInfo<?>> getPropertyInfos() {
        // Returns the shared static set itself, so a caller that changes it changes it for every
        // later use.
        return ecolegoPropertyInfos;
    }

    public static Set<PropertyInfo<?>> getValuePropertyInfos() {
        return ecolegoValuePropertyInfos;
    }
    
    public static Set<PropertyInfo<?>> getAllPropertyInfos() {
        // A new set holding the union of both static sets, so callers may change it freely.
        Set<PropertyInfo<?>> all = new HashSet<PropertyInfo<?>>(ecolegoValuePropertyInfos);
        all.addAll(ecolegoPropertyInfos);
        return all;
    }

    public static Class<?> getBlockType(String propertyName) {
        // Returns the block class registered for the name, or null for general properties and for
        // names never registered.
        return ecolegoPropertyToType.get(propertyName);
    }

}
