/*
 * Defines a fixed catalogue of typed report options as static constants. Each one pairs a key, a
 * display label, a default value and a description, and some also carry a BoundaryConditions or a
 * list of allowed values, all handed to FunctionParameterMetadata. Most options are Boolean
 * switches. The appearance options carry AWT Font and Color defaults, and the chart options carry
 * Integer sizes and String choices. valueOf turns text into an object of a setting's parameter
 * type, and getByKey resolves a key, but only against the four settings in REPORT_SETTING_INFOS.
 * Most labels and descriptions are fetched from EcolegoMessages once, while the class's static
 * fields are initialised.
 */
package se.belbezo.ecolego.presentation.model;

import java.awt.Color;
import java.awt.Font;

import se.belbezo.ecolego.domain.model.ProbabilisticSettings;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.math.common.BoundaryConditions;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * Holder of information for a specific report setting.
 * 
 */
public class ReportSettingInfo<T> extends FunctionParameterMetadata<T> {

    /**
     * General Settings for Colors and Fonts
     */
    public static final ReportSettingInfo<Font> GENERAL_COLORSANDFONTS_FONT = new ReportSettingInfo<Font>(
            "general-appearance-font", EcolegoLabels.FONT, new Font("Arial", Font.PLAIN, 12),
            EcolegoMessages.getString("ReportSettingInfo.GeneralAppearanceFontDescription")); //$NON-NLS-1$
    /**
     * Base text colour defaults to black. Its label is EcolegoLabels.COLOR, the same label
     * HEADER_COLOR uses, so only the key tells these two entries apart.
     */
    public static final ReportSettingInfo<Color> GENERAL_COLORSANDFONTS_COLOR = new ReportSettingInfo<Color>(
            "general-appearance-color", EcolegoLabels.COLOR, Color.black, //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.GeneralAppearanceColorDescription")); //$NON-NLS-1$
    /**
     * Link font keeps the family and size of the general font but is bold: Arial bold 12, against
     * Arial plain 12 for GENERAL_COLORSANDFONTS_FONT.
     */
    public static final ReportSettingInfo<Font> GENERAL_COLORSANDFONTS_LINK_FONT = new ReportSettingInfo<Font>(
            "general-appearance-link-font", EcolegoLabels.FONT, new Font("Arial", Font.BOLD, 12), //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.GeneralAppearanceLinkFontDescription")); //$NON-NLS-1$
    /**
     * Link colour default is blue. It shares the EcolegoLabels.COLOR label with the other colour
     * entries, so the key general-appearance-link-color identifies it.
     */
    public static final ReportSettingInfo<Color> GENERAL_COLORSANDFONTS_LINK_COLOR = new ReportSettingInfo<Color>(
            "general-appearance-link-color", EcolegoLabels.COLOR, Color.blue, //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.GeneralAppearanceLinkColorDescription")); //$NON-NLS-1$
    /**
     * Hover foreground defaults to white. Unlike the plain colour entries, it takes its label from
     * its own message key rather than EcolegoLabels.COLOR.
     */
    public static final ReportSettingInfo<Color> GENERAL_COLORSANDFONTS_LINK_HOVER_COLOR = new ReportSettingInfo<Color>(
            "general-appearance-link-hover-color", EcolegoMessages.getString("ReportSettingInfo.HoverColorLabel"), Color.white, //$NON-NLS-1$ //$NON-NLS-2$
            EcolegoMessages.getString("ReportSettingInfo.GeneralAppearanceHoverColorDescription")); //$NON-NLS-1$
    /**
     * Uses the RGB triple (56, 97, 11), the same as HEADER_COLOR. Each field builds its own Color
     * instance, so either default can be edited without affecting the other.
     */
    public static final ReportSettingInfo<Color> GENERAL_COLORSANDFONTS_LINK_HOVER_BACKGROUND_COLOR = new ReportSettingInfo<Color>(
            "general-appearance-link-hover-background-color", EcolegoMessages.getString("ReportSettingInfo.HoverBackgroundColorLabel"), new Color(56, 97, 11), //$NON-NLS-1$ //$NON-NLS-2$
            EcolegoMessages.getString("ReportSettingInfo.GeneralAppearanceHoverBackgroundColorDescription")); //$NON-NLS-1$
    /**
     * Heading fonts are all Arial bold and step down in size: 28 points for H1, 18 for H2 and 14
     * for H3. Each takes its label from its own message key instead of EcolegoLabels.FONT.
     */
    public static final ReportSettingInfo<Font> GENERAL_COLORSANDFONTS_H1_FONT = new ReportSettingInfo<Font>(
            "general-appearance-h1-font", EcolegoMessages.getString("ReportSettingInfo.H1FontLabel"), new Font("Arial", Font.BOLD, 28), //$NON-NLS-1$ //$NON-NLS-2$
            EcolegoMessages.getString("ReportSettingInfo.GeneralAppearanceH1FontDescription")); //$NON-NLS-1$
    /**
     * Second heading level, 18 points. It sits between the H1 size of 28 and the H3 size of 14.
     */
    public static final ReportSettingInfo<Font> GENERAL_COLORSANDFONTS_H2_FONT = new ReportSettingInfo<Font>(
            "general-appearance-h2-font", EcolegoMessages.getString("ReportSettingInfo.H2FontLabel"), new Font("Arial", Font.BOLD, 18), //$NON-NLS-1$ //$NON-NLS-2$
            EcolegoMessages.getString("ReportSettingInfo.GeneralAppearanceH2FontDescription")); //$NON-NLS-1$
    /**
     * Smallest heading, 14 points, still above the 12-point body and link fonts.
     */
    public static final ReportSettingInfo<Font> GENERAL_COLORSANDFONTS_H3_FONT = new ReportSettingInfo<Font>(
            "general-appearance-h3-font", EcolegoMessages.getString("ReportSettingInfo.H3FontLabel"), new Font("Arial", Font.BOLD, 14), //$NON-NLS-1$ //$NON-NLS-2$
            EcolegoMessages.getString("ReportSettingInfo.GeneralAppearanceH3FontDescription")); //$NON-NLS-1$
    /**
     * Header colour default is the RGB triple (56, 97, 11), the same value as the hover background
     * but in a separate instance.
     */
    public static final ReportSettingInfo<Color> GENERAL_COLORSANDFONTS_HEADER_COLOR = new ReportSettingInfo<Color>(
            "general-appearance-header-color", EcolegoLabels.COLOR, new Color(56, 97, 11), //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.GeneralAppearanceHeaderColorDescription")); //$NON-NLS-1$

    /**
     * General Settings
     */
    public static final ReportSettingInfo<Boolean> GENERAL_TOOL_TIP = new ReportSettingInfo<Boolean>("tool-tip", //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.EnableTooltipLabel"), Boolean.TRUE, EcolegoMessages
                    .getString("ReportSettingInfo.EnableTooltipDescription")); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Boolean switch defaulting to TRUE, built with the four-argument constructor. Because no
     * allowed values are passed, the varargs parameter receives an empty array.
     */
    public static final ReportSettingInfo<Boolean> GENERAL_SYMBOLS = new ReportSettingInfo<Boolean>("symbol-references", //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.UseSymbolsLabel"), Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.UseSymbolsDescription")); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Header numbering defaults to on. Like the two page-break entries below, its label and
     * description both come from EcolegoMessages.
     */
    public static final ReportSettingInfo<Boolean> GENERAL_HEADER_NUMBERS = new ReportSettingInfo<Boolean>("header-numbers", //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.NumberHeadersLabel"), Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.NumberHeadersDescription")); //$NON-NLS-1$ //$NON-NLS-2$
    public static final ReportSettingInfo<Boolean> GENERAL_PAGE_BREAK_CHAPTER = new ReportSettingInfo<Boolean>("page-break-chapter", //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.PageBreakChapterLabel"), Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.PageBreakChapterDescription")); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * The key is page-break-table (singular) while the field name is plural. Only the key string
     * is matched by getByKey, so lookups must use that exact text.
     */
    public static final ReportSettingInfo<Boolean> GENERAL_PAGE_BREAK_TABLES = new ReportSettingInfo<Boolean>("page-break-table", //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.PageBreakTableLabel"), Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.PageBreakTableDescription")); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Include in Report setting
     */
    public static final ReportSettingInfo<Boolean> INCLUDE_IN_REPORT = new ReportSettingInfo<Boolean>("include", //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.IncludeChapterLabel"), Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.IncludeChapterDescription")); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Shares both label and description with INCLUDE_IN_REPORT. It differs only in its key,
     * notinclude, and its FALSE default, so a label shown to the user cannot distinguish the two
     * entries; only the key can.
     */
    public static final ReportSettingInfo<Boolean> DO_NOT_INCLUDE = new ReportSettingInfo<Boolean>("notinclude", //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.IncludeChapterLabel"), Boolean.FALSE, EcolegoMessages.getString("ReportSettingInfo.IncludeChapterDescription")); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Project Properties settings
     */
    public static final ReportSettingInfo<Boolean> PROJECT_PROPERTIES_NAME = new ReportSettingInfo<Boolean>("project-properties-name", //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.ProjectNameLabel"), Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.ProjectNameDescription")); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * AUTHOR is one of the four entries listed in REPORT_SETTING_INFOS, so getByKey("author")
     * returns this constant.
     */
    public static final ReportSettingInfo<Boolean> AUTHOR = new ReportSettingInfo<Boolean>("author", EcolegoLabels.AUTHOR, //$NON-NLS-1$
            Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.AuthorDescription")); //$NON-NLS-1$
    /**
     * Boolean switch keyed symbol. It is separate from GENERAL_SYMBOLS, whose key is
     * symbol-references.
     */
    public static final ReportSettingInfo<Boolean> SYMBOL = new ReportSettingInfo<Boolean>("symbol", EcolegoLabels.SYMBOL, //$NON-NLS-1$
            Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.SymbolDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> IMAGE = new ReportSettingInfo<Boolean>("image", EcolegoMessages.getString("ReportSettingInfo.ImagesLabel"), //$NON-NLS-1$ //$NON-NLS-2$
            Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.ImagesDescription")); //$NON-NLS-1$
    /**
     * Boolean switches keyed font and color. They are distinct from the Font- and Color-typed
     * appearance settings above, whose keys all begin with general-appearance.
     */
    public static final ReportSettingInfo<Boolean> FONT = new ReportSettingInfo<Boolean>("font", EcolegoLabels.FONT, //$NON-NLS-1$
            Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.BlockFontDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> COLOR = new ReportSettingInfo<Boolean>("color", EcolegoLabels.COLOR, //$NON-NLS-1$
            Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.BlockColorDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> PROJECT_PROPERTIES_TIME_UNIT = new ReportSettingInfo<Boolean>("project-properties-time-unit", //$NON-NLS-1$
            EcolegoLabels.TIME_UNIT, Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.TimeUnitDescription")); //$NON-NLS-1$
    /**
     * Listed in REPORT_SETTING_INFOS and reachable through getByKey("comment"). BLOCKS_COMMENT
     * reuses the EcolegoLabels.COMMENT label under the different key blocks-comment.
     */
    public static final ReportSettingInfo<Boolean> COMMENT = new ReportSettingInfo<Boolean>("comment", EcolegoLabels.COMMENT, Boolean.TRUE, //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.CommentsDescription")); //$NON-NLS-1$
    /**
     * Shares label and description with BLOCKS_ENABLED. This entry defaults to TRUE under key
     * is-enabled, while BLOCKS_ENABLED defaults to FALSE under blocks-enabled.
     */
    public static final ReportSettingInfo<Boolean> IS_ENABLED = new ReportSettingInfo<Boolean>("is-enabled", EcolegoLabels.ENABLED, //$NON-NLS-1$
            Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.EnabledDescription")); //$NON-NLS-1$

    /**
     * Chapter Useable Settings
     */
    // Overview
    public static final ReportSettingInfo<Boolean> OVERVIEW_ENABLED = new ReportSettingInfo<Boolean>("overview", //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.IncludeInChapterLabel"), Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.OverviewDescription")); //$NON-NLS-1$ //$NON-NLS-2$
    // Details
    public static final ReportSettingInfo<Boolean> DETAILS_ENABLED = new ReportSettingInfo<Boolean>("details", //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.IncludeInChapterLabel"), Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.DetailsDescription")); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Dotted keys such as details.properties sit beside hyphenated ones. getByKey compares the
     * whole key string, so the dots carry no structure inside this class.
     */
    public static final ReportSettingInfo<Boolean> DETAILS_PROPERTIES_ENABLED = new ReportSettingInfo<Boolean>("details.properties", //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.IncludeInChapterLabel"), Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.DetailsPropertiesDescription")); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Many chapter switches share the IncludeInChapterLabel label. Only the key and the
     * description message tell them apart.
     */
    public static final ReportSettingInfo<Boolean> DETAILS_EQUATIONS_ENABLED = new ReportSettingInfo<Boolean>("details.equations.properties", //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.IncludeInChapterLabel"), Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.DetailsEquationPropertiesDescription")); //$NON-NLS-1$ //$NON-NLS-2$
    // Summary
    public static final ReportSettingInfo<Boolean> SUMMARY_ENABLED = new ReportSettingInfo<Boolean>("summary", //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.IncludeInChapterLabel"), Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.SummaryDescription")); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Uses IncludeInReportLabel, unlike the neighbouring summary and details switches, which use
     * IncludeInChapterLabel.
     */
    public static final ReportSettingInfo<Boolean> PARAMETERS_SUMMARY_ENABLED = new ReportSettingInfo<Boolean>("summary.parameters", //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.IncludeInReportLabel"), Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.ParameterSummaryDescription")); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Types which can be added to the report
     */
    public static final ReportSettingInfo<Boolean> COMPARTMENTS = new ReportSettingInfo<Boolean>("compartments", EcolegoLabels.COMPARTMENTS, //$NON-NLS-1$
            Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.CompartmentDescription")); //$NON-NLS-1$
    /**
     * Per-type switches. Each key is the plural, hyphenated type name, and each label comes from
     * EcolegoLabels.
     */
    public static final ReportSettingInfo<Boolean> EXPRESSIONS = new ReportSettingInfo<Boolean>("expressions", EcolegoLabels.EXPRESSIONS, //$NON-NLS-1$
            Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.ExpressionDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> GENERAL_VARIABLES = new ReportSettingInfo<Boolean>("general-variables", //$NON-NLS-1$
            EcolegoLabels.GENERAL_VARIABLES, Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.GeneralVariableDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> TRANSFERS = new ReportSettingInfo<Boolean>("transfers", EcolegoLabels.TRANSFERS, //$NON-NLS-1$
            Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.TransferDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> PARAMETERS = new ReportSettingInfo<Boolean>("parameters", EcolegoLabels.PARAMETERS, //$NON-NLS-1$
            Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.ParameterDescription")); //$NON-NLS-1$
    /**
     * Key lookup-tables is hyphenated. The lookup-table detail options further down use the
     * unhyphenated prefix lookuptables-, and both spellings must be matched exactly.
     */
    public static final ReportSettingInfo<Boolean> LOOKUP_TABLES = new ReportSettingInfo<Boolean>("lookup-tables", EcolegoLabels.LOOKUP_TABLES, //$NON-NLS-1$
            Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.LookupTableDescription")); //$NON-NLS-1$

    /**
     * Simulation Settings
     */
    // Time Settings
    public static final ReportSettingInfo<Boolean> SIMULATION_SETTINGS_TIME = new ReportSettingInfo<Boolean>("simulation-settings-time", EcolegoMessages //$NON-NLS-1$
            .getString("ReportSettingInfo.SimulationTimeLabel"), Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.SimulationTimeDescription")); //$NON-NLS-1$ //$NON-NLS-2$
    // Server
    public static final ReportSettingInfo<Boolean> SIMULATION_SETTINGS_SERVER = new ReportSettingInfo<Boolean>("simulation-settings-server", //$NON-NLS-1$
            "Server", Boolean.TRUE, "When enabled, the server will be included in the chapter"); //$NON-NLS-1$ //$NON-NLS-2$
    // Output Options
    public static final ReportSettingInfo<Boolean> SIMULATION_SETTINGS_OUTPUT_OPTIONS = new ReportSettingInfo<Boolean>(
            "simulation-settings-output-options", EcolegoMessages.getString("ReportSettingInfo.OutputOptionsLabel"), Boolean.TRUE, //$NON-NLS-1$ //$NON-NLS-2$
            EcolegoMessages.getString("ReportSettingInfo.OutputOptionsDescription")); //$NON-NLS-1$
    // Solver Settings
    public static final ReportSettingInfo<Boolean> SIMULATION_SETTINGS_SOLVER = new ReportSettingInfo<Boolean>("simulation-settings-solver", //$NON-NLS-1$
            EcolegoLabels.SOLVER, Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.SolverDescription")); //$NON-NLS-1$
    /**
     * Separate from SIMULATION_SETTINGS_SOLVER: the key adds a -settings suffix and the label
     * comes from a message key instead of EcolegoLabels.SOLVER.
     */
    public static final ReportSettingInfo<Boolean> SIMULATION_SETTINGS_SOLVER_SETTINGS = new ReportSettingInfo<Boolean>("simulation-settings-solver-settings", //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.SolverSettingsLabel"), Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.SolverSettingsDescription")); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Probabilistic Settings
     */
    public static final ReportSettingInfo<Boolean> PROBABILISTIC_SETTINGS_NUMBER_OF_SIMULATIONS = new ReportSettingInfo<Boolean>(
            "probabilistic-settings-number-of-simulations", ProbabilisticSettings.SETTING_NUMBER_OF_SIMULATIONS.getName(), Boolean.TRUE, //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.NumberOfSimulationsDescription")); //$NON-NLS-1$
    /**
     * Label is whatever ProbabilisticSettings.SETTING_SEED.getName() returned while this class's
     * static fields were initialised. It is read once, not on each use.
     */
    public static final ReportSettingInfo<Boolean> PROBABILISTIC_SETTINGS_SEED = new ReportSettingInfo<Boolean>(
            "probabilistic-settings-seed", ProbabilisticSettings.SETTING_SEED.getName(), Boolean.TRUE, //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.SeedDescription")); //$NON-NLS-1$
    /**
     * Sampling scheme uses a label from EcolegoLabels rather than a ProbabilisticSettings name
     * like the two entries above.
     */
    public static final ReportSettingInfo<Boolean> PROBABILISTIC_SETTINGS_SAMPLING_SCHEME = new ReportSettingInfo<Boolean>(
            "probabilistic-settings-sampling-scheme", EcolegoLabels.SAMPLING_SCHEME, Boolean.TRUE, //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.SamplingDescription")); //$NON-NLS-1$
    /**
     * Correlation switch defaults to TRUE. Label and description come from EcolegoMessages,
     * fetched during static initialisation.
     */
    public static final ReportSettingInfo<Boolean> PROBABILISTIC_SETTINGS_PARAMETER_CORRELATION = new ReportSettingInfo<Boolean>(
            "probabilistic-settings-parameter-correlation", //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.CorrelationLabel"), Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.CorrelationDescription")); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Materials Settings
     */
    public static final ReportSettingInfo<Boolean> MATERIALS_SHOW_MATERIALS = new ReportSettingInfo<Boolean>("modeled-variables-show-materials", //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.MaterialLabel"), Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.MaterialDescription")); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Materials keys share the modeled-variables- prefix, while the field names use MATERIALS_.
     * Use the key string when matching stored or looked-up settings.
     */
    public static final ReportSettingInfo<Boolean> MATERIALS_SHOW_RADIONUCLIDES = new ReportSettingInfo<Boolean>("modeled-variables-show-radionuclides", //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.RadionuclideLabel"), Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.RadionuclideDescription")); //$NON-NLS-1$ //$NON-NLS-2$
    public static final ReportSettingInfo<Boolean> MATERIALS_HALF_LIFE = new ReportSettingInfo<Boolean>("modeled-variables-half-life", //$NON-NLS-1$
            EcolegoLabels.HALFLIFE, Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.HalfLifeDescription")); //$NON-NLS-1$
    /**
     * Among the materials columns, only half-life, half-life unit, element and the material,
     * radionuclide and decay-chain switches default to TRUE. Decay constant, IZA, mass, atomic and
     * neutron number default to FALSE.
     */
    public static final ReportSettingInfo<Boolean> MATERIALS_DECAY_CONSTANT = new ReportSettingInfo<Boolean>("modeled-variables-decay-constant", //$NON-NLS-1$
            EcolegoLabels.DECAY_CONSTANT, Boolean.FALSE, EcolegoMessages.getString("ReportSettingInfo.DecayConstantDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> MATERIALS_HALF_LIFE_UNIT = new ReportSettingInfo<Boolean>("modeled-variables-half-life-unit", //$NON-NLS-1$
            EcolegoLabels.HALF_LIFE_UNIT, Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.HalfLifeUnitDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> MATERIALS_ELEMENT = new ReportSettingInfo<Boolean>("modeled-variables-element", //$NON-NLS-1$
            EcolegoLabels.ELEMENT, Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.ElementDescription")); //$NON-NLS-1$
    /**
     * IZA label is taken from EcolegoLabels.IZA as it stands. It is off by default, like the other
     * nuclide-number columns that follow.
     */
    public static final ReportSettingInfo<Boolean> MATERIALS_IZA = new ReportSettingInfo<Boolean>("modeled-variables-iza", //$NON-NLS-1$
            EcolegoLabels.IZA, Boolean.FALSE, EcolegoMessages.getString("ReportSettingInfo.IZADescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> MATERIALS_MASS_NUMBER = new ReportSettingInfo<Boolean>("modeled-variables-mass-number", //$NON-NLS-1$
            EcolegoLabels.MASS_NUMBER, Boolean.FALSE, EcolegoMessages.getString("ReportSettingInfo.MassNumberDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> MATERIALS_ATOMIC_NUMBER = new ReportSettingInfo<Boolean>("modeled-variables-atomic-number", //$NON-NLS-1$
            EcolegoLabels.ATOMIC_NUMBER, Boolean.FALSE, EcolegoMessages.getString("ReportSettingInfo.AtomicNumberDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> MATERIALS_NEUTRON_NUMBER = new ReportSettingInfo<Boolean>("modeled-variables-neutron-number", //$NON-NLS-1$
            EcolegoLabels.NEUTRON_NUMBER, Boolean.FALSE, EcolegoMessages.getString("ReportSettingInfo.NeutronNumberDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> MATERIALS_SHOW_DECAY_CHAINS = new ReportSettingInfo<Boolean>("modeled-variables-show-decay-chains", //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.DecayChainLabel"), Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.DecayChainDescription")); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Model Component Settings
     */
    public static final ReportSettingInfo<Boolean> MODEL_COMPONENTS_SHOW_ENABLED = new ReportSettingInfo<Boolean>("model-components-show-enabled", //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.ShowOnlyEnabledLabel"), Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.ShowOnlyEnabledDescription")); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Zero-count display defaults to FALSE, one of the few model-component options that starts
     * off.
     */
    public static final ReportSettingInfo<Boolean> MODEL_COMPONENTS_SHOW_NONEXISTING = new ReportSettingInfo<Boolean>("model-components-show-nonexisting", //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.DisplayZeroCountsLabel"), Boolean.FALSE, EcolegoMessages.getString("ReportSettingInfo.DisplayZeroCountsDescription")); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Interaction-matrix switches all default to TRUE. Their keys begin with interaction-matrix-,
     * so they do not collide with the general show-disabled and show-empty-cells keys below.
     */
    public static final ReportSettingInfo<Boolean> INTERACTION_MATRIX_ENABLED = new ReportSettingInfo<Boolean>("interaction-matrix-show-enabled", //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.IncludeInChapterLabel"), Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.InteractionMatrixEnabledDescription")); //$NON-NLS-1$ //$NON-NLS-2$
    public static final ReportSettingInfo<Boolean> INTERACTION_MATRIX_SHOW_DISABLED = new ReportSettingInfo<Boolean>("interaction-matrix-show-disabled", //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.InteractionMatrixDisabledLabel"), Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.InteractionMatrixDisabledDescription")); //$NON-NLS-1$ //$NON-NLS-2$
    public static final ReportSettingInfo<Boolean> INTERACTION_MATRIX_SHOW_EMPTY_CELLS = new ReportSettingInfo<Boolean>(
            "interaction-matrix-show-empty-cells", EcolegoMessages.getString("ReportSettingInfo.EmptyCellsLabel"), Boolean.TRUE, //$NON-NLS-1$ //$NON-NLS-2$
            EcolegoMessages.getString("ReportSettingInfo.EmptyCellsDescription")); //$NON-NLS-1$

    /**
     * First element of REPORT_SETTING_INFOS, so getByKey checks it before AUTHOR, COMMENT and
     * DESCRIPTION.
     */
    public static final ReportSettingInfo<Boolean> SHOW_IN_REPORT = new ReportSettingInfo<Boolean>("show-in-report", //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.ShowInReportLabel"), Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.ShowInReportDescription")); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Last entry of REPORT_SETTING_INFOS. The label is EcolegoLabels.DESCRIPTION, while the
     * description message key is DescriptionDescription.
     */
    public static final ReportSettingInfo<Boolean> DESCRIPTION = new ReportSettingInfo<Boolean>("description", EcolegoLabels.DESCRIPTION, //$NON-NLS-1$
            Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.DescriptionDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> FULL_NAME = new ReportSettingInfo<Boolean>("full-name", EcolegoLabels.FULL_NAME, //$NON-NLS-1$
            Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.FullNameDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> SUBSYSTEM = new ReportSettingInfo<Boolean>("subsystem", EcolegoLabels.SUB_SYSTEM, //$NON-NLS-1$
            Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.SubSystemDescription")); //$NON-NLS-1$
    /**
     * Key is the short string id. It is not in REPORT_SETTING_INFOS, so getByKey("id") returns
     * null.
     */
    public static final ReportSettingInfo<Boolean> ID = new ReportSettingInfo<Boolean>("id", EcolegoLabels.ID, Boolean.TRUE, //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.IdDescription")); //$NON-NLS-1$
    /**
     * Uses key show-disabled, distinct from interaction-matrix-show-disabled even though both
     * default to TRUE.
     */
    public static final ReportSettingInfo<Boolean> SHOW_DISABLED = new ReportSettingInfo<Boolean>("show-disabled", EcolegoMessages.getString("ReportSettingInfo.DisabledLabel"), //$NON-NLS-1$ //$NON-NLS-2$
            Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.DisabledDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> SHOW_EMPTY_CELLS = new ReportSettingInfo<Boolean>("show-empty-cells", EcolegoMessages.getString("ReportSettingInfo.ShowEmptyLabel"), //$NON-NLS-1$ //$NON-NLS-2$
            Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.ShowEmptyDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> PARAMETERS_VALUE = new ReportSettingInfo<Boolean>("parameters-value", EcolegoLabels.VALUE, //$NON-NLS-1$
            Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.ParameterValueDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> PARAMETERS_PDF = new ReportSettingInfo<Boolean>("parameters-pdf", EcolegoLabels.PDF, //$NON-NLS-1$
            Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.PDFDescription")); //$NON-NLS-1$
    /**
     * Minimum and maximum value columns default to FALSE, while value, PDF and PA default to TRUE.
     */
    public static final ReportSettingInfo<Boolean> PARAMETERS_MIN = new ReportSettingInfo<Boolean>("parameters-min", EcolegoLabels.MIN_VALUE, //$NON-NLS-1$
            Boolean.FALSE, EcolegoMessages.getString("ReportSettingInfo.MinValueDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> PARAMETERS_MAX = new ReportSettingInfo<Boolean>("parameters-max", EcolegoLabels.MAX_VALUE, //$NON-NLS-1$
            Boolean.FALSE, EcolegoMessages.getString("ReportSettingInfo.MaxValueDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> PARAMETERS_PA = new ReportSettingInfo<Boolean>("parameters-pa", EcolegoLabels.PA, Boolean.TRUE, //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.PADescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> BLOCKS_COMMENT = new ReportSettingInfo<Boolean>("blocks-comment", EcolegoLabels.COMMENT, //$NON-NLS-1$
            Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.CommentDescription")); //$NON-NLS-1$
    /**
     * BLOCKS_EQUATION and EQUATION share label and description message. Only the keys
     * blocks-equation and equation separate them.
     */
    public static final ReportSettingInfo<Boolean> BLOCKS_EQUATION = new ReportSettingInfo<Boolean>("blocks-equation", EcolegoLabels.EQUATION, //$NON-NLS-1$
            Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.EquationDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> UNIT = new ReportSettingInfo<Boolean>("unit", EcolegoLabels.UNIT, Boolean.TRUE, //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.UnitDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> TYPE = new ReportSettingInfo<Boolean>("type", EcolegoLabels.TYPE, Boolean.TRUE, //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.TypeDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> CATEGORY = new ReportSettingInfo<Boolean>("category", EcolegoLabels.CATEGORY, Boolean.TRUE, //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.CategoryDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> OPERATION = new ReportSettingInfo<Boolean>("operation", EcolegoLabels.OPERATION, //$NON-NLS-1$
            Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.OperationDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> OPTION = new ReportSettingInfo<Boolean>("option", EcolegoLabels.OPTION, Boolean.TRUE, //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.OptionDescription")); //$NON-NLS-1$
    /**
     * The three event switches (reset, start recording, stop recording) default to TRUE, with
     * labels from EcolegoLabels.
     */
    public static final ReportSettingInfo<Boolean> RESET_EVENT = new ReportSettingInfo<Boolean>("reset-event", EcolegoLabels.RESET, //$NON-NLS-1$
            Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.ResetEventDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> START_RECORDING_EVENT = new ReportSettingInfo<Boolean>("start-recording-event", //$NON-NLS-1$
            EcolegoLabels.START_RECORDING, Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.StartEventDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> STOP_RECORDING_EVENT = new ReportSettingInfo<Boolean>("stop-recording-event", //$NON-NLS-1$
            EcolegoLabels.STOP_RECORDING, Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.StopEventDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> SOURCE = new ReportSettingInfo<Boolean>("source", EcolegoLabels.SOURCE, Boolean.TRUE, //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.ComponentSourceDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> TARGET = new ReportSettingInfo<Boolean>("target", EcolegoLabels.TARGET, Boolean.TRUE, //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.ComponentTargetDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> EVENT = new ReportSettingInfo<Boolean>("event", EcolegoLabels.EVENT, Boolean.TRUE, //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.EventDescription")); //$NON-NLS-1$
    /**
     * FIRST and SECOND take their descriptions from FirstExpressionDescription and
     * SecondExpressionDescription.
     */
    public static final ReportSettingInfo<Boolean> FIRST = new ReportSettingInfo<Boolean>("first", EcolegoLabels.FIRST, Boolean.TRUE, //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.FirstExpressionDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> SECOND = new ReportSettingInfo<Boolean>("second", EcolegoLabels.SECOND, Boolean.TRUE, //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.SecondExpressionDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> EQUATION = new ReportSettingInfo<Boolean>("equation", EcolegoLabels.EQUATION, Boolean.TRUE, //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.EquationDescription")); //$NON-NLS-1$
    /**
     * Key equation.description is dotted like the chapter switches and uses the shared
     * IncludeInChapterLabel.
     */
    public static final ReportSettingInfo<Boolean> BLOCKS_EXPLANATION_ENABLED = new ReportSettingInfo<Boolean>("equation.description", //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.IncludeInChapterLabel"), Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.EquationDescriptionDescription")); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Table and chart chapter switches use dotted keys results.tables and results.charts.
     * RESULTS_TABLES_FORMATTED and the chart size entries use hyphenated results- keys instead.
     */
    public static final ReportSettingInfo<Boolean> RESULTS_TABLES_ENABLED = new ReportSettingInfo<Boolean>("results.tables", //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.IncludeInChapterLabel"), Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.TablesDescription")); //$NON-NLS-1$ //$NON-NLS-2$
    public static final ReportSettingInfo<Boolean> RESULTS_CHARTS_ENABLED = new ReportSettingInfo<Boolean>("results.charts", //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.IncludeInChapterLabel"), Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.ChartsDescription")); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Evaluation mode defaults to FALSE.
     */
    public static final ReportSettingInfo<Boolean> EVALUATION_MODE = new ReportSettingInfo<Boolean>("evaluation-mode", //$NON-NLS-1$
            EcolegoLabels.EVALUATION_MODE, Boolean.FALSE, EcolegoMessages.getString("ReportSettingInfo.EvaluationModeDescription")); //$NON-NLS-1$

    /**
     * Input and output connection switches both default to TRUE, with labels and descriptions from
     * EcolegoMessages.
     */
    public static final ReportSettingInfo<Boolean> COMPONENTS_INPUT = new ReportSettingInfo<Boolean>("components-input", //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.InputConnectionsLabel"), Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.InputConnectionsDescription")); //$NON-NLS-1$ //$NON-NLS-2$
    public static final ReportSettingInfo<Boolean> COMPONENTS_OUTPUT = new ReportSettingInfo<Boolean>("components-output", //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.OutputConnectionsLabel"), Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.OutputConnectionsDescription")); //$NON-NLS-1$ //$NON-NLS-2$
    public static final ReportSettingInfo<Boolean> CONNECTED_TO = new ReportSettingInfo<Boolean>("connected-to", //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.ConnectedToLabel"), Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.ConnectedToDescription")); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Label from EcolegoLabels.REFERENCED_BY, default TRUE.
     */
    public static final ReportSettingInfo<Boolean> REFERENCED_BY = new ReportSettingInfo<Boolean>("referenced-by", //$NON-NLS-1$
            EcolegoLabels.REFERENCED_BY, Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.ReferencedByDescription")); //$NON-NLS-1$

    public static final ReportSettingInfo<Boolean> LOOKUPTABLES_OPTION = new ReportSettingInfo<Boolean>("lookuptables-option", //$NON-NLS-1$
            EcolegoLabels.OPTION, Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.LookupTableOptionDescription")); //$NON-NLS-1$
    /**
     * Lookup-table summary defaults to FALSE, matching EXPRESSIONS_SUMMARY, which also uses the
     * EcolegoLabels.SUMMARY label.
     */
    public static final ReportSettingInfo<Boolean> LOOKUPTABLES_SUMMARY = new ReportSettingInfo<Boolean>("lookuptables-summary", //$NON-NLS-1$
            EcolegoLabels.SUMMARY, Boolean.FALSE, EcolegoMessages.getString("ReportSettingInfo.LookupTableSummaryDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> CYCLIC = new ReportSettingInfo<Boolean>("lookuptables-cyclic", EcolegoLabels.CYCLIC, //$NON-NLS-1$
            Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.CyclicDescription")); //$NON-NLS-1$
    /**
     * Field is named for table values, but its label is EcolegoLabels.PLOT and its description
     * message is LookupTablePlotDescription.
     */
    public static final ReportSettingInfo<Boolean> LOOKUP_TABLE_VALUES = new ReportSettingInfo<Boolean>("lookuptables-values", //$NON-NLS-1$
            EcolegoLabels.PLOT, Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.LookupTablePlotDescription")); //$NON-NLS-1$

    public static final ReportSettingInfo<Boolean> INDEXOPERATORS_TARGET = new ReportSettingInfo<Boolean>("indexoperators-target", //$NON-NLS-1$
            EcolegoLabels.TARGET, Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.TargetDescription")); //$NON-NLS-1$
    /**
     * Reuses the OperationDescription message of OPERATION under the distinct key
     * indexoperators-operation.
     */
    public static final ReportSettingInfo<Boolean> INDEXOPERATORS_OPERATION = new ReportSettingInfo<Boolean>("indexoperators-operation", //$NON-NLS-1$
            EcolegoLabels.OPERATION, Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.OperationDescription")); //$NON-NLS-1$

    /**
     * DELAYS_TARGET and INDEXOPERATORS_TARGET share the EcolegoLabels.TARGET label with TARGET.
     * The keys differ: delays-target, indexoperators-target, target.
     */
    public static final ReportSettingInfo<Boolean> DELAYS_TARGET = new ReportSettingInfo<Boolean>("delays-target", EcolegoLabels.TARGET, //$NON-NLS-1$
            Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.DelayTargetDescripton")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> DELAYS_TIME = new ReportSettingInfo<Boolean>("delays-time", EcolegoLabels.DELAY_TIME, //$NON-NLS-1$
            Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.DelayTimeDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> INITIAL_CONDITION = new ReportSettingInfo<Boolean>("initial-condition", //$NON-NLS-1$
            EcolegoLabels.INITAL_CONDITION, Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.InitialConditionDescription")); //$NON-NLS-1$
    /**
     * Defaults to FALSE, while IS_ENABLED, with the same label and description, defaults to TRUE.
     */
    public static final ReportSettingInfo<Boolean> BLOCKS_ENABLED = new ReportSettingInfo<Boolean>("blocks-enabled", EcolegoLabels.ENABLED, //$NON-NLS-1$
            Boolean.FALSE, EcolegoMessages.getString("ReportSettingInfo.EnabledDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> HANDLE_DECAY = new ReportSettingInfo<Boolean>("handle-decay", EcolegoLabels.HANDLE_DECAY, //$NON-NLS-1$
            Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.HandleDecayDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> DYDT = new ReportSettingInfo<Boolean>("dydt", EcolegoLabels.DY_DT, Boolean.TRUE, //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.DyDtDescription")); //$NON-NLS-1$
    /**
     * Saturation, non-negative and absolute-tolerance switches all default to FALSE.
     */
    public static final ReportSettingInfo<Boolean> LOWER_SATURATION = new ReportSettingInfo<Boolean>("lower-saturation", //$NON-NLS-1$
            EcolegoLabels.LOWER_SATURATION, Boolean.FALSE, EcolegoMessages.getString("ReportSettingInfo.LowerSaturationDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> UPPER_SATURATION = new ReportSettingInfo<Boolean>("upper-saturation", //$NON-NLS-1$
            EcolegoLabels.UPPER_SATURATION, Boolean.FALSE, EcolegoMessages.getString("ReportSettingInfo.UpperSaturationDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> NON_NEGATIVE = new ReportSettingInfo<Boolean>("non-negative", //$NON-NLS-1$
            EcolegoLabels.NON_NEGATIVE, Boolean.FALSE, EcolegoMessages.getString("ReportSettingInfo.NonNegDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> ABSOLUTE_ERROR_TOLERANCE = new ReportSettingInfo<Boolean>("absolute-error-tolerance", //$NON-NLS-1$
            EcolegoLabels.ABS_TOL, Boolean.FALSE, EcolegoMessages.getString("ReportSettingInfo.AbsTolDescription")); //$NON-NLS-1$
    /**
     * Label is EcolegoLabels.TC, not a name derived from multiply-with-donor. Default TRUE.
     */
    public static final ReportSettingInfo<Boolean> MULTIPLY_WITH_DONOR = new ReportSettingInfo<Boolean>("multiply-with-donor", //$NON-NLS-1$
            EcolegoLabels.TC, Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.MultiplyWithDonorDescription")); //$NON-NLS-1$
    public static final ReportSettingInfo<Boolean> EXPRESSIONS_SUMMARY = new ReportSettingInfo<Boolean>("expressions-summary", //$NON-NLS-1$
            EcolegoLabels.SUMMARY, Boolean.FALSE, EcolegoMessages.getString("ReportSettingInfo.ExpressionSummaryDescription")); //$NON-NLS-1$

    /**
     * Formatted results tables default to TRUE.
     */
    public static final ReportSettingInfo<Boolean> RESULTS_TABLES_FORMATTED = new ReportSettingInfo<Boolean>("results-tables-formatted", //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.ResultFormatLabel"), Boolean.TRUE, EcolegoMessages.getString("ReportSettingInfo.ResultFormatDescription")); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * The int 600 is autoboxed to Integer. Because a BoundaryConditions built from the text 0<x is
     * not an Integer, only the six-argument constructor fits, and availableValues is empty.
     */
    public static final ReportSettingInfo<Integer> RESULTS_CHARTS_WIDTH = new ReportSettingInfo<Integer>("results-charts-width", //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.ChartWidthLabel"), 600, EcolegoMessages.getString("ReportSettingInfo.ChartWidthDescription"), new BoundaryConditions("0<x")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    /**
     * Height default 400. With the 600 width, the default chart aspect is 3:2. It carries the same
     * 0<x condition text as the width.
     */
    public static final ReportSettingInfo<Integer> RESULTS_CHARTS_HEIGHT = new ReportSettingInfo<Integer>("results-charts-height", //$NON-NLS-1$
            EcolegoMessages.getString("ReportSettingInfo.ChartHeightLabel"), 400, EcolegoMessages.getString("ReportSettingInfo.ChartHeightDescription"), new BoundaryConditions("0<x")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    /**
     * The String[] is passed as the whole varargs array rather than as one element, so the allowed
     * values are exactly PNG and JPEG. The default PNG is one of them.
     */
    public static final ReportSettingInfo<String> RESULTS_CHARTS_FILEFORMAT = new ReportSettingInfo<String>("results-charts-fileformat", EcolegoMessages //$NON-NLS-1$
            .getString("ReportSettingInfo.FileFormatLabel"), "PNG", EcolegoMessages.getString("ReportSettingInfo.ChartFileFormatDescription"), new String[] { "PNG", "JPEG" }); //$NON-NLS-1$

    /**
     * Label comes from PresentationObjectFactory.QUICK_VIEW rather than EcolegoMessages. Default
     * FALSE.
     */
    public static final ReportSettingInfo<Boolean> QUICKVIEW = new ReportSettingInfo<Boolean>("quickview", PresentationObjectFactory.QUICK_VIEW, Boolean.FALSE, EcolegoMessages.getString("ReportSettingInfo.QuickViewDescription")); //$NON-NLS-1$ //$NON-NLS-2$
    
    /**
     * These phrases are the setting's actual values, not message-bundle lookups. Any comparison
     * against DETAILS_ORDER_BY values must use this exact text.
     */
    public static final String ALPHABETICALLY = "Alphabetically";
    /**
     * Being compile-time String constants, both are already set when DETAILS_ORDER_BY is built,
     * regardless of declaration order.
     */
    public static final String TOP_DOWN = "Top down as in model";
    /**
     * Default is TOP_DOWN, and the allowed values are ALPHABETICALLY and TOP_DOWN, in that order.
     */
    public static final ReportSettingInfo<String> DETAILS_ORDER_BY = new ReportSettingInfo<String>("details-orderby",
    		EcolegoMessages.getString("ReportSettingInfo.OrderByLabel"), TOP_DOWN, EcolegoMessages.getString("ReportSettingInfo.OrderByDescription"), new String [] {ALPHABETICALLY, TOP_DOWN });
    
    
    /**
     * Converts the text lastChars into an object of the setting's parameter type. It supports
     * String, Boolean, Double and Integer, and returns null for any other type, such as Font or
     * Color.
     */
    public static Object valueOf(ReportSettingInfo<?> info, String lastChars) {
        // == compares Class objects by identity. That is an exact match here because String,
        // Boolean, Double and Integer are final, so no subtype can be reported.
        if (info.getParameterType() == String.class) {
            // Text is returned unchanged: no trimming, and null stays null.
            return lastChars;
        } else if (info.getParameterType() == Boolean.class) {
            // Never throws. "true" in any letter case gives TRUE, while "yes", "1", "" or null
            // give FALSE.
            return Boolean.valueOf(lastChars);
        } else if (info.getParameterType() == Double.class) {
            // parseDouble ignores surrounding whitespace, so " 2.5 " gives 2.5. Unparsable text
            // throws NumberFormatException, and null throws NullPointerException.
            return Double.parseDouble(lastChars);
        } else if (info.getParameterType() == Integer.class) {
            // parseInt does not trim, so "600" gives 600 but " 600" throws NumberFormatException.
            // The same exception comes from null and from values beyond the int range, such as
            // "3000000000".
            return Integer.parseInt(lastChars);
        }

        // Reached for every type not checked above, including Font and Color settings. Callers
        // must handle a null result.
        return null;
    }

    /**
     * Must stay below the four constants it lists. Static fields initialise in textual order, so
     * moving this array above them would fill it with nulls through the qualified forward
     * references.
     */
    public static final ReportSettingInfo<?>[] REPORT_SETTING_INFOS = { ReportSettingInfo.SHOW_IN_REPORT, ReportSettingInfo.AUTHOR,
            ReportSettingInfo.COMMENT, ReportSettingInfo.DESCRIPTION };

    /**
     * Linear search over the four settings of REPORT_SETTING_INFOS only. A key belonging to any
     * other constant, such as "unit" or "font", is not found.
     */
    public static ReportSettingInfo<?> getByKey(String key) {
        for (ReportSettingInfo<?> setting : REPORT_SETTING_INFOS) {
            // equals is case-sensitive, so "Author" does not match "author". A null key never
            // equals a stored key, and the search ends with null.
            if (setting.getKey().equals(key)) {
                return setting;
            }
        }
        // Returned for unknown keys, null keys and keys of constants outside REPORT_SETTING_INFOS.
        return null;
    }

    /**
     * Constructor for settings with a BoundaryConditions, used only by the chart width and height
     * entries here.
     */
    public ReportSettingInfo(String key, String name, T defaultValue, String description, BoundaryConditions boundaryConditions,
            T... availableValues) {
        // Hands every argument unchanged to FunctionParameterMetadata, which holds all the state.
        // This class adds no fields.
        super(key, name, defaultValue, description, boundaryConditions, availableValues);
    }

    /**
     * Constructor for settings without boundary conditions. Called with four arguments, it passes
     * an empty availableValues array; called with a String[], as for the file format and order-by
     * entries, it passes that array itself.
     */
    public ReportSettingInfo(String key, String name, T defaultValue, String description, T... availableValues) {
        super(key, name, defaultValue, description, availableValues);
    }
}
