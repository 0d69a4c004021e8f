/*
 * Builds the report settings tree at most once and hands out that one copy to every caller.
 * getInstance creates the instance lazily under the class lock, and the constructor fills the root
 * page by calling build. build walks top to bottom, adding pages to the root, groups to the
 * current page and settings to the current group through addSettingInfo(key, info). Nothing in
 * this class changes the tree after construction, so every caller of getRootPage sees the same
 * page objects. The pages, groups and settings are added in exactly the order the calls appear in
 * build.
 */
package se.belbezo.ecolego.presentation.model;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;

/**
 * The tree of report settings shown by the report settings editor: pages (general, project,
 * simulation, model, results, blocks) holding one group per report part, each group holding the
 * settings of that part under their keys (the ReportSettings constants). Each setting's info gives
 * its label and default value.
 */
public final class ReportSettingsTree {

	/**
	 * Null until the first getInstance call. It is read and written only inside the synchronized
	 * getInstance, so every access happens under the class lock.
	 */
	private static ReportSettingsTree instance;

	/**
	 * Created by the field initializer, which runs before the constructor body, so build already
	 * has a page to add to. The root page gets a null name and only serves as the parent of the
	 * top pages.
	 */
	private final ReportSettingPage rootPage = new ReportSettingPage(null);

	/**
	 * Private, so getInstance is the only way to get a tree. build therefore runs once per created
	 * instance, and because instance is assigned only while it is null, at most one instance is
	 * ever built.
	 */
	private ReportSettingsTree() {
		build(rootPage);
	}

	/**
	 * synchronized so that two threads making the first call cannot both see null and each build a
	 * tree. Without the lock, they could end up holding different root pages while later callers
	 * see only the last one assigned.
	 */
	public static synchronized ReportSettingsTree getInstance() {
		if (instance == null) {
			instance = new ReportSettingsTree();
		}
		return instance;
	}

	/**
	 * Returns the field itself, so all callers share one page object and see the same pages and
	 * groups.
	 */
	public ReportSettingPage getRootPage() {
		return rootPage;
	}

	/**
	 * Creates the named page, attaches it under parent and returns it, so build can go on adding
	 * groups to it in the same expression chain.
	 */
	private static ReportSettingPage addPage(ReportSettingPage parent, String name) {
		ReportSettingPage page = new ReportSettingPage(name);
		parent.addPage(page);
		return page;
	}

	/**
	 * Creates a group with the given name and attaches it to page. build passes a null name for
	 * the single group of the general page and of the results page.
	 */
	private static ReportSettingGroup addGroup(ReportSettingPage page, String name) {
		ReportSettingGroup group = new ReportSettingGroup(name);
		page.addGroup(group);
		return group;
	}

	/**
	 * page and group are reused locals. Each addGroup call reassigns group, so every following
	 * addSettingInfo call goes into that newest group until the next addGroup. A setting's group
	 * is therefore decided only by which addGroup call comes before it, not by its key. Moving a
	 * line past an addGroup call silently moves the setting to another group, and moving an
	 * addPage call moves all later groups to another page.
	 */
	private static void build(ReportSettingPage root) {
		ReportSettingGroup group;
		// First page, holding one unnamed group with the document-wide look and layout settings
		// (fonts, colours, symbols, header numbers, page breaks).
		ReportSettingPage page = addPage(root, EcolegoLabels.GENERAL);
		group = addGroup(page, null);
		group.addSettingInfo(ReportSettings.GENERAL_COLORSANDFONTS_FONT, ReportSettingInfo.GENERAL_COLORSANDFONTS_FONT);
		group.addSettingInfo(ReportSettings.GENERAL_COLORSANDFONTS_COLOR, ReportSettingInfo.GENERAL_COLORSANDFONTS_COLOR);
		group.addSettingInfo(ReportSettings.GENERAL_COLORSANDFONTS_HEADER_COLOR, ReportSettingInfo.GENERAL_COLORSANDFONTS_HEADER_COLOR);
		group.addSettingInfo(ReportSettings.GENERAL_COLORSANDFONTS_H1_FONT, ReportSettingInfo.GENERAL_COLORSANDFONTS_H1_FONT);
		group.addSettingInfo(ReportSettings.GENERAL_COLORSANDFONTS_H2_FONT, ReportSettingInfo.GENERAL_COLORSANDFONTS_H2_FONT);
		group.addSettingInfo(ReportSettings.GENERAL_COLORSANDFONTS_H3_FONT, ReportSettingInfo.GENERAL_COLORSANDFONTS_H3_FONT);
		group.addSettingInfo(ReportSettings.GENERAL_COLORSANDFONTS_LINK_FONT, ReportSettingInfo.GENERAL_COLORSANDFONTS_LINK_FONT);
		group.addSettingInfo(ReportSettings.GENERAL_COLORSANDFONTS_LINK_COLOR, ReportSettingInfo.GENERAL_COLORSANDFONTS_LINK_COLOR);
		group.addSettingInfo(ReportSettings.GENERAL_COLORSANDFONTS_LINK_HOVER_COLOR, ReportSettingInfo.GENERAL_COLORSANDFONTS_LINK_HOVER_COLOR);
		group.addSettingInfo(ReportSettings.GENERAL_COLORSANDFONTS_LINK_HOVER_BACKGROUND_COLOR, ReportSettingInfo.GENERAL_COLORSANDFONTS_LINK_HOVER_BACKGROUND_COLOR);
		group.addSettingInfo(ReportSettings.GENERAL_TOOL_TIP, ReportSettingInfo.GENERAL_TOOL_TIP);
		group.addSettingInfo(ReportSettings.GENERAL_SYMBOLS, ReportSettingInfo.GENERAL_SYMBOLS);
		// The key is GENERAL_IMAGE but the info is the shared IMAGE info, the same one
		// BLOCKS_IMAGE gets further down. Info objects are reused across keys, so the key, not the
		// info, tells settings apart.
		group.addSettingInfo(ReportSettings.GENERAL_IMAGE, ReportSettingInfo.IMAGE);
		group.addSettingInfo(ReportSettings.GENERAL_HEADER_NUMBERS, ReportSettingInfo.GENERAL_HEADER_NUMBERS);
		group.addSettingInfo(ReportSettings.GENERAL_PAGE_BREAK_TABLE, ReportSettingInfo.GENERAL_PAGE_BREAK_TABLES);
		group.addSettingInfo(ReportSettings.GENERAL_PAGE_BREAK_CHAPTER, ReportSettingInfo.GENERAL_PAGE_BREAK_CHAPTER);
		// The project page gets two groups, errors and project properties. The second group is
		// named with the same label as its page.
		page = addPage(root, EcolegoLabels.PROJECT_PROPERTIES_TYPE);
		group = addGroup(page, EcolegoLabels.ERRORS);
		// INCLUDE_IN_REPORT is the info given to most groups' *_ENABLED switch. Each switch keeps
		// its own key, so the groups stay independent even though they share one label and
		// default.
		group.addSettingInfo(ReportSettings.ERRORS_ENABLED, ReportSettingInfo.INCLUDE_IN_REPORT);
		group = addGroup(page, EcolegoLabels.PROJECT_PROPERTIES_TYPE);
		group.addSettingInfo(ReportSettings.PROJECT_PROPERTIES_ENABLED, ReportSettingInfo.INCLUDE_IN_REPORT);
		group.addSettingInfo(ReportSettings.PROJECT_PROPERTIES_NAME, ReportSettingInfo.PROJECT_PROPERTIES_NAME);
		group.addSettingInfo(ReportSettings.PROJECT_PROPERTIES_AUTHOR, ReportSettingInfo.AUTHOR);
		group.addSettingInfo(ReportSettings.PROJECT_PROPERTIES_TIME_UNIT, ReportSettingInfo.PROJECT_PROPERTIES_TIME_UNIT);
		group.addSettingInfo(ReportSettings.PROJECT_PROPERTIES_COMMENT, ReportSettingInfo.COMMENT);
		// The simulation page gets six groups in turn: simulation settings, probabilistic
		// settings, index lists, scenarios and simulation outputs.
		page = addPage(root, EcolegoLabels.SIMULATION);
		group = addGroup(page, EcolegoLabels.SIMULATION_SETTINGS_TYPE);
		group.addSettingInfo(ReportSettings.SIMULATION_SETTINGS_ENABLED, ReportSettingInfo.INCLUDE_IN_REPORT);
		group.addSettingInfo(ReportSettings.SIMULATION_SETTINGS_SOLVER, ReportSettingInfo.SIMULATION_SETTINGS_SOLVER);
		group.addSettingInfo(ReportSettings.SIMULATION_SETTINGS_SOLVER_SETTINGS, ReportSettingInfo.SIMULATION_SETTINGS_SOLVER_SETTINGS);
		group.addSettingInfo(ReportSettings.SIMULATION_SETTINGS_TIME, ReportSettingInfo.SIMULATION_SETTINGS_TIME);
		group.addSettingInfo(ReportSettings.SIMULATION_SETTINGS_OUTPUT_OPTIONS, ReportSettingInfo.SIMULATION_SETTINGS_OUTPUT_OPTIONS);
		group = addGroup(page, EcolegoLabels.PROBABILISTIC_SETTINGS_TYPE);
		group.addSettingInfo(ReportSettings.PROBABILISTIC_SETTINGS_ENABLED, ReportSettingInfo.INCLUDE_IN_REPORT);
		group.addSettingInfo(ReportSettings.PROBABILISTIC_SETTINGS_NUMBER_OF_SIMULATIONS, ReportSettingInfo.PROBABILISTIC_SETTINGS_NUMBER_OF_SIMULATIONS);
		group.addSettingInfo(ReportSettings.PROBABILISTIC_SETTINGS_SEED, ReportSettingInfo.PROBABILISTIC_SETTINGS_SEED);
		group.addSettingInfo(ReportSettings.PROBABILISTIC_SETTINGS_SAMPLING_SCHEME, ReportSettingInfo.PROBABILISTIC_SETTINGS_SAMPLING_SCHEME);
		group.addSettingInfo(ReportSettings.PROBABILISTIC_SETTINGS_PARAMETER_CORRELATION, ReportSettingInfo.PROBABILISTIC_SETTINGS_PARAMETER_CORRELATION);
		// The index lists and scenarios groups each hold only their on/off switch.
		group = addGroup(page, EcolegoLabels.INDEX_LISTS);
		group.addSettingInfo(ReportSettings.INDEX_LISTS_ENABLED, ReportSettingInfo.INCLUDE_IN_REPORT);
		group = addGroup(page, EcolegoLabels.SCENARIOS);
		group.addSettingInfo(ReportSettings.SCENARIOS_ENABLED, ReportSettingInfo.INCLUDE_IN_REPORT);
		// Some group names come from message keys through EcolegoMessages and others from
		// EcolegoLabels constants. Either way the name is fixed when the tree is built, because
		// build runs only once.
		group = addGroup(page, EcolegoMessages.getString("ReportGenerator.SimulationOutputsChapter"));
		group.addSettingInfo(ReportSettings.SIMULATION_OUTPUTS_ENABLED, ReportSettingInfo.INCLUDE_IN_REPORT);
		group.addSettingInfo(ReportSettings.SIMULATION_OUTPUTS_SUB_SYSTEM, ReportSettingInfo.SUBSYSTEM);
		group.addSettingInfo(ReportSettings.SIMULATION_OUTPUTS_DESCRIPTION, ReportSettingInfo.DESCRIPTION);
		// The model page gets eleven groups, from model components down to details.
		page = addPage(root, EcolegoLabels.MODEL);
		group = addGroup(page, EcolegoMessages.getString("ReportGenerator.ModelComponentsChapter"));
		group.addSettingInfo(ReportSettings.MODEL_COMPONENTS_ENABLED, ReportSettingInfo.INCLUDE_IN_REPORT);
		group.addSettingInfo(ReportSettings.MODEL_COMPONENTS_SHOW_ENABLED, ReportSettingInfo.MODEL_COMPONENTS_SHOW_ENABLED);
		group = addGroup(page, EcolegoMessages.getString("AbstractReportGenerator.InteractionMatrixHeader"));
		// This group's enable switch uses its own INTERACTION_MATRIX_ENABLED info rather than
		// INCLUDE_IN_REPORT, as do the summary, overview and details groups below.
		group.addSettingInfo(ReportSettings.INTERACTION_MATRIX_ENABLED, ReportSettingInfo.INTERACTION_MATRIX_ENABLED);
		group.addSettingInfo(ReportSettings.INTERACTION_MATRIX_SHOW_DISABLED, ReportSettingInfo.INTERACTION_MATRIX_SHOW_DISABLED);
		group.addSettingInfo(ReportSettings.INTERACTION_MATRIX_SHOW_EMPTY_CELLS, ReportSettingInfo.INTERACTION_MATRIX_SHOW_EMPTY_CELLS);
		group = addGroup(page, EcolegoMessages.getString("ReportSettingsTree.ComponentsGroup"));
		group.addSettingInfo(ReportSettings.COMPONENTS_ENABLED, ReportSettingInfo.INCLUDE_IN_REPORT);
		group.addSettingInfo(ReportSettings.COMPONENTS_INPUT, ReportSettingInfo.COMPONENTS_INPUT);
		group.addSettingInfo(ReportSettings.COMPONENTS_OUTPUT, ReportSettingInfo.COMPONENTS_OUTPUT);
		// SUBSYSTEM_ENABLED sits in the components group because it follows that group's addGroup
		// call.
		group.addSettingInfo(ReportSettings.SUBSYSTEM_ENABLED, ReportSettingInfo.INCLUDE_IN_REPORT);
		group = addGroup(page, EcolegoLabels.CONNECTIONS);
		group.addSettingInfo(ReportSettings.CONNECTIONS_ENABLED, ReportSettingInfo.INCLUDE_IN_REPORT);
		group = addGroup(page, EcolegoMessages.getString("ReportSettingsTree.ComponentCountsGroup"));
		// The component counts group holds one setting.
		group.addSettingInfo(ReportSettings.MODEL_COMPONENTS_SHOW_NONEXISTING, ReportSettingInfo.MODEL_COMPONENTS_SHOW_NONEXISTING);
		group = addGroup(page, EcolegoLabels.SUMMARY);
		group.addSettingInfo(ReportSettings.SUMMARY_ENABLED, ReportSettingInfo.SUMMARY_ENABLED);
		group = addGroup(page, EcolegoLabels.MATERIALS);
		group.addSettingInfo(ReportSettings.MATERIALS_ENABLED, ReportSettingInfo.INCLUDE_IN_REPORT);
		group.addSettingInfo(ReportSettings.MATERIALS_IS_ENABLED, ReportSettingInfo.IS_ENABLED);
		group.addSettingInfo(ReportSettings.MATERIALS_UNIT, ReportSettingInfo.UNIT);
		group.addSettingInfo(ReportSettings.MATERIALS_COMMENT, ReportSettingInfo.COMMENT);
		group.addSettingInfo(ReportSettings.MATERIALS_HALF_LIFE, ReportSettingInfo.MATERIALS_HALF_LIFE);
		group.addSettingInfo(ReportSettings.MATERIALS_HALF_LIFE_UNIT, ReportSettingInfo.MATERIALS_HALF_LIFE_UNIT);
		group.addSettingInfo(ReportSettings.MATERIALS_ELEMENT, ReportSettingInfo.MATERIALS_ELEMENT);
		group.addSettingInfo(ReportSettings.MATERIALS_IZA, ReportSettingInfo.MATERIALS_IZA);
		group.addSettingInfo(ReportSettings.MATERIALS_MASS_NUMBER, ReportSettingInfo.MATERIALS_MASS_NUMBER);
		group.addSettingInfo(ReportSettings.MATERIALS_ATOMIC_NUMBER, ReportSettingInfo.MATERIALS_ATOMIC_NUMBER);
		group.addSettingInfo(ReportSettings.MATERIALS_NEUTRON_NUMBER, ReportSettingInfo.MATERIALS_NEUTRON_NUMBER);
		group.addSettingInfo(ReportSettings.MATERIALS_DECAY_CONSTANT, ReportSettingInfo.MATERIALS_DECAY_CONSTANT);
		group = addGroup(page, EcolegoMessages.getString("ReportGenerator.DecayChainsChapter"));
		group.addSettingInfo(ReportSettings.DECAY_CHAINS_ENABLED, ReportSettingInfo.INCLUDE_IN_REPORT);
		group = addGroup(page, EcolegoMessages.getString("AbstractReportGenerator.ModelDescriptionName"));
		group.addSettingInfo(ReportSettings.MODEL_DESCRIPTION_ENABLED, ReportSettingInfo.INCLUDE_IN_REPORT);
		// The model description group takes its ordering setting from the DETAILS_ORDER_BY info.
		group.addSettingInfo(ReportSettings.MODEL_DESCRIPTION_ORDER_BY, ReportSettingInfo.DETAILS_ORDER_BY);
		group = addGroup(page, EcolegoMessages.getString("ReportGenerator.OverviewHeader"));
		// The overview group and the details group below both use the COMPARTMENTS, EXPRESSIONS,
		// TRANSFERS, GENERAL_VARIABLES, LOOKUP_TABLES and PARAMETERS infos, but under separate
		// OVERVIEW_ and DETAILS_ keys. Turning one on therefore leaves the other as it is.
		group.addSettingInfo(ReportSettings.OVERVIEW_ENABLED, ReportSettingInfo.OVERVIEW_ENABLED);
		group.addSettingInfo(ReportSettings.OVERVIEW_UNIT, ReportSettingInfo.UNIT);
		group.addSettingInfo(ReportSettings.OVERVIEW_CATEGORY, ReportSettingInfo.CATEGORY);
		group.addSettingInfo(ReportSettings.OVERVIEW_DESCRIPTION, ReportSettingInfo.DESCRIPTION);
		group.addSettingInfo(ReportSettings.OVERVIEW_COMPARTMENTS_INCLUDED, ReportSettingInfo.COMPARTMENTS);
		group.addSettingInfo(ReportSettings.OVERVIEW_EXPRESSIONS_INCLUDED, ReportSettingInfo.EXPRESSIONS);
		group.addSettingInfo(ReportSettings.OVERVIEW_TRANSFERS_INCLUDED, ReportSettingInfo.TRANSFERS);
		group.addSettingInfo(ReportSettings.OVERVIEW_GENERAL_VARIABLES_INCLUDED, ReportSettingInfo.GENERAL_VARIABLES);
		group.addSettingInfo(ReportSettings.OVERVIEW_LOOKUP_TABLES_INCLUDED, ReportSettingInfo.LOOKUP_TABLES);
		group.addSettingInfo(ReportSettings.OVERVIEW_PARAMETERS_INCLUDED, ReportSettingInfo.PARAMETERS);
		group = addGroup(page, EcolegoLabels.DETAILS);
		group.addSettingInfo(ReportSettings.DETAILS_ENABLED, ReportSettingInfo.DETAILS_ENABLED);
		group.addSettingInfo(ReportSettings.DETAILS_PROPERTIES_ENABLED, ReportSettingInfo.DETAILS_PROPERTIES_ENABLED);
		group.addSettingInfo(ReportSettings.DETAILS_EQUATIONS_ENABLED, ReportSettingInfo.DETAILS_EQUATIONS_ENABLED);
		group.addSettingInfo(ReportSettings.DETAILS_COMPARTMENTS_INCLUDED, ReportSettingInfo.COMPARTMENTS);
		group.addSettingInfo(ReportSettings.DETAILS_EXPRESSIONS_INCLUDED, ReportSettingInfo.EXPRESSIONS);
		group.addSettingInfo(ReportSettings.DETAILS_TRANSFERS_INCLUDED, ReportSettingInfo.TRANSFERS);
		group.addSettingInfo(ReportSettings.DETAILS_GENERAL_VARIABLES_INCLUDED, ReportSettingInfo.GENERAL_VARIABLES);
		group.addSettingInfo(ReportSettings.DETAILS_LOOKUP_TABLES_INCLUDED, ReportSettingInfo.LOOKUP_TABLES);
		group.addSettingInfo(ReportSettings.DETAILS_PARAMETERS_INCLUDED, ReportSettingInfo.PARAMETERS);
		// The results page has one unnamed group. Tables and charts each have an enable switch and
		// a quick-view setting, and both quick-view settings share the QUICKVIEW info under
		// different keys.
		page = addPage(root, EcolegoLabels.RESULTS);
		group = addGroup(page, null);
		group.addSettingInfo(ReportSettings.RESULTS_ENABLED, ReportSettingInfo.INCLUDE_IN_REPORT);
		group.addSettingInfo(ReportSettings.RESULTS_TABLES_ENABLED, ReportSettingInfo.RESULTS_TABLES_ENABLED);
		group.addSettingInfo(ReportSettings.RESULTS_TABLES_QUICKVIEW, ReportSettingInfo.QUICKVIEW);
		group.addSettingInfo(ReportSettings.RESULTS_TABLES_FORMATTED, ReportSettingInfo.RESULTS_TABLES_FORMATTED);
		group.addSettingInfo(ReportSettings.RESULTS_CHARTS_ENABLED, ReportSettingInfo.RESULTS_CHARTS_ENABLED);
		group.addSettingInfo(ReportSettings.RESULTS_CHARTS_QUICKVIEW, ReportSettingInfo.QUICKVIEW);
		// Chart width, height and file format are three separate keys in the same results group,
		// right after the chart switches.
		group.addSettingInfo(ReportSettings.RESULTS_CHARTS_WIDTH, ReportSettingInfo.RESULTS_CHARTS_WIDTH);
		group.addSettingInfo(ReportSettings.RESULTS_CHARTS_HEIGHT, ReportSettingInfo.RESULTS_CHARTS_HEIGHT);
		group.addSettingInfo(ReportSettings.RESULTS_CHARTS_FILEFORMAT, ReportSettingInfo.RESULTS_CHARTS_FILEFORMAT);
		// The blocks page is the largest, with one group per block type, followed by a general
		// group and groups for the type-specific settings.
		page = addPage(root, EcolegoLabels.BLOCKS);
		group = addGroup(page, EcolegoLabels.PARAMETERS);
		// The parameters group holds both the PARAMETERS_SUMMARY_ settings and the PARAMETERS_
		// detail settings. Value, min, max, unit, PDF and comment each appear twice, sharing an
		// info but not a key.
		group.addSettingInfo(ReportSettings.PARAMETERS_ENABLED, ReportSettingInfo.INCLUDE_IN_REPORT);
		group.addSettingInfo(ReportSettings.PARAMETERS_REFERENCED_BY, ReportSettingInfo.REFERENCED_BY);
		group.addSettingInfo(ReportSettings.PARAMETERS_SUMMARY_ENABLED, ReportSettingInfo.PARAMETERS_SUMMARY_ENABLED);
		group.addSettingInfo(ReportSettings.PARAMETERS_SUMMARY_SUBSYSTEM, ReportSettingInfo.SUBSYSTEM);
		group.addSettingInfo(ReportSettings.PARAMETERS_SUMMARY_UNIT, ReportSettingInfo.UNIT);
		group.addSettingInfo(ReportSettings.PARAMETERS_SUMMARY_CATEGORY, ReportSettingInfo.CATEGORY);
		group.addSettingInfo(ReportSettings.PARAMETERS_SUMMARY_VALUE, ReportSettingInfo.PARAMETERS_VALUE);
		group.addSettingInfo(ReportSettings.PARAMETERS_SUMMARY_PDF, ReportSettingInfo.PARAMETERS_PDF);
		group.addSettingInfo(ReportSettings.PARAMETERS_SUMMARY_MIN, ReportSettingInfo.PARAMETERS_MIN);
		group.addSettingInfo(ReportSettings.PARAMETERS_SUMMARY_MAX, ReportSettingInfo.PARAMETERS_MAX);
		group.addSettingInfo(ReportSettings.PARAMETERS_SUMMARY_COMMENT, ReportSettingInfo.COMMENT);
		group.addSettingInfo(ReportSettings.PARAMETERS_VALUE, ReportSettingInfo.PARAMETERS_VALUE);
		group.addSettingInfo(ReportSettings.PARAMETERS_MIN_VALUE, ReportSettingInfo.PARAMETERS_MIN);
		group.addSettingInfo(ReportSettings.PARAMETERS_MAX_VALUE, ReportSettingInfo.PARAMETERS_MAX);
		group.addSettingInfo(ReportSettings.PARAMETERS_UNIT, ReportSettingInfo.UNIT);
		group.addSettingInfo(ReportSettings.PARAMETERS_PDF, ReportSettingInfo.PARAMETERS_PDF);
		group.addSettingInfo(ReportSettings.PARAMETERS_COMMENT, ReportSettingInfo.COMMENT);
		// Compartment settings, from initial condition and saturation limits to error tolerance
		// and the DYDT setting, each with its own key.
		group = addGroup(page, EcolegoLabels.COMPARTMENTS);
		group.addSettingInfo(ReportSettings.COMPARTMENTS_ENABLED, ReportSettingInfo.INCLUDE_IN_REPORT);
		group.addSettingInfo(ReportSettings.COMPARTMENTS_REFERENCED_BY, ReportSettingInfo.REFERENCED_BY);
		group.addSettingInfo(ReportSettings.COMPARTMENTS_INITIAL_CONDITION, ReportSettingInfo.INITIAL_CONDITION);
		group.addSettingInfo(ReportSettings.COMPARTMENTS_LOWER_SATURATION, ReportSettingInfo.LOWER_SATURATION);
		group.addSettingInfo(ReportSettings.COMPARTMENTS_UPPER_SATURATION, ReportSettingInfo.UPPER_SATURATION);
		group.addSettingInfo(ReportSettings.COMPARTMENTS_NON_NEGATIVE, ReportSettingInfo.NON_NEGATIVE);
		group.addSettingInfo(ReportSettings.COMPARTMENTS_ABSOLUTE_ERROR_TOLERANCE, ReportSettingInfo.ABSOLUTE_ERROR_TOLERANCE);
		group.addSettingInfo(ReportSettings.COMPARTMENTS_UNIT, ReportSettingInfo.UNIT);
		group.addSettingInfo(ReportSettings.COMPARTMENTS_COMMENT, ReportSettingInfo.COMMENT);
		group.addSettingInfo(ReportSettings.COMPARTMENTS_DYDT, ReportSettingInfo.DYDT);
		group = addGroup(page, EcolegoLabels.EXPRESSIONS);
		group.addSettingInfo(ReportSettings.EXPRESSIONS_ENABLED, ReportSettingInfo.INCLUDE_IN_REPORT);
		group.addSettingInfo(ReportSettings.EXPRESSIONS_REFERENCED_BY, ReportSettingInfo.REFERENCED_BY);
		group.addSettingInfo(ReportSettings.EXPRESSIONS_SUMMARY, ReportSettingInfo.EXPRESSIONS_SUMMARY);
		// Constants, delays, lookup tables, post-processing functions, sources, sinks, transfers,
		// transfer coefficients and influences follow, each in its own group. Most of them start
		// with their INCLUDE_IN_REPORT switch.
		group = addGroup(page, EcolegoMessages.getString("ReportSettingsTree.ConstantsGroup"));
		group.addSettingInfo(ReportSettings.CONSTANTS_ENABLED, ReportSettingInfo.INCLUDE_IN_REPORT);
		group.addSettingInfo(ReportSettings.CONSTANTS_REFERENCED_BY, ReportSettingInfo.REFERENCED_BY);
		group = addGroup(page, EcolegoLabels.DELAY_TYPE);
		group.addSettingInfo(ReportSettings.DELAYS_ENABLED, ReportSettingInfo.INCLUDE_IN_REPORT);
		group.addSettingInfo(ReportSettings.DELAYS_REFERENCED_BY, ReportSettingInfo.REFERENCED_BY);
		group.addSettingInfo(ReportSettings.DELAYS_TARGET, ReportSettingInfo.DELAYS_TARGET);
		group.addSettingInfo(ReportSettings.DELAYS_TIME, ReportSettingInfo.DELAYS_TIME);
		group.addSettingInfo(ReportSettings.DELAYS_UNIT, ReportSettingInfo.UNIT);
		group = addGroup(page, EcolegoLabels.LOOKUP_TABLES);
		group.addSettingInfo(ReportSettings.LOOKUPTABLES_ENABLED, ReportSettingInfo.INCLUDE_IN_REPORT);
		group.addSettingInfo(ReportSettings.LOOKUPTABLES_REFERENCED_BY, ReportSettingInfo.REFERENCED_BY);
		group.addSettingInfo(ReportSettings.LOOKUPTABLES_SUMMARY, ReportSettingInfo.LOOKUPTABLES_SUMMARY);
		group.addSettingInfo(ReportSettings.LOOKUPTABLES_VALUES, ReportSettingInfo.LOOKUP_TABLE_VALUES);
		group.addSettingInfo(ReportSettings.LOOKUPTABLES_CYCLIC, ReportSettingInfo.CYCLIC);
		group.addSettingInfo(ReportSettings.LOOKUPTABLES_OPTION, ReportSettingInfo.LOOKUPTABLES_OPTION);
		// Only the include switch and the referenced-by setting are added for this group.
		group = addGroup(page, EcolegoMessages.getString("ReportSettingsTree.PostProcessingFunctionsGroup"));
		group.addSettingInfo(ReportSettings.POSTPROCESSSINGFUNCTIONS_ENABLED, ReportSettingInfo.INCLUDE_IN_REPORT);
		group.addSettingInfo(ReportSettings.POSTPROCESSINGFUNCTIONS_REFERENCED_BY, ReportSettingInfo.REFERENCED_BY);
		group = addGroup(page, EcolegoLabels.SOURCE);
		group.addSettingInfo(ReportSettings.SOURCE_ENABLED, ReportSettingInfo.INCLUDE_IN_REPORT);
		group = addGroup(page, EcolegoLabels.SINK_TYPE);
		group.addSettingInfo(ReportSettings.SINK_ENABLED, ReportSettingInfo.INCLUDE_IN_REPORT);
		group = addGroup(page, EcolegoLabels.TRANSFERS);
		group.addSettingInfo(ReportSettings.TRANSFER_ENABLED, ReportSettingInfo.INCLUDE_IN_REPORT);
		group.addSettingInfo(ReportSettings.TRANSFER_REFERENCED_BY, ReportSettingInfo.REFERENCED_BY);
		group.addSettingInfo(ReportSettings.TRANSFER_EQUATION, ReportSettingInfo.EQUATION);
		// TRANSFER_MULTIPLY uses the MULTIPLY_WITH_DONOR info.
		group.addSettingInfo(ReportSettings.TRANSFER_MULTIPLY, ReportSettingInfo.MULTIPLY_WITH_DONOR);
		group.addSettingInfo(ReportSettings.TRANSFER_EVENT, ReportSettingInfo.EVENT);
		group.addSettingInfo(ReportSettings.TRANSFER_UNIT, ReportSettingInfo.UNIT);
		group.addSettingInfo(ReportSettings.TRANSFER_COMMENT, ReportSettingInfo.COMMENT);
		group = addGroup(page, EcolegoMessages.getString("ReportSettingsTree.TransferCoefficientsGroup"));
		group.addSettingInfo(ReportSettings.TRANSFERCOEFFICIENT_ENABLED, ReportSettingInfo.INCLUDE_IN_REPORT);
		group.addSettingInfo(ReportSettings.TRANSFERCOEFFICIENT_REFERENCED_BY, ReportSettingInfo.REFERENCED_BY);
		group = addGroup(page, EcolegoLabels.INFLUENCE_TYPE);
		group.addSettingInfo(ReportSettings.INFLUENCE_ENABLED, ReportSettingInfo.INCLUDE_IN_REPORT);
		// This group is named with the same label as the first page but belongs to the blocks
		// page. The names of the page and the group are just labels, not lookup keys.
		group = addGroup(page, EcolegoLabels.GENERAL);
		group.addSettingInfo(ReportSettings.BLOCKS_SYMBOL, ReportSettingInfo.SYMBOL);
		group.addSettingInfo(ReportSettings.BLOCKS_CATEGORY, ReportSettingInfo.CATEGORY);
		group.addSettingInfo(ReportSettings.BLOCKS_REFERENCED_BY, ReportSettingInfo.REFERENCED_BY);
		group.addSettingInfo(ReportSettings.BLOCKS_CONNECTED_TO, ReportSettingInfo.CONNECTED_TO);
		group.addSettingInfo(ReportSettings.BLOCKS_FULL_NAME, ReportSettingInfo.FULL_NAME);
		group.addSettingInfo(ReportSettings.BLOCKS_AUTHOR, ReportSettingInfo.AUTHOR);
		group.addSettingInfo(ReportSettings.BLOCKS_SUBSYSTEM, ReportSettingInfo.SUBSYSTEM);
		group.addSettingInfo(ReportSettings.BLOCKS_IS_ENABLED, ReportSettingInfo.IS_ENABLED);
		group.addSettingInfo(ReportSettings.BLOCKS_ID, ReportSettingInfo.ID);
		group.addSettingInfo(ReportSettings.BLOCKS_DESCRIPTION, ReportSettingInfo.DESCRIPTION);
		group.addSettingInfo(ReportSettings.BLOCKS_SOURCE, ReportSettingInfo.SOURCE);
		group.addSettingInfo(ReportSettings.BLOCKS_TARGET, ReportSettingInfo.TARGET);
		group.addSettingInfo(ReportSettings.BLOCKS_IMAGE, ReportSettingInfo.IMAGE);
		group.addSettingInfo(ReportSettings.BLOCKS_FONT, ReportSettingInfo.FONT);
		group.addSettingInfo(ReportSettings.BLOCKS_COLOR, ReportSettingInfo.COLOR);
		// The BLOCKS_EXPLANATION_ settings reuse the FULL_NAME, UNIT, DESCRIPTION and SUBSYSTEM
		// infos already given to other keys in this same group.
		group.addSettingInfo(ReportSettings.BLOCKS_EXPLANATION_ENABLED, ReportSettingInfo.BLOCKS_EXPLANATION_ENABLED);
		group.addSettingInfo(ReportSettings.BLOCKS_EXPLANATION_FULL_NAME, ReportSettingInfo.FULL_NAME);
		group.addSettingInfo(ReportSettings.BLOCKS_EXPLANATION_UNIT, ReportSettingInfo.UNIT);
		group.addSettingInfo(ReportSettings.BLOCKS_EXPLANATION_DESCRIPTION, ReportSettingInfo.DESCRIPTION);
		group.addSettingInfo(ReportSettings.BLOCKS_EXPLANATION_TYPE, ReportSettingInfo.TYPE);
		group.addSettingInfo(ReportSettings.BLOCKS_EXPLANATION_SUBSYSTEM, ReportSettingInfo.SUBSYSTEM);
		group.addSettingInfo(ReportSettings.COMPARTMENTS_HANDLE_DECAY, ReportSettingInfo.HANDLE_DECAY);
		group.addSettingInfo(ReportSettings.EXPRESSIONS_EVALUATION_MODE, ReportSettingInfo.EVALUATION_MODE);
		group = addGroup(page, EcolegoLabels.CONNECTOR_TYPE);
		// SOURCE_UNIT and TARGET_UNIT both use the UNIT info, so only their keys tell them apart.
		group.addSettingInfo(ReportSettings.CONNECTOR_SOURCE, ReportSettingInfo.SOURCE);
		group.addSettingInfo(ReportSettings.CONNECTOR_SOURCE_UNIT, ReportSettingInfo.UNIT);
		group.addSettingInfo(ReportSettings.CONNECTOR_TARGET, ReportSettingInfo.TARGET);
		group.addSettingInfo(ReportSettings.CONNECTOR_TARGET_UNIT, ReportSettingInfo.UNIT);
		group = addGroup(page, EcolegoLabels.DISCRETE_EVENT_TYPE);
		// A discrete event has two expression settings, FIRST and SECOND, and no include switch.
		group.addSettingInfo(ReportSettings.DISCRETE_EVENT_FIRST_EXPRESSION, ReportSettingInfo.FIRST);
		group.addSettingInfo(ReportSettings.DISCRETE_EVENT_SECOND_EXPRESSION, ReportSettingInfo.SECOND);
		group = addGroup(page, EcolegoLabels.EXPRESSION_TYPE);
		group.addSettingInfo(ReportSettings.EXPRESSIONS_EQUATION, ReportSettingInfo.EQUATION);
		group.addSettingInfo(ReportSettings.EXPRESSIONS_COMMENT, ReportSettingInfo.COMMENT);
		group.addSettingInfo(ReportSettings.EXPRESSIONS_UNIT, ReportSettingInfo.UNIT);
		group = addGroup(page, EcolegoLabels.GENERAL_VARIABLE_TYPE);
		group.addSettingInfo(ReportSettings.GENERAL_VARIABLES_TARGET, ReportSettingInfo.TARGET);
		group.addSettingInfo(ReportSettings.GENERAL_VARIABLES_UNIT, ReportSettingInfo.UNIT);
		// In this group and the aggregates group the referenced-by setting is added before the
		// include switch, so within the group it comes first.
		group = addGroup(page, EcolegoLabels.INDEX_OPERATION_TYPE);
		group.addSettingInfo(ReportSettings.INDEXOPERATORS_REFERENCED_BY, ReportSettingInfo.REFERENCED_BY);
		group.addSettingInfo(ReportSettings.INDEXOPERATORS_ENABLED, ReportSettingInfo.INCLUDE_IN_REPORT);
		group.addSettingInfo(ReportSettings.INDEXOPERATORS_TARGET, ReportSettingInfo.INDEXOPERATORS_TARGET);
		group.addSettingInfo(ReportSettings.INDEXOPERATORS_OPERATION, ReportSettingInfo.INDEXOPERATORS_OPERATION);
		group = addGroup(page, EcolegoLabels.AGGREGATE_TYPE);
		group.addSettingInfo(ReportSettings.AGGREGATES_REFERENCED_BY, ReportSettingInfo.REFERENCED_BY);
		group.addSettingInfo(ReportSettings.AGGREGATES_ENABLED, ReportSettingInfo.INCLUDE_IN_REPORT);
		group.addSettingInfo(ReportSettings.AGGREGATES_TARGET, ReportSettingInfo.TARGET);
		group.addSettingInfo(ReportSettings.AGGREGATES_OPERATION, ReportSettingInfo.OPERATION);
		// The min/max group holds the operation and target, plus the reset, start-recording and
		// stop-recording events, using the RESET_EVENT, START_RECORDING_EVENT and
		// STOP_RECORDING_EVENT infos.
		group = addGroup(page, EcolegoLabels.MIN_MAX_TYPE);
		group.addSettingInfo(ReportSettings.MIN_MAX_OPERATION, ReportSettingInfo.OPERATION);
		group.addSettingInfo(ReportSettings.MIN_MAX_TARGET, ReportSettingInfo.TARGET);
		group.addSettingInfo(ReportSettings.MIN_MAX_RESET, ReportSettingInfo.RESET_EVENT);
		group.addSettingInfo(ReportSettings.MIN_MAX_START_RECORDING, ReportSettingInfo.START_RECORDING_EVENT);
		group.addSettingInfo(ReportSettings.MIN_MAX_STOP_RECORDING, ReportSettingInfo.STOP_RECORDING_EVENT);
		group.addSettingInfo(ReportSettings.RUNNING_MEANS_STOP_RECORDING, ReportSettingInfo.STOP_RECORDING_EVENT);
		// The running mean group uses the same event infos as the min/max group under
		// RUNNING_MEANS_ keys.
		group = addGroup(page, EcolegoLabels.RUNNING_MEAN_TYPE);
		group.addSettingInfo(ReportSettings.RUNNING_MEANS_TARGET, ReportSettingInfo.TARGET);
		group.addSettingInfo(ReportSettings.RUNNING_MEANS_RESET, ReportSettingInfo.RESET_EVENT);
		group.addSettingInfo(ReportSettings.RUNNING_MEANS_START_RECORDING, ReportSettingInfo.START_RECORDING_EVENT);
		// The last group built. Any setting added after it would also land in the snapshot group
		// unless a new addGroup call came first.
		group = addGroup(page, EcolegoLabels.SNAPSHOT_TYPE);
		group.addSettingInfo(ReportSettings.SNAPSHOTS_TARGET, ReportSettingInfo.TARGET);
		group.addSettingInfo(ReportSettings.SNAPSHOTS_EVENT, ReportSettingInfo.EVENT);
		// Snapshot initial values reuse the INITIAL_CONDITION info that the compartments group
		// gives COMPARTMENTS_INITIAL_CONDITION.
		group.addSettingInfo(ReportSettings.SNAPSHOTS_INITIAL_VALUE, ReportSettingInfo.INITIAL_CONDITION);
	}
}
