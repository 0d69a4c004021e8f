/*
 * Builds the HTML report for an Ecolego project on top of AbstractReportGenerator. getSectionNames
 * picks the chapters that are switched on in the report settings and have data, and writeSection
 * maps each chapter name to a writer method. The writers build HTML through append,
 * beginTable/endTable, beginDiv/endDiv and the shared note footnote helper, and they check
 * getSetting before each optional column or property. Per-subsystem output goes through
 * writeSubSystem: block descriptions, interaction matrix, overview listings, detailed block tables
 * and a compact parameter summary. Block value tables are built as Row lists by getRow, merged
 * across indices with equal content, sorted, stripped of empty columns and rendered; lookup-table
 * values become PNG files in reportFilesDir.
 */
package se.belbezo.ecolego.ui.workbench.views.report;

import Jama.Matrix;

import com.google.common.collect.Sets;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

import se.belbezo.ecolego.domain.Aggregate;
import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.Connector;
import se.belbezo.ecolego.domain.Delay;
import se.belbezo.ecolego.domain.DiscreteEvent;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.GeneralVariable;
import se.belbezo.ecolego.domain.IndexOperation;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.MinMax;
import se.belbezo.ecolego.domain.ModelInput;
import se.belbezo.ecolego.domain.ModelOutput;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.PDF;
import se.belbezo.ecolego.domain.RunningMean;
import se.belbezo.ecolego.domain.Snapshot;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoIndexListModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.ParameterCorrelationMatrix;
import se.belbezo.ecolego.domain.model.ProbabilisticSettings;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.model.ScenarioModel;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.domain.model.SolverSettingInfo;
import se.belbezo.ecolego.domain.model.SolverSettingPage;
import se.belbezo.ecolego.domain.util.CustomTimeSeries;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.ITimeSeriesGenerator;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.domain.util.ScenarioIndexWrapper;
import se.belbezo.ecolego.domain.util.TimeSeriesList;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.presentation.model.ReportSettingInfo;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.ecolego.simulation.server.EServerType;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.views.chart.ChartView;
import se.belbezo.ecolego.ui.workbench.views.info.InformationTextGenerator;
import se.belbezo.facilialib.domain.NuclideDecayPair;
import se.belbezo.facilialib.domain.Value;
import se.belbezo.facilialib.domain.common.DefaultCategory;
import se.belbezo.facilialib.domain.common.DefaultNuclide;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.Pair;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.validation.SourceValidationMessage;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.CacheUtil;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.math.stat.samp.SampUtil;

/**
 * Generate reports
 */
public class ReportGenerator extends AbstractReportGenerator {

    // Name for sections
    /** Name of project properties */
    public static final String PROJECT_PROPERTIES_NAME = EcolegoMessages.getString("ReportGenerator.ProjectPropertiesChapter");

    /** Name of simulation settings */
    public static final String SIMULATION_SETTINGS_NAME = EcolegoLabels.SIMULATION_SETTINGS_TYPE;

    /** Name of probabilistic settings */
    public static final String PROBABILISTIC_SETTINGS_NAME = EcolegoLabels.PROBABILISTIC_SETTINGS_TYPE;

    /** Name of model components */
    public static final String MODEL_COMPONENTS_NAME = EcolegoMessages.getString("ReportGenerator.ModelComponentsChapter");

    /** Name of errors */
    public static final String ERRORS_NAME = EcolegoLabels.ERRORS;

    /** Name of correlations */
    public static final String CORRELATIONS_NAME = EcolegoMessages.getString("ReportGenerator.ParameterCorrelationsChapter");

    /** Name of Materials */
    public static final String MATERIALS_NAME = EcolegoMessages.getString("ReportGenerator.MaterialsChapter");

    /** Name of Decay chains */
    public static final String DECAY_CHAINS_NAME = EcolegoMessages.getString("ReportGenerator.DecayChainsChapter");

    /** Name of index lists */
    public static final String INDEX_LISTS_NAME = EcolegoLabels.INDEX_LISTS;

    /** Name of Scenarios */
    public static final String SCENARIOS_NAME = EcolegoLabels.SCENARIOS;

    /** Name of simulation outputs */
    public static final String SIMULATION_OUTPUTS_NAME = EcolegoMessages.getString("ReportGenerator.SimulationOutputsChapter");

    /** Name of parameters summary */
    public static final String PARAMETER_SUMMARY_NAME = EcolegoMessages.getString("ReportGenerator.ParameterSummaryChapter");

    /** Name of expression summary */
    public static final String EXPRESSION_SUMMARY_NAME = EcolegoMessages.getString("ReportGenerator.ExpressionSummaryChapter");

    /** Name of lookup table summary */
    public static final String LOOKUPTABLE_SUMMARY_NAME = EcolegoMessages.getString("ReportGenerator.LookupTableSummaryChapter");

    /** Name of results */
    public static final String RESULTS_NAME = EcolegoLabels.RESULTS;

    /** Name of result charts */
    public static final String RESULTS_CHARTS_NAME = EcolegoMessages.getString("ReportGenerator.ResultChartsChapter");

    /** Name of result tables */
    public static final String RESULTS_TABLES_NAME = EcolegoMessages.getString("ReportGenerator.ResultTablesChapter");

    // Category used for parameters without a category
    private static final ICategory EMPTY_CATEGORY = new DefaultCategory("");

    /**
     * Emphasised label written in a multi-dimensional parameter summary cell when the current
     * index tuple holds no index for that dimension's list, so the row covers every index of that
     * list.
     */
    private static final String ALL_INDICES = "<em>" + Labels.ALL + "</em>";

    /**
     * Compares the chapter name with each known constant using equals and runs the matching
     * writer. Materials map to writeModeledVariables, which also writes the radionuclide table. A
     * name that matches none of the constants writes nothing.
     */
    @Override
    protected void writeSection(String o) throws IOException {
        if (o.equals(TABLE_OF_CONTENTS_NAME)) {
            writeTOC();
        } else if (o.equals(PROJECT_PROPERTIES_NAME)) {
            writeProjectProperties();
        } else if (o.equals(SIMULATION_SETTINGS_NAME)) {
            writeSimulationSettings();
        } else if (o.equals(PROBABILISTIC_SETTINGS_NAME)) {
            writeProbabilisticSettings();
        } else if (o.equals(MODEL_COMPONENTS_NAME)) {
            writeModelComponents();
        } else if (o.equals(ERRORS_NAME)) {
            writeErrors();
        } else if (o.equals(CORRELATIONS_NAME)) {
            writeCorrelations();
        } else if (o.equals(MATERIALS_NAME)) {
            writeModeledVariables();
        } else if (o.equals(DECAY_CHAINS_NAME)) {
            writeDecayChains();
        } else if (o.equals(INDEX_LISTS_NAME)) {
            writeIndexLists();
        } else if (o.equals(SCENARIOS_NAME)) {
            writeScenarios();
        } else if (o.equals(SIMULATION_OUTPUTS_NAME)) {
            writeSimulationOutputs();
        } else if (o.equals(RESULTS_NAME)) {
            writeResults();
        }
    }

    /**
     * Lays out a table whose first row is a right-aligned version line spanning two columns. The
     * next row holds the project name as a heading and, when general.image is set, a logo cell
     * spanning two rows. The last row holds the generation time.
     */
    @Override
    protected void writeTitle() throws IOException {

        beginTable();

        System.getProperty("build.version");
        System.getProperty("build.version");

        // The version text comes from the build.version system property and is printed after the
        // product label in small text.
        append("<tr><td colspan=\"2\" align=\"right\"><div class=\"smalltext\">" + EcolegoLabels.ECOLEGO + " ");
        append(System.getProperty("build.version"));

        append("</div></td></tr>\n");

        append("<tr><td><h1>");
        append(project.getName());
        append("</h1>\n");

        append("<td align=\"right\" valign=\"top\" rowspan=\"2\">\n");

        // The logo is taken from the report.logo preference, but only its file name is used. The
        // image is referenced relative to the report files directory, so the logo file is expected
        // to sit inside reportFilesDir.
        if (project.getPresentationModel().getReportSettings().getBoolean("general.image")) {
            String logoPath = Resources.getStringPreference("report.logo");
            // The name is everything after the last slash. For example, a preference of
            // images/brand/logo.png gives logo.png. A path with no slash is kept whole, because
            // lastIndexOf returns -1 and the substring then starts at 0.
            String name = logoPath.substring(logoPath.lastIndexOf("/") + 1);
            append("<img src=\"./" + reportFilesDir.getName() + "/" + name + "\" alt=\"Logo\" />\n");
            append("</td></tr>\n");
        }
        append("<tr><td><div class=\"smalltext\"><i>");
        append(EcolegoMessages.getString("ReportGenerator.ReportGeneratedLabel"));
        // Date.toString uses the JVM default time zone and a fixed English pattern, so the stamp
        // does not follow the report locale.
        append(new Date().toString());
        append("</i></div></td></tr>\n");
        endTable();
    }

    /**
     * Writes the project chapter as a property table. Each of the three rows (name, author,
     * description) appears only when its project.properties setting is true. Progress is always
     * reported as 0 percent for this chapter.
     */
    protected void writeProjectProperties() throws IOException {

        monitor.notifyProgress(0, String.format(EcolegoMessages.getString("ReportGenerator.WritingChapterProgressMessage"), PROJECT_PROPERTIES_NAME));

        writeSectionHeader(PROJECT_PROPERTIES_NAME);

        beginTable();
        writePropertyTableHeader();

        if (getSetting("project.properties.name")) {
            writeProperty(null, EcolegoMessages.getString("ReportGenerator.ProjectNameLabel"), project.getName());
        }
        if (getSetting("project.properties.author")) {
            writeProperty("project.properties.author", ReportSettingInfo.AUTHOR, project.getDataModel().getProjectProperties().getAuthor());
        }
        // The description goes through fixComment before it is written. The author value is passed
        // through unchanged.
        if (getSetting("project.properties.comment")) {
            writeProperty("project.properties.comment", ReportSettingInfo.DESCRIPTION,
                    fixComment(project.getDataModel().getProjectProperties().getDescription()));
        }

        append("</table>\n");
        append("<br/>\n");
    }

    /**
     * Opens the property table and writes its header, then hands the rows to the overload.
     * writeScenarioDetails calls the same overload inside its own table, so the overload must not
     * open or close a table itself.
     */
    protected void writeSimulationSettings() throws IOException {

        monitor.notifyProgress(0, String.format(EcolegoMessages.getString("ReportGenerator.WritingChapterProgressMessage"), SIMULATION_SETTINGS_NAME));

        SimulationSettings simulationSettings = project.getDataModel().getSimulationSettings();

        writeSectionHeader(SIMULATION_SETTINGS_NAME);

        beginTable();
        writePropertyTableHeader();

        writeSimulationSettings(simulationSettings);

        endTable();
        append("<br/>\n");
    }

    /**
     * Writes only property rows into a table the caller has already opened. Start and end times
     * are written only when non-null, each followed by the full name of the time unit. For
     * example, an end time 1000 with a unit whose full name is U prints as 1000 U. A null unit
     * leaves just the number and a trailing space.
     */
    protected void writeSimulationSettings(SimulationSettings simulationSettings) throws IOException {

        IUnit timeUnit = simulationSettings.getTimeUnit();
        String timeUnitText = (timeUnit != null ? timeUnit.getFullName() : "");
        if (simulationSettings.getStartTime() != null) {
            writeProperty("simulation.settings.time", SimulationSettings.SETTING_START_TIME,
                    simulationSettings.getStartTime() + " " + timeUnitText);
        }
        if (simulationSettings.getEndTime() != null) {
            writeProperty("simulation.settings.time", SimulationSettings.SETTING_END_TIME,
                    simulationSettings.getEndTime() + " " + timeUnitText);
        }
        // The output options row and its time-point details depend on
        // simulation.settings.output_options. The details are listed only when the chosen option
        // equals the first allowed value of the setting.
        if (getSetting("simulation.settings.output_options")) {
            String option = simulationSettings.getSetting(SimulationSettings.SETTING_OUTPUT_OPTIONS);
            writeProperty("simulation.settings.output_options", SimulationSettings.SETTING_OUTPUT_OPTIONS, option);

            String[] allowedValues = SimulationSettings.SETTING_OUTPUT_OPTIONS.getAllowedValues();
            if (allowedValues[0].equals(option)) {

                if (CollectionUtil.isEmpty(simulationSettings.getTimeSeriesList()) == false) {
                    // Builds one property value from every time-series generator whose text is
                    // non-empty, joined with HTML line breaks. The row is skipped entirely when
                    // the list is empty.
                    StringBuilder timeSeries = new StringBuilder();
                    TimeSeriesList list = project.getDataModel().getSimulationSettings().getTimeSeriesList();
                    for (int i = 0; i < list.size(); i++) {
                        ITimeSeriesGenerator series = list.get(i);
                        if (StringUtil.isEmpty(series.toString()) == false) {
                            if (i > 0) {
                                timeSeries.append("<br/>\n");
                            }
                            timeSeries.append(series.toString());
                        }
                    }
                    writeProperty(null, EcolegoLabels.TIME_SERIES, timeSeries.toString());
                }

                // The discrete time points list must hold at least one element, and that element
                // must be a CustomTimeSeries; otherwise get(0) or the cast throws. The row is
                // written only when that series has one or more points, shown through
                // StringUtil.toString.
                CustomTimeSeries discrete = (CustomTimeSeries) (simulationSettings.getDiscreteTimePoints().get(0));

                List<Double> discreteTimePoints = discrete.getSeries();
                if (discreteTimePoints.size() > 0) {
                    writeProperty(null, EcolegoLabels.DISCRETE_TIME_POINTS, StringUtil.toString(discreteTimePoints));
                }
            }
        }

        // The solver page depends on which simulation server type SimulationUtil reports. When the
        // settings have no page for that server type, neither the solver row nor its detail rows
        // are written.
        EServerType serverType = SimulationUtil.getServerType();
        SolverSettingPage solverInfo = simulationSettings.getSolver(serverType);
        // The solver row gets a tooltip made from the solver name and its description.
        if (solverInfo != null) {
            writeProperty("simulation.settings.solver", EcolegoLabels.SOLVER, solverInfo.toString(),
                    getToolTip(solverInfo.toString(), solverInfo.getDescription()));

            // When simulation.settings.solver.settings is true, each setting info on the solver
            // page becomes its own row, with the value read from the same settings object.
            if (getSetting("simulation.settings.solver.settings")) {
                for (SolverSettingInfo<?> setting : solverInfo.getSettingInfos()) {
                    writeProperty(null, setting, simulationSettings.getSetting(setting));
                }
            }
        }
    }

    /**
     * Writes the probabilistic chapter as a property table. The probabilistic flag comes from the
     * simulation settings, and the number of simulations, seed, sampling scheme and correlation
     * switch come from the probabilistic settings.
     */
    protected void writeProbabilisticSettings() throws IOException {

        monitor.notifyProgress(0, String.format(EcolegoMessages.getString("ReportGenerator.WritingChapterProgressMessage"), PROBABILISTIC_SETTINGS_NAME));

        ProbabilisticSettings probabilisticSettings = project.getDataModel().getProbabilisticSettings();
        SimulationSettings simulationSettings = project.getDataModel().getSimulationSettings();

        writeSectionHeader(PROBABILISTIC_SETTINGS_NAME);

        beginTable();
        writePropertyTableHeader();

        writeProperty(null, EcolegoMessages.getString("ReportGenerator.ProbabilisticSimulationLabel"), simulationSettings.isProbabilistic());

        writeProperty("probabilistic.settings.number.of.simulations",
                ProbabilisticSettings.SETTING_NUMBER_OF_SIMULATIONS,
                probabilisticSettings.getSetting(ProbabilisticSettings.SETTING_NUMBER_OF_SIMULATIONS));

        writeProperty("probabilistic.settings.seed", ProbabilisticSettings.SETTING_SEED,
                probabilisticSettings.getSetting(ProbabilisticSettings.SETTING_SEED));

        writeProperty("probabilistic.settings.sampling.scheme", EcolegoLabels.SAMPLING_SCHEME, probabilisticSettings.getString("sampling"));

        // booleanValue unboxes the stored flag, so the correlation-enabled entry must be non-null
        // or this line throws NullPointerException.
        writeProperty("probabilistic.settings.parameter.correlation", EcolegoLabels.CORRELATION_ENABLED,
                probabilisticSettings.getBoolean("correlation-enabled").booleanValue());

        endTable();
    }

    /**
     * The results chapter is written only when results.enabled is true, at least one of tables or
     * charts qualifies, and the simulation model has context references. A table or chart list
     * qualifies when its setting is on and either quickview is included or the list size is not
     * exactly 1. Because the first entry is dropped when quickview is off, a list holding one
     * entry then has nothing to show.
     */
    protected void writeResults() throws IOException {

        if (getSetting("results.enabled") == false) {
            return;
        }

        // Example: tables enabled, quickview off and a tables model of size 1 gives hasTables
        // false. With size 3 it is true, and the last two tables would be written.
        boolean hasTables = getSetting("results.tables.enabled") &&
                (getSetting("results.tables.quickview") || project.getPresentationModel().getTablesModel().size() != 1);
        boolean hasCharts = getSetting("results.charts.enabled") &&
                (getSetting("results.charts.quickview") || project.getPresentationModel().getChartModel().size() != 1);
        boolean hasData = project.getSimulationModel().getContextReferences().size() > 0;

        if ((hasTables || hasCharts) == false || hasData == false) {
            return;
        }

        // Tables are written before charts. Each method repeats the qualifying check itself, so
        // either one can still return without output.
        writeSectionHeader(RESULTS_NAME);
        writeResultTables();
        writeResultCharts();
    }

    /**
     * Writes one HTML table per presentation table, under an h4 heading with the table id. The
     * first row holds the row-info label and each column's output reference. Each later row holds
     * the row label and the cell values.
     */
    protected void writeResultTables() throws IOException {
        if (getSetting("results.tables.enabled") == false
                || (getSetting("results.tables.quickview") == false
                        && project.getPresentationModel().getTablesModel().size() == 1)) {
            return;
        }

        monitor.notifyProgress(0, String.format(EcolegoMessages.getString("ReportGenerator.WritingChapterProgressMessage"),
                RESULTS_TABLES_NAME));

        append("<h3>\n");
        append(EcolegoMessages.getString("ReportGenerator.TablesHeader"));
        append("</h3>\n");

        // The read setting key is spelled exactly as here and must match the key stored in the
        // report settings.
        boolean isformatted = getSetting("results.tables.foramtted");

        for (Table table : project.getPresentationModel().getTablesModel()) {

            // With quickview off, the table at position 0 of the model is skipped. indexOf uses
            // equals, so the skip relies on the first table not being equal to a later one.
            if (getSetting("results.tables.quickview") == false
                    && project.getPresentationModel().getTablesModel().indexOf(table) == 0) {
                continue;
            }

            // The table's own DecimalFormat is used only when formatting is on, through
            // safeFormat.
            DecimalFormat df = table.getFormat();

            append("<h4>");
            append(table.getId());
            append("</h4>");

            append("<table class=\"interactionmatrix\" border=\"1\" cellspacing=\"0\" cellpadding=\"2\" width=\"100%\">");

            append("<tr><td  class=\"nobr\">");
            append(table.getRowInfo().toString());
            append(" &nbsp;</td>");

            for (int i = 0; i < table.getColumnCount(); i++) {
                append("<td  class=\"nobr\">");
                append(notNull(table.getColumnInfo(i).getOutputReference()));
                append(" &nbsp;</td>");
            }

            append("</tr>");
            for (int i = 0; i < table.getRowCount(); i++) {
                // Row labels that are output references, Integers or Strings are printed as they
                // are. Any other label, such as a numeric time value, goes through safeFormat with
                // the table's format when formatting is on, and a null label goes through notNull.
                Object value = table.getRowInfo().get(i);
                if (value instanceof OutputReference || value instanceof Integer || value instanceof String) {
                    append("<tr><td  class=\"nobr\">");
                    append(notNull(value));
                    append(" &nbsp;</td>");
                } else {
                    append("<tr><td  class=\"nobr\">");
                    append(notNull(isformatted && value != null ? safeFormat(value, df) : value));
                    append(" &nbsp;</td>");
                }
                // Each cell comes from table.getOutput(row, column). Non-null values are formatted
                // when formatting is on, and null values go through notNull.
                for (int j = 0; j < table.getColumnCount(); j++) {
                    value = table.getOutput(i, j);
                    append("<td  class=\"nobr\">");
                    append(notNull(isformatted && value != null ? safeFormat(value, df) : value));
                    append(" &nbsp;</td>");
                }
                append("</tr>");
            }

            append("</table>");
            append("<br/>\n");
        }
        append("\n");
    }

    /**
     * Recreates each chart with ChartView.createChart, clears its title because the h4 heading
     * already shows the id, and saves it into reportFilesDir at the configured width and height.
     * The report then shows the image wrapped in a link to the same file.
     */
    protected void writeResultCharts() throws IOException {

        if (getSetting("results.charts.enabled") == false
                || (getSetting("results.charts.quickview") == false
                        && project.getPresentationModel().getChartModel().size() == 1)) {
            return;
        }

        monitor.notifyProgress(0, String.format(EcolegoMessages.getString("ReportGenerator.WritingChapterProgressMessage"),
                RESULTS_CHARTS_NAME));

        append("<h3>\n");
        append(EcolegoMessages.getString("ReportGenerator.ChartsHeader"));
        append("</h3>\n");

        // The file counter starts at 1 and increases only for charts that are written. For
        // example, with quickview off and three charts, the second and third charts become chart1
        // and chart2.
        int i = 1;
        for (Chart chart : project.getPresentationModel().getChartModel()) {

            if (getSetting("results.charts.quickview") == false
                    && project.getPresentationModel().getChartModel().indexOf(chart) == 0) {
                continue;
            }

            append("<h4>");
            append(chart.getId());
            append("</h4>");

            File file = null;
            try {
                JFreeChart jchart = ChartView.createChart(chart);
                jchart.setTitle("");
                Integer width = project.getPresentationModel().getReportSettings().getInteger("results.charts.width");
                Integer height = project.getPresentationModel().getReportSettings().getInteger("results.charts.height");

                // The format is compared without regard to case, so PNG and png both give PNG. Any
                // other value, including jpg, writes a JPEG file with a .jpg extension.
                if (project.getPresentationModel().getReportSettings().getString("results.charts.fileformat")
                        .equalsIgnoreCase("png")) {
                    file = new File(reportFilesDir, "chart" + (i++) + ".png");
                    ChartUtilities.saveChartAsPNG(file, jchart, width, height);
                } else {
                    file = new File(reportFilesDir, "chart" + (i++) + ".jpg");
                    ChartUtilities.saveChartAsJPEG(file, jchart, width, height);
                }

                append("<a href=\"file:///" + file.getCanonicalPath().replace('\\', '/') + "\"><img border=\"0\" src=\"file:///"
                        + file.getCanonicalPath().replace('\\', '/') + "\" alt=\"" + file.getName() + "\" /></a>");

            } catch (Exception e) {
                Resources.log("Failed to generate report", e);
                e.printStackTrace();
            }
            append("<br/>\n");
        }
        append("\n");
    }

    /**
     * Counts model contents into a map from label to a two-element array holding {total, enabled}.
     * It then prints the fixed rows (blocks, states, materials, radionuclides, index lists)
     * followed by one row per block type name. Rows with a zero or missing total are shown as
     * zeros only when the non-existing setting is on.
     */
    protected void writeModelComponents() throws IOException {

        monitor.notifyProgress(0, String.format(EcolegoMessages.getString("ReportGenerator.WritingChapterProgressMessage"), MODEL_COMPONENTS_NAME));

        // Every key used with get below must be put first. The fixed labels are seeded here and
        // before each loop, and block type names are added when first seen, so the array
        // increments never meet a null entry.
        Map<String, int[]> hmap = new HashMap<String, int[]>(50);
        hmap.put(EcolegoLabels.BLOCKS, new int[] { 0, 0 });
        hmap.put(EcolegoLabels.STATES, new int[] { 0, 0 });
        for (IBlock block : project.getDataModel().getBlockModel()) {
            String n = DataObjectFactory.getTypeName(block);
            if (!hmap.containsKey(n)) {
                hmap.put(n, new int[] { 0, 0 });
            }
            // Each block adds 1 to its own type's total and to the overall blocks total. The
            // enabled counters also rise when isImplicitlyEnabled is true.
            hmap.get(n)[0]++;
            hmap.get(EcolegoLabels.BLOCKS)[0]++;
            if (block.isImplicitlyEnabled()) {
                hmap.get(n)[1]++;
                hmap.get(EcolegoLabels.BLOCKS)[1]++;
            }
            // States count compartment values. A scalar compartment adds 1, and a dimensioned one
            // adds the number of enabled indices in its first dimension only. For example, a
            // two-dimensional compartment with 3 and 4 enabled indices adds 3. The same number
            // goes to the enabled column when the block is enabled.
            if (block instanceof Compartment) {
                Compartment compartment = (Compartment) block;
                if (compartment.getDimension() == 0) {
                    hmap.get(EcolegoLabels.STATES)[0]++;
                } else {
                    hmap.get(EcolegoLabels.STATES)[0] += compartment.getEnabledIndices(0).size();
                }
                if (block.isImplicitlyEnabled()) {
                    if (compartment.getDimension() == 0) {
                        hmap.get(EcolegoLabels.STATES)[1]++;
                    } else {
                        hmap.get(EcolegoLabels.STATES)[1] += compartment.getEnabledIndices(0).size();
                    }
                }

            }
        }
        // Materials and radionuclides are counted from their full index lists, with the enabled
        // column taken from each index's own isEnabled flag.
        hmap.put(EcolegoLabels.MATERIALS, new int[] { 0, 0 });
        for (IIndex mat : project.getDataModel().getIndexListModel().getAllMaterialIndexList()) {
            hmap.get(EcolegoLabels.MATERIALS)[0]++;
            if (mat.isEnabled()) {
                hmap.get(EcolegoLabels.MATERIALS)[1]++;
            }
        }
        hmap.put(EcolegoLabels.RADIONUCLIDES, new int[] { 0, 0 });
        for (IIndex mat : project.getDataModel().getIndexListModel().getAllRadionuclidesIndexList()) {
            hmap.get(EcolegoLabels.RADIONUCLIDES)[0]++;
            if (mat.isEnabled()) {
                hmap.get(EcolegoLabels.RADIONUCLIDES)[1]++;
            }
        }
        // An index list counts only when it is non-empty and at least one object uses it through
        // finder.getByIndexList. That is the same test used by writeIndexLists and
        // getSectionNames. Such a list adds 1 to both total and enabled.
        hmap.put(EcolegoLabels.INDEX_LISTS, new int[] { 0, 0 });
        for (EcolegoIndexList indexList : project.getDataModel().getIndexListModel()) {
            if (!indexList.isEmpty() && !project.getDataModel().getFinder().getByIndexList(indexList).isEmpty()) {
                hmap.get(EcolegoLabels.INDEX_LISTS)[0]++;
                hmap.get(EcolegoLabels.INDEX_LISTS)[1]++;
            }
        }
        hmap.put(EcolegoLabels.PARAMETERS, new int[] { 0, 0 });
        for (EcolegoParameter parameter : project.getDataModel().getFinder().getParameters()) {
            hmap.get(EcolegoLabels.PARAMETERS)[0]++;
            if (parameter.isImplicitlyEnabled()) {
                hmap.get(EcolegoLabels.PARAMETERS)[1]++;
            }
        }

        writeSectionHeader(MODEL_COMPONENTS_NAME);

        append("<div class=\"summary\">");
        beginTable();
        append("<tr><th>" + EcolegoLabels.TYPE + "</th><th>" + EcolegoLabels.TOTAL + "</th>");
        // The enabled column is added both to the header and to every row under the same setting,
        // so header and rows keep the same number of cells.
        if (getSetting("model.components.show.enabled")) {
            append("<th>" + EcolegoLabels.ENABLED + "</th>");
        }
        append("</tr>");

        List<String> names = new ArrayList<String>();
        names.add(EcolegoLabels.BLOCKS);
        names.add(EcolegoLabels.STATES);
        names.add(EcolegoLabels.MATERIALS);
        names.add(EcolegoLabels.RADIONUCLIDES);
        names.add(EcolegoLabels.INDEX_LISTS);

        // Rows follow this list order, so the fixed summary rows always come before the per-type
        // rows, and the types come in the order given by getBlockTypeNames.
        names.addAll(DataObjectFactory.getBlockTypeNames());

        for (String name : names) {
            if (hmap.containsKey(name) && hmap.get(name)[0] > 0) {
                append("<tr align=\"center\"><td align=\"left\">");
                append(name);
                append("</td>");

                append("<td>");
                append(hmap.get(name)[0] + "");
                append("</td>");

                if (getSetting("model.components.show.enabled")) {
                    append("<td>");
                    append(hmap.get(name)[1] + "");
                    append("</td>");
                }
                append("</tr>");
            } else {
                if (getSetting("model.componente.show.nonexisting")) {
                    append("<tr align=\"center\"><td align=\"left\">");
                    append(name);
                    append("</td><td>0</td>");
                    if (getSetting("model.components.show.enabled")) {
                        append("<td>0</td>");
                    }
                    append("</tr>");
                }
            }
        }
        endTable();
        append("</div>");
        append("<br/>\n");
    }

    /**
     * Lists validation errors in a two-column table. Only SourceValidationMessage entries are
     * written, and other message types are skipped. The first cell names the source: a data object
     * by reference, a value entry by its parent object, settings objects by their label, a Value
     * by its text, and anything else as a dash.
     */
    protected void writeErrors() throws IOException {

        monitor.notifyProgress(0, String.format(EcolegoMessages.getString("ReportGenerator.WritingChapterProgressMessage"), ERRORS_NAME));

        writeSectionHeader(ERRORS_NAME);

        append("<div class=\"summary\">");

        beginTable();
        append("<tr><th>" + EcolegoLabels.OBJECT + "</th><th>" + EcolegoLabels.ERROR + "</th></tr>");

        for (Object msg : project.getDataModel().getValidationResult().getErrors()) {

            if (msg instanceof SourceValidationMessage) {

                SourceValidationMessage error = (SourceValidationMessage) msg;
                append("<tr><td>");
                Object source = error.getSource();
                if (source instanceof IDataObject) {
                    append(getReference((IDataObject) source));
                } else if (source instanceof ValueContainerEntry) {
                    ValueContainerEntry entry = (ValueContainerEntry) source;
                    EntryDataObject parent = entry.getParent();
                    append(getReference(parent));
                } else if (source instanceof SimulationSettings) {
                    append(EcolegoLabels.SIMULATION_SETTINGS_TYPE);
                } else if (source instanceof ProbabilisticSettings) {
                    append(EcolegoLabels.PROBABILISTIC_SETTINGS_TYPE);
                } else if (source instanceof Value) {
                    append(source.toString());
                } else {
                    append("-");
                }

                append("</td><td>");
                append(error.formattedText());
                append("</td></tr>");
            }
        }
        endTable();
        append("</div>");
        append("\n");
        append("<br/>\n");
    }

    /**
     * Writes the section header and then, using the purged correlation matrix, one row per
     * correlated parameter pair. When there are no pairs the method returns right after the
     * header, so the chapter heading appears with no table.
     */
    protected void writeCorrelations() throws IOException {

        monitor.notifyProgress(0, String.format(EcolegoMessages.getString("ReportGenerator.WritingChapterProgressMessage"), CORRELATIONS_NAME));

        writeSectionHeader(CORRELATIONS_NAME);

        ParameterCorrelationMatrix matrix = project.getDataModel().getProbabilisticSettings().getCorrelationMatrix().getPurgedMatrix();
        Set<Pair<InventoryReference>> sp = matrix.getCorrelatedParameters();
        if (sp.isEmpty()) {
            return;
        }
        append("<div class=\"summary\">");

        beginTable();

        // Matrices smaller than 2 by 2 are accepted without a test. Larger ones are converted from
        // toArray into a Jama Matrix and checked by SampUtil.isPosDef. When the check fails, a
        // highlighted warning row spanning all three columns comes before the pair rows.
        boolean ok = matrix == null || matrix.getSize() < 2 || SampUtil.isPosDef(new Matrix(matrix.toArray()));

        if (ok == false) {
            append("<tr><td colspan=\"3\"><div class=\"fatred\">");
            append(EcolegoMessages.getString("ReportGenerator.NotPositiveDefiniteLabel"));
            append("</div></td></tr>");
        }

        append("<tr align=\"center\"><th>" + EcolegoLabels.FIRST + "</th><th>" + EcolegoLabels.SECOND + "</th><th>" + EcolegoLabels.CORRELATION
                + "</th></tr>");

        for (Pair<InventoryReference> p : sp) {
            append("<tr><td>");
            append(getReference(p.getSource()));
            append("</td>");

            append("<td>");
            append(getReference(p.getTarget()));
            append("</td>");

            append("<td>");
            // The coefficient is read from the full correlation matrix by source and target
            // reference, while the pair list came from the purged matrix.
            append(notNull(project.getDataModel().getProbabilisticSettings().getCorrelationMatrix().getCorrelation(p.getSource(),
                    p.getTarget())));
            append("</td></tr>");
        }
        endTable();
        endDiv();
    }

    /**
     * Splits the material model into DefaultNuclide entries and other materials, then writes one
     * floating table for each group that is non-empty. Each table resets the footnote helper
     * before it starts and writes its own footnotes after it. Columns in the nuclide table are
     * switched one by one by the modeled.variables settings, and the same key controls both the
     * header cell and the row cell.
     */
    protected void writeModeledVariables() throws IOException {

        monitor.notifyProgress(0, String.format(EcolegoMessages.getString("ReportGenerator.WritingChapterProgressMessage"), MATERIALS_NAME));

        List<DefaultNuclide> radionuclides = new ArrayList<DefaultNuclide>();
        List<IMaterial> materials = new ArrayList<IMaterial>();

        for (IMaterial material : project.getDataModel().getMaterialModel()) {

            if (material instanceof DefaultNuclide) {
                radionuclides.add((DefaultNuclide) material);
            } else {
                materials.add(material);
            }
        }

        writeSectionHeader(MATERIALS_NAME);

        if (!radionuclides.isEmpty()) {
            note.reset();

            append("<h3>" + EcolegoLabels.RADIONUCLIDES + "</h3>");
            beginDiv("summary", "float:left;margin-right:10px;margin-bottom:10px;");

            beginTable(null, null, null);
            append("<tr><th>" + EcolegoLabels.NAME + "</th>");

            if (getSetting("modeled.variables.unit")) {
                append("<th>" + EcolegoLabels.UNIT + "</th>");
            }
            if (getSetting("modeled.variables.is.enabled")) {
                append("<th>" + EcolegoLabels.ENABLED + "</th>");
            }
            if (getSetting("modeled.variables.half.life")) {
                append("<th>" + EcolegoLabels.HALFLIFE + "</th>");
            }
            if (getSetting("modeled.variables.decay.constant")) {
                append("<th>" + EcolegoLabels.DECAY_CONSTANT + "</th>");
            }
            if (getSetting("modeled.variables.half.life.unit")) {
                append("<th>" + EcolegoLabels.HALF_LIFE_UNIT + "</th>");
            }
            if (getSetting("modeled.variables.atomic.number")) {
                append("<th>" + EcolegoLabels.ATOMIC_NUMBER + "</th>");
            }
            if (getSetting("modeled.variables.mass.number")) {
                append("<th>" + EcolegoLabels.MASS_NUMBER + "</th>");
            }
            if (getSetting("modeled.variables.neutron.number")) {
                append("<th>" + EcolegoLabels.NEUTRON_NUMBER + "</th>");
            }
            if (getSetting("modeled.variables.iza")) {
                append("<th>" + EcolegoLabels.IZA + "</th>");
            }
            if (getSetting("modeled.variables.element")) {
                append("<th>" + EcolegoLabels.ELEMENT + "</th>");
            }
            if (getSetting("modeled.variables.comment")) {
                append("<th>" + EcolegoLabels.COMMENT + "</th>");
            }
            append("</tr>");
            for (DefaultNuclide nuclide : radionuclides) {
                append("<tr><td>");
                append(getAnchor(nuclide));
                append("</td>");

                if (getSetting("modeled.variables.unit")) {
                    append("<td>");
                    append(format(nuclide.getUnit()));
                    append("</td>");
                }
                if (getSetting("modeled.variables.is.enabled")) {
                    append("<td>");
                    append(format(nuclide.isEnabled()));
                    append("</td>");
                }
                if (getSetting("modeled.variables.half.life")) {
                    append("<td>");
                    // The half-life is converted from the standard unit into the nuclide's own
                    // half-life unit, so the number matches the unit column.
                    append(format(UnitFactory.convertFromStandard(nuclide.getHalfLife(), nuclide.getHalflifeUnit())));
                    append("</td>");
                }
                if (getSetting("modeled.variables.decay.constant")) {
                    append("<td>");
                    // The decay constant is ln 2 divided by the converted half-life, per that
                    // half-life unit. For example, a half-life of 30 years gives 0.693/30, about
                    // 0.0231 per year. A zero half-life gives Infinity under double division.
                    append(format(Math.log(2) / UnitFactory.convertFromStandard(nuclide.getHalfLife(), nuclide.getHalflifeUnit())));
                    append("</td>");
                }
                if (getSetting("modeled.variables.half.life.unit")) {
                    append("<td>");
                    append(format(nuclide.getHalflifeUnit()));
                    append("</td>");
                }
                if (getSetting("modeled.variables.atomic.number")) {
                    append("<td>");
                    append(format(nuclide.getAtomicNumber()));
                    append("</td>");
                }
                if (getSetting("modeled.variables.mass.number")) {
                    append("<td>");
                    append(format(nuclide.getMassNumber()));
                    append("</td>");
                }
                if (getSetting("modeled.variables.neutron.number")) {
                    append("<td>");
                    append(format(nuclide.getNeutronNumber()));
                    append("</td>");
                }
                if (getSetting("modeled.variables.iza")) {
                    append("<td>");
                    append(format(nuclide.getIZA()));
                    append("</td>");
                }
                if (getSetting("modeled.variables.element")) {
                    append("<td>");
                    append(nuclide.getElementName());
                    append("</td>");
                }
                if (getSetting("modeled.variables.comment")) {
                    append("<td>");
                    // note.add returns a footnote marker for the entry's comment data. The notes
                    // it gathers are printed by the writeFootNotes call after the table.
                    append(note.add(nuclide));
                    append("</td>");
                }
                append("</tr>");
            }
            endTable();
            note.writeFootNotes();

            endDiv();
        }

        if (!materials.isEmpty()) {
            note.reset();

            append(EcolegoMessages.getString("ReportGenerator.MaterialsHeader"));
            beginDiv("summary", "float:left;margin-right:10px;margin-bottom:10px;");

            beginTable(null, null, null);
            append("<tr><th>" + EcolegoLabels.NAME + "</th>");

            if (getSetting("modeled.variables.unit")) {
                append("<th>" + EcolegoLabels.UNIT + "</th>");
            }
            if (getSetting("modeled.variables.is.enabled")) {
                append("<th>" + EcolegoLabels.ENABLED + "</th>");
            }
            if (getSetting("modeled.variables.comment")) {
                append("<th>" + EcolegoLabels.COMMENT + "</th>");
            }
            append("</tr>");
            for (IMaterial material : materials) {
                append("<tr><td>");
                append(getAnchor(material));
                append("</td>");

                if (getSetting("modeled.variables.unit")) {
                    append("<td>");
                    append(format(material.getUnit()));
                    append("</td>");
                }
                if (getSetting("modeled.variables.is.enabled")) {
                    append("<td>");
                    append(format(material.isEnabled()));
                    append("</td>");
                }
                if (getSetting("modeled.variables.comment")) {
                    append("<td>");
                    append(note.add(material));
                    append("</td>");
                }

                append("</tr>");
            }
            endTable();
            note.writeFootNotes();

            endDiv();
        }

        // An empty block that clears the left float, so the following content starts below the
        // floating material tables rather than beside them.
        beginDiv(null, "clear:left;");
        append("&nbsp;");
        endDiv();
    }

    /**
     * Writes one row per nuclide decay pair: parent and daughter as references, the branching
     * ratio, and a footnote marker. Notes are reset before the table and printed after it.
     */
    protected void writeDecayChains() throws IOException {

        monitor.notifyProgress(0, String.format(EcolegoMessages.getString("ReportGenerator.WritingChapterProgressMessage"), DECAY_CHAINS_NAME));

        note.reset();

        writeSectionHeader(DECAY_CHAINS_NAME);

        beginDiv("summary");
        beginTable();

        append("<tr><th>" + EcolegoLabels.PARENT_NUCLIDE + "</th><th>" + EcolegoLabels.DAUGHTER_NUCLIDE + "</th><th>"
                + EcolegoLabels.BRANCHING_RATIO + "</th><th>" + EcolegoLabels.COMMENT + "</th></tr>");
        for (NuclideDecayPair ndp : project.getDataModel().getNuclideDecayModel()) {

            append("<tr><td>");
            append(getReference(ndp.getParentNuclide()));
            append("</td>");

            append("<td>");
            append(getReference(ndp.getDaughterNuclide()));
            append("</td>");

            append("<td>");
            append(format(ndp.getRatio()));
            append("</td>");

            append("<td>");
            append(format(note.add(ndp)));
            append("</td></tr>");
        }

        endTable();
        note.writeFootNotes();
        endDiv();

        append("\n");
        append("<br/>\n");
    }

    /**
     * Collects the non-empty index lists that some object uses and gives each one its own floating
     * box. The header holds the list anchor, a sub-set note naming the root list, and a footnote
     * marker. Footnotes are reset and written for each list separately.
     */
    protected void writeIndexLists() throws IOException {

        monitor.notifyProgress(0, String.format(EcolegoMessages.getString("ReportGenerator.WritingChapterProgressMessage"), INDEX_LISTS_NAME));

        EcolegoIndexListModel indexListModel = project.getDataModel().getIndexListModel();
        List<EcolegoIndexList> indexlists = new ArrayList<EcolegoIndexList>();
        for (EcolegoIndexList indexlist : indexListModel) {
            if (!indexlist.isEmpty() && !project.getDataModel().getFinder().getByIndexList(indexlist).isEmpty()) {
                indexlists.add(indexlist);
            }
        }

        writeSectionHeader(INDEX_LISTS_NAME);

        for (EcolegoIndexList indexlist : indexlists) {

            beginDiv("summary", "float:left;margin-right:10px;margin-bottom:10px;");
            beginTable(null, null, null);

            note.reset();
            append("<tr><th>");
            append(getAnchor(indexlist));
            if (indexlist.isSubSet()) {
                append("(" + EcolegoLabels.SUB_SET_OF + " ");
                append(getReference(indexlist.getRootIndexList()));
                append(")");
            }
            append(note.add(indexlist));
            append("</th>");
            // A mapped list gets a second column. Each index's cell lists the indices returned by
            // the mapping's getNuclides, separated by line breaks, and an empty mapping leaves the
            // cell blank.
            if (indexlist.isMapped()) {
                append("<th>" + EcolegoLabels.MAPPED_TO + "</th>");
            }
            append("</tr>");

            boolean isMaterialSet = indexlist.getRootIndexList() == project.getDataModel().getIndexListModel().getAllMaterialIndexList();

            for (IIndex ind : indexlist) {

                append("<tr><td>");
                append(getReference(ind));
                append("</td>");

                if (indexlist.isMapped()) {
                    append("<td>");

                    List<IIndex> mapped = indexlist.getMapping().getNuclides(ind);
                    for (Iterator<IIndex> i = mapped.iterator(); i.hasNext();) {
                        append(getReference(i.next()));

                        if (i.hasNext()) {
                            append("<br/>");
                        }
                    }

                    append("</td>");
                }
                append("</tr>");
            }
            endTable();
            note.writeFootNotes();
            endDiv();
        }

        // Clears the left float after the boxes and adds spacing, so the next chapter starts below
        // all index list boxes.
        beginDiv(null, "clear:left;");
        append("<br/><br/>\n");
        endDiv();

        append("\n");
    }

    /**
     * Writes a name and description table of all scenarios, then a details block for each one in
     * the same model order.
     */
    protected void writeScenarios() throws IOException {
        monitor.notifyProgress(0, String.format(EcolegoMessages.getString("ReportGenerator.WritingChapterProgressMessage"), SCENARIOS_NAME));

        writeSectionHeader(SCENARIOS_NAME);

        ScenarioModel scenarioModel = project.getDataModel().getScenarioModel();

        append("<div class=\"summary\">");
        note.reset();

        append("<table cellspacing=\"0\" cellpadding=\"0\" width=\"100%\">");

        append("<tr><th>" + EcolegoLabels.NAME + "</th><th>" + EcolegoLabels.DESCRIPTION + "</th></tr>");

        for (Scenario scenario : scenarioModel) {
            append("<tr>");
            append("<td>");
            append(getReference(scenario));
            append("</td>");

            append("<td>");
            append(scenario.getDescription());
            append("</td>");
            append("</tr>");
        }

        append("</table>");
        append("</div>");

        append("\n");

        append("<br/><br/><h3>" + EcolegoLabels.DETAILS + "</h3>");

        for (Scenario scenario : scenarioModel) {
            writeScenarioDetails(scenario);
        }
    }

    /**
     * Writes the scenario heading and comment. It then writes simulation settings rows when the
     * SimulationSettings built from the scenario's settings has any entries of its own, after
     * setting that object's parent settings to null. Last come the values of every
     * scenario-dependent object.
     */
    private void writeScenarioDetails(Scenario scenario) throws IOException {
        append("<div class=\"summary\">");
        append("<table cellspacing=\"0\" cellpadding=\"0\" width=\"100%\">");
        append("<tr><th colspan=\"2\">");
        append(getAnchor(scenario));
        append("</th></tr>");
        writeProperty(null, EcolegoLabels.COMMENT, scenario.getDescription());
        SimulationSettings settings = new SimulationSettings(scenario.getSimulationSettings());
        if (settings.getSettings().size() > 0) {
            settings.setParentSettings(null);

            append("<tr><th colspan=\"2\">" + EcolegoLabels.SIMULATION_SETTINGS_TYPE + "</th></tr>");

            writeSimulationSettings(settings);
        }
        Collection<? extends EntryDataObject<?>> edos = project.getDataModel().getFinder().getScenarioDependentObjects();

        if (edos.size() > 0) {
            append("<tr><th colspan=\"2\">");
            append(EcolegoLabels.BLOCKS);
            append("</th></tr>");
        }
        // The scenario table is closed before the block descriptions because each description
        // opens its own bordered table.
        append("</table>");
        append("</div>");
        if (edos.size() > 0) {

            // One wrapper is shared across objects. setObject must run before each description,
            // because getBlockValueData calls wrapper.wrap to resolve each index against the
            // current object and scenario.
            ScenarioIndexWrapper wrapper = new ScenarioIndexWrapper(scenario, project.getDataModel());
            for (EntryDataObject<?> edo : edos) {
                wrapper.setObject(edo);
                // Scenario blocks are written with header and values but without the property
                // table.
                writeBlockDescriptions(edo, true, false, true, wrapper);
            }
        }

        append("\n");
        append("\n");
    }

    /**
     * Lists each simulation output with optional subsystem and description columns. The rows
     * follow the subsystem hierarchy from the root and the finder's object order within each
     * subsystem, not the order of the outputs list. An output that sits in no visited subsystem is
     * not listed.
     */
    protected void writeSimulationOutputs() throws IOException {

        monitor.notifyProgress(0, String.format(EcolegoMessages.getString("ReportGenerator.WritingProgressMessage"), SIMULATION_OUTPUTS_NAME));

        writeSectionHeader(SIMULATION_OUTPUTS_NAME);

        beginDiv("summary");
        beginTable();

        append("<tr>");
        append("<th>" + EcolegoLabels.OUTPUT + "</th>");

        if (getSetting("simulation.outputs.subsystem")) {
            append("<th>");
            append(ReportSettingInfo.SUBSYSTEM.getName());
            append("</th>");
        }
        if (getSetting("simulation.outputs.description")) {
            append("<th>");
            append(ReportSettingInfo.DESCRIPTION.getName());
            append("</th>");
        }

        append("</tr>");

        // An identity set, so membership is tested by reference rather than by equals, and only
        // the exact output objects match.
        Set<EntryDataObject<?>> outputs = Sets.newIdentityHashSet();
        outputs.addAll(project.getDataModel().getSimulationSettings().getOutputs());

        ISubSystem root = project.getDataModel().getRootSubSystem();
        DataObjectFinder finder = project.getDataModel().getFinder();
        for (ISubSystem subSystems : finder.getSubSystemHierarchy(root)) {
            for (IDataObject edo : finder.getBySubSystem(subSystems)) {

                if (outputs.contains(edo)) {
                    append("<tr>");
                    append("<td>");
                    append(getReference(edo));
                    append("</td>");

                    if (getSetting("simulation.outputs.subsystem")) {
                        append("<td>");
                        append(getReference(edo.getSubSystem()));
                        append("</td>");
                    }
                    if (getSetting("simulation.outputs.description")) {
                        append("<td>");
                        append(fixComment(edo.getDescription()));
                        append("</td>");
                    }
                    append("</tr>");
                }
            }
        }

        endTable();
        endDiv();
    }

    /**
     * Writes the parameter summary for one subsystem when parameters.summary is true and the
     * subsystem has parameters. Enabled parameters that are not connected inputs are grouped by
     * category and sorted by name within each group. Each category then gets a scalar table and
     * one table per multi-dimensional parameter.
     */
    protected void writeCompactParameterSummary(ISubSystem sub) throws IOException {

        DataObjectFinder finder = project.getDataModel().getFinder();

        List<EcolegoParameter> params = finder.getParameters(sub);

        if (!getSetting("parameters.summary") || params.size() <= 0) {
            return;
        }
        String message = String.format(EcolegoMessages.getString("ReportGenerator.WritingChapterProgressMessage"), PARAMETER_SUMMARY_NAME);
        if (sub.getId() != null) {
            message += ":" + sub.getId();
        }
        monitor.notifyProgress(0, message);

        append("<h3>\n");
        append(EcolegoMessages.getString("ReportGenerator.SummaryHeader"));
        append("</h3>\n");
        note.reset();

        // TreeMap orders categories by their natural ordering, so ICategory objects must be
        // mutually comparable, or put throws ClassCastException. Parameters with a null category
        // are grouped under EMPTY_CATEGORY, whose name is empty.
        Map<ICategory, List<EcolegoParameter>> byCategory = new TreeMap<ICategory, List<EcolegoParameter>>();

        for (EcolegoParameter parameter : params) {
            if (parameter.isImplicitlyEnabled() && !finder.isConnectedInput(parameter)) {
                ICategory category = parameter.getCategory();
                if (category == null) {
                    category = EMPTY_CATEGORY;
                }
                CacheUtil.addToListCache(category, parameter, byCategory);
            }
        }

        for (ICategory i : byCategory.keySet()) {
            Collections.sort(byCategory.get(i), DomainUtil.DATA_OBJECT_NAME_COMPARATOR);
        }

        append("<div class=\"summary\">");

        int i = 0;
        for (ICategory c : byCategory.keySet()) {

            List<EcolegoParameter> d = byCategory.get(c);
            // Progress is the share of categories already done. For example, with 4 categories it
            // reports 0, 25, 50 and 75 percent, using integer division.
            monitor.notifyProgress(i * 100 / byCategory.size(), message);

            if (d.size() > 0) {
                append("<h3>" + c.getName() + "</h3>");

                List<EcolegoParameter> scalar = new ArrayList<EcolegoParameter>();
                List<EcolegoParameter> multi = new ArrayList<EcolegoParameter>();

                for (EcolegoParameter p : d) {

                    // Dimension 0 means scalar. A dimensioned parameter is kept only when
                    // DomainUtil.getEnabledSize reports at least one enabled entry, so fully
                    // disabled vectors produce no table.
                    if (p.getDimension() == 0) {
                        scalar.add(p);
                        continue;
                    }

                    if (DomainUtil.getEnabledSize(p) > 0) {
                        multi.add(p);
                    }
                }

                if (scalar.size() > 0) {
                    writeScalarParameterSummary(scalar);
                }

                if (multi.size() > 0) {
                    writeMultiDimParameterSummary(multi);
                }
            }

            i++;
        }
        note.writeFootNotes();
        append("</div>");

        append("\n");
    }

    /**
     * Each parameter gets a table made of a header block (name, optional subsystem, category and
     * unit) and an index block (one column per dimension, then value, min, max, PDF, unit and
     * comment). Each column appears only when its setting is on and the parameter has such data.
     * The two blocks can differ in width, so one cell of the narrower block gets a colspan.
     */
    private void writeMultiDimParameterSummary(List<EcolegoParameter> vectorParameters) throws IOException {

        for (EcolegoParameter parameter : vectorParameters) {

            append("<table cellspacing=\"0\" cellpadding=\"0\" width=\"100%\">");

            boolean subSystemsInHeader = getSetting("parameters.summary.subsystem") && ReportUtil.checkHasSubsystem(parameter);
            boolean categoryInHeader = getSetting("parameters.summary.category") && ReportUtil.checkHasCategory(parameter);
            boolean includeUnit = getSetting("parameters.summary.unit") && ReportUtil.checkHasUnit(parameter);
            // The unit goes into the header only when every entry shares one unit. Otherwise, when
            // the unit is included, it becomes a column in the index block.
            boolean unitInHeader = includeUnit && ReportUtil.checkAllUnitsSame(parameter);

            boolean unitInTable = includeUnit && !unitInHeader;

            int headerColumns = 1 + (subSystemsInHeader ? 1 : 0) + (categoryInHeader ? 1 : 0) + (unitInHeader ? 1 : 0);

            boolean pdfInTable = getSetting("parameters.summary.pdf") && ReportUtil.checkHasPDF(parameter);
            boolean minInTable = getSetting("parameters.summary.min") && ReportUtil.checkHasMinValue(parameter);
            boolean maxInTable = getSetting("parameters.summary.max") && ReportUtil.checkHasMaxValue(parameter);

            // The value column is always shown when there is no PDF column, even with the value
            // setting off, so every index row has at least one data cell.
            boolean valueInTable = !pdfInTable || (getSetting("parameters.summary.value") && ReportUtil.checkHasValue(parameter));

            boolean commentInTable = getSetting("parameters.summary.reference") && ReportUtil.checkHasCommentAuthorOrReference(parameter);

            int tableColumns = parameter.getDimension() + (valueInTable ? 1 : 0) + (pdfInTable ? 1 : 0) + (commentInTable ? 1 : 0)
                    + (unitInTable ? 1 : 0) + (minInTable ? 1 : 0) + (maxInTable ? 1 : 0);

            String subSystemExpand = "";
            String categoryExpand = "";
            String nameExpand = "";
            String pdfExpand = "";
            String valueExpand = "";

            // The colspan is 1 plus the width difference. For example, a two-dimensional parameter
            // with value and PDF has 4 table columns, and a header of name and subsystem has 2, so
            // the subsystem cell spans 3. Then 1 plus 3 also gives 4.
            String expand = " colspan=\"" + (1 + Math.abs(tableColumns - headerColumns)) + "\"";
            if (tableColumns > headerColumns) {
                if (subSystemsInHeader) {
                    subSystemExpand = expand;
                } else if (categoryInHeader) {
                    categoryExpand = expand;
                } else {
                    nameExpand = expand;
                }
            } else if (tableColumns < headerColumns) {
                if (pdfInTable) {
                    pdfExpand = expand;
                } else if (valueInTable) {
                    valueExpand = expand;
                }
            }

            append("<tr>");
            append("<th" + nameExpand + ">" + EcolegoLabels.PARAMETER_TYPE + "</th>");
            if (subSystemsInHeader) {
                append("<th" + subSystemExpand + ">" + EcolegoLabels.SUB_SYSTEM + "</th>");
            }
            if (categoryInHeader) {
                append("<th" + categoryExpand + ">" + EcolegoLabels.CATEGORY + "</th>");
            }
            if (unitInHeader) {
                append("<th>" + EcolegoLabels.UNIT + "</th>");
            }

            append("</tr>");

            append("<tr>");
            append("<td" + nameExpand + ">");
            append(getReference(parameter));
            append("</td>");
            if (subSystemsInHeader) {
                append("<td" + subSystemExpand + ">");
                append(getReference(parameter.getSubSystem()));
                append("</td>");
            }
            if (categoryInHeader) {
                append("<td" + categoryExpand + ">");
                append(notNull(parameter.getCategory()));
                append("</td>");
            }
            if (unitInHeader) {
                append("<td>");
                append(formatUnit(parameter.getUnit()));
                append("</td>");
            }
            append("</tr>");

            append("<tr>");
            for (int i = 0; i < parameter.getDimension(); i++) {
                append("<th>");
                append(getReference(parameter.getIndexList(i)));
                append("</th>");
            }

            if (valueInTable) {
                append("<th" + valueExpand + ">" + EcolegoLabels.VALUE + "</th>");
            }

            if (minInTable) {
                append("<th>" + EcolegoLabels.MIN_VALUE + "</th>");
            }
            if (maxInTable) {
                append("<th>" + EcolegoLabels.MAX_VALUE + "</th>");
            }
            if (pdfInTable) {
                append("<th" + pdfExpand + ">" + EcolegoLabels.PDF + "</th>");
            }
            if (unitInTable) {
                append("<th>" + EcolegoLabels.UNIT + "</th>");
            }

            if (commentInTable) {
                append("<th></th>");
            }
            append("</tr>");

            // Yields index tuples that can be shorter than the parameter's dimension. A tuple
            // holds only the indices that are actually specified, in dimension order.
            Iterator<Object[]> i = DomainUtil.iterateIndices(parameter, false, false, true, true);
            while (i.hasNext()) {
                Object[] ind = i.next();

                append("<tr>");
                int indexNo = 0;
                // The tuple is matched to dimensions in order. The next tuple element is used only
                // when its parent is this dimension's list, and otherwise the cell shows
                // ALL_INDICES. For example, with lists A and B and a tuple [b1] from B, the first
                // cell reads all and the second b1.
                for (int d = 0; d < parameter.getDimension(); d++) {
                    EcolegoIndexList list = parameter.getIndexList(d);
                    String reference = ALL_INDICES;
                    if (ind.length > indexNo) {
                        IIndex index = (IIndex) ind[indexNo];
                        if (index.getParent() == list) {
                            reference = getReference(index);
                            indexNo++;
                        }
                    }
                    append("<td>");
                    append(reference);
                    append("</td>");
                }

                if (valueInTable) {
                    append("<td" + valueExpand + ">");
                    append(notNull(PropertyHelper.getValue(parameter, ind)));
                    // addHistory returns a footnote marker for the change history of this property
                    // at these indices. It is placed right after the value in the same cell.
                    append(note.addHistory(parameter, "value", ind));
                    append("</td>");
                }

                if (minInTable) {
                    append("<td>");
                    append(notNull(PropertyHelper.getMinValue(parameter, ind)));
                    append(note.addHistory(parameter, "min", ind));
                    append("</td>");
                }
                if (maxInTable) {
                    append("<td>");
                    append(notNull(PropertyHelper.getMaxValue(parameter, ind)));
                    append(note.addHistory(parameter, "max", ind));
                    append("</td>");
                }
                if (pdfInTable) {
                    append("<td" + pdfExpand + ">");
                    append(formatPDF(PropertyHelper.getPDF(parameter, ind)));
                    append(note.addHistory(parameter, "pdf", ind));
                    append("</td>");
                }
                if (unitInTable) {
                    append("<td>");
                    append(notNull(DomainUtil.getUnit(parameter, ind)));
                    append("</td>");
                }

                if (commentInTable) {
                    append("<td>");
                    append(note.add(parameter.get(ind)));
                    append("</td>");
                }

                append("</tr>");
            }
            append("</table>");
            append("<br/>\n");
        }
    }

    /**
     * One table holds all scalar parameters of a category. A column is included only when its
     * setting is on and at least one parameter in the list has that data, according to ReportUtil.
     * Cells stay empty for parameters whose value is null.
     */
    private void writeScalarParameterSummary(List<EcolegoParameter> scalarParameters) throws IOException {

        append("<table cellspacing=\"0\" cellpadding=\"0\" width=\"100%\">");

        append("<tr><th>" + EcolegoLabels.PARAMETER_TYPE + "</th>");

        boolean includeSubSystems = getSetting("parameters.summary.subsystem") && ReportUtil.checkHasSubsystem(scalarParameters);
        boolean includeCategory = getSetting("parameters.summary.category") && ReportUtil.checkHasCategory(scalarParameters);
        boolean includeUnit = getSetting("parameters.summary.unit") && ReportUtil.checkHasUnit(scalarParameters);
        boolean includeValue = getSetting("parameters.summary.value") && ReportUtil.checkHasValue(scalarParameters);
        boolean includePDF = getSetting("parameters.summary.pdf") && ReportUtil.checkHasPDF(scalarParameters);
        boolean includeMin = getSetting("parameters.summary.min") && ReportUtil.checkHasMinValue(scalarParameters);
        boolean includeMax = getSetting("parameters.summary.max") && ReportUtil.checkHasMaxValue(scalarParameters);
        boolean includeComment = getSetting("parameters.summary.reference") && ReportUtil.checkHasCommentAuthorOrReference(scalarParameters);

        if (includeSubSystems) {
            append("<th>" + EcolegoLabels.SUB_SYSTEM + "</th>");
        }
        if (includeCategory) {
            append("<th>" + EcolegoLabels.CATEGORY + "</th>");
        }
        if (includeUnit) {
            append("<th>" + EcolegoLabels.UNIT + "</th>");
        }
        if (includeValue) {
            append("<th>" + EcolegoLabels.VALUE + "</th>");
        }

        if (includeMin) {
            append("<th>" + EcolegoLabels.MIN_VALUE + "</th>");
        }
        if (includeMax) {
            append("<th>" + EcolegoLabels.MAX_VALUE + "</th>");
        }
        if (includePDF) {
            append("<th>" + EcolegoLabels.PDF + "</th>");
        }

        if (includeComment) {
            append("<th></th>");
        }

        append("</tr>");

        for (EcolegoParameter parameter : scalarParameters) {
            append("<tr>");
            append("<td>");
            append(getReference(parameter));
            append("</td>");

            if (includeSubSystems) {
                append("<td>");
                append(getReference(parameter.getSubSystem()));
                append("</td>");
            }

            if (includeCategory) {
                append("<td>");
                if (parameter.getCategory() != null) {
                    append((parameter.getCategory()).toString());
                }
                append("</td>");
            }

            if (includeUnit) {
                append("<td>");
                if (parameter.getUnit() != null) {
                    append(UnitFactory.createHTML(parameter.getUnit().getName(), false));
                }
                append("</td>");
            }
            if (includeValue) {
                append("<td>");
                // Value, min and max are printed with Double.toString, without the report format.
                // A history marker follows only when the value is non-null.
                Double value = PropertyHelper.getValue(parameter);
                if (value != null) {
                    append(value.toString());
                    append(note.addHistory(parameter, "value"));
                }
                append("</td>");
            }
            if (includeMin) {
                append("<td>");
                Double min = PropertyHelper.getMinValue(parameter);
                if (min != null) {
                    append(min.toString());
                    append(note.addHistory(parameter, "min"));
                }
                append("</td>");
            }
            if (includeMax) {
                append("<td>");
                Double max = PropertyHelper.getMaxValue(parameter);
                if (max != null) {
                    append(max.toString());
                    append(note.addHistory(parameter, "max"));
                }
                append("</td>");
            }
            if (includePDF) {
                append("<td>");
                PDF pdf = PropertyHelper.getPDF(parameter);
                if (pdf != null) {
                    append(formatPDF(pdf));
                    append(note.addHistory(parameter, "pdf"));
                }
                append("</td>");
            }

            if (includeComment) {
                append("<td>");
                append(note.add(parameter.get()));
                append("</td>");
            }
            append("</tr>");
        }
        append("</table>");
        append("<br/>\n");
    }

    /**
     * Returns the objects of the subsystem whose type has its details setting switched on. The
     * expression group is Expression, MinMax, RunningMean, Snapshot, Delay, IndexOperation and
     * Aggregate, all under details.expressions. Every included object is cast to IBlock, so these
     * types must implement it.
     */
    @Override
    protected List<IBlock> getBlocksToInclude(ISubSystem sub) {

        List<IBlock> blocks = new ArrayList<IBlock>();

        DataObjectFinder finder = project.getDataModel().getFinder();
        for (IDataObject block : finder.getBySubSystem(sub)) {

            if ((block instanceof Compartment && getSetting("details.compartments"))
                    || (block instanceof Transfer && getSetting("details.transfers"))
                    || (block instanceof GeneralVariable && getSetting("details.general-variables"))
                    || (block instanceof LookupTable && getSetting("details.lookup-tables"))
                    || (block instanceof EcolegoParameter && getSetting("details.parameters"))
                    || (((block instanceof Expression || block instanceof MinMax || block instanceof RunningMean
                    || block instanceof Snapshot || block instanceof Delay || block instanceof IndexOperation)
                    || (block instanceof Aggregate)) && getSetting("details.expressions")))
            {
                blocks.add((IBlock) block);
            }
        }
        return blocks;
    }

    /**
     * Writes one subsystem chapter in a fixed order: heading, block description (not for the
     * root), interaction matrix, overview, details and summary. Progress shows Labels.TOP for the
     * root and the subsystem id otherwise.
     */
    @Override
    protected void writeSubSystem(ISubSystem sub) throws IOException {

        String id = (sub.isRoot() ? Labels.TOP : sub.getId());

        monitor.notifyProgress(0, EcolegoMessages.getString("ReportGenerator.WritingSubSystemProgressMessage") + id);

        writeSectionHeader(sub);

        if (!sub.isRoot()) {
            writeBlockDescriptions(sub);
        }

        writeInteractionMatrix(sub);

        writeOverview(sub);

        writeDetails(sub);

        writeSummary(sub);
    }

    private void writeDetails(ISubSystem sub) throws IOException {
        // getBlocksToInclude is used only to decide whether the details heading appears. The
        // blocks actually described come from getBlocksForSubSystem.
        if (getSetting("details") && getBlocksToInclude(sub).size() > 0) {

            append("<h3>\n");
            append(EcolegoLabels.DETAILS + "\n");
            append("</h3>\n");

            List<IBlock> blocks = getBlocksForSubSystem(sub);

            for (IDataObject block : blocks) {
                writeBlockDescriptions(block);
            }
        }
    }

    /**
     * The summary needs two switches: summary.enabled here and parameters.summary inside
     * writeCompactParameterSummary.
     */
    private void writeSummary(ISubSystem sub) throws IOException {

        project.getDataModel().getFinder().getBySubSystem(sub);

        if (getSetting("summary.enabled")) {
            writeCompactParameterSummary(sub);
        }
    }

    /**
     * The overview heading is written only when the subsystem holds at least one object of a type
     * whose overview setting is on. The loop stops at the first such object. After that, each
     * enabled listing writes its own table, and a listing with no objects writes nothing.
     */
    private void writeOverview(ISubSystem sub) throws IOException {

        if (getSetting("overview.enabled")) {

            List<IDataObject> blocks = project.getDataModel().getFinder().getBySubSystem(sub);

            boolean hasBlocks = false;
            for (IDataObject block : blocks) {

                if ((block instanceof Compartment && getSetting("overview.compartments"))
                        || (block instanceof Transfer && getSetting("overview.transfers"))
                        || ((((block instanceof Expression || block instanceof IndexOperation) || block instanceof Aggregate)
                                || block instanceof Delay || block instanceof MinMax) && getSetting("overview.expressions"))
                        || (block instanceof LookupTable && getSetting("overview.lookup-tables"))
                        || (block instanceof EcolegoParameter && getSetting("overview.parameters"))
                        || (block instanceof GeneralVariable && getSetting("overview.general-variables")))
                {
                    hasBlocks = true;
                    break;
                }
            }

            if (hasBlocks) {
                append("<h3>\n");
                append(EcolegoMessages.getString("ReportGenerator.OverviewHeader"));
                append("</h3>\n");

                if (getSetting("overview.compartments")) {
                    writeCompartmentListing(sub);
                }
                if (getSetting("overview.transfers")) {
                    writeTransferListing(sub);
                }
                if (getSetting("overview.expressions")) {
                    writeExpressionListing(sub);
                }
                if (getSetting("overview.lookup-tables")) {
                    writeLookupTablesListing(sub);
                }
                if (getSetting("overview.parameters")) {
                    writeParametersListing(sub);
                }
                if (getSetting("overview.general-variables")) {
                    writeGeneralVariableListing(sub);
                }
            }
        }
    }

    /**
     * Each listing filters the subsystem's objects by type and passes them to writeBlockListing.
     * Compartments are selected with DomainUtil.getByInstanceOf, and the other kinds with
     * DomainUtil.getByClass.
     */
    private void writeGeneralVariableListing(ISubSystem sub) throws IOException {
        List<IDataObject> blocks = project.getDataModel().getFinder().getBySubSystem(sub);

        writeBlockListing(EcolegoLabels.GENERAL_VARIABLES, DomainUtil.getByClass(GeneralVariable.class, blocks));
    }

    private void writeParametersListing(ISubSystem sub) throws IOException {
        List<IDataObject> blocks = project.getDataModel().getFinder().getBySubSystem(sub);

        writeBlockListing(EcolegoLabels.PARAMETERS, DomainUtil.getByClass(EcolegoParameter.class, blocks));
    }

    private void writeLookupTablesListing(ISubSystem sub) throws IOException {
        List<IDataObject> blocks = project.getDataModel().getFinder().getBySubSystem(sub);

        writeBlockListing(EcolegoLabels.LOOKUP_TABLES, DomainUtil.getByClass(LookupTable.class, blocks));
    }

    private void writeExpressionListing(ISubSystem sub) throws IOException {
        List<IDataObject> blocks = project.getDataModel().getFinder().getBySubSystem(sub);

        List<EntryDataObject<?>> toAdd = new ArrayList<EntryDataObject<?>>();
        for (IDataObject d : blocks) {
            // The expression listing takes Expression, IndexOperation, Aggregate, MinMax and
            // Delay, the same group the overview check uses. Each one is cast to EntryDataObject.
            if (d instanceof Expression || d instanceof IndexOperation || d instanceof Aggregate || d instanceof MinMax || d instanceof Delay) {
                toAdd.add((EntryDataObject) d);
            }
        }

        writeBlockListing(EcolegoLabels.EXPRESSIONS, toAdd);
    }

    private void writeTransferListing(ISubSystem sub) throws IOException {
        List<IDataObject> blocks = project.getDataModel().getFinder().getBySubSystem(sub);
        writeBlockListing(EcolegoLabels.TRANSFERS, DomainUtil.getByClass(Transfer.class, blocks));
    }

    private void writeCompartmentListing(ISubSystem sub) throws IOException {
        List<IDataObject> blocks = project.getDataModel().getFinder().getBySubSystem(sub);

        writeBlockListing(EcolegoLabels.COMPARTMENTS, DomainUtil.getByInstanceOf(Compartment.class, blocks));
    }

    /**
     * Writes a sorted name table for one kind of object. An empty list writes nothing at all,
     * heading included. The category, unit and description columns each need their overview
     * setting and at least one object with such data. Footnotes are reset before the table and
     * written after it.
     */
    private void writeBlockListing(String name, List<? extends EntryDataObject<?>> byClass) throws IOException {
        if (byClass.size() <= 0) {
            return;
        }
        // Sorting works on a new ArrayList, so the caller's list keeps its order.
        byClass = new ArrayList<EntryDataObject<?>>(byClass);
        Collections.sort(byClass, DomainUtil.DATA_OBJECT_NAME_COMPARATOR);

        append("<div class=\"summary\">");

        append("<h4>");
        append(name);
        append("</h4>");

        note.reset();
        append("<table cellspacing=\"0\" cellpadding=\"0\" width=\"100%\">");

        append("<tr><th>" + EcolegoLabels.NAME + "</th>");

        boolean includeCategory = getSetting("overview.category") && ReportUtil.checkHasCategory(byClass);
        boolean includeUnit = getSetting("overview.unit") && ReportUtil.checkHasUnit(byClass);
        boolean includeComment = getSetting("overview.description") && ReportUtil.checkHasDescription(byClass);

        if (includeCategory) {
            append("<th>" + EcolegoLabels.CATEGORY + "</th>");
        }
        if (includeUnit) {
            append("<th>" + EcolegoLabels.UNIT + "</th>");
        }

        if (includeComment) {
            append("<th> </th>");
        }

        append("</tr>");
        for (EntryDataObject<?> parameter : byClass) {
            append("<tr>");
            append("<td>");
            append(getReference(parameter));
            append("</td>");

            if (includeCategory) {
                append("<td>");
                if (parameter.getCategory() != null) {
                    append((parameter.getCategory()).toString());
                }
                append("</td>");
            }

            if (includeUnit) {
                append("<td>");
                if (parameter.getUnit() != null) {
                    append(UnitFactory.createHTML(parameter.getUnit().getName(), false));
                }
                append("</td>");
            }

            if (includeComment) {
                append("<td>");
                append(note.add(parameter));
                append("</td>");
            }

            append("</tr>");
        }
        append("</table>");
        note.writeFootNotes();
        append("<br/>\n");
        append("</div>");

        append("\n");
    }

    /**
     * Uses the report-wide settings: details.properties.enabled controls both the block header and
     * the property table, and details.equations.enabled controls the values. No scenario is
     * involved, so the empty wrapper is passed.
     */
    protected void writeBlockDescriptions(IDataObject c) throws IOException {
        boolean properties = getSetting("details.properties.enabled");
        boolean values = getSetting("details.equations.enabled");
        writeBlockDescriptions(c, properties, properties, values, ScenarioIndexWrapper.EMPTY);
    }

    /**
     * Wraps the chosen parts in a single bordered table cell. note.clear runs first, so footnote
     * markers start over for each block, and the notes are printed after the table.
     */
    protected void writeBlockDescriptions(IDataObject c, boolean header, boolean properties, boolean values, ScenarioIndexWrapper wrapper) throws IOException {
        note.clear();
        beginTable("blockdescription", "border:1px solid #c3c3c3;");
        append("<tr><td>");
        if (header) {
            writeBlockHeader(c);
        }
        if (properties) {
            writeBlockProperties(c);
        }
        if (values) {
            // Entry objects get the values table resolved through the wrapper. Other objects go to
            // the overload, which writes input and output interface tables for subsystems only.
            if (c instanceof EntryDataObject) {
                writeBlockValues((EntryDataObject) c, wrapper);
            } else {
                writeBlockValues(c);
            }
        }
        append("</td></tr>");
        endTable();
        append("<br/>\n");

        note.writeFootNotes();
    }

    /**
     * Writes a one-row table with the block's anchor and full name on the left and its type name
     * right-aligned. When blocks.color is set, both cells take the CSS class for the block's
     * class. Subsystems get a reference rather than an anchor.
     */
    protected void writeBlockHeader(final IDataObject block) throws IOException {

        ReportUtil.MatrixPosition pos = matrixPositions.get(block);

        String typeName = DataObjectFactory.getTypeName(block.getClass());

        beginTable("blockheader");
        append("<tr>");
        String typeCss = getStyle(block.getClass());
        if (getSetting("blocks.color")) {
            append("<td class=\"");
            append(typeCss);
            append("\">");
        } else {
            append("<td>");
        }

        append("<b>");
        if (!(block instanceof ISubSystem)) {
            append(getAnchor(block));
        } else {
            append(getReference(block));
        }
        append("</b>");

        if (!StringUtil.isEmpty(block.getFullName())) {
            append(" - ");
            append(block.getFullName());
        }

        if (getSetting("blocks.color")) {
            append("<td class=\"");
            append(typeCss);
            append("\">");
        } else {
            append("<td>");
        }

        append("<div style=\"text-align:right;\">");
        append(typeName);
        append("</div>");
        append("</td>");
        append("</tr>");
        endTable();
    }

    /**
     * Writes the property rows of a block. When the block's image differs from its default image
     * and blocks.image is true, the property table is nested in the left cell of an outer table
     * and the image goes in the right cell. The nested table is closed before the image cell so
     * the tags stay balanced.
     */
    private void writeBlockProperties(IDataObject c) throws IOException {

        DataObjectFinder finder = project.getDataModel().getFinder();

        boolean writeImage = c instanceof IBlock && !((IBlock) c).getDefaultImageFileName().equals(((IBlock) c).getImageFileName()) && getSetting("blocks.image");

        beginTable();

        if (writeImage) {
            append("<tr><td>");
            beginTable();
        }

        writePropertyTableHeader();
        writeProperty("blocks.subsystem", ReportSettingInfo.SUBSYSTEM, c.getSubSystem());
        writeProperty("blocks.id", ReportSettingInfo.ID, c.getId());

        // Connections show source and target. Components show their input and output connections
        // as reference lists.
        if (c instanceof IConnection) {
            writeProperty("blocks.source", ReportSettingInfo.SOURCE, ((IConnection) c).getSource());
            writeProperty("blocks.sink", ReportSettingInfo.TARGET, ((IConnection) c).getTarget());
        } else if (c instanceof IComponent) {

            String inputs = getReferences(finder.getInputConnections((IComponent) c));

            writeProperty("components.input", ReportSettingInfo.COMPONENTS_INPUT, inputs);

            String outputs = getReferences(finder.getOutputConnections((IComponent) c));

            writeProperty("components.output", ReportSettingInfo.COMPONENTS_OUTPUT, outputs);

        }

        // Entry objects also show which objects refer to them, the outputs connected to them as an
        // input, and the inputs fed from them as an output. The last two rows share the
        // blocks.connectedto setting.
        if (c instanceof EntryDataObject) {
            String references = getReferences(finder.getObjectsReferringTo((EntryDataObject) c));
            writeProperty("blocks.referencedby", ReportSettingInfo.REFERENCED_BY, references);

            String inputs = getReferences(finder.getOutputsForInput((EntryDataObject) c));
            writeProperty("blocks.connectedto", EcolegoLabels.INPUT_FROM, inputs);
            String outputs = getReferences(finder.getInputsForOutput((EntryDataObject) c));
            writeProperty("blocks.connectedto", EcolegoLabels.OUTPUT_TO, outputs);
        }

        writeProperty("blocks.isenabled", ReportSettingInfo.IS_ENABLED, Boolean.valueOf(c.isImplicitlyEnabled()));
        writeProperty("blocks.symbol", ReportSettingInfo.SYMBOL, InformationTextGenerator.createSymbol(c, true));
        writeProperty("blocks.full.name", ReportSettingInfo.FULL_NAME, c.getFullName());
        writeProperty("blocks.category", ReportSettingInfo.CATEGORY, c.getCategory());
        writeProperty("blocks.author", ReportSettingInfo.AUTHOR, c.getAuthor());
        writeProperty("blocks.description", ReportSettingInfo.DESCRIPTION, fixComment(c.getDescription()));

        // One extra row per block type, chosen by the first matching instanceof in this order.
        if (c instanceof Compartment) {
            writeProperty("blocks.handledecay", ReportSettingInfo.HANDLE_DECAY, Boolean.valueOf(((Compartment) c).isHandleDecay()));
        } else if (c instanceof Expression) {
            writeProperty("blocks.evaluation.mode", ReportSettingInfo.EVALUATION_MODE, ((Expression) c).getEvaluationMode());
        } else if (c instanceof IndexOperation) {
            writeProperty("indexoperators.operation", ReportSettingInfo.OPERATION, ((IndexOperation) c).getOperation());
        } else if (c instanceof Aggregate) {
            writeProperty("aggregates.operation", ReportSettingInfo.OPERATION, ((Aggregate) c).getOperation());
        } else if (c instanceof LookupTable) {
            writeProperty("lookuptables.cyclic", ReportSettingInfo.CYCLIC, Boolean.valueOf(((LookupTable) c).isCyclic()));
            writeProperty("lookuptables.option", ReportSettingInfo.OPTION, ((LookupTable) c).getOption());
        } else if (c instanceof MinMax) {
            writeProperty("minmax.operation", ReportSettingInfo.OPERATION, ((MinMax) c).getOperation());
        }

        if (writeImage) {
            endTable();
            append("</td>");
            append("<td class=\"image\">");
            append(getIMGString((IBlock) c));
            append("</td></tr>\n");
        }
        endTable();
    }

    /**
     * Handles only subsystems: an inputs table and an outputs table built from the model interface
     * objects. Any other object writes nothing here.
     */
    public void writeBlockValues(IDataObject c) throws IOException {

        if (c instanceof ISubSystem) {

            List<String> inputHeaders = getSubSystemInputHeaders();
            List<Row> inputData = getSubSystemInputData((ISubSystem) c);
            writeInputOutputTable(inputHeaders, inputData);

            List<String> outputHeaders = getSubSystemOutputHeaders();
            List<Row> outputData = getSubSystemOutputData((ISubSystem) c);
            writeInputOutputTable(outputHeaders, outputData);
        }
    }

    /**
     * For each interface object of the subsystem's ModelInput, finds the outputs connected to it
     * and keeps those with at least one connection. Each row holds the object, the list of
     * connected objects, and their subsystems in the same order. The rows come from a HashMap, so
     * their order is not fixed.
     */
    private List<Row> getSubSystemInputData(ISubSystem c) {
        DataObjectFinder finder = DataModel.getDataModel(c).getFinder();
        List<Row> rows = new ArrayList<Row>();
        ModelInput modelInput = finder.getModelInput(c);
        if (modelInput != null) {
            List<GUID> inputObjectGUIDs = modelInput.getInterfaceObjects();
            Map<EntryDataObject<?>, List<EntryDataObject<?>>> inputs = new HashMap<EntryDataObject<?>, List<EntryDataObject<?>>>();
            for (GUID guid : inputObjectGUIDs) {
                EntryDataObject<?> edo = (EntryDataObject<?>) finder.getByGUID(guid);
                List<EntryDataObject<?>> s = finder.getOutputsForInput(edo);
                if (!CollectionUtil.isEmpty(s)) {
                    inputs.put(edo, s);
                }
            }
            for (EntryDataObject<?> edo : inputs.keySet()) {
                Row row = new Row();
                row.setIndices(edo);
                row.add(inputs.get(edo));
                List<ISubSystem> inputSubSystems = new ArrayList<ISubSystem>();
                for (EntryDataObject<?> input : inputs.get(edo)) {
                    inputSubSystems.add(input.getSubSystem());
                }
                row.add(inputSubSystems);
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Mirrors the input case for the ModelOutput, using the inputs fed from each interface object.
     * Object ids that do not resolve are skipped, and a missing ModelOutput gives no rows.
     */
    private List<Row> getSubSystemOutputData(ISubSystem c) {
        DataObjectFinder finder = DataModel.getDataModel(c).getFinder();
        List<Row> rows = new ArrayList<Row>();
        ModelOutput modelOutput = finder.getModelOutput(c);
        if (modelOutput != null) {
            List<GUID> inputObjectGUIDs = modelOutput.getInterfaceObjects();
            Map<EntryDataObject<?>, List<EntryDataObject<?>>> outputs = new HashMap<EntryDataObject<?>, List<EntryDataObject<?>>>();
            for (GUID guid : inputObjectGUIDs) {
                EntryDataObject<?> edo = (EntryDataObject<?>) finder.getByGUID(guid);
                if (edo != null) {
                    List<EntryDataObject<?>> s = finder.getInputsForOutput(edo);
                    if (!CollectionUtil.isEmpty(s)) {
                        outputs.put(edo, s);
                    }
                }
            }
            for (EntryDataObject<?> edo : outputs.keySet()) {
                Row row = new Row();
                row.setIndices(edo);
                row.add(outputs.get(edo));
                List<ISubSystem> outputSubSystems = new ArrayList<ISubSystem>();
                for (EntryDataObject<?> output : outputs.get(edo)) {
                    outputSubSystems.add(output.getSubSystem());
                }
                row.add(outputSubSystems);
                rows.add(row);
            }
        }
        return rows;
    }

    private List<String> getSubSystemInputHeaders() {
        return Arrays.asList(EcolegoLabels.INPUT, EcolegoLabels.SUB_SYSTEM);
    }

    private List<String> getSubSystemOutputHeaders() {
        return Arrays.asList(EcolegoLabels.OUTPUT, EcolegoLabels.SUB_SYSTEM);
    }

    /**
     * Writes the values table for one entry object. Headers come from getBlockValueHeaders, and
     * rows are grouped by equal content across indices, then sorted and cropped. When
     * blocks.explanation.enabled is true, a second table describes the objects used in the
     * equations. No headers means no table at all.
     */
    public void writeBlockValues(EntryDataObject<?> edo, ScenarioIndexWrapper wrapper) throws IOException {

        // Generate header for values table
        List<String> headers = getBlockValueHeaders(edo);
        if (headers.size() == 0) {
            return;
        }

        // Generate table data
        Map<Row, List<Object[]>> data = getBlockValueData(edo, wrapper);
        List<Row> tableData = createTableData(data);
        // Headers and rows must line up by position: getBlockValueHeaders and getRow add a column
        // under the same settings in the same order, so cropValueData can remove the same
        // positions from both.
        cropValueData(headers, tableData);

        // Write value table
        writeValuesTable(headers, tableData);

        if (getSetting("blocks.explanation.enabled")) {
            // Generate header for explanation table
            List<String> explanationTableHeaders = getExplanationTableHeaders(edo);

            // Generate data for explanation table
            List<Row> explanationTableData = createExplanationTableData(tableData);
            // The explanation headers and createExplanationTableData follow the same rule, using
            // the same blocks.explanation settings in the same order.
            cropValueData(explanationTableHeaders, explanationTableData);

            // Write explanation table
            writeExplanationTable(explanationTableHeaders, explanationTableData);
        }
    }

    private List<String> getExplanationTableHeaders(EntryDataObject<?> edo) {
        // Place holder for explanations
        List<String> header = new ArrayList<String>();
        // The order here must match the order in which createExplanationTableData adds cells to
        // each row.
        if (getSetting("blocks.explanation.unit")) {
            header.add(ReportSettingInfo.UNIT.getName());
        }
        if (getSetting("blocks.explanation.fullname")) {
            header.add(ReportSettingInfo.FULL_NAME.getName());
        }
        if (getSetting("blocks.explanation.type")) {
            header.add(ReportSettingInfo.TYPE.getName());
        }
        if (getSetting("blocks.explanation.subsystem")) {
            header.add(ReportSettingInfo.SUBSYSTEM.getName());
        }
        if (getSetting("blocks.explanation.description")) {
            header.add(ReportSettingInfo.DESCRIPTION.getName());
        }
        return header;
    }

    /**
     * Writes an object column and one column per header, each a quarter of the width. Each element
     * value must be a list of data objects, listed with line breaks. Empty data writes nothing.
     */
    private void writeInputOutputTable(List<String> headers, List<Row> tableData) throws IOException {
        if (tableData.size() == 0) {
            return;
        }

        append("<div class=\"summary\">");
        beginTable();
        append("<tr>");

        append("<th style=\"width:25%\">");
        append(EcolegoLabels.OBJECT);
        append("</th>");

        for (String header : headers) {
            append("<th style=\"width:25%\">");
            append(header);
            append("</th>");
        }

        append("</tr>");
        for (Row row : tableData) {
            append("<tr>");
            append("<td>");
            append(getReference((IDataObject) row.getRowHeader()));
            append("</td>");

            for (Row.Element o : row.getElements()) {
                append("<td>");
                for (Iterator<IDataObject> i = ((List<IDataObject>) o.value).iterator(); i.hasNext();) {
                    IDataObject in = i.next();
                    append(getReference(in));
                    if (i.hasNext()) {
                        append("<br/>");
                    }
                }
                append("</td>");
            }
            append("</tr>");
        }

        endTable();
        append("</div>");
    }

    private void writeValuesTable(List<String> headers, List<Row> tableData) throws IOException {
        if (tableData.size() == 0) {
            return;
        }

        append("<div class=\"summary\">");

        // The index column is shown only when there are two or more rows. A single row applies to
        // every index, so it needs no index label.
        boolean addIndexColumn = tableData.size() > 1;

        beginTable();
        append("<tr>");

        if (addIndexColumn) {
            append("<th>");
            append(EcolegoLabels.INDEX_TYPE);
            append("</th>");
        }

        for (String header : headers) {
            append("<th>");
            append(header);
            append("</th>");
        }

        append("</tr>");

        for (Row row : tableData) {
            append("<tr>");

            if (addIndexColumn) {
                append("<td>");
                // Each index tuple is printed with commas between its parts, and tuples are
                // separated by line breaks. For example, tuples [a,x] and [b,x] print as a,x then
                // b,x on the next line.
                for (Iterator<Object[]> i = row.getIndices().iterator(); i.hasNext();) {
                    Object[] in = i.next();
                    for (int x = 0; x < in.length; x++) {
                        if (x > 0) {
                            append(",");
                        }
                        append(getReference((IIndex) in[x]));
                    }
                    if (i.hasNext()) {
                        append("<br/>");
                    }
                }
                append("</td>");
            }

            for (Row.Element o : row.getElements()) {
                append("<td>");
                // Values and history markers both go through format, so lookup-table values become
                // images here.
                if (o.value != null) {
                    append(format(o.value));
                }
                if (o.history != null) {
                    append(format(o.history));
                }
                append("</td>");
            }
            append("</tr>");
        }

        endTable();
        append("</div>");
    }

    /**
     * The first column shows the row header through format. Value cells go through format, and the
     * history text is appended as it is.
     */
    private void writeExplanationTable(List<String> headers, List<Row> tableData) throws IOException {
        if (tableData.size() == 0) {
            return;
        }

        append("<br/>\n");
        append("<div class=\"summary\">");

        beginTable();
        append("<tr>");

        append("<th>");
        append(EcolegoMessages.getString("ReportGenerator.WhereEquationDescriptionLabel"));
        append("</th>");

        for (String header : headers) {
            append("<th>");
            append(header);
            append("</th>");
        }

        append("</tr>");

        for (Row row : tableData) {
            append("<tr>");

            append("<td>");

            Object rowHeader = row.getRowHeader();
            append(format(rowHeader));
            append("</td>");

            for (Row.Element o : row.getElements()) {
                append("<td>");
                if (o.value != null) {
                    append(format(o.value));
                }
                if (o.history != null) {
                    append(o.history);
                }
                append("</td>");
            }
            append("</tr>");
        }

        endTable();
        append("</div>");
    }

    /**
     * Default comparator for rows. Sort after indices according to following sorting rules: Default index comes first Sort after indices string values
     */
    public static class DefaultRowComparator implements Comparator<Row> {

        @Override
        public int compare(Row r1, Row r2) {

            List<Object[]> o1 = r1.getIndices();
            List<Object[]> o2 = r2.getIndices();

            // The check is by identity against the DEFAULT_INDEX object that getBlockValueData
            // puts in place of indices equal to the default. A row holding only that marker sorts
            // before the others. Other rows are ordered by comparing the toString of their index
            // lists.
            if (o1.size() == 1 && o1.get(0) == InformationTextGenerator.DEFAULT_INDEX) {
                return -1;
            } else if (o2.size() == 1 && o2.get(0) == InformationTextGenerator.DEFAULT_INDEX) {
                return 1;
            }

            String s1 = o1.toString();
            String s2 = o2.toString();

            return s1.compareTo(s2);
        }
    }

    /**
     * Generate table data from Rows and the indices to the data in the row
     *
     * @param data
     *            Mapping between data and indices
     * @return Generated table data
     */
    private List<Row> createTableData(Map<Row, List<Object[]>> data) {
        // Sorts each row's index tuples with IndexComparator, stores them on the row, and sorts
        // the rows with DefaultRowComparator so the default row comes first.
        List<Row> tableData = new ArrayList<Row>();
        for (Row row : data.keySet()) {
            List<Object[]> indices = data.get(row);
            Collections.sort(indices, new InformationTextGenerator.IndexComparator());
            row.setIndices(indices);
            tableData.add(row);
        }
        Collections.sort(tableData, new DefaultRowComparator());

        return tableData;
    }

    /**
     * Generate table data for the explanation table. The table data will include all objects that are referred to in the expressions in the input data.
     *
     * @param table
     *            Table data for values table
     * @return Table data for explanation table
     */
    private List<Row> createExplanationTableData(List<Row> table) {
        // Collects every Equation cell of the values table and the objects those equations refer
        // to. It then builds one row per object with the enabled explanation cells, each row
        // labelled through setIndices with the object.
        List<Equation> equations = getEquations(table);
        List<EntryDataObject<?>> refs = getObjectsInEquations(equations);
        List<Row> rows = new ArrayList<Row>();
        for (EntryDataObject<?> ref : refs) {

            Row row = new Row();
            row.setIndices(ref);

            if (getSetting("blocks.explanation.unit")) {
                row.add(ref.getUnit());
            }
            if (getSetting("blocks.explanation.fullname")) {
                row.add(ref.getFullName());
            }
            if (getSetting("blocks.explanation.type")) {
                row.add(DataObjectFactory.getTypeName(ref.getClass()));
            }
            if (getSetting("blocks.explanation.subsystem")) {
                row.add(ref.getSubSystem());
            }
            if (getSetting("blocks.explanation.description")) {
                row.add(fixComment(ref.getDescription()));
            }

            rows.add(row);
        }
        return rows;
    }

    /**
     * Return a list of all equations in the table row (values)
     *
     * @param table
     *            Table rows (values)
     * @return Equations found in the rows
     */
    private List<Equation> getEquations(List<Row> table) {
        List<Equation> equations = new ArrayList<Equation>();
        for (Row row : table) {
            for (Row.Element element : row.getElements()) {
                if (element.value instanceof Equation) {
                    equations.add((Equation) element.value);
                }
            }
        }
        return equations;
    }

    /**
     * Removes every column whose cell is null in every row, from the headers and from each row.
     * With no rows, every column counts as empty, but writeValuesTable and writeExplanationTable
     * then return early anyway.
     */
    private void cropValueData(List<String> headers, List<Row> data) {

        // Determine columns without any data
        List<Integer> emptyColumns = null;
        for (int i = 0; i < headers.size(); i++) {
            boolean columnEmpty = true;
            for (Row row : data) {
                // row.get(i) needs each row to hold at least as many cells as there are headers,
                // which the header and row alignment guarantees.
                if (row.get(i) != null) {
                    columnEmpty = false;
                    break;
                }
            }
            if (columnEmpty) {
                if (emptyColumns == null) {
                    emptyColumns = new ArrayList<Integer>();
                }
                emptyColumns.add(i);
            }
        }

        if (emptyColumns != null) {
            // Remove empty columns from header information and row data
            for (Row row : data) {
                // Removal goes from the highest index down, so earlier removals do not shift later
                // positions. For example, empty columns 1 and 3 of five are removed as 3 and then
                // 1. intValue selects List.remove(int) rather than remove(Object).
                for (int i = emptyColumns.size() - 1; i >= 0; i--) {
                    row.remove(emptyColumns.get(i).intValue());
                }
            }
            for (int i = emptyColumns.size() - 1; i >= 0; i--) {
                headers.remove(emptyColumns.get(i).intValue());
            }
        }
    }

    /**
     * Get map between data values and indices from entry
     *
     * @param edo
     *            Entry
     * @param wrapper
     *            Wrapper for handling scenario data
     * @return Mapped data to indices
     */
    private Map<Row, List<Object[]>> getBlockValueData(EntryDataObject<?> edo, ScenarioIndexWrapper wrapper) {
        // Builds the map from distinct row content to the index tuples that produce it. Row is
        // used as a HashMap key, so indices with equal cell values share one row. For lookup
        // tables this relies on the values-based equals and hashCode of LookupTableReportValues.
        Map<Row, List<Object[]>> rowToIndices = new HashMap<Row, List<Object[]>>();
        // A scalar entry with a value gives a single row keyed to a list with one zero-length
        // index tuple, and new Object[1][0] builds exactly that.
        if (edo.getSize() == 1 && edo.get() != null) {
            Row row = getRow(edo, wrapper.wrap());
            rowToIndices.put(row, Arrays.asList(new Object[1][0]));
        } else {

            Iterator<Object[]> indices = DomainUtil.iterateIndices(edo, true, false, true);

            while (indices.hasNext()) {

                Object[] index = indices.next();
                Row row = getRow(edo, wrapper.wrap(index));

                // Rows that StringUtil.isEmpty treats as empty are dropped, so those indices get
                // no row.
                if (!StringUtil.isEmpty(row)) {
                    List<Object[]> indicesForRow = rowToIndices.get(row);
                    if (indicesForRow == null) {
                        indicesForRow = new ArrayList<Object[]>(10);
                        rowToIndices.put(row, indicesForRow);
                    }
                    indicesForRow.add(index);
                }
            }

            // Indices whose row equals the default row are shown as the default index
            Row defaultRow = getRow(edo);
            List<Object[]> defaultIndices = rowToIndices.get(defaultRow);
            if (defaultIndices != null && defaultIndices.size() > 0) {
                defaultIndices.clear();
                defaultIndices.add(InformationTextGenerator.DEFAULT_INDEX);
            }

        }

        return rowToIndices;
    }

    /**
     * Get table header from entry
     *
     * @param dataObject
     *            Entry
     * @return Table header for entry
     */
    private List<String> getBlockValueHeaders(IDataObject dataObject) {

        List<String> header = new ArrayList<String>();

        if (dataObject instanceof Connector) {
            if (getSetting("connector.source")) {
                header.add(ReportSettingInfo.SOURCE.getName());
            }
            if (getSetting("connector.source.unit")) {
                header.add(ReportSettingInfo.UNIT.getName());
            }

            if (getSetting("connector.target")) {
                header.add(ReportSettingInfo.TARGET.getName());
            }
            if (getSetting("connector.target.unit")) {
                header.add(ReportSettingInfo.UNIT.getName());
            }
        }

        return header;
    }

    /**
     * Get table header from entry
     *
     * @param edo
     *            Entry
     * @return Table header for entry
     */
    private List<String> getBlockValueHeaders(EntryDataObject<?> edo) {

        // Place holder for values
        List<String> header = new ArrayList<String>();
        if (edo instanceof Compartment) {
            if (getSetting("compartments.initial.condition")) {
                header.add(ReportSettingInfo.INITIAL_CONDITION.getName());
            }
            if (getSetting("compartments.dydt")) {
                header.add(ReportSettingInfo.DYDT.getName());
            }
            if (getSetting("compartments.absolute.error.tolerance")) {
                header.add(ReportSettingInfo.ABSOLUTE_ERROR_TOLERANCE.getName());
            }
            if (getSetting("compartments.lower.saturation")) {
                header.add(ReportSettingInfo.LOWER_SATURATION.getName());
            }
            if (getSetting("compartments.upper.saturation")) {
                header.add(ReportSettingInfo.UPPER_SATURATION.getName());
            }
            if (getSetting("compartments.non.negative")) {
                header.add(ReportSettingInfo.NON_NEGATIVE.getName());
            }
            if (getSetting("compartments.unit")) {
                header.add(ReportSettingInfo.UNIT.getName());
            }
        } else if (edo instanceof Expression) {
            if (getSetting("expression.equation")) {
                header.add(ReportSettingInfo.EQUATION.getName());
            }
            if (getSetting("expression.unit")) {
                header.add(ReportSettingInfo.UNIT.getName());
            }
        } else if (edo instanceof GeneralVariable) {
            if (getSetting("generalvariable.target")) {
                header.add(ReportSettingInfo.TARGET.getName());
            }
            if (getSetting("generalvariable.unit")) {
                header.add(ReportSettingInfo.UNIT.getName());
            }
        } else if (edo instanceof IndexOperation) {
            if (getSetting("indexoperators.target")) {
                header.add(ReportSettingInfo.TARGET.getName());
            }
        } else if (edo instanceof Aggregate) {
            if (getSetting("aggregates.target")) {
                header.add(ReportSettingInfo.TARGET.getName());
            }
        } else if (edo instanceof Transfer) {
            if (getSetting("transfer.equation")) {
                header.add(ReportSettingInfo.EQUATION.getName());
            }
            if (getSetting("transfer.multiply-with-donor")) {
                header.add(ReportSettingInfo.MULTIPLY_WITH_DONOR.getName());
            }
            if (getSetting("transfer.event")) {
                header.add(ReportSettingInfo.EVENT.getName());
            }
            if (getSetting("transfer.unit")) {
                header.add(ReportSettingInfo.UNIT.getName());
            }
        } else if (edo instanceof Delay) {
            if (getSetting("delays.target")) {
                header.add(ReportSettingInfo.TARGET.getName());
            }
            if (getSetting("delays.time")) {
                header.add(ReportSettingInfo.DELAYS_TIME.getName());
            }
            if (getSetting("delays.time")) {
                header.add(ReportSettingInfo.UNIT.getName());
            }
        } else if (edo instanceof DiscreteEvent) {
            if (getSetting("discreteevent.first.expression")) {
                header.add(ReportSettingInfo.FIRST.getName());
            }
            if (getSetting("discreteevent.second.expression")) {
                header.add(ReportSettingInfo.SECOND.getName());
            }
        } else if (edo instanceof LookupTable) {
            if (getSetting("lookuptables.values")) {
                header.add(ReportSettingInfo.LOOKUP_TABLE_VALUES.getName());
            }
        } else if (edo instanceof EcolegoParameter) {
            if (getSetting("parameters.value")) {
                header.add(ReportSettingInfo.PARAMETERS_VALUE.getName());
            }

            if (getSetting("parameters.minvalue")) {
                header.add(ReportSettingInfo.PARAMETERS_MIN.getName());
            }
            if (getSetting("parameters.maxvalue")) {
                header.add(ReportSettingInfo.PARAMETERS_MAX.getName());
            }
            if (getSetting("parameters.pdf")) {
                header.add(ReportSettingInfo.PARAMETERS_PDF.getName());
            }
        } else if (edo instanceof MinMax) {
            if (getSetting("minmax.target")) {
                header.add(ReportSettingInfo.TARGET.getName());
            }
            if (getSetting("minmax.reset")) {
                header.add(ReportSettingInfo.RESET_EVENT.getName());
            }
            if (getSetting("minmax.start-recording")) {
                header.add(ReportSettingInfo.START_RECORDING_EVENT.getName());
            }
            if (getSetting("minmax.stop-recording")) {
                header.add(ReportSettingInfo.STOP_RECORDING_EVENT.getName());
            }
        } else if (edo instanceof RunningMean) {
            if (getSetting("running-means.target")) {
                header.add(ReportSettingInfo.TARGET.getName());
            }
            if (getSetting("running-means.reset")) {
                header.add(ReportSettingInfo.RESET_EVENT.getName());
            }
            if (getSetting("running-means.record")) {
                header.add(ReportSettingInfo.START_RECORDING_EVENT.getName());
            }
            if (getSetting("minmax.stop-recording")) {
                header.add(ReportSettingInfo.STOP_RECORDING_EVENT.getName());
            }
        } else if (edo instanceof Snapshot) {
            if (getSetting("snapshots.target")) {
                header.add(ReportSettingInfo.TARGET.getName());
            }
            if (getSetting("snapshots.event")) {
                header.add(ReportSettingInfo.EVENT.getName());
            }
            if (getSetting("snapshots.initial-value")) {
                header.add(ReportSettingInfo.INITIAL_CONDITION.getName());
            }
        }
        return header;
    }

    /**
     * Get row from entry
     *
     * @param edo
     *            entry
     * @param indices
     *            Indices to the entry (can be 0 length)
     * @return Row
     */
    private Row getRow(EntryDataObject<?> edo, Object... indices) {

        // Place holder for values
        Row row = new Row();
        if (edo instanceof Compartment) {
            Compartment comp = (Compartment) edo;
            if (getSetting("compartments.initial.condition")) {
                row.add(PropertyHelper.getInitialCondition(comp, indices));
            }
            if (getSetting("compartments.dydt")) {
                row.add(ReportUtil.getFullDifferentialEquation(comp, indices));
            }
            if (getSetting("compartments.absolute.error.tolerance")) {
                row.add(PropertyHelper.getAbsTol(comp, indices));
            }
            if (getSetting("compartments.lower.saturation")) {
                row.add(PropertyHelper.getLowerSaturation(comp, indices));
            }
            if (getSetting("compartments.upper.saturation")) {
                row.add(PropertyHelper.getUpperSaturation(comp, indices));
            }
            if (getSetting("compartments.non.negative")) {
                row.add(PropertyHelper.getNonNegative(comp, indices));
            }
            if (getSetting("compartments.unit")) {
                row.add(DomainUtil.getUnit(comp, indices));
            }
        } else if (edo instanceof Expression) {
            Expression expr = (Expression) edo;
            if (getSetting("expression.equation")) {
                row.add(PropertyHelper.getEquation(expr, indices));
            }
            if (getSetting("expression.unit")) {
                row.add(DomainUtil.getUnit(edo, indices));
            }
        } else if (edo instanceof GeneralVariable) {
            if (getSetting("generalvariable.target")) {
                row.add(PropertyHelper.getEquation((GeneralVariable) edo, indices));
            }
            if (getSetting("generalvariable.unit")) {
                row.add(DomainUtil.getUnit(edo, indices));
            }
        } else if (edo instanceof IndexOperation) {
            if (getSetting("indexoperators.target")) {
                row.add(PropertyHelper.getTarget((IndexOperation) edo));
            }
        } else if (edo instanceof Aggregate) {
            if (getSetting("aggregates.target")) {
                row.add(PropertyHelper.getTargets((Aggregate) edo));
            }
        } else if (edo instanceof Transfer) {
            if (getSetting("transfer.equation")) {
                row.add(PropertyHelper.getTransferEquation((Transfer) edo, indices));
            }
            if (getSetting("transfer.multiply-with-donor")) {
                row.add(PropertyHelper.isMultiplyWithDonor((Transfer) edo, indices));
            }
            if (getSetting("transfer.event")) {
                row.add(PropertyHelper.getTransferEvent((Transfer) edo, indices));
            }
            if (getSetting("transfer.unit")) {
                row.add(DomainUtil.getUnit(edo, indices));
            }
        } else if (edo instanceof Delay) {
            if (getSetting("delays.target")) {
                row.add(PropertyHelper.getTarget((Delay) edo));
            }
            if (getSetting("delays.time")) {
                row.add(PropertyHelper.getDelayTime((Delay) edo, indices));
            }
            if (getSetting("delays.time")) {
                row.add(DomainUtil.getUnit((Delay) edo, indices));
            }
        } else if (edo instanceof DiscreteEvent) {
            if (getSetting("discreteevent.first.expression")) {
                row.add(PropertyHelper.getFirstExpression((DiscreteEvent) edo, indices));
            }
            if (getSetting("discreteevent.second.expression")) {
                row.add(PropertyHelper.getSecondExpression((DiscreteEvent) edo, indices));
            }
        } else if (edo instanceof LookupTable) {
            if (getSetting("lookuptables.values")) {
                // Lookup-table values are wrapped with their table and indices so format can later
                // render them as an image. Equal value maps make equal wrappers, which lets rows
                // merge.
                LookupTableReportValues tableValues = new LookupTableReportValues((LookupTable) edo, indices, PropertyHelper.getValues((LookupTable) edo, indices));
                row.add(tableValues);
            }
        } else if (edo instanceof EcolegoParameter) {
            if (getSetting("parameters.value")) {
                String historyRef = note.addHistory(edo, "value", indices);
                row.add(PropertyHelper.getValue((EcolegoParameter) edo, indices), historyRef);
            }
            if (getSetting("parameters.minvalue")) {
                String historyRef = note.addHistory(edo, "min", indices);
                row.add(PropertyHelper.getMinValue((EcolegoParameter) edo, indices), historyRef);
            }
            if (getSetting("parameters.maxvalue")) {
                String historyRef = note.addHistory(edo, "max", indices);
                row.add(PropertyHelper.getMaxValue((EcolegoParameter) edo, indices), historyRef);
            }
            if (getSetting("parameters.pdf")) {
                String historyRef = note.addHistory(edo, "pdf", indices);
                row.add(PropertyHelper.getPDF((EcolegoParameter) edo, indices), historyRef);
            }
        } else if ((edo instanceof MinMax) || (edo instanceof RunningMean)) {
            if (getSetting(edo instanceof MinMax ? "minmax.target" : "running-means.target")) {
                row.add(PropertyHelper.getTargetExpression((EntryDataObject) edo, indices));
            }
            if (getSetting(edo instanceof MinMax ? "minmax.reset" : "running-means.reset")) {
                row.add(PropertyHelper.getResetEvent((EntryDataObject) edo, indices));
            }
            if (getSetting(edo instanceof MinMax ? "minmax.start-recording" : "running-means.record")) {
                row.add(PropertyHelper.getStartRecordingEvent((EntryDataObject) edo, indices));
            }
            if (getSetting("minmax.stop-recording")) {
                row.add(PropertyHelper.getStopRecordingEvent((EntryDataObject) edo, indices));
            }
        } else if (edo instanceof Snapshot) {
            if (getSetting("snapshots.target")) {
                row.add(PropertyHelper.getTarget((Snapshot) edo, indices));
            }
            if (getSetting("snapshots.event")) {
                row.add(PropertyHelper.getEvent((Snapshot) edo, indices));
            }
            if (getSetting("snapshots.initial-value")) {
                row.add(PropertyHelper.getInitialValue((Snapshot) edo, indices));
            }
        }
        return row;
    }

    /**
     * Writes index list rows for one- and two-dimensional entries. Any other dimension, including
     * scalars, writes nothing.
     */
    protected void writeEntryDataObjectIndexLists(final EntryDataObject edo) throws IOException {
        switch (edo.getDimension()) {
            case 1:
                append("<tr><td  class=\"nobr\">" + EcolegoLabels.INDEX_LIST_TYPE + "&nbsp;</td><td>" + getReference(edo.getIndexList(0)) + "</td></tr>");
                break;
            case 2:
                append("<tr><td  class=\"nobr\">" + EcolegoLabels.INDEX_LIST_1 + "&nbsp;</td><td>" + getReference(edo.getIndexList(0)) + "</td></tr>");
                append("<tr><td  class=\"nobr\">" + EcolegoLabels.INDEX_LIST_2 + "&nbsp;</td><td>" + getReference(edo.getIndexList(1)) + "</td></tr>");
                break;
            default:
                break;
        }
    }

    /**
     * Writes a single row listing the objects that refer to the entry, separated by commas. The
     * row is left out when nothing refers to it. The data model is taken from the entry's parent's
     * parent, which must be a DataModel or the cast throws.
     */
    protected void writeReferencedByReferenceString(final EntryDataObject<?> edo) throws IOException {
        StringBuilder str = new StringBuilder();
        DataModel dataModel = (DataModel) edo.getParent().getParent();
        DataObjectFinder finder = dataModel.getFinder();
        Iterator<EntryDataObject<?>> refs = finder.getObjectsReferringTo(edo).iterator();
        if (refs.hasNext()) {
            while (refs.hasNext()) {
                EntryDataObject<?> ref = refs.next();
                str.append(getReference(ref));
                if (refs.hasNext()) {
                    str.append(", ");
                }
            }
            append("<tr><td  class=\"nobr\">" + EcolegoLabels.REFERENCED_BY + "&nbsp;</td><td>" + str.toString() + "</td></tr>");
        }
    }

    /**
     * The order of the names here sets the chapter order. Chapters that need data (materials,
     * decay chains, used index lists, scenarios, errors, correlations, outputs) are listed only
     * when that data exists.
     */
    @Override
    public List<String> getSectionNames() {
        List<String> names = new ArrayList<String>();

        if (getSetting("project.properties.enabled")) {
            names.add(PROJECT_PROPERTIES_NAME);
        }
        if (getSetting("model.components.enabled")) {
            names.add(MODEL_COMPONENTS_NAME);
        }
        if (getSetting("modeled.variables.enabled") && !project.getDataModel().getMaterialModel().isEmpty()) {
            names.add(MATERIALS_NAME);
        }
        if (getSetting("decay.chains.enabled") && !project.getDataModel().getNuclideDecayModel().isEmpty()) {
            names.add(DECAY_CHAINS_NAME);
        }

        // An index list counts when it is non-empty and used by at least one object, the same test
        // writeIndexLists uses to pick lists.
        boolean hasIndexLists = false;
        for (EcolegoIndexList indexList : project.getDataModel().getIndexListModel()) {
            if (!indexList.isEmpty() && !project.getDataModel().getFinder().getByIndexList(indexList).isEmpty()) {
                hasIndexLists = true;
                break;
            }
        }

        if (getSetting("index.lists.enabled") && hasIndexLists) {
            names.add(INDEX_LISTS_NAME);
        }
        if (getSetting("scenarios.enabled") && !project.getDataModel().getScenarioModel().isEmpty()) {
            names.add(SCENARIOS_NAME);
        }
        if (getSetting("model-description.enabled")) {
            names.add(SUB_SYSTEMS_NAME);
        }
        if (getSetting("errors.enabled") && project.getDataModel().getValidationResult().hasErrors()) {
            names.add(ERRORS_NAME);
        }
        if (getSetting("simulation.settings.enabled")) {
            names.add(SIMULATION_SETTINGS_NAME);
        }
        if (getSetting("probabilistic.settings.enabled")) {
            names.add(PROBABILISTIC_SETTINGS_NAME);
        }
        if (getSetting("probabilistic.settings.parameter.correlation")
                && !project.getDataModel().getProbabilisticSettings().getCorrelationMatrix().getCorrelatedParameters().isEmpty()) {
            names.add(CORRELATIONS_NAME);
        }
        if (getSetting("simulation.outputs.enabled")) {
            if (!project.getDataModel().getSimulationSettings().getOutputs().isEmpty()) {
                names.add(SIMULATION_OUTPUTS_NAME);
            }
        }

        // Uses the same qualifying rule as writeResults for charts and tables. writeResults also
        // requires simulation context references, so the results name can be listed here while
        // writeResults returns without output.
        boolean charts = getSetting("results.charts.enabled")
                && (getSetting("results.charts.quickview") || project.getPresentationModel().getChartModel().size() != 1);
        boolean tables = getSetting("results.tables.enabled")
                && (getSetting("results.tables.quickview") || project.getPresentationModel().getTablesModel().size() != 1);

        if (getSetting("results.enabled") && (charts || tables)) {
            names.add(RESULTS_NAME);
        }

        return names;
    }

    /**
     * Runs a report generation directly: it initialises the application without a user interface,
     * opens a fixed project file through the workspace, generates the report and opens index.html
     * from the project's report directory in the desktop browser. The browse call needs a platform
     * that supports java.awt.Desktop.
     */
    public static void main(String[] args) throws Exception {
        Initializer.init(false);
        EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().openProject(new File("C:\\Test.con"));
        File reportDir = project.getReportHome();
        ReportGenerator generator = new ReportGenerator();
        generator.generate(project);
        Desktop.getDesktop().browse(new File(reportDir, "index.html").getCanonicalFile().toURI());
    }

    /**
     * Lookup table values of one entry, rendered as an image in the report
     */
    public class LookupTableReportValues {
        /**
         * The lookup table the image is drawn from.
         */
        private final LookupTable table;

        /**
         * Index tuple of the entry the values belong to; it is part of the image file name.
         */
        private final Object[] indices;

        /**
         * Argument-to-value map. It is the only field used for equality, so wrappers with the same
         * values count as equal regardless of table or indices.
         */
        private final Map<Double, Double> values;

        public LookupTableReportValues(LookupTable edo, Object[] indices, Map<Double, Double> values) {
            this.table = edo;
            this.indices = indices;
            this.values = values;
        }

        @Override
        public int hashCode() {
            // Hashes the values map so that equal maps give equal hashes. When the map is null,
            // the identity hash is used instead.
            return values != null ? values.hashCode() : super.hashCode();
        }

        @Override
        public boolean equals(final Object o) {
            return ((LookupTableReportValues) o).values.equals(this.values);
        }

        /**
         * Write the table image to the report files directory, unless it exists, and return its image tag
         */
        public String generateImage() throws IOException {
            // The file name is the table id combined with the indices through InventoryReference,
            // run through IOUtil's file-name helper, with .png added. An existing file is reused,
            // so a table and index pair is drawn only once per report files directory at 600 by
            // 100 pixels.
            String name = InventoryReference.toString(table.getId(), indices);
            name = IOUtil.createSafeFileName(name) + ".png";
            File file = new File(reportFilesDir, name);
            if (!file.exists()) {
                InformationTextGenerator.generateImage(file, 600, 100, table, indices);
            }
            return getIMGString(name, 600, 100);
        }
    }

    /**
     * Lookup table values are formatted as an image, everything else as by the super class
     */
    @Override
    public String format(final Object o) throws IOException {

        // Lookup-table values become an image tag through generateImage. Every other value, null
        // included, is handled by the superclass format.
        if (o instanceof LookupTableReportValues) {

            return ((LookupTableReportValues) o).generateImage();
        }
        return super.format(o);
    }
}
