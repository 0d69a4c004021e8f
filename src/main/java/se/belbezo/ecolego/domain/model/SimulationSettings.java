/*
 * Holds one simulation's configuration: time span, time unit, simulation type, batch, cache and
 * output options, solver pages and the selected output objects. The constructor writes a default
 * for every setting through the inherited putSetting; metadata constants or property strings serve
 * as keys, and typed getters and setters read and write through getSetting and putSetting. The
 * selected outputs live in two places that have to be kept in step: the list stored under the
 * outputs property, and an identity set that answers membership questions. inventoryAdded,
 * inventoryRemoved and setSelectedOutputs update both of them.
 */
package se.belbezo.ecolego.domain.model;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.TransportElementCounter;
import se.belbezo.ecolego.domain.util.CustomTimeSeries;
import se.belbezo.ecolego.domain.util.TimeSeriesList;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.server.EServerType;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.math.common.FunctionParameterMetadata;
import se.belbezo.math.common.IMetadataConstants;

/**
 * Each value lives in the inherited settings store, so getters return whatever the last putSetting
 * for that key left there. The only state kept in this class itself is the two per-instance
 * default time lists and the identity set of selected outputs.
 */
public class SimulationSettings extends Settings {

    /**
     * Type of simulation
     */
    public static enum SimulationType {
        /**
         * toString returns the display name given here, not the constant name. For example,
         * SENSITIVITY_ANALYSIS prints as "Sensitivity analysis".
         */
        DETERMINISTIC("Deterministic"), PROBABILISTIC("Probabilistic"), SENSITIVITY_ANALYSIS("Sensitivity analysis");
        String name;

        SimulationType(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    };

    /**
     * Property names + settings
     */
    public static final String PROPERTY_OUTPUTS = "outputs";
    /**
     * The string property keys store values that have no parameter metadata: output times,
     * discrete times, the solver page and the outputs list.
     */
    public static final String PROPERTY_OUTPUT_TIMES = "output-times";
    public static final String PROPERTY_DISCRETE_TIMES = "discrete-times";

    public static final String PROPERTY_JAVA_SOLVER = "java-solver";

    /**
     * Each metadata constant carries a key, a label, a default and a description. The constructor
     * copies every default into a new instance, so changing a default here changes what new
     * settings start with.
     */
    public static final FunctionParameterMetadata<Boolean> SETTING_ADD_LOOKUP_TABLE_TIMEPOINTS = new FunctionParameterMetadata<Boolean>("addLookupTimepoints",
            EcolegoMessages.getString("SimulationSettings.AddLookupTableTimepointsLabel"), false, EcolegoMessages.getString("SimulationSettings.AddLookupTableTimePointsDescription"));
    public static final FunctionParameterMetadata<Boolean> SETTING_USE_CACHE = new FunctionParameterMetadata<Boolean>("useCache",
            EcolegoMessages.getString("SimulationSettings.CacheLabel"), false, EcolegoMessages.getString("SimulationSettings.CacheDescription"));
    public static final FunctionParameterMetadata<Boolean> SETTING_USE_INTERNAL_CACHE = new FunctionParameterMetadata<Boolean>("useInternalCache",
            EcolegoMessages.getString("SimulationSettings.InternalCacheLabel"), true, EcolegoMessages.getString("SimulationSettings.InternalCacheDescription"));
    /**
     * Built with Long.class instead of a literal default, unlike most neighbours. Whatever
     * getDefaultValue returns for it is stored unchanged by the constructor.
     */
    public static final FunctionParameterMetadata<Long> SETTING_TIMEOUT = new FunctionParameterMetadata<Long>("timeOut",
            Labels.TIME_OUT, Long.class, "Number of seconds to wait until aborting a simulation.");
    public static final FunctionParameterMetadata<Boolean> SETTING_HALT_AT_ERROR = new FunctionParameterMetadata<Boolean>("haltOnError",
            "Halt on error", true, "Stop running simulations if an iteration times out or if the solver fails.");
    public static final FunctionParameterMetadata<Boolean> SETTING_REUSE_FUNCTIONS = new FunctionParameterMetadata<Boolean>("reuseFunction",
            EcolegoMessages.getString("SimulationSettings.ResuseFunctionsLabel"), false, EcolegoMessages.getString("SimulationSettings.ReuseFunctionsDescription"));
    public static final FunctionParameterMetadata<Boolean> SETTING_RUN_SCENARIOS_MODE = new FunctionParameterMetadata<Boolean>("runScenarioMode",
            EcolegoMessages.getString("SimulationSettings.RunScenariosLabel"), false, EcolegoMessages.getString("SimulationSettings.RunScenariosDescription"));
    public static final FunctionParameterMetadata<Boolean> SETTING_BATCH_MODE = new FunctionParameterMetadata<Boolean>("batchMode",
            EcolegoMessages.getString("SimulationSettings.BatchModeLabel"), false, EcolegoMessages.getString("SimulationSettings.BatchModeDescription"));
    public static final FunctionParameterMetadata<Double> SETTING_BATCH_MINIMUM_DATA_SPAN = new FunctionParameterMetadata<Double>("batchMinSpan",
            EcolegoMessages.getString("SimulationSettings.BatchMinTimeLabel"), Double.class, EcolegoMessages.getString("SimulationSettings.BatchMinTimeDescription"));
    public static final FunctionParameterMetadata<Boolean> SETTING_BATCH_INDEPENDENT_ONLY = new FunctionParameterMetadata<Boolean>("batchIndependentOnly",
            EcolegoMessages.getString("SimulationSettings.BatchIndependentLabel"), true, EcolegoMessages.getString("SimulationSettings.BatchIndependentDescription"));
    public static final FunctionParameterMetadata<Boolean> SETTING_BATCH_MERGE_COMPARTMENTS = new FunctionParameterMetadata<Boolean>("batchMergeCompartments",
            EcolegoMessages.getString("SimulationSettings.BatchCompartmentsLabel"), false, EcolegoMessages.getString("SimulationSettings.BatchCompartmentsDescription"));
    public static final FunctionParameterMetadata<Boolean> SETTING_BATCH_MERGE_DECAY_CHAINS = new FunctionParameterMetadata<Boolean>("batchMergeDecayChains",
            EcolegoMessages.getString("SimulationSettings.BatchDecayChainsLabel"), false, EcolegoMessages.getString("SimulationSettings.BatchDecayChainsDescription"));
    public static final FunctionParameterMetadata<Boolean> SETTING_BATCH_MERGE_MATERIALS = new FunctionParameterMetadata<Boolean>("batchMergeMaterials",
            EcolegoMessages.getString("SimulationSettings.BatchMaterialsLabel"), false, EcolegoMessages.getString("SimulationSettings.BatchMaterialsDescription"));
    /**
     * The three allowed strings are matched by position in the isOutputOptionAdd methods and the
     * setOutputOption methods: index 0 none, 1 both, 2 only. Reordering or inserting entries
     * changes what those methods mean. The default equals index 0.
     */
    public static final FunctionParameterMetadata<String> SETTING_OUTPUT_OPTIONS = new FunctionParameterMetadata<String>("outputOptions",
            EcolegoMessages.getString("SimulationSettings.OutputOptionsLabel"), "Produce no additional output", EcolegoMessages.getString("SimulationSettings.OutputOptionsDescription"),
            new String[] { "Produce no additional output", "Produce additional output", "Produce specified output only" });
    public static final FunctionParameterMetadata<Double> SETTING_START_TIME = new FunctionParameterMetadata<Double>("startTime",
            EcolegoMessages.getString("SimulationSettings.StartTimeLabel"), 0d, EcolegoMessages.getString("SimulationSettings.StartTimeDescription"));
    /**
     * The start and end defaults are exactly one calendar year apart, in the JVM's default time
     * zone.
     */
    public static final FunctionParameterMetadata<Date> SETTING_START_DATE = new FunctionParameterMetadata<Date>("startDate",
            EcolegoMessages.getString("SimulationSettings.StartDateLabel"), new GregorianCalendar(2010, Calendar.JANUARY, 1).getTime(), EcolegoMessages.getString("SimulationSettings.StartDateDescription"));

    public static final FunctionParameterMetadata<Date> SETTING_END_DATE = new FunctionParameterMetadata<Date>("endDate",
            EcolegoMessages.getString("SimulationSettings.EndDateLabel"), new GregorianCalendar(2011, Calendar.JANUARY, 1).getTime(), EcolegoMessages.getString("SimulationSettings.EndDateDescription"));
    public static final FunctionParameterMetadata<Double> SETTING_END_TIME = new FunctionParameterMetadata<Double>("endTime",
            EcolegoMessages.getString("SimulationSettings.EndTimeLabel"), 100d, EcolegoMessages.getString("SimulationSettings.EndTimeDescription"));
    public static final FunctionParameterMetadata<Boolean> SETTING_USE_DATE = new FunctionParameterMetadata<Boolean>("useDate",
            EcolegoMessages.getString("SimulationSettings.UseDateLabel"), Boolean.FALSE, EcolegoMessages.getString("SimulationSettings.UseDateDescription"));
    public static final FunctionParameterMetadata<Boolean> SETTING_ADD_CHECK_FOR_NAN = new FunctionParameterMetadata<Boolean>("nanInfinityCheck",
            EcolegoMessages.getString("SimulationSettings.ErrorAtNaNLabel"), Boolean.FALSE, EcolegoMessages.getString("SimulationSettings.ErrorAtNaNDescription"));
    public static final FunctionParameterMetadata<Boolean> SETTING_DISPLAY_STATS = new FunctionParameterMetadata<Boolean>("stats",
            EcolegoMessages.getString("SimulationSettings.DisplayStatsLabel"), Boolean.FALSE, EcolegoMessages.getString("SimulationSettings.DisplayStatsDescription"));
    public static final FunctionParameterMetadata<Boolean> SETTING_OUTPUT_STATS = new FunctionParameterMetadata<Boolean>("outputStats",
            EcolegoMessages.getString("SimulationSettings.OutputStatisticsLabel"), Boolean.FALSE, EcolegoMessages.getString("SimulationSettings.OutputStatisticsDescription"));
    /**
     * The allowed units are second, hour, day and year, with year as the default.
     */
    public static final FunctionParameterMetadata<IUnit> SETTING_TIME_UNIT = new FunctionParameterMetadata<IUnit>("timeUnit",
            EcolegoMessages.getString("SimulationSettings.TimeUnitLabel"), UnitFactory.YEAR(), EcolegoMessages.getString("SimulationSettings.TimeUnitDescription"), new IUnit[] { UnitFactory.SECOND(),
                    UnitFactory.HOUR(), UnitFactory.DAY(), UnitFactory.YEAR() });
    /**
     * Every SimulationType constant is an allowed value. The default is DETERMINISTIC.
     */
    public static final FunctionParameterMetadata<SimulationType> SETTING_SIMULATION_TYPE = new FunctionParameterMetadata<SimulationType>("simulationType",
            EcolegoMessages.getString("SimulationSettings.SimulationTypeLabel"), SimulationType.DETERMINISTIC, EcolegoMessages.getString("SimulationSettings.SimulationTypeDescription"), SimulationType.values());

    public static final long serialVersionUID = 5011637096754379529L;

    // Default setting values, not to be confused with the parameter metadata
    // above

    /**
     * The default solver
     */
    public static final SolverSettingPage DEFAULT_JAVA_SOLVER = SolverSettingPage.getSolverInfo(Resources.getStringPreference("simulation.default-solver"));

    /**
     * This is an instance field, not a shared constant. Each SimulationSettings gets its own empty
     * list, which the constructor stores as the output times, so edits to one instance's list
     * don't reach another's.
     */
    private final TimeSeriesList DEFAULT_OUTPUT_TIMES = new TimeSeriesList();

    /**
     * Starts with one CustomTimeSeries and is stored as the discrete time points. Like the output
     * times, each instance has its own list.
     */
    private final TimeSeriesList DEFAULT_DISCRETE_TIMES = new TimeSeriesList(new CustomTimeSeries());
    /**
     * Compares by reference, not equals, so two distinct but equal entries count as separate
     * selections. It can hold entries the outputs list lacks: inventoryAdded puts
     * TransportElementCounter objects only in this set.
     */
    private final Set<EntryDataObject<?>> outputsSet;

    /**
     * The defaults go in first; the selection starts empty, with both the outputs list and
     * outputsSet empty.
     */
    public SimulationSettings() {

        // Set the default values
        putSetting(SETTING_START_TIME, SETTING_START_TIME.getDefaultValue());
        putSetting(SETTING_USE_DATE, SETTING_USE_DATE.getDefaultValue());
        putSetting(SETTING_END_TIME, SETTING_END_TIME.getDefaultValue());
        putSetting(SETTING_TIME_UNIT, SETTING_TIME_UNIT.getDefaultValue());
        putSetting(SETTING_START_DATE, SETTING_START_DATE.getDefaultValue());
        putSetting(SETTING_END_DATE, SETTING_END_DATE.getDefaultValue());
        putSetting(SETTING_SIMULATION_TYPE, SETTING_SIMULATION_TYPE.getDefaultValue());
        putSetting(SETTING_ADD_LOOKUP_TABLE_TIMEPOINTS, SETTING_ADD_LOOKUP_TABLE_TIMEPOINTS.getDefaultValue());
        putSetting(SETTING_RUN_SCENARIOS_MODE, SETTING_RUN_SCENARIOS_MODE.getDefaultValue());
        putSetting(SETTING_BATCH_MODE, SETTING_BATCH_MODE.getDefaultValue());
        putSetting(SETTING_BATCH_INDEPENDENT_ONLY, SETTING_BATCH_INDEPENDENT_ONLY.getDefaultValue());
        putSetting(SETTING_BATCH_MERGE_COMPARTMENTS, SETTING_BATCH_MERGE_COMPARTMENTS.getDefaultValue());
        putSetting(SETTING_BATCH_MERGE_DECAY_CHAINS, SETTING_BATCH_MERGE_DECAY_CHAINS.getDefaultValue());
        putSetting(SETTING_BATCH_MERGE_MATERIALS, SETTING_BATCH_MERGE_MATERIALS.getDefaultValue());
        putSetting(SETTING_USE_CACHE, SETTING_USE_CACHE.getDefaultValue());
        putSetting(SETTING_USE_INTERNAL_CACHE, SETTING_USE_INTERNAL_CACHE.getDefaultValue());
        putSetting(SETTING_REUSE_FUNCTIONS, SETTING_REUSE_FUNCTIONS.getDefaultValue());
        putSetting(SETTING_OUTPUT_OPTIONS, SETTING_OUTPUT_OPTIONS.getDefaultValue());
        putSetting(SETTING_HALT_AT_ERROR, SETTING_HALT_AT_ERROR.getDefaultValue());
        putSetting(SETTING_TIMEOUT, SETTING_TIMEOUT.getDefaultValue());
        putSetting(SETTING_ADD_CHECK_FOR_NAN, SETTING_ADD_CHECK_FOR_NAN.getDefaultValue());
        putSetting(SETTING_DISPLAY_STATS, SETTING_DISPLAY_STATS.getDefaultValue());
        putSetting(SETTING_OUTPUT_STATS, SETTING_OUTPUT_STATS.getDefaultValue());

        // DEFAULT_JAVA_SOLVER is static, so every instance built here starts with the same solver
        // page object.
        putSetting(PROPERTY_JAVA_SOLVER, DEFAULT_JAVA_SOLVER);
        putSetting(PROPERTY_OUTPUT_TIMES, DEFAULT_OUTPUT_TIMES);
        putSetting(PROPERTY_DISCRETE_TIMES, DEFAULT_DISCRETE_TIMES);
        putSetting(PROPERTY_OUTPUTS, new ArrayList<EntryDataObject<?>>());
        // Each solver-specific setting is stored under its own SolverSettingInfo key, with that
        // info's default.
        for (SolverSettingInfo settingInfo : SolverSettingInfo.SOLVER_SETTING_INFOS)
            putSetting(settingInfo, settingInfo.getDefaultValue());
        // Assigned after the puts because it is final. Nothing above touches it.
        outputsSet = Sets.newIdentityHashSet();
    }

    /**
     * The identity set is rebuilt from the other instance's outputs list, not its set. A
     * TransportElementCounter that was selected there only through the set is therefore not
     * selected here.
     */
    public SimulationSettings(SimulationSettings settings) {
        super(settings);
        outputsSet = Sets.newIdentityHashSet();
        // Reads the other instance's list, so outputsSet mirrors it by reference from the start.
        outputsSet.addAll(settings.getOutputs());
    }

    /**
     * The cast is unchecked because the store holds plain objects. inventoryAdded and
     * inventoryRemoved change the selection by mutating the list this returns.
     */
    @SuppressWarnings("unchecked")
    public List<EntryDataObject<?>> getOutputs() {
        return (List<EntryDataObject<?>>) super.getSetting(PROPERTY_OUTPUTS);
    }

    /**
     * Builds a new list in the stored order and skips null entries. For example, with outputs [a,
     * null, b] where only b is implicitly enabled, the result is [b]. The stored list is left
     * unchanged.
     */
    public List<EntryDataObject<?>> getEnabledOutputs() {
        List<EntryDataObject<?>> outputs = getOutputs();
        List<EntryDataObject<?>> enabled = new ArrayList<EntryDataObject<?>>(outputs.size());
        for (EntryDataObject<?> edo : outputs)
            if (edo != null && edo.isImplicitlyEnabled())
                enabled.add(edo);
        return enabled;
    }

    /**
     * Returns the output times list stored by the constructor (DEFAULT_OUTPUT_TIMES) unless a
     * later putSetting replaced it.
     */
    public TimeSeriesList getTimeSeriesList() {
        return (TimeSeriesList) super.getSetting(PROPERTY_OUTPUT_TIMES);
    }

    public SolverSettingPage getSolver(String key) {
        return (SolverSettingPage) getSetting(key);
    }

    /**
     * Every server type maps to the single java-solver key, so the type argument does not change
     * the result.
     */
    public SolverSettingPage getSolver(EServerType type) {
        return getSolver(PROPERTY_JAVA_SOLVER);
    }

    /**
     * The server type is not used; the page is always stored under the java-solver key.
     */
    public void setSolver(EServerType serverType, SolverSettingPage solverInfo) {
        putSetting(PROPERTY_JAVA_SOLVER, solverInfo);
    }

    public void inventoryRemoved(EntryDataObject<?> object) {
        // Only entries tracked in the identity set are removed. List.remove uses equals and drops
        // only the first match; for a counter that was never in the list it removes nothing.
        if (isSelectedOutput(object)) {
            outputsSet.remove(object);
            getOutputs().remove(object);
        }
    }

    public void inventoryAdded(EntryDataObject<?> object) {
        // Skipping objects that are already selected keeps duplicates out of the list. A second
        // add of the same reference does nothing.
        if (!isSelectedOutput(object)) {
            outputsSet.add(object);
            // transport element counters are selected but not put in the outputs list
            if (!(object instanceof TransportElementCounter)) {
                getOutputs().add(object);
            }
        }
    }

    /**
     * Uses reference identity, through outputsSet.
     */
    public boolean isSelectedOutput(EntryDataObject<?> object) {
        return outputsSet.contains(object);
    }

    /**
     * The set and the stored list keep only publishable entries; the list is a fresh list holding
     * them in their given order. Later changes to the argument do not reach the settings. An empty
     * collection clears both the set and the list. A null element fails at isPublishable().
     */
    public void setSelectedOutputs(Collection<EntryDataObject<?>> outputs) {
        // A null collection throws at outputs.size() below, after the set has already been
        // cleared.
        outputsSet.clear();
        List<EntryDataObject<?>> selected = new ArrayList<EntryDataObject<?>>(outputs.size());
        for (EntryDataObject<?> edo : outputs) {
            // Unlike inventoryAdded, this path puts a publishable TransportElementCounter into
            // both the set and the list.
            if (edo.isPublishable()) {
                outputsSet.add(edo);
                selected.add(edo);
            }
        }
        // Replaces the stored list object, so a list taken earlier from getOutputs no longer
        // reflects the selection.
        putSetting(PROPERTY_OUTPUTS, selected);
    }

    /**
     * Check if a value is in auto mode. Parameters that have a possible "auto"
     * value identify this by setting the value to {@link IMetadataConstants#D_AUTO}
     * or {@link IMetadataConstants#I_AUTO}.
     * 
     * @param key
     *            a value representing a possible auto value
     * @return true if in auto mode.
     */
    public static boolean isAuto(Object key) {
        // Integers are compared with I_AUTO. Everything else, including Long, Double and null, is
        // compared with D_AUTO, and null always gives false.
        if (key instanceof Integer)
            return IMetadataConstants.I_AUTO.equals(key);
        return IMetadataConstants.D_AUTO.equals(key);
    }

    public void setStartTime(Double startTime) {
        putSetting(SETTING_START_TIME, startTime);
    }

    /**
     * Typed through the metadata generic, so no cast is needed here.
     */
    public Double getStartTime() {
        return getSetting(SETTING_START_TIME);
    }

    public void setEndTime(Double endTime) {
        putSetting(SETTING_END_TIME, endTime);
    }

    public Double getEndTime() {
        return getSetting(SETTING_END_TIME);
    }

    /**
     * Only a DataModel parent uses its own stored value. A Scenario defers to its data model, so
     * any type set on the scenario is ignored. Any other parent, a missing parent, or a scenario
     * with no data model gives null, and then all three isX checks below return false.
     */
    public SimulationType getSimulationType() {
        if (getParent() instanceof DataModel) {
            return getSetting(SETTING_SIMULATION_TYPE);
        } else if (getParent() instanceof Scenario) {
            // In case of scenarios simulation type is read from the datamodel
            Scenario parent = (Scenario) getParent();
            DataModel dataModel = DataModel.getDataModel(parent);
            if (dataModel != null) {
                return dataModel.getSimulationSettings().getSimulationType();
            }
        }
        return null;
    }

    public void setSimulationType(SimulationType type) {
        putSetting(SETTING_SIMULATION_TYPE, type);
    }

    public void setTimeUnit(IUnit timeUnit) {
        putSetting(SETTING_TIME_UNIT, timeUnit);
    }

    public IUnit getTimeUnit() {
        return getSetting(SETTING_TIME_UNIT);
    }

    public TimeSeriesList getDiscreteTimePoints() {
        return (TimeSeriesList) getSetting(PROPERTY_DISCRETE_TIMES);
    }

    public void setDiscreteTimePoints(TimeSeriesList points) {
        putSetting(PROPERTY_DISCRETE_TIMES, points);
    }

    public boolean isProbabilistic() {
        return SimulationType.PROBABILISTIC == getSimulationType();
    }

    public boolean isDeterministic() {
        return SimulationType.DETERMINISTIC == getSimulationType();
    }

    public boolean isSensitivityAnalysis() {
        return SimulationType.SENSITIVITY_ANALYSIS == getSimulationType();
    }

    /**
     * The stored Boolean is unboxed, so a null stored under this key would throw here.
     * setScenarios always stores a boxed non-null value.
     */
    public boolean isScenarios() {
        return getSetting(SETTING_RUN_SCENARIOS_MODE);
    }

    public void setScenarios(boolean f) {
        putSetting(SETTING_RUN_SCENARIOS_MODE, f);
    }

    /**
     * Passing false leaves the type unchanged rather than reverting it; the same holds for the two
     * methods below.
     */
    public void setProbabilistic(boolean f) {
        if (f)
            setProbabilistic();
    }

    public void setDeterministic(boolean f) {
        if (f)
            setDeterministic();
    }

    public void setSensitivityAnalysis(boolean f) {
        if (f)
            setSensitivityAnalysis();
    }

    public void setProbabilistic() {
        setSimulationType(SimulationType.PROBABILISTIC);
    }

    public void setDeterministic() {
        setSimulationType(SimulationType.DETERMINISTIC);
    }

    public void setSensitivityAnalysis() {
        setSimulationType(SimulationType.SENSITIVITY_ANALYSIS);
    }

    /**
     * The default behaviour. No additional output is produced.
     */
    public boolean isOutputOptionAddNone() {
        // getSetting is called on the stored value, so a null stored option would throw here. For
        // example, the constructor stores "Produce no additional output", which matches index 0
        // and returns true.
        return getSetting(SETTING_OUTPUT_OPTIONS).equals(SETTING_OUTPUT_OPTIONS.getAllowedValues()[0]);
    }

    public boolean isOutputOptionAddBoth() {
        return getSetting(SETTING_OUTPUT_OPTIONS).equals(SETTING_OUTPUT_OPTIONS.getAllowedValues()[1]);
    }

    public boolean isOutputOptionAddOnly() {
        return getSetting(SETTING_OUTPUT_OPTIONS).equals(SETTING_OUTPUT_OPTIONS.getAllowedValues()[2]);
    }

    /**
     * Stores the exact array element, so the equals checks above match it.
     */
    public void setOutputOptionNone() {
        putSetting(SETTING_OUTPUT_OPTIONS, SETTING_OUTPUT_OPTIONS.getAllowedValues()[0]);
    }

    public void setOutputOptionBoth() {
        putSetting(SETTING_OUTPUT_OPTIONS, SETTING_OUTPUT_OPTIONS.getAllowedValues()[1]);
    }

    public void setOutputOptionOnly() {
        putSetting(SETTING_OUTPUT_OPTIONS, SETTING_OUTPUT_OPTIONS.getAllowedValues()[2]);
    }

}
