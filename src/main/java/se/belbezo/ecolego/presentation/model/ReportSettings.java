/*
 * Defines the string keys under which report options are stored and looked up through the
 * inherited Settings store, and builds a settings object either from defaults or as a copy of
 * another one. The keys are dotted lowercase paths grouped by report section: styling, project and
 * simulation data, model components, summaries, per-block attributes, results, overview and
 * details. The no-argument constructor gets the shared ReportSettingsTree instance and passes each
 * page directly under its root page to setDefaults. Defaults therefore come from the tree's page
 * structure, not from anything declared here. The copy constructor never touches the tree and
 * relies only on the Settings copy constructor.
 */
package se.belbezo.ecolego.presentation.model;

import se.belbezo.ecolego.domain.model.Settings;

/**
 * This class contains all the parameters used in the Presentation model when
 * generating the simulation report. All the sought parameters and options are
 * identified by the corresponding 'name' or IDs.
 */
public class ReportSettings extends Settings {
	
	//colors and fonts
	public final static String GENERAL_COLORSANDFONTS_FONT = "general.colorsandfonts.font";
	/**
	 * Each key is a compile-time String constant, so Java inlines its literal value into every
	 * class that reads it. Changing a value here takes effect elsewhere only after those classes
	 * are recompiled.
	 */
	public final static String GENERAL_COLORSANDFONTS_COLOR = "general.colorsandfonts.color";
	/**
	 * The styling keys below share the general.colorsandfonts prefix with the two above. Header,
	 * each of the three heading levels and link text each get their own key, so one can be set
	 * without affecting the others.
	 */
	public final static String GENERAL_COLORSANDFONTS_HEADER_COLOR = "general.colorsandfonts.header.color";
	public final static String GENERAL_COLORSANDFONTS_H1_FONT = "general.colorsandfonts.h1.font";
	public final static String GENERAL_COLORSANDFONTS_H2_FONT = "general.colorsandfonts.h2.font";
	public final static String GENERAL_COLORSANDFONTS_H3_FONT = "general.colorsandfonts.h3.font";
	public final static String GENERAL_COLORSANDFONTS_LINK_FONT = "general.colorsandfonts.link.font";
	public final static String GENERAL_COLORSANDFONTS_LINK_COLOR = "general.colorsandfonts.link.color";
	/**
	 * The hover colour and hover background colour are separate keys, so either can be set alone.
	 */
	public final static String GENERAL_COLORSANDFONTS_LINK_HOVER_COLOR = "general.colorsandfonts.link.hover.color";
	public final static String GENERAL_COLORSANDFONTS_LINK_HOVER_BACKGROUND_COLOR = "general.colorsandfonts.link.hover.background.color";
	
	/**
	 * Tool tips and symbol use sit under the general prefix but outside the colours-and-fonts
	 * group.
	 */
	public final static String GENERAL_TOOL_TIP = "general.tool.tip";
	public final static String GENERAL_SYMBOLS = "general.use.symbols";
	
	//model errors
	public final static String ERRORS_ENABLED = "errors.enabled"; 

	//project properties
	public final static String PROJECT_PROPERTIES_ENABLED = "project.properties.enabled";	
	/**
	 * Nothing in this class ties these four keys to the enabled key above. The shared
	 * project.properties prefix exists only inside each string.
	 */
	public final static String PROJECT_PROPERTIES_NAME = "project.properties.name";
	public final static String PROJECT_PROPERTIES_AUTHOR = "project.properties.author";
	public final static String PROJECT_PROPERTIES_TIME_UNIT = "project.properties.time.unit";
	public final static String PROJECT_PROPERTIES_COMMENT = "project.properties.comment";
	
	//simulation settings
	public final static String SIMULATION_SETTINGS_ENABLED = "simulation.settings.enabled";
	
	/**
	 * Solver, solver settings, time and output options are one key each under simulation.settings.
	 * Whether a section's enabled key suppresses them is decided by the code that reads them.
	 */
	public final static String SIMULATION_SETTINGS_SOLVER = "simulation.settings.solver";
	public final static String SIMULATION_SETTINGS_SOLVER_SETTINGS = "simulation.settings.solver.settings";
	public final static String SIMULATION_SETTINGS_TIME = "simulation.settings.time";
	public final static String SIMULATION_SETTINGS_OUTPUT_OPTIONS = "simulation.settings.output_options";
	
	//probabilistic settings
	public final static String PROBABILISTIC_SETTINGS_ENABLED = "probabilistic.settings.enabled";
	
	/**
	 * Number of simulations, seed, sampling scheme and parameter correlation form the
	 * probabilistic section's detail keys.
	 */
	public final static String PROBABILISTIC_SETTINGS_NUMBER_OF_SIMULATIONS = "probabilistic.settings.number.of.simulations";
	public final static String PROBABILISTIC_SETTINGS_SEED = "probabilistic.settings.seed";
	public final static String PROBABILISTIC_SETTINGS_SAMPLING_SCHEME = "probabilistic.settings.sampling.scheme";
	public final static String PROBABILISTIC_SETTINGS_PARAMETER_CORRELATION = "probabilistic.settings.parameter.correlation";

	//model components
	public final static String MODEL_COMPONENTS_ENABLED = "model.components.enabled"; // enable first six
	public final static String MODEL_COMPONENTS_SHOW_ENABLED = "model.components.show.enabled"; // show greyed first six	
	/**
	 * The interaction matrix has its own enabled key plus two display options: showing disabled
	 * entries and showing empty cells.
	 */
	public final static String INTERACTION_MATRIX_ENABLED = "interaction.matrix.enabled";
	public final static String INTERACTION_MATRIX_SHOW_DISABLED = "interaction.matrix.show.disabled";
	public final static String INTERACTION_MATRIX_SHOW_EMPTY_CELLS = "interaction.matrix.show.empty.cells";
	/**
	 * The following keys have one enabled key per kind of model element. They cover components,
	 * connections, parameters, compartments, expressions, constants, delays, look-up tables,
	 * post-processing functions, sources, sinks, transfers, transfer coefficients and influences.
	 */
	public final static String COMPONENTS_ENABLED = "components.enabled"; 
	public final static String CONNECTIONS_ENABLED = "connections.enabled"; 
	public final static String PARAMETERS_ENABLED = "parameters.enabled"; 
	public final static String COMPARTMENTS_ENABLED = "compartments.enabled"; 
	public final static String EXPRESSIONS_ENABLED = "expressions.enabled"; 
	public final static String CONSTANTS_ENABLED = "constants.enabled"; 
	public final static String DELAYS_ENABLED = "delays.enabled";
	public final static String LOOKUPTABLES_ENABLED = "lookuptables.enabled";
	public final static String POSTPROCESSSINGFUNCTIONS_ENABLED = "postprocessingfunctions.enabled";
	public final static String SOURCE_ENABLED  = "source.enabled"; 
	public final static String SINK_ENABLED  = "sink.enabled"; 
	public final static String TRANSFER_ENABLED = "transfer.enabled"; 
	public final static String TRANSFERCOEFFICIENT_ENABLED  = "transfercoefficient.enabled"; 			
	public final static String INFLUENCE_ENABLED  = "influence.enabled"; 	
	
	/**
	 * These per-block attribute keys use the generic blocks prefix, unlike the type-specific keys
	 * further down such as compartments.unit. One key can therefore govern an attribute shared by
	 * every block type.
	 */
	public final static String BLOCKS_SYMBOL = "blocks.symbol"; 
	public final static String BLOCKS_CATEGORY = "blocks.category"; 
	public final static String BLOCKS_REFERENCED_BY  = "blocks.referencedby"; 
	public final static String BLOCKS_CONNECTED_TO  = "blocks.connectedto"; 
	public final static String BLOCKS_FULL_NAME  = "blocks.full.name"; 
	public final static String BLOCKS_AUTHOR = "blocks.author"; 
	public final static String BLOCKS_SUBSYSTEM = "blocks.subsystem"; 
	public final static String BLOCKS_IS_ENABLED  = "blocks.isenabled"; 
	public final static String BLOCKS_ID = "blocks.id"; 
	public final static String BLOCKS_DESCRIPTION = "blocks.description"; 
	public final static String BLOCKS_SOURCE = "blocks.source"; 
	public final static String BLOCKS_TARGET = "blocks.sink"; 
	public final static String BLOCKS_IMAGE  = "blocks.image"; 
	public final static String BLOCKS_FONT  = "blocks.font"; 
	public final static String BLOCKS_COLOR  = "blocks.color"; 
	
	/**
	 * The explanation group has an enabled key and one key for each field it can show: full name,
	 * unit, description, type and subsystem.
	 */
	public final static String BLOCKS_EXPLANATION_ENABLED  = "blocks.explanation.enabled"; 
	public final static String BLOCKS_EXPLANATION_FULL_NAME  = "blocks.explanation.fullname"; 
	public final static String BLOCKS_EXPLANATION_UNIT  = "blocks.explanation.unit"; 
	public final static String BLOCKS_EXPLANATION_DESCRIPTION = "blocks.explanation.description"; 
	public final static String BLOCKS_EXPLANATION_TYPE  = "blocks.explanation.type"; 
	public final static String BLOCKS_EXPLANATION_SUBSYSTEM  = "blocks.explanation.subsystem"; 
	
	//report type: Technical
	public final static String EXPRESSIONS_REFERENCED_BY = "expressions.referenced.by";
	/**
	 * Referenced-by keys exist per element type, so the list of referencing blocks can be switched
	 * for, say, compartments without changing it for constants.
	 */
	public final static String COMPARTMENTS_REFERENCED_BY = "compartments.referenced.by";
	public final static String CONSTANTS_REFERENCED_BY = "constants.referenced.by";
	public final static String TRANSFERCOEFFICIENT_REFERENCED_BY = "transfercoefficient.referenced.by";
	public final static String TRANSFER_REFERENCED_BY = "transfer.referenced.by";
	public final static String POSTPROCESSINGFUNCTIONS_REFERENCED_BY = "postprocessingfunctions.referenced.by";
	public final static String LOOKUPTABLES_REFERENCED_BY = "lookuptables.referenced.by";
	public final static String DELAYS_REFERENCED_BY = "delays.referenced.by";
	public final static String PARAMETERS_REFERENCED_BY = "parameters.referenced.by";
	
	public final static String MODEL_COMPONENTS_SHOW_NONEXISTING  = "model.componente.show.nonexisting"; // show non existing attributes of a block	
		
	//summary table (report type: Overview)
	public final static String SUMMARY_ENABLED  = "summary.enabled"; 
	
	/**
	 * The parameter summary has a main key and one key per column it can show: subsystem, unit,
	 * category, value, PDF, min, max and comment.
	 */
	public final static String PARAMETERS_SUMMARY_ENABLED ="parameters.summary";
	public final static String PARAMETERS_SUMMARY_SUBSYSTEM ="parameters.summary.subsystem";
	public final static String PARAMETERS_SUMMARY_UNIT ="parameters.summary.unit";
	public final static String PARAMETERS_SUMMARY_CATEGORY ="parameters.summary.category";
	public final static String PARAMETERS_SUMMARY_VALUE ="parameters.summary.value";
	public final static String PARAMETERS_SUMMARY_PDF ="parameters.summary.pdf";
	public final static String PARAMETERS_SUMMARY_MIN ="parameters.summary.min";
	public final static String PARAMETERS_SUMMARY_MAX ="parameters.summary.max";
	public final static String PARAMETERS_SUMMARY_COMMENT ="parameters.summary.reference";
	
	/**
	 * Expressions and look-up tables have single summary keys, while parameters above have
	 * per-column keys.
	 */
	public final static String EXPRESSIONS_SUMMARY ="expressions.summary";
	public final static String LOOKUPTABLES_SUMMARY = "lookuptables.summary";
	public final static String COMPONENTS_INPUT ="components.input";
	public final static String COMPONENTS_OUTPUT ="components.output";
		
	//subsystem
	public final static String SUBSYSTEM_ENABLED ="components.subsystem";
	
	//modelled variables
	public final static String MATERIALS_ENABLED  = "modeled.variables.enabled";
	/**
	 * Decay chains have their own key, next to the modelled-variables key above.
	 */
	public final static String DECAY_CHAINS_ENABLED = "decay.chains.enabled";

	//index list (dimensions)
	public final static String INDEX_LISTS_ENABLED  = "index.lists.enabled";
	
	//scenarios
	public final static String SCENARIOS_ENABLED  = "scenarios.enabled";
	
	// simulation outputs
	public final static String SIMULATION_OUTPUTS_ENABLED  = "simulation.outputs.enabled";
	public final static String SIMULATION_OUTPUTS_SUB_SYSTEM = "simulation.outputs.subsystem"; //for the outputs extract the subsystem
	/**
	 * The description key sits next to the subsystem key above as a second per-output detail.
	 */
	public final static String SIMULATION_OUTPUTS_DESCRIPTION = "simulation.outputs.description";
	
	//document
	public final static String GENERAL_IMAGE = "general.image";
	/**
	 * These layout keys cover header numbering and page breaks, kept separately for tables and for
	 * chapters.
	 */
	public final static String GENERAL_HEADER_NUMBERS = "general.header.numbers";
	public final static String GENERAL_PAGE_BREAK_TABLE= "general.page-break.table";
	public final static String GENERAL_PAGE_BREAK_CHAPTER = "general.page-break.chapter";

	//Compartments
	public final static String COMPARTMENTS_HANDLE_DECAY = "blocks.handledecay"; // common property of blocks
	/**
	 * Compartment detail keys cover the initial condition, lower and upper saturation,
	 * non-negativity, absolute error tolerance, unit, comment and the derivative.
	 */
	public final static String COMPARTMENTS_INITIAL_CONDITION = "compartments.initial.condition";
	public final static String COMPARTMENTS_LOWER_SATURATION = "compartments.lower.saturation";
	public final static String COMPARTMENTS_UPPER_SATURATION = "compartments.upper.saturation";
	public final static String COMPARTMENTS_NON_NEGATIVE = "compartments.non.negative";
	public final static String COMPARTMENTS_ABSOLUTE_ERROR_TOLERANCE = "compartments.absolute.error.tolerance";
	public final static String COMPARTMENTS_UNIT = "compartments.unit";
	public final static String COMPARTMENTS_COMMENT = "compartments.comment";
	public final static String COMPARTMENTS_DYDT = "compartments.dydt";
	
	//Connector
	public final static String CONNECTOR_SOURCE ="connector.source";
	/**
	 * A connector's source and target each have a separate unit key, so both ends can show or hide
	 * their unit on their own.
	 */
	public final static String CONNECTOR_SOURCE_UNIT ="connector.source.unit";
	public final static String CONNECTOR_TARGET ="connector.target";
	public final static String CONNECTOR_TARGET_UNIT ="connector.target.unit";
	
	//Delays
	public final static String DELAYS_TARGET = "delays.target";
	/**
	 * The delay block's detail keys are its target, its time and its time unit.
	 */
	public final static String DELAYS_TIME = "delays.time";
	public final static String DELAYS_UNIT = "delays.time"; // time's unit
	
	//Discrete events
	public final static String DISCRETE_EVENT_FIRST_EXPRESSION = "discreteevent.first.expression";
	/**
	 * A discrete event has two expression keys, first and second.
	 */
	public final static String DISCRETE_EVENT_SECOND_EXPRESSION = "discreteevent.second.expression";
	
	//Expression
	public final static String EXPRESSIONS_EQUATION = "expression.equation";
	/**
	 * The comment and unit keys use the expression prefix, while the evaluation-mode key below is
	 * shared across blocks.
	 */
	public final static String EXPRESSIONS_COMMENT = "expression.comment";
	public final static String EXPRESSIONS_UNIT = "expression.unit";	
	public final static String EXPRESSIONS_EVALUATION_MODE = "blocks.evaluation.mode"; // common property of blocks

	//GeneralVariables
	public final static String GENERAL_VARIABLES_TARGET  = "generalvariable.target";
	/**
	 * General variables carry only a target key and a unit key.
	 */
	public final static String GENERAL_VARIABLES_UNIT  = "generalvariable.unit";

	//Index operators
	public final static String INDEXOPERATORS_REFERENCED_BY  = "indexoperators.referenced.by";
	/**
	 * Index operators and the aggregates group below use matching sets of four keys: referenced
	 * by, enabled, target and operation.
	 */
	public final static String INDEXOPERATORS_ENABLED  = "indexoperators.enabled";
	public final static String INDEXOPERATORS_TARGET = "indexoperators.target";
	public final static String INDEXOPERATORS_OPERATION = "indexoperators.operation";
	
	public final static String AGGREGATES_REFERENCED_BY  = "aggregates.referenced.by";
	/**
	 * These keys mirror the index-operator keys above with the aggregates prefix.
	 */
	public final static String AGGREGATES_ENABLED  = "aggregates.enabled";
	public final static String AGGREGATES_TARGET = "aggregates.target";
	public final static String AGGREGATES_OPERATION = "aggregates.operation";
	
	//Look-up table
	public final static String LOOKUPTABLES_VALUES  = "lookuptables.values";
	/**
	 * A look-up table has keys for its values, its cyclic flag and one further option.
	 */
	public final static String LOOKUPTABLES_CYCLIC  = "lookuptables.cyclic";
	public final static String LOOKUPTABLES_OPTION  = "lookuptables.option";

	//Parameters
	public final static String PARAMETERS_VALUE = "parameters.value";
	/**
	 * Parameter detail keys cover the nominal value, minimum, maximum, unit, PDF and comment. They
	 * are separate from the parameters.summary column keys above, which serve the summary table.
	 */
	public final static String PARAMETERS_MIN_VALUE = "parameters.minvalue";
	public final static String PARAMETERS_MAX_VALUE = "parameters.maxvalue";
	public final static String PARAMETERS_UNIT = "parameters.unit";
	public final static String PARAMETERS_PDF = "parameters.pdf";
	public final static String PARAMETERS_COMMENT = "parameters.comment";
	
	//MinMax
	public final static String MIN_MAX_OPERATION  = "minmax.operation";
	/**
	 * Min/max blocks have keys for the operation, target, reset, and the start and stop of
	 * recording.
	 */
	public final static String MIN_MAX_TARGET  = "minmax.target";
	public final static String MIN_MAX_RESET  = "minmax.reset";
	public final static String MIN_MAX_START_RECORDING = "minmax.start-recording";
	public final static String MIN_MAX_STOP_RECORDING = "minmax.stop-recording";

	//RunningMeans
	public final static String RUNNING_MEANS_TARGET = "running-means.target";
	/**
	 * Running means have keys for the target, reset, and the start and stop of recording.
	 */
	public final static String RUNNING_MEANS_RESET = "running-means.reset";
	public final static String RUNNING_MEANS_START_RECORDING = "running-means.record";
	public final static String RUNNING_MEANS_STOP_RECORDING = "minmax.stop-recording";
		
	//Snapshots
	public final static String SNAPSHOTS_TARGET = "snapshots.target";
	/**
	 * A snapshot has a target key, an event key and an initial-value key.
	 */
	public final static String SNAPSHOTS_EVENT = "snapshots.event";
	public final static String SNAPSHOTS_INITIAL_VALUE = "snapshots.initial-value";
	
	//Transfer
	public final static String TRANSFER_EQUATION = "transfer.equation";
	/**
	 * Transfer detail keys cover the equation, whether the flow is multiplied with the donor, the
	 * triggering event, unit and comment.
	 */
	public final static String TRANSFER_MULTIPLY = "transfer.multiply-with-donor";
	public final static String TRANSFER_EVENT = "transfer.event";
	public final static String TRANSFER_UNIT = "transfer.unit";
	public final static String TRANSFER_COMMENT = "transfer.comment";
	
	//Modeled Variables
	public final static String MATERIALS_IS_ENABLED = "modeled.variables.is.enabled";
	/**
	 * Modelled-variable keys cover the unit and comment, half-life and its unit, element, mass,
	 * atomic and neutron numbers, decay constant and one more identifier.
	 */
	public final static String MATERIALS_UNIT = "modeled.variables.unit";
	public final static String MATERIALS_COMMENT = "modeled.variables.comment";
	public final static String MATERIALS_HALF_LIFE = "modeled.variables.half.life";	
	public final static String MATERIALS_HALF_LIFE_UNIT = "modeled.variables.half.life.unit";	
	public final static String MATERIALS_ELEMENT = "modeled.variables.element";
	public final static String MATERIALS_IZA = "modeled.variables.iza";
	public final static String MATERIALS_MASS_NUMBER = "modeled.variables.mass.number";
	public final static String MATERIALS_ATOMIC_NUMBER = "modeled.variables.atomic.number";
	public final static String MATERIALS_NEUTRON_NUMBER = "modeled.variables.neutron.number";
	public final static String MATERIALS_DECAY_CONSTANT = "modeled.variables.decay.constant";	
		
	//Simulation output
	public final static String RESULTS_ENABLED  = "results.enabled"; 	
	/**
	 * Result tables have an enabled key plus quick-view and formatted variants, each under its own
	 * key.
	 */
	public final static String RESULTS_TABLES_ENABLED  = "results.tables.enabled"; 	
	public final static String RESULTS_TABLES_QUICKVIEW  = "results.tables.quickview"; 	
	public final static String RESULTS_TABLES_FORMATTED  = "results.tables.foramtted"; 	
	
	/**
	 * Charts have an enabled key, a quick-view key, separate width and height keys and a
	 * file-format key.
	 */
	public final static String RESULTS_CHARTS_ENABLED  = "results.charts.enabled"; 	
	public final static String RESULTS_CHARTS_QUICKVIEW  = "results.charts.quickview"; 	
	public final static String RESULTS_CHARTS_WIDTH  = "results.charts.width"; 	
	public final static String RESULTS_CHARTS_HEIGHT  = "results.charts.height"; 	
	public final static String RESULTS_CHARTS_FILEFORMAT  = "results.charts.fileformat"; 	
	
	
	//Model Description
	public final static String MODEL_DESCRIPTION_ENABLED  = "model-description.enabled"; 	
	/**
	 * The model description has an ordering key next to its enabled key.
	 */
	public final static String MODEL_DESCRIPTION_ORDER_BY  = "model-description.orderby"; 	
	
	//Overview
	public final static String OVERVIEW_ENABLED  = "overview.enabled"; 	
	/**
	 * The overview has its own unit, category and description keys, separate from the blocks and
	 * summary keys above.
	 */
	public final static String OVERVIEW_UNIT  = "overview.unit"; 	
	public final static String OVERVIEW_CATEGORY  = "overview.category"; 	
	public final static String OVERVIEW_DESCRIPTION  = "overview.description"; 	

	/**
	 * Each block type has its own key for inclusion in the overview, so the overview can list, for
	 * example, parameters but not transfers.
	 */
	public final static String OVERVIEW_COMPARTMENTS_INCLUDED  = "overview.compartments"; 
	public final static String OVERVIEW_EXPRESSIONS_INCLUDED = "overview.expressions";
	public final static String OVERVIEW_TRANSFERS_INCLUDED = "overview.transfers";
	public final static String OVERVIEW_GENERAL_VARIABLES_INCLUDED = "overview.general-variables";
	public final static String OVERVIEW_LOOKUP_TABLES_INCLUDED = "overview.lookup-tables";
	public final static String OVERVIEW_PARAMETERS_INCLUDED = "overview.parameters";
	
	//Details
	public final static String DETAILS_ENABLED  = "details"; 	
	
	/**
	 * The details section has properties and equations switches plus one inclusion key per block
	 * type. These mirror the overview keys above under the details prefix.
	 */
	public final static String DETAILS_PROPERTIES_ENABLED  = "details.properties.enabled";
	public final static String DETAILS_EQUATIONS_ENABLED  = "details.equations.enabled";
	public final static String DETAILS_COMPARTMENTS_INCLUDED  =  "details.compartments";
	public final static String DETAILS_EXPRESSIONS_INCLUDED  = "details.expressions";
	public final static String DETAILS_TRANSFERS_INCLUDED = "details.transfers";
	public final static String DETAILS_GENERAL_VARIABLES_INCLUDED = "details.general-variables";
	public final static String DETAILS_LOOKUP_TABLES_INCLUDED = "details.lookup-tables";
	public final static String DETAILS_PARAMETERS_INCLUDED = "details.parameters";

	private PresentationModel parent;
		
	/**
	 * Default settings are built from the report settings tree rather than from the constants
	 * above. If the root has no child pages, the loop sets nothing.
	 */
	public ReportSettings() {
		// The tree comes from a shared getInstance accessor, so every default-constructed object
		// reads the same tree.
		ReportSettingsTree settingTree = ReportSettingsTree.getInstance();
			
		// Only the root's direct children are handed to setDefaults below. The root page itself is
		// never passed.
		ReportSettingPage root = settingTree.getRootPage();
		for ( ReportSettingPage childPage : root.getPages()) {
			// The loop follows the order returned by getPages, so that order decides the sequence
			// in which defaults are applied.
			setDefaults(childPage);
		}
	}	
	
	/**
	 * Copying skips the settings tree completely. The new object's values come only from what the
	 * Settings copy constructor takes from the argument.
	 */
	public ReportSettings(ReportSettings settings) {
		super(settings);
	}	

}
