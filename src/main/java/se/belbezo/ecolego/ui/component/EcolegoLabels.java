/*
 * Holds display strings for Ecolego object types and some other UI labels as public static
 * constants, adding to those inherited from Labels. Most values are fetched from the
 * EcolegoMessages resource by key once, when the class is initialized. Code that has read these
 * fields does not see later changes to the messages. A few constants reuse inherited labels, and
 * the last three are fixed English text that skips the resource lookup.
 */
package se.belbezo.ecolego.ui.component;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.gui.component.Labels;

/**
 * Holds nothing but constants; extending Labels lets callers reach both the inherited labels, such
 * as GROUP, and the Ecolego ones through this one class name.
 */
public class EcolegoLabels extends Labels {
	/**
	 * Keys mostly follow the pattern Labels.<Name>TypeName, but not always, so look up the actual
	 * key string rather than deriving it from the field name when editing the messages file.
	 */
	public static final String AGGREGATE_TYPE =				EcolegoMessages.getString("Labels.AggregateTypeName");
	public static final String COMPARE_TABLE_TYPE =			EcolegoMessages.getString("Labels.CompareTableTypeName");
	public static final String COMPARTMENT_TYPE =			EcolegoMessages.getString("Labels.CompartmentTypeName");
	public static final String CONNECTOR_TYPE =				EcolegoMessages.getString("Labels.ConnectorTypeName");
	public static final String CORRELATION_OVERVIEW_TABLE_TYPE = EcolegoMessages.getString("Labels.CorrelationOverviewTableTypeName");
	public static final String CORRELATION_TABLE_TYPE = 	EcolegoMessages.getString("Labels.CorrelationTableTypeName");
	public static final String CORRLEATION_PIE_CHART_TYPE =	EcolegoMessages.getString("Labels.CorrelationPieChartTypeName");
	public static final String CORRLEATION_TIME_CHART_TYPE = EcolegoMessages.getString("Labels.CorrelationTimeTypeName");
	public static final String DELAY_TYPE = 				EcolegoMessages.getString("Labels.DelayTypeName");
	public static final String DISCRETE_EVENT_TYPE = 		EcolegoMessages.getString("Labels.DiscreteEventTypeName");
	public static final String EXPRESSION_TYPE =			EcolegoMessages.getString("Labels.ExpressionTypeName");
	public static final String EXTERNAL_MODEL_INPUT_TYPE =	EcolegoMessages.getString("Labels.ExternalModelInputTypeName");
	/**
	 * Reads Labels.ExternalResult, not a ...TypeName key like its neighbours.
	 */
	public static final String EXTERNAL_MODEL_RESULT_TYPE =	EcolegoMessages.getString("Labels.ExternalResult");
	public static final String EXTERNAL_MODEL_TYPE =		EcolegoMessages.getString("Labels.ExternalModelTypeName");
	public static final String GENERAL_VARIABLE_TYPE =		EcolegoMessages.getString("Labels.GeneralVariableTypeName");
	/**
	 * The glossary item and glossary labels come from the generic keys Labels.Item and
	 * Labels.Glossary.
	 */
	public static final String GLOSSARY_ITEM_TYPE = 		EcolegoMessages.getString("Labels.Item");
	public static final String GLOSSARY_TYPE =				EcolegoMessages.getString("Labels.Glossary");
	/**
	 * Reuses the inherited GROUP constant; Java initializes the superclass before this class, so
	 * GROUP already holds its value here and both names yield the same string.
	 */
	public static final String GROUP_TYPE =					GROUP;   
	public static final String HISTOGRAM_TYPE = 			EcolegoMessages.getString("Labels.HistogramTypeName");
	public static final String INDEX_LIST_TYPE = 			EcolegoMessages.getString("Labels.IndexListTypeName");
	public static final String INDEX_OPERATION_TYPE = 		EcolegoMessages.getString("Labels.IndexOperationTypeName");
	public static final String INDEX_TYPE =					EcolegoMessages.getString("Labels.Index");
	public static final String INFLUENCE_TYPE =				EcolegoMessages.getString("Labels.InfluenceTypeName");
	public static final String LOOKUP_TABLE_TYPE =			EcolegoMessages.getString("Labels.LookupTableTypeName");
	/**
	 * Read from a key in the EcolegoLabels namespace rather than the Labels one.
	 */
	public static final String LOOKUP_KEY =					EcolegoMessages.getString("EcolegoLabels.L");
	public static final String MATERIAL_TABLE_TYPE = 		EcolegoMessages.getString("Labels.MaterialTableTypeName");
	public static final String MATERIAL_TYPE =				EcolegoMessages.getString("Labels.MaterialTypeName");
	public static final String MATRIX_TABLE_TYPE =			EcolegoMessages.getString("Labels.MatrixTableTypeName");
	public static final String MIN_MAX_TYPE =				EcolegoMessages.getString("Labels.MinMaxTypeName");
	public static final String MODEL_INPUT_TYPE =			EcolegoMessages.getString("Labels.ModelInputTypeName");
	public static final String MODEL_OUTPUT_TYPE =			EcolegoMessages.getString("Labels.ModelOutputTypeName");
	public static final String MORRIS_CHART_TYPE =			EcolegoMessages.getString("Labels.MorrisChartTypeName");
	public static final String PARAMETER_TYPE =				EcolegoMessages.getString("Labels.ParameterTypeName");
	public static final String PROBABILISTIC_SETTINGS_TYPE = EcolegoMessages.getString("Labels.ProbilisticSettingsTypeName");
	public static final String PROJECT_PROPERTIES_TYPE =	EcolegoMessages.getString("Labels.ProjectProperties");
	public static final String RADIONUCLIDE_DECAY_TYPE =	EcolegoMessages.getString("Labels.RadionuclideDecayTypeName");
	/**
	 * Like GROUP_TYPE, an alias for an inherited label, here RADIONUCLIDE.
	 */
	public static final String RADIONUCLIDE_TYPE =			RADIONUCLIDE;  
	public static final String RAW_DATA_TABLE_TYPE =		EcolegoMessages.getString("Labels.RawDataTableTypeName");
	public static final String RUNNING_MEAN_TYPE = 			EcolegoMessages.getString("Labels.RunningMeanTypeName");
	public static final String SCATTER_CHART_TYPE =			EcolegoMessages.getString("Labels.ScatterChartTypeName"); 
	/**
	 * Alias for the inherited SCENARIO label.
	 */
	public static final String SCENARIO_TYPE =				SCENARIO;
	public static final String SCRIPT_INFO_TYPE =			EcolegoMessages.getString("Labels.Script");
	public static final String SENSITIVITY_ANALYSIS_SETTINGS_TYPE = EcolegoMessages.getString("Labels.SensitivityAnalysisSettingsTypeName");
	public static final String SIMULATION_SETTINGS_TYPE =	EcolegoMessages.getString("Labels.SimulationSettingsTypeName");
	public static final String SINK_TYPE =					EcolegoMessages.getString("Labels.SinkTypeName");
	public static final String SNAPSHOT_TYPE =				EcolegoMessages.getString("Labels.SnapshotTypeName");
	/**
	 * Also read from the EcolegoLabels namespace.
	 */
	public static final String SOURCE_SINK_TYPE =			EcolegoMessages.getString("EcolegoLabels.1");
	public static final String STATISTICS_TABLE_TYPE =		EcolegoMessages.getString("Labels.StatisticsTableTypeName");
	/**
	 * Alias for the inherited SUB_SYSTEM label.
	 */
	public static final String SUBSYSTEM_TYPE =				SUB_SYSTEM;
	public static final String TIME_CHART_TYPE =			EcolegoMessages.getString("Labels.TimeChartTypeName");
	public static final String TIME_TABLE_TYPE =			EcolegoMessages.getString("Labels.TimeTableTypeName");
	public static final String TORNADO_CHART_TYPE =			EcolegoMessages.getString("Labels.TornadoChartTypeName");
	public static final String TRANSFER_TYPE = 				EcolegoMessages.getString("Labels.TransferTypeName");
	public static final String TRANSPORT_BEGIN_TYPE =		EcolegoMessages.getString("Labels.TransportBeginTypeName");;
	public static final String TRANSPORT_COUNTER_TYPE =		EcolegoMessages.getString("Labels.TransportCounterTypeName");;
	public static final String TRANSPORT_END_TYPE =			EcolegoMessages.getString("Labels.TransportEndTypeName");
	public static final String TRANSPORT_NUMBER_TYPE =		EcolegoMessages.getString("Labels.TransportNumberTypeName");
	public static final String TRANSPORT_OPERATION_TYPE =	EcolegoMessages.getString("Labels.TransportOperationTypeName");
	public static final String TRANSPORT_TYPE =				EcolegoMessages.getString("Labels.TransportTypeName");

	/**
	 * Starts a group of general labels; USER_DEFINED_FUNCTION_TYPE below is the only type name
	 * among them.
	 */
	public static final String TIME_DEPENDENT =				EcolegoMessages.getString("Labels.TimeDependent");

	/**
	 * Typed Object although the lookup yields a String, so a caller needing a String must cast or
	 * call toString; the same holds for AVAILABLE_OUTPUT.
	 */
	public static final Object AVAILABLE_INPUT =			EcolegoMessages.getString("Labels.AvailableInput");
	public static final Object AVAILABLE_OUTPUT =			EcolegoMessages.getString("Labels.AvailableOutput");
	public static final String ALIAS =						EcolegoMessages.getString("Labels.Alias");
	public static final String ALIASES =					EcolegoMessages.getString("Labels.Aliases");
	public static final String USER_DEFINED_FUNCTION_TYPE = EcolegoMessages.getString("Labels.UserDefinedFunctionTypeName");
	public static final String MODIFIED =					EcolegoMessages.getString("Labels.Modified");
	public static final String MODIFICATION_DATE =			EcolegoMessages.getString("Labels.ModificationDate");
	/**
	 * TARGETS and ABORTED also read keys from the EcolegoLabels namespace.
	 */
	public static final String TARGETS =					EcolegoMessages.getString("EcolegoLabels.Targets");
	public static final String ABORTED =					EcolegoMessages.getString("EcolegoLabels.Aborted");

	/**
	 * These three are literal English strings, not looked up in EcolegoMessages, so they are the
	 * same in every locale.
	 */
	public static final String MANAGE =						"Manage";
	public static final String TRANSPORT_LOOKUP_TYPE =		"Transport Lookup";
	public static final String CATEGORIES =					"Categories";
}
