/*
 * Defines shared string keys, mostly lowercase and hyphenated, so that each structured element or
 * attribute is spelled in one place for the rest of the program. The prefixes sort them into
 * kinds: ELEMENT_ for element names, ATTRIBUTE_ for attribute names, and ATTRIBUTE_VALUE_ for
 * fixed values an attribute may hold. The section comments group them further by settings area.
 * There are no methods and no mutable state, and every field is a compile-time constant, so javac
 * copies its value into each class that uses it; a changed value only takes effect in callers that
 * are recompiled. Several distinct constants share one value, so a lookup by value alone cannot
 * tell which constant produced it.
 */
package se.belbezo.ecolego.io;

/**
 * Interface fields are implicitly public, static and final, so the repeated modifiers add nothing.
 * Callers can write PersistenceConstants.NAME, or implement the interface and use the names
 * unqualified.
 */
public interface PersistenceConstants
{
    /**
     * The //$NON-NLS-1$ markers tell Eclipse's string externalization check that the literal on
     * that line is not text for translation. Constants without the marker are the same kind of
     * key, only unmarked, and the marker never changes a value.
     */
    public static final String ATTRIBUTE_ID = "id"; //$NON-NLS-1$
    public static final String ATTRIBUTE_GUID = "guid"; //$NON-NLS-1$
    /**
     * "type" is also the value of ATTRIBUTE_CONSTRAINT_TYPE further down, so both constants yield
     * the same attribute name.
     */
    public static final String ATTRIBUTE_TYPE = "type"; //$NON-NLS-1$
    public static final String ATTRIBUTE_NAME = "name"; //$NON-NLS-1$

    /**
     * ATTRIBUTE_INDEX_LISTS has the same value, "index-lists", as ELEMENT_INDEX_LISTS in the
     * output bundle group; only the attribute-or-element role implied by the prefix separates
     * them.
     */
    public static final String ATTRIBUTE_INDICES = "indices"; //$NON-NLS-1$
    public static final String ATTRIBUTE_INDEX_LISTS = "index-lists"; //$NON-NLS-1$

    public static final String ELEMENT_URL = "url"; //$NON-NLS-1$

    public static final String ELEMENT_COMMENT = "comment"; //$NON-NLS-1$
    public static final String ELEMENT_AUTHOR = "author"; //$NON-NLS-1$

    /**
     * "unit" is distinct from ELEMENT_RESULT_INFO_UNIT ("result-unit") and ELEMENT_OUTPUT_UNIT
     * ("output-unit"), so the three keys are not interchangeable.
     */
    public static final String ELEMENT_UNIT = "unit"; //$NON-NLS-1$
    public static final String ELEMENT_FULL_NAME = "full-name"; //$NON-NLS-1$
    public static final String ELEMENT_ENABLED = "enabled"; //$NON-NLS-1$
    public static final String ELEMENT_LOCKED = "locked"; //$NON-NLS-1$

    // simulation settings
    public static final String ELEMENT_SIMULATION_SETTINGS = "simulation-settings"; //$NON-NLS-1$
    public static final String ELEMENT_ZERO_CROSSING_ENABLED = "zero-crossing-enabled"; //$NON-NLS-1$
    public static final String ELEMENT_SATURATION_ENABLED = "saturation-enabled"; //$NON-NLS-1$
    public static final String ELEMENT_DECIMATION = "decimation"; //$NON-NLS-1$
    public static final String ELEMENT_LIMIT_DATAPOINTS = "limit-datapoints"; //$NON-NLS-1$
    public static final String ELEMENT_LIMIT_DATAPOINTS_ENABLED = "limit-datapoints-enabled"; //$NON-NLS-1$
    public static final String ELEMENT_OUTPUT_OPTIONS = "output-options"; //$NON-NLS-1$
    /**
     * The value is "discrete-times", not "discrete-time-points", so a text search for this stored
     * key must use the literal rather than the constant's wording.
     */
    public static final String ELEMENT_DISCRETE_TIME_POINTS = "discrete-times"; //$NON-NLS-1$
    public static final String ELEMENT_MAX_ORDER = "max-order"; //$NON-NLS-1$
    public static final String ELEMENT_ABS_ERROR_TOLERANCE = "abs-error-tolerance"; //$NON-NLS-1$
    public static final String ELEMENT_REL_ERROR_TOLERANCE = "rel-error-tolerance"; //$NON-NLS-1$
    public static final String ELEMENT_INIT_STEP_SIZE = "init-step-size"; //$NON-NLS-1$
    public static final String ELEMENT_MIN_STEP_SIZE = "min-step-size"; //$NON-NLS-1$
    public static final String ELEMENT_MAX_STEP_SIZE = "max-step-size"; //$NON-NLS-1$
    public static final String ELEMENT_STEP_SIZE = "step-size"; //$NON-NLS-1$
    public static final String ELEMENT_JAVA_SOLVER = "java-solver"; //$NON-NLS-1$
    public static final String ELEMENT_MATLAB_SOLVER = "matlab-solver"; //$NON-NLS-1$
    public static final String ELEMENT_SIMULINK_SOLVER = "simulink-solver"; //$NON-NLS-1$
    public static final String ELEMENT_START_DATE = "start-date"; //$NON-NLS-1$
    public static final String ELEMENT_END_DATE = "end-date"; //$NON-NLS-1$
    public static final String ELEMENT_END_TIME = "end-time"; //$NON-NLS-1$
    public static final String ELEMENT_TIME_UNIT = "time-unit"; //$NON-NLS-1$
    public static final String ELEMENT_START_TIME = "start-time"; //$NON-NLS-1$
    public static final String ELEMENT_SIMULATION_TYPE = "simulation-type"; //$NON-NLS-1$
    public static final String ELEMENT_OUTPUTS = "outputs"; //$NON-NLS-1$
    public static final String ELEMENT_OUTPUT = "output"; //$NON-NLS-1$
    public static final String ELEMENT_RUN_SCENARIOS_MODE = "run-scenarios-mode"; //$NON-NLS-1$
    public static final String ELEMENT_BATCH_MODE = "batch-mode"; //$NON-NLS-1$
    /**
     * The four batch constants carry MERGE in their names, but their values start with "batch-"
     * and omit it; for example, ELEMENT_BATCH_MERGE_COMPARTMENTS is "batch-compartments".
     */
    public static final String ELEMENT_BATCH_MERGE_INDEPENDENT_ONLY = "batch-independent-only"; //$NON-NLS-1$
    public static final String ELEMENT_BATCH_MERGE_COMPARTMENTS = "batch-compartments"; //$NON-NLS-1$
    public static final String ELEMENT_BATCH_MERGE_DECAY_CHAINS = "batch-decay-chains"; //$NON-NLS-1$
    public static final String ELEMENT_BATCH_MERGE_MATERIALS = "batch-materials"; //$NON-NLS-1$
    public static final String ELEMENT_HALT_AT_ERROR = "halt-at-error"; //$NON-NLS-1$
    /**
     * Written as one word, "timeout", although the constant name splits it.
     */
    public static final String ELEMENT_TIME_OUT = "timeout"; //$NON-NLS-1$
    public static final String ELEMENT_ADD_LOOKUP = "add-lookup"; //$NON-NLS-1$
    public static final String ELEMENT_USE_CACHE = "use-cache"; //$NON-NLS-1$
    public static final String ELEMENT_USE_INTERNAL_CACHE = "use-internal-cache"; //$NON-NLS-1$
    public static final String ELEMENT_ADD_CHECK_FOR_NAN = "add-check-for-nan"; //$NON-NLS-1$
    public static final String ELEMENT_DISPLAY_STATS = "display-stats"; //$NON-NLS-1$
    public static final String ELEMENT_OUTPUT_STATS = "output-stats"; //$NON-NLS-1$

    // probabilistic settings
    public static final String ELEMENT_PROBABILISTIC_SETTINGS = "probabilistic-settings"; //$NON-NLS-1$
    public static final String ELEMENT_PROBABILISTIC_PARAMETERS = "probabilistic-parameters"; //$NON-NLS-1$
    public static final String ELEMENT_CORRELATION_ENABLED = "correlation-enabled"; //$NON-NLS-1$
    public static final String ELEMENT_SAMPLING = "sampling"; //$NON-NLS-1$
    public static final String ELEMENT_SEED = "seed"; //$NON-NLS-1$
    public static final String ELEMENT_NO_SIMULATIONS = "no-simulations"; //$NON-NLS-1$

    // analysis settings
    public static final String ELEMENT_ANALYSIS_SETTINGS = "analysis-settings";
    public static final String ELEMENT_ANALYSIS_METHOD = "analysis-method";
    public static final String ELEMENT_SIMULATION_TABLE_SETTINGS = "simulation-table-settings";
    public static final String ELEMENT_SIMULATION_TABLE = "simulation-table";
    public static final String ELEMENT_SIMULATION_TABLE_PARAMETER = "simulation-table-parameter";
    public static final String ELEMENT_SIMULATION_TABLE_VALUE = "simulation-table-value";
    /**
     * Unlike the rest of this group, these four are attribute keys, and their values have no
     * "simulation-table" prefix, so "parameter" here is a bare word.
     */
    public static final String ATTRIBUTE_NO_ITERATIONS = "no-iterations";
    public static final String ATTRIBUTE_NO_PARAMETERS = "no-parameters";
    public static final String ATTRIBUTE_ITERATION = "iteration";
    public static final String ATTRIBUTE_PARAMETER = "parameter";

    // report settings
    public static final String ELEMENT_REPORT_SETTINGS = "report-settings";
    public static final String ELEMENT_GRAPH_MODEL = "graph-model";
    public static final String ATTRIBUTE_SIZE = "size";
    public static final String ATTRIBUTE_QUICK_VIEW = "quick-view";
    /**
     * This is a String holding "true", not a boolean. String.equals against it is case-sensitive,
     * so "True" or "TRUE" would not match.
     */
    public static final String ATTRIBUTE_VALUE_QUICK_VIEW = "true";
    public static final String ATTRIBUTE_VALUE_TYPE_HISTOGRAM = "histogram";
    public static final String ATTRIBUTE_VALUE_TYPE_TORNADO = "tornado";
    public static final String ATTRIBUTE_VALUE_TYPE_R2 = "r2";
    public static final String ATTRIBUTE_VALUE_TYPE_CORRELATION_PIE = "correlation-pie";
    public static final String ATTRIBUTE_VALUE_TYPE_CORRELATION_TIME = "correlation-time";
    /**
     * "morris" equals ATTRIBUTE_VALUE_RENDERER_TYPE_MORRIS in the renderer group, so the value is
     * unique only within this list of graph types.
     */
    public static final String ATTRIBUTE_VALUE_TYPE_MORRIS = "morris";
    public static final String ATTRIBUTE_VALUE_TYPE_SCATTER = "scatter";
    /**
     * "time" equals ATTRIBUTE_VALUE_TYPE_TIME_TABLE in the table group, so the same string is a
     * graph type here and a table type there.
     */
    public static final String ATTRIBUTE_VALUE_TYPE_TIME = "time";

	/**
	 * "time-dependent" is also the value of ELEMENT_TIME_DEPENDENT in the output bundle group, so
	 * the two constants name one key.
	 */
	public static final String ELEMENT_RESULT_INFO_TIME_DEPENDENT = "time-dependent";
	public static final String ELEMENT_RESULT_INFO_REPOSITORY_ID = "repository-id";
	public static final String ELEMENT_RESULT_INFO_UNIT = "result-unit";
	
	/**
	 * The constant's long name maps to the short key "bins".
	 */
	public static final String ELEMENT_DATA_SET_NUMBER_OF_BINS = "bins";
	/**
	 * "correlation-type" is repeated by ELEMENT_CORRELATION_TYPE in the table group; both produce
	 * the same key.
	 */
	public static final String ELEMENT_DATA_SET_CORRELATION_TYPE = "correlation-type";
    public static final String ELEMENT_DATA_SET_CORRELATION_TRANSFORMATION = "correlation-transformation";
	public static final String ELEMENT_DATA_SET_HISTOGRAM_TYPE = "histogram-type";
	public static final String ELEMENT_DATA_SET_BIN_RULE = "bin-rule";
	public static final String ELEMENT_DATA_SET_X_INFO = "x-info";
	public static final String ELEMENT_DATA_SET_X_INFOS = "x-infos";
	/**
	 * "time-point" is also the value of ELEMENT_TABLE_COLUMN_TIME_POINT and
	 * ELEMENT_CONSTRAINT_TIMEPOINT, giving three constants for one key.
	 */
	public static final String ELEMENT_DATA_SET_TIME_POINT = "time-point";
	public static final String ELEMENT_DATA_SET_Y_INFO = "y-info";
	public static final String ELEMENT_DATA_SET_Y_INFOS = "y-infos";
	public static final String ELEMENT_DATA_SET_TIME_INFO = "time-info";
	/**
	 * The percentile keys are the bare words "upper" and "lower", the same values as
	 * ELEMENT_CONSTRAINT_UPPER and ELEMENT_CONSTRAINT_LOWER in the optimization group.
	 */
	public static final String ELEMENT_DATA_SET_UPPER_PERCENTILE = "upper";
	public static final String ELEMENT_DATA_SET_LOWER_PERCENTILE = "lower";
	public static final String ELEMENT_DATA_SET_MEDIAN = "median";
	public static final String ELEMENT_DATA_SET_STD_DEV = "std-dev";
	public static final String ELEMENT_DATA_SET_MEAN = "mean";
	/**
	 * ELEMENT_DATA_SET and ELEMENT_DATA_SETS differ only by a trailing s, as do the x-info/x-infos
	 * and y-info/y-infos pairs above, so a one-letter slip picks the other key.
	 */
	public static final String ELEMENT_DATA_SET = "data-set";
	public static final String ELEMENT_DATA_SETS = "data-sets";
	
	public static final String ELEMENT_INCLUDE_R2 = "include-r2";
	public static final String ELEMENT_INCLUDE_RANKED_R2 = "include-ranked-r2";
	
    public static final String ELEMENT_CHART_MODEL = "chart-model";
    public static final String ELEMENT_CHART = "chart";
    public static final String ELEMENT_CHART_LEGEND_POSITION = "legend-position";
    public static final String ELEMENT_PLOT = "plot";
   
    /**
     * The renderer type values form their own set; "morris" here has the same value as
     * ATTRIBUTE_VALUE_TYPE_MORRIS among the graph types.
     */
    public static final String ATTRIBUTE_VALUE_RENDERER_TYPE_BAR = "bar";
    public static final String ATTRIBUTE_VALUE_RENDERER_TYPE_LINE_AND_SHAPE = "line-and-shape";
    public static final String ATTRIBUTE_VALUE_RENDERER_TYPE_STACKED_AREA = "stacked-area";
    public static final String ATTRIBUTE_VALUE_RENDERER_TYPE_MORRIS = "morris";
    
    public static final String ELEMENT_RENDERER = "renderer";
    public static final String ELEMENT_RENDERER_BASE_SHAPES_VISIBLE = "base-shapes-visible";
    public static final String ELEMENT_RENDERER_BASE_LINES_VISIBLE = "base-lines-visible";
    
    public static final String ATTRIBUTE_LABEL = "label";
    public static final String ATTRIBUTE_LOG = "log";
    public static final String ELEMENT_RANGE_AXIS = "range-axis";
    public static final String ELEMENT_DOMAIN_AXIS = "domain-axis";
    public static final String ELEMENT_AXIS_UPPER_BOUND = "upper-bound";
    public static final String ELEMENT_AXIS_LOWER_BOUND = "lower-bound";
    public static final String ELEMENT_AXIS_AUTO_RANGE = "auto-range";
    
    public static final String ELEMENT_TABLES_MODEL = "tables-model";
    
    /**
     * "statistics" is also the value of ATTRIBUTE_VALUE_TYPE_STATISTICS_TABLE, once under an
     * element prefix and once as a type value.
     */
    public static final String ELEMENT_TABLE_COLUMN_STATISTICS = "statistics";
    public static final String ELEMENT_TABLE_COLUMN_TIME_POINT = "time-point";
    public static final String ELEMENT_TABLE_COLUMN_TIME_TYPE = "time-type";
    public static final String ELEMENT_TABLE_COLUMN_SECOND_INDEX = "secondary-index";
    public static final String ELEMENT_TABLE_COLUMN_COMPARE_REFERENCE = "compare-reference";
    @Deprecated
    public static final String ELEMENT_TABLE_COLUMN_RESULT_ID = "result-id";
    public static final String ELEMENT_TABLE_COLUMN_RESULT_REFERENCE = "result-reference";
    public static final String ELEMENT_TABLE_ROW_INDEX = "row-index";
    /**
     * The value is "row-result-index", not "row-output-reference-index", so search by the literal
     * when tracing stored data.
     */
    public static final String ELEMENT_TABLE_ROW_OUTPUT_REFERENCE_INDEX = "row-result-index";
    public static final String ELEMENT_TABLE_COLUMN = "column";
    public static final String ELEMENT_TABLE_ROW = "row";
    public static final String ATTRIBUTE_TABLE_FORMAT_PATTERN = "pattern";
    public static final String ATTRIBUTE_TABLE_FORMAT_DIGITS = "digits";
    public static final String ELEMENT_TABLE_FORMAT = "format";
    public static final String ATTRIBUTE_VALUE_TYPE_MATERIAL_TABLE = "material";
    /**
     * "time" is the same value as ATTRIBUTE_VALUE_TYPE_TIME in the graph group.
     */
    public static final String ATTRIBUTE_VALUE_TYPE_TIME_TABLE = "time";
    public static final String ATTRIBUTE_VALUE_TYPE_CORRELATION_TABLE = "correlation";
    public static final String ATTRIBUTE_VALUE_TYPE_CORRELATION_OVERVIEW_TABLE = "correlation-overview";
    public static final String ATTRIBUTE_VALUE_TYPE_RAW_DATA_TABLE = "raw-data";
    public static final String ATTRIBUTE_VALUE_TYPE_MATRIX_TABLE = "matrix";
    public static final String ATTRIBUTE_VALUE_TYPE_STATISTICS_TABLE = "statistics";
    public static final String ATTRIBUTE_VALUE_TYPE_COMPARE_TABLE = "compare";
    public static final String ELEMENT_TABLE = "table";
    public static final String ELEMENT_CORRELATION_TYPE = "correlation-type";
    public static final String ELEMENT_CORRELATION_TIME_POINT = "correlation-time-point";
    public static final String ELEMENT_CORRELATION_ONLY_REQUIRED_CORRELATIONS = "correlation-only-required-correlations";
    @Deprecated
    public static final String ELEMENT_CORRELATION_OUTPUTID = "correlation-outputid";
    public static final String ELEMENT_CORRELATION_OUTPUT_REFERENCE = "correlation-output-reference";
    public static final String ELEMENT_CORRELATION_PROCESS = "correlation-process";
    public static final String ELEMENT_TABLE_ROW_TIME_POINT = "row-time-point";
    public static final String ELEMENT_TABLE_ROW_STATISTICS = "row-statistics";
    public static final String ELEMENT_TABLE_ROW_COMPARE_OPTION = "compare-option";
    public static final String ELEMENT_TABLE_ROW_OUTPUT_REFERENCE = "row-output-reference";
    public static final String ELEMENT_TABLE_ROW_COMPARE_REFERENCE = "row-compare-reference";
    public static final String ELEMENT_TABLE_ROW_ALL_INDICES = "all-indices";
    /**
     * Only this constant in the table group carries the NON-NLS marker; the marker affects
     * Eclipse's string check, not the value.
     */
    public static final String ELEMENT_TABLE_ROW_ALL_INPUTS = "all-inputs"; //$NON-NLS-1$

    // time series
    public static final String ATTRIBUTE_VALUE_TYPE_GEOMETRIC = "geometric";
    public static final String ATTRIBUTE_VALUE_TYPE_LINEAR = "linear";
    public static final String ATTRIBUTE_VALUE_TYPE_LINEAR_INCREMENT = "linear-increment";
    public static final String ATTRIBUTE_VALUE_TYPE_CUSTOM = "custom";
    public static final String ELEMENT_INCLUDE_SOLVER_TIME_POINTS = "include-solver-time-points";
    public static final String ELEMENT_TIME_SERIES_VALUES = "values";
    /**
     * The key is the single letter "n".
     */
    public static final String ELEMENT_TIME_SERIES_N = "n";
    public static final String ELEMENT_TIME_SERIES_INCREMENT = "increment";
    /**
     * These keys are prefixed "time-series-", which keeps them apart from "start-time" and
     * "end-time" in the simulation settings group.
     */
    public static final String ELEMENT_TIME_SERIES_END_TIME = "time-series-end-time";
    public static final String ELEMENT_TIME_SERIES_START_TIME = "time-series-start-time";
    public static final String ELEMENT_TIME_SERIES = "time-series";
    public static final String ELEMENT_TIME_SERIES_LIST = "time-series-list";
    
    // simulation result bundle
    public static final String ELEMENT_SIMULATION_MODEL = "simulation-model";
    public static final String ELEMENT_SIMULATION_CONTEXT = "simulation-context";

    // simulation parameters bundle
    public static final String ELEMENT_SIMULATION_INFO_TYPE = "simulation-info-type";
    public static final String ELEMENT_SIMULATION_NAME = "simulation-name";
    public static final String ELEMENT_SIMULATION_INFO_METHOD = "simulation-info-method";
    public static final String ELEMENT_SIMULATION_INFO_N = "simulation-info-n";
    public static final String ELEMENT_SIMULATION_INFO_P = "simulation-info-p";
    public static final String ELEMENT_SIMULATION_INFO_SEED = "simulation-info-seed";
    public static final String ELEMENT_SIMULATION_INFO_SAMPLING_TYPE = "simulation-info-sampling-type";
    public static final String ELEMENT_SIMULATION_INFO_ORDER = "simulation-info-order";
    public static final String ELEMENT_SIMULATION_INFO_MI = "simulation-info-mi";
    public static final String ELEMENT_SIMULATION_INFO_NR = "simulation-info-nr";
    public static final String ELEMENT_SIMULATION_INFO_R = "simulation-info-r";
    public static final String ELEMENT_SIMULATION_INFO_K = "simulation-info-k";
    public static final String ELEMENT_SIMULATION_INFO_PERCENTAGE = "simulation-info-percentage";
    public static final String ELEMENT_SIMULATION_INFO_EVALUATIONS = "simulation-info-evaluations";
    public static final String ELEMENT_SIMULATION_INPUTS = "simulation-inputs";
    public static final String ELEMENT_SIMULATION_INPUT = "simulation-input";
    public static final String ELEMENT_SIMULATION_INFO_USE_DATES = "simulation-use-dates";
    /**
     * GRPS maps to "simulation-parameter-groups", and GROUPNAMES to
     * "simulation-parameter-groupnames".
     */
    public static final String ELEMENT_SIMULATION_INFO_GRPS = "simulation-parameter-groups";
    public static final String ELEMENT_SIMULATION_INFO_GROUPNAMES = "simulation-parameter-groupnames";
    public static final String ELEMENT_SIMULATION_INFO_TOTAL_TIME = "simulation-total-time";
    public static final String ELEMENT_SIMULATION_OUTPUT_TO_INPUT_MAPPING = "simulation-output-to-input-mapping";
    public static final String ELEMENT_SIMULATION_OUTPUT = "simulation-output";
    public static final String ELEMENT_SIMULATION_INPUT_FOR_OUTPUT = "simulation-input-for-output";
    
    // parameter optimization
    public static final String ELEMENT_PARAMETER_OPTIMIZATION = "parameter-optimization";
    public static final String ELEMENT_INPUT_CONSTRAINTS = "input-constraints";
    public static final String ELEMENT_OUTPUT_CONSTRAINTS = "output-constraints";
    public static final String ELEMENT_OPTIMIZATION_RESULTS = "optimization-results";
    public static final String ELEMENT_OPTIMIZATION_SETTINGS = "optimization-settings";
    /**
     * ELEMENT_CONSTRAINT is "optimization-constraint". The ELEMENT_CONSTRAINT_ keys after it are
     * bare words shared with other groups: "value", "time-point", "upper" and "lower".
     */
    public static final String ELEMENT_CONSTRAINT = "optimization-constraint"; //$NON-NLS-1$
    public static final String ELEMENT_CONSTRAINT_VALUE = "value"; //$NON-NLS-1$
    public static final String ELEMENT_CONSTRAINT_TIMEPOINT = "time-point"; //$NON-NLS-1$
    public static final String ELEMENT_CONSTRAINT_UPPER = "upper"; //$NON-NLS-1$
    public static final String ELEMENT_CONSTRAINT_LOWER = "lower"; //$NON-NLS-1$
    public static final String ELEMENT_CONSTRAINT_REFERENCE = "reference"; //$NON-NLS-1$

    // output bundle
    public static final String ELEMENT_SIMULATION_OUTPUTS = "simulation-outputs";
    /**
     * "simulation-info" is also the start of the parameter bundle keys above, so a prefix match on
     * it would catch those keys as well, not just this one.
     */
    public static final String ELEMENT_SIMULATION_INFO = "simulation-info";

    public static final String ELEMENT_OUTPUT_INFO = "output-info";
    public static final String ELEMENT_TIME_DEPENDENT = "time-dependent";
    public static final String ELEMENT_PUBLISHED = "published";
    public static final String ELEMENT_BLOCK_TYPE = "block-type";
    public static final String ELEMENT_SUB_SYSTEM = "sub-system";

    public static final String ELEMENT_PROBABILISTIC_FLAGS = "probabilistic-flags";
    public static final String ELEMENT_INDEX_LISTS = "index-lists";
    public static final String ELEMENT_INDEX_LIST = "index-list";
    public static final String ELEMENT_INDEX = "index";
    /**
     * The values "index-1" and "index-2" put the number last, opposite to the FIRST and SECOND
     * wording of the constant names.
     */
    public static final String ATTRIBUTE_FIRST_INDEX = "index-1";
    public static final String ATTRIBUTE_SECOND_INDEX = "index-2";

    // output units
    public static final String ELEMENT_OUTPUT_UNITS = "output-units";
    public static final String ELEMENT_OUTPUT_UNIT = "output-unit";
    
    public static final String ELEMENT_RESULT_MODEL = "result-model";
    public static final String ELEMENT_OUTPUT_REFERENCE = "output-reference";
    
    public static final String ELEMENT_INDEX_NAMES = "index-names";
    public static final String ELEMENT_INDEX_NAME = "index-name";
    /**
     * Same value, "type", as ATTRIBUTE_TYPE at the top of the interface.
     */
    public static final String ATTRIBUTE_CONSTRAINT_TYPE = "type";
    
    /**
     * Declared "final static" rather than "static final"; Java gives the modifier order no
     * meaning.
     */
    public final static String ATTRIBUTE_SCENARIO = "scenario"; //$NON-NLS-1$
    public final static String ATTRIBUTE_ARCHIVE = "archive"; //$NON-NLS-1$
    
    // function calls
    public final static String ELEMENT_ARGUMENT = "argument";
    /**
     * The three keys after ELEMENT_ARGUMENT extend its value with a suffix, for example
     * "argument-key", so each stays distinct from the bare "argument".
     */
    public final static String ELEMENT_ARGUMENT_KEY = "argument-key";
    public final static String ELEMENT_ARGUMENT_NAME = "argument-name";
    public final static String ELEMENT_ARGUMENT_TYPE = "argument-type";
    public final static String ELEMENT_ARGUMENT_DESCRIPTION = "argument-description";
    
}
