/*
 * Builds the charts, tables and documents that show simulation results, and wires JFreeChart axes,
 * renderers and datasets to output references. The references are resolved through the simulation
 * model, which is reached from the presentation model. Most create methods pass through shorter
 * overloads to one full variant. That variant names the object after its type when no name is
 * given, sets up the plot or columns, and expands the references with
 * SimulationUtil.getOutputReferenceSet before handing them to a dataset or to per-column infos.
 * Shared helpers derive time points from context end times, axis labels from units, and titles and
 * column names from output ids, context names and the full-name preference. Static tick-unit
 * tables are built once at class load, and a static cache of the last looked-up context and unit
 * is shared by every caller of getResultName.
 */
package se.belbezo.ecolego.presentation.model;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jfree.chart.ChartColor;
import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.StandardTickUnitSource;
import org.jfree.chart.axis.TickUnits;
import org.jfree.chart.axis.Timeline;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.labels.StandardPieToolTipGenerator;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.DrawingSupplier;
import org.jfree.chart.plot.PieLabelLinkStyle;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StackedXYAreaRenderer2;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.util.LogFormat;
import org.jfree.data.Range;
import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.data.general.DatasetChangeListener;
import org.jfree.ui.GradientPaintTransformType;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.StandardGradientPaintTransformer;

import se.belbezo.ecolego.domain.CorrelationOutputReference;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.AnalysisMethodInfo;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.util.TimeSeriesList;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.presentation.CompareTable;
import se.belbezo.ecolego.presentation.CorrelationColumnInfo;
import se.belbezo.ecolego.presentation.CorrelationOverviewColumnInfo;
import se.belbezo.ecolego.presentation.CorrelationOverviewTable;
import se.belbezo.ecolego.presentation.CorrelationPieChart;
import se.belbezo.ecolego.presentation.CorrelationTable;
import se.belbezo.ecolego.presentation.CorrelationTimeChart;
import se.belbezo.ecolego.presentation.DataConstants;
import se.belbezo.ecolego.presentation.DefaultDocument;
import se.belbezo.ecolego.presentation.ETimeType;
import se.belbezo.ecolego.presentation.HistogramChart;
import se.belbezo.ecolego.presentation.IColumnInfo;
import se.belbezo.ecolego.presentation.IndexColumnInfo;
import se.belbezo.ecolego.presentation.IndexTable;
import se.belbezo.ecolego.presentation.MorrisChart;
import se.belbezo.ecolego.presentation.RawDataColumnInfo;
import se.belbezo.ecolego.presentation.RawDataTable;
import se.belbezo.ecolego.presentation.ResultName;
import se.belbezo.ecolego.presentation.ScatterChart;
import se.belbezo.ecolego.presentation.StatisticsColumnInfo;
import se.belbezo.ecolego.presentation.StatisticsTable;
import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.presentation.TimeChart;
import se.belbezo.ecolego.presentation.TimeColumnInfo;
import se.belbezo.ecolego.presentation.TimeTable;
import se.belbezo.ecolego.presentation.TornadoChart;
import se.belbezo.ecolego.presentation.data.CorrelationPieResultDataset;
import se.belbezo.ecolego.presentation.data.CorrelationTimeResultDataset;
import se.belbezo.ecolego.presentation.data.HistogramResultDataset;
import se.belbezo.ecolego.presentation.data.MorrisResultDataset;
import se.belbezo.ecolego.presentation.data.ScatterResultDataset;
import se.belbezo.ecolego.presentation.data.TimeResultDataset;
import se.belbezo.ecolego.presentation.data.TornadoResultDataset;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.OutputIndexList;
import se.belbezo.ecolego.simulation.OutputInfo;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.ecolego.simulation.model.SimulationInfo;
import se.belbezo.ecolego.simulation.model.SimulationModel;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.chart.FixedLogAxis;
import se.belbezo.ecolego.ui.component.chart.MorrisRenderer;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.facilialib.domain.common.DomainUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.pdfeditor.StatisticsInfo;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.facilialib.util.Util;
import se.belbezo.math.common.ECorrelationCoefficientType;

/**
 * Instances keep only the presentation model, which they need to reach data and simulation models.
 * Renderer, axis, naming and copy helpers are static and can be called without an instance.
 */
public class PresentationObjectFactory {
    /**
     * These labels are read from the message bundle once, when the class is loaded, so the strings
     * stay fixed for the rest of the run.
     */
    public static final String QUICK_VIEW = EcolegoMessages.getString("PresentationObjectFactory.QuickView");

    /**
     * SIGMA labels the range axis of Morris charts. MU or MU_STAR labels the domain axis, chosen
     * by the dataset's mu correlation type.
     */
    public static final String SIGMA = EcolegoMessages.getString("PresentationObjectFactory.SigmaAxisLabel");

    public static final String MU = EcolegoMessages.getString("PresentationObjectFactory.MuAxisLabel");

    public static final String MU_STAR = EcolegoMessages.getString("PresentationObjectFactory.MuStarAxisLabel");

    private static final String TIME_AXIS_LABEL = EcolegoLabels.TIME;

    private static final String VALUE = EcolegoLabels.VALUE;

    private static final String CORRELATION = EcolegoLabels.CORRELATION;

    /**
     * Shown in the context line of getUniqueColumnName for a result that has no context while
     * other columns in the same set do.
     */
    private static final String LATEST = EcolegoMessages.getString("PresentationObjectFactory.LatestSimulationLabel");

    /**
     * Series colours used by createDrawingSupplier when the gradient preference is off.
     * DefaultDrawingSupplier hands them out in order and starts again from the first after the
     * fourteenth series.
     */
    private static final Paint[] DEFAULT_PAINT_SEQUENCE =
            {new Color(0xFF, 0x55, 0x55),
             new Color(0x55, 0x55, 0xFF),
             new Color(0x55, 0xFF, 0x55),
             new Color(0xFF, 0x55, 0xFF),
             new Color(0x55, 0xFF, 0xFF),
             Color.pink,
             Color.gray,
             ChartColor.DARK_RED,
             ChartColor.DARK_BLUE,
             ChartColor.DARK_GREEN,
             ChartColor.DARK_YELLOW,
             ChartColor.DARK_MAGENTA,
             ChartColor.DARK_CYAN,
             Color.darkGray};

    /**
     * Both anchor points of each gradient are at the origin, so only the two colours carry
     * meaning. In bar renderers the vertical gradient transformer set in createBarRenderer
     * stretches each paint over the bar it fills.
     */
    private static final Paint[] DEFAULT_GRADIENT_PAINT_SEQUENCE =
            { new GradientPaint(0.0f, 0.0f, ChartColor.RED, 0.0f, 0.0f, ChartColor.DARK_RED),
                    new GradientPaint(0.0f, 0.0f, ChartColor.GREEN, 0.0f, 0.0f, ChartColor.DARK_GREEN),
                    new GradientPaint(0.0f, 0.0f, ChartColor.BLUE, 0.0f, 0.0f, ChartColor.DARK_BLUE),
                    new GradientPaint(0.0f, 0.0f, ChartColor.GRAY, 0.0f, 0.0f, ChartColor.DARK_GRAY),
                    new GradientPaint(0.0f, 0.0f, ChartColor.CYAN, 0.0f, 0.0f, ChartColor.DARK_CYAN),
                    new GradientPaint(0.0f, 0.0f, ChartColor.MAGENTA, 0.0f, 0.0f, ChartColor.DARK_MAGENTA),
                    new GradientPaint(0.0f, 0.0f, ChartColor.DARK_YELLOW, 0.0f, 0.0f, ChartColor.VERY_DARK_YELLOW) };

    /**
     * Palette for correlation time charts when gradients are off. It holds six light tones
     * followed by six darker variants of the same hues.
     */
    private static final Paint[] PASTELLE_PAINT_SEQUENCE =
            {new Color( 255, 255, 192 ),   //ljusgul
             new Color( 192, 255, 192 ),   //ljusgrön
             new Color( 192, 255, 255 ),   //ljusblå
             new Color( 192, 192, 255 ),   //ljuslila
             new Color( 255, 192, 255 ),   //rosa
             new Color( 255, 192, 192 ),   //ljusröd

             new Color( 192, 192, 128 ),   //gul
             new Color( 128, 192, 128 ),   //grön
             new Color( 128, 192, 192 ),   //blå
             new Color( 128, 128, 192 ),   //lila
             new Color( 192, 128, 192 ),   //rosa
             new Color( 192, 128, 128 ),   //röd
             };

    /**
     * List with an wildcard index list containing only one wildcard.
     */
    private static final List<String> WILDCARD_INDEX_LIST = Arrays.asList( new String[] { "*" } );

    /**
     * Every instance lookup of the data model, simulation model, result model or context goes
     * through this field. Its parent must therefore already be set before any create method that
     * takes references is called.
     */
    PresentationModel presentationModel;

    /**
     * Default row order of a statistics table: mean, standard deviation, median, then the 5th and
     * 95th percentiles.
     */
    public static StatisticsInfo[] COMMON_STATISTICS =
            new StatisticsInfo[] { StatisticsInfo.MEAN,
                                   StatisticsInfo.STD_DEV,
                                   StatisticsInfo.MEDIAN,
                                   StatisticsInfo.PERCENTILE_5,
                                   StatisticsInfo.PERCENTILE_95 };

    /**
     * Shared by every linear axis that createAxis makes. TickUnits keeps its units sorted by size,
     * so the order of the add calls below does not matter, and NumberAxis picks the smallest unit
     * whose labels fit.
     */
    private static TickUnits numberTickUnits = new TickUnits();

    private static TickUnits logTickUnits;

    static {
        // Scientific format with one to seven decimals in the mantissa. For example, 1e-30 prints
        // as 1.0E-30 and 2.5e-5 as 2.5E-5.
        DecimalFormat o2 = new DecimalFormat("0.0######E0");
        // Fixed-decimal formats whose number of places matches the tick step they are paired with.
        // This lets a 0.001 step print 0.003 rather than a rounded 0.0.
        DecimalFormat o4 = new DecimalFormat("0.0000");
        DecimalFormat o5 = new DecimalFormat("0.000");
        DecimalFormat o6 = new DecimalFormat("0.00");
        DecimalFormat o7 = new DecimalFormat("0.0");
        DecimalFormat o8 = new DecimalFormat("0.0");
        // One-decimal scientific format for steps of 1e4 and more, so a tick at 25000 prints as
        // 2.5E4.
        DecimalFormat o9 = new DecimalFormat("0.0E0");
        // Minor tick counts passed with each unit: 2 between powers-of-ten ticks and 5 between the
        // 2.5 and 5 multiples.
        final int CHART_UNIT_DIGITS = 2;
        final int CHART_UNIT_DIGITS_FINE = 5;
        // 1-digit
        numberTickUnits.add(new NumberTickUnit(1e-30, o2, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(1e-29, o2, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(1e-28, o2, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(1e-27, o2, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(1e-26, o2, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(1e-25, o2, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(1e-24, o2, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(1e-23, o2, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(1e-22, o2, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(1e-21, o2, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(1e-20, o2, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(1e-19, o2, CHART_UNIT_DIGITS));

        numberTickUnits.add(new NumberTickUnit(1e-18, o2, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(1e-17, o2, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(1e-16, o2, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(1e-15, o2, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(1e-14, o2, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(1e-13, o2, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(1e-12, o2, CHART_UNIT_DIGITS));

        numberTickUnits.add(new NumberTickUnit(1e-11, o2, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(1e-10, o2, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(1e-9, o2, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(1e-8, o2, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(1e-7, o2, CHART_UNIT_DIGITS));

        numberTickUnits.add(new NumberTickUnit(1e-6, o2, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(1e-5, o2, CHART_UNIT_DIGITS));
        // From 1e-4 to 0.1 each power of ten gets the format with just enough decimals for its
        // step.
        numberTickUnits.add(new NumberTickUnit(0.0001, o4, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(0.001, o5, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(0.01, o6, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(0.1, o7, CHART_UNIT_DIGITS));

        // Steps from 1 to 1000 print with one decimal, e.g. 250.0. From 1e4 upward labels switch
        // to the one-decimal scientific format.
        numberTickUnits.add(new NumberTickUnit(1, o8, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(10, o8, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(100, o8, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(1e3, o8, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(1e4, o9, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(1e5, o9, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(1e6, o9, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(1e7, o9, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(1e8, o9, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(1e9, o9, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(1e10, o9, CHART_UNIT_DIGITS));
        numberTickUnits.add(new NumberTickUnit(1e11, o9, CHART_UNIT_DIGITS));

        // 2.5 * 1-digit
        numberTickUnits.add(new NumberTickUnit(25e-6, o2, CHART_UNIT_DIGITS_FINE));

        numberTickUnits.add(new NumberTickUnit(25e-5, o4, CHART_UNIT_DIGITS_FINE));

        numberTickUnits.add(new NumberTickUnit(25e-4, o5, CHART_UNIT_DIGITS_FINE));

        numberTickUnits.add(new NumberTickUnit(25e-3, o6, CHART_UNIT_DIGITS_FINE));

        numberTickUnits.add(new NumberTickUnit(25e-2, o7, CHART_UNIT_DIGITS_FINE));

        numberTickUnits.add(new NumberTickUnit(2.5, o8, CHART_UNIT_DIGITS_FINE));
        numberTickUnits.add(new NumberTickUnit(25, o8, CHART_UNIT_DIGITS_FINE));
        numberTickUnits.add(new NumberTickUnit(250, o8, CHART_UNIT_DIGITS_FINE));

        numberTickUnits.add(new NumberTickUnit(25e2, o9, CHART_UNIT_DIGITS_FINE));
        numberTickUnits.add(new NumberTickUnit(25e3, o9, CHART_UNIT_DIGITS_FINE));
        numberTickUnits.add(new NumberTickUnit(25e4, o9, CHART_UNIT_DIGITS_FINE));
        numberTickUnits.add(new NumberTickUnit(25e5, o9, CHART_UNIT_DIGITS_FINE));
        numberTickUnits.add(new NumberTickUnit(25e6, o9, CHART_UNIT_DIGITS_FINE));
        numberTickUnits.add(new NumberTickUnit(25e7, o9, CHART_UNIT_DIGITS_FINE));
        numberTickUnits.add(new NumberTickUnit(25e8, o9, CHART_UNIT_DIGITS_FINE));
        numberTickUnits.add(new NumberTickUnit(25e9, o9, CHART_UNIT_DIGITS_FINE));
        numberTickUnits.add(new NumberTickUnit(25e10, o9, CHART_UNIT_DIGITS_FINE));

        // 5 * 1-digit
        numberTickUnits.add(new NumberTickUnit(5e-5, o2, CHART_UNIT_DIGITS_FINE));
        numberTickUnits.add(new NumberTickUnit(5e-4, o4, CHART_UNIT_DIGITS_FINE));
        numberTickUnits.add(new NumberTickUnit(5e-3, o5, CHART_UNIT_DIGITS_FINE));
        numberTickUnits.add(new NumberTickUnit(5e-2, o6, CHART_UNIT_DIGITS_FINE));
        numberTickUnits.add(new NumberTickUnit(5e-1, o7, CHART_UNIT_DIGITS_FINE));

        numberTickUnits.add(new NumberTickUnit(5.0, o8, CHART_UNIT_DIGITS_FINE));
        numberTickUnits.add(new NumberTickUnit(50, o8, CHART_UNIT_DIGITS_FINE));
        numberTickUnits.add(new NumberTickUnit(500, o8, CHART_UNIT_DIGITS_FINE));

        numberTickUnits.add(new NumberTickUnit(5e3, o9, CHART_UNIT_DIGITS_FINE));
        numberTickUnits.add(new NumberTickUnit(5e4, o9, CHART_UNIT_DIGITS_FINE));
        numberTickUnits.add(new NumberTickUnit(5e5, o9, CHART_UNIT_DIGITS_FINE));
        numberTickUnits.add(new NumberTickUnit(5e6, o9, CHART_UNIT_DIGITS_FINE));
        numberTickUnits.add(new NumberTickUnit(5e7, o9, CHART_UNIT_DIGITS_FINE));
        numberTickUnits.add(new NumberTickUnit(5e8, o9, CHART_UNIT_DIGITS_FINE));
        numberTickUnits.add(new NumberTickUnit(5e9, o9, CHART_UNIT_DIGITS_FINE));
        numberTickUnits.add(new NumberTickUnit(5e10, o9, CHART_UNIT_DIGITS_FINE));
        numberTickUnits.add(new NumberTickUnit(5e11, o9, CHART_UNIT_DIGITS_FINE));

        //Log ticks
        logTickUnits = new TickUnits();
        // Log tick units share one LogFormat. The minor tick count varies per unit, and units from
        // 6 upward use the constructor without a count.
        NumberFormat numberFormat = new LogFormat();
        logTickUnits.add(new NumberTickUnit(0.05d, numberFormat, 2));
        logTickUnits.add(new NumberTickUnit(0.1d, numberFormat, 10));
        logTickUnits.add(new NumberTickUnit(0.2d, numberFormat, 2));
        logTickUnits.add(new NumberTickUnit(0.5d, numberFormat, 5));
        logTickUnits.add(new NumberTickUnit(1d, numberFormat, 10));
        logTickUnits.add(new NumberTickUnit(2d, numberFormat, 10));
        logTickUnits.add(new NumberTickUnit(3d, numberFormat, 15));
        logTickUnits.add(new NumberTickUnit(4d, numberFormat, 20));
        logTickUnits.add(new NumberTickUnit(5d, numberFormat, 25));
        logTickUnits.add(new NumberTickUnit(6d, numberFormat));
        logTickUnits.add(new NumberTickUnit(7d, numberFormat));
        logTickUnits.add(new NumberTickUnit(8d, numberFormat));
        logTickUnits.add(new NumberTickUnit(9d, numberFormat));
        logTickUnits.add(new NumberTickUnit(10d, numberFormat));
    }

    /**
     * Keeps the given model as is. Nothing is resolved until a create method runs.
     */
    public PresentationObjectFactory(PresentationModel presentationModel) {
        this.presentationModel = presentationModel;
    }

    /**
     * Creates a document whose name and file name are both empty.
     */
    public DefaultDocument createDocument() {
        return createDocument("");
    }

    /**
     * The file name defaults to the display name.
     */
    public DefaultDocument createDocument(String name) {
        return createDocument(name, name);
    }

    public DefaultDocument createDocument(String name, String fileName) {
        return new DefaultDocument(name, fileName);
    }

    public HistogramChart createHistogramChart(OutputReference... refs) {
        return createHistogramChart(null, refs);
    }

    public HistogramChart createHistogramChart(String name,
                                               OutputReference... refs) {
        return createHistogramChart(name, "", "", refs);
    }

    /**
     * Both axes are linear with auto range, whatever the log preferences say. The plot's dataset
     * must be a HistogramResultDataset, because updateChartDataset casts to it. A null name is
     * replaced by the chart type name.
     */
    public HistogramChart createHistogramChart(String name, String domainLabel,
                                               String rangeLabel,
                                               OutputReference... refs) {
        if (name == null) {
            name = DataObjectFactory.getTypeName(HistogramChart.class);
        }
        HistogramChart chart = new HistogramChart(name);
        XYPlot plot = chart.getPlot();
        plot.setDomainAxis(createAxis(domainLabel, false, true));
        plot.setRangeAxis(createAxis(rangeLabel, false, true));

        plot.setRenderer(createBarRenderer());

        updateChartDataset(chart, refs);
        return chart;
    }

    /**
     * The time point is the latest end time among the contexts of refs, or 0 when none is known
     * (see createTimePoint). The outputs are the expanded reference list. The legend is
     * re-evaluated last because its visibility depends on the series count the new outputs
     * produce.
     */
    public void updateChartDataset(HistogramChart chart, OutputReference... refs) {
        XYPlot plot = chart.getPlot();
        ((HistogramResultDataset) plot.getDataset()).setTimePoint(createTimePoint(refs));
        List<OutputReference> set = SimulationUtil.getOutputReferenceSet(getSimulationModel(), refs);
        ((HistogramResultDataset) plot.getDataset()).setOutputs(set);
        setLegendDefault(chart);
    }

    public ScatterChart createScatterChart(OutputReference... refs) {
        return createScatterChart(null, refs);
    }

    public ScatterChart createScatterChart(String name, OutputReference... refs) {
        return createScatterChart(name, "", "", refs);
    }

    /**
     * Takes the log settings of both axes from the user preferences.
     */
    public ScatterChart createScatterChart(String name,
                                           String domainLabel,
                                           String rangeLabel,
                                           OutputReference... refs) {
        return createScatterChart(name, domainLabel, rangeLabel, isLogXDefault(), isLogYDefault(), refs);
    }

    /**
     * Each preference is read on every call, so a change applies to the next chart created but not
     * to charts that already exist.
     */
    private boolean isLogXDefault() {
        return Resources.getBooleanPreference("chart.log-x");
    }

    private boolean isLogYDefault() {
        return Resources.getBooleanPreference("chart.log-y");
    }

    private static boolean isGradients() {
        return Resources.getBooleanPreference("chart.gradients");
    }

    private boolean isShapesDefault() {
        return Resources.getBooleanPreference("chart.shapes");
    }

    private boolean isLinesDefault() {
        return Resources.getBooleanPreference("chart.lines");
    }

    /**
     * A chart with 19 series gets its legend at the preferred edge. With 20 or more series the
     * position is set to null, which hides the legend.
     */
    private void setLegendDefault(Chart chart) {
        RectangleEdge legend;
        if (chart.getDataset().getSeriesCount() < 20) {
            legend = GUIUtil.parseRectangleEdge(
                    Resources.getStringPreference("chart.legend-position"));
        } else {
            legend = null;
        }
        chart.setLegendPosition(legend);
    }

    /**
     * When exactly two references are given, their toString values replace both axis labels. After
     * expansion, the first reference becomes the x variable and the rest become plotted series
     * against it, so at least one reference must come out of the expansion. The renderer draws
     * shapes only, with no lines.
     */
    public ScatterChart createScatterChart(String name,
                                           String domainLabel,
                                           String rangeLabel,
                                           boolean logx,
                                           boolean logy,
                                           OutputReference... refs) {
        if (name == null) {
            name = DataObjectFactory.getTypeName(ScatterChart.class);
        }
        ScatterChart chart = new ScatterChart(name);
        XYPlot plot = chart.getPlot();
        if (refs.length == 2) {
            domainLabel = refs[0].toString();
            rangeLabel = refs[1].toString();
        }
        plot.setDomainAxis(createAxis(domainLabel, logx, true));
        plot.setRangeAxis(createAxis(rangeLabel, logy, true));

        plot.setRenderer(createLineAndShapeRenderer(false, true));
        plot.setOrientation(PlotOrientation.VERTICAL);

        ((ScatterResultDataset) plot.getDataset()).setTimePoint(createTimePoint(refs));
        // With refs a and b that each expand to one reference, x is a and the outputs are [b]. A
        // single reference leaves the output list empty.
        if (refs.length > 0) {
            List<OutputReference> list = SimulationUtil.getOutputReferenceSet(getSimulationModel(), refs);
            ((ScatterResultDataset) plot.getDataset()).setXInfo(list.get(0));
            ((ScatterResultDataset) plot.getDataset()).setOutputs(list.subList(1, list.size()));
        }
        setLegendDefault(chart);
        return chart;
    }

    public TimeChart createTimeChart() {
        return createTimeChart((String) null);
    }

    public TimeChart createTimeChart(String name) {
        return createTimeChart(name, createTimeAxisLabel(), "");
    }

    public TimeChart createTimeChart(OutputReference... infos) {
        return createTimeChart(null, infos);
    }

    /**
     * The range axis label is built from the units of the given outputs (see
     * createRangeAxisLabel).
     */
    public TimeChart createTimeChart(String name, OutputReference... infos) {
        return createTimeChart(name, createTimeAxisLabel(), createRangeAxisLabel(infos), isLogXDefault(), isLogYDefault(), infos);
    }

    public TimeChart createTimeChart(String name, String domainLabel,
                                     String rangeLabel) {
        return createTimeChart(name, domainLabel, rangeLabel, isLogXDefault(),
                               isLogYDefault());
    }

    /**
     * Treats every date and every span as part of the timeline, so no interval is ever excluded
     * from the axis.
     */
    private class ChartTimeline implements Timeline {
        @Override
        public boolean containsDomainRange(long fromMillisecond, long toMillisecond) {
            return true;
        }

        @Override
        public boolean containsDomainRange(Date fromDate, Date toDate) {
            return true;
        }

        @Override
        public boolean containsDomainValue(long millisecond) {
            return true;
        }

        @Override
        public boolean containsDomainValue(Date date) {
            return true;
        }

        @Override
        public long toMillisecond(long timelineValue) {
            return timelineValue;
        }

        @Override
        public long toTimelineValue(long millisecond) {
            return millisecond - 1970;
        }

        @Override
        public long toTimelineValue(Date date) {
            return date.getTime();
        }

    }

    /**
     * Lines and shapes follow the user preferences. The dataset is filled before hasMean is set,
     * so the mean series is switched on for every new time chart no matter what updateChartDataset
     * chose. The legend is set last, after the series count is known.
     */
    public TimeChart createTimeChart(String name,
                                     String domainLabel,
                                     String rangeLabel,
                                     boolean logX,
                                     boolean logY,
                                     OutputReference... refs) {
        if (name == null) {
            name = DataObjectFactory.getTypeName(TimeChart.class);
        }
        TimeChart chart = new TimeChart(name);
        XYPlot plot = chart.getPlot();
        plot.setDomainAxis(createAxis(domainLabel, logX, true));
        plot.setRangeAxis(createAxis(rangeLabel, logY, true));

        plot.setRenderer(createLineAndShapeRenderer(isLinesDefault(),
                                                    isShapesDefault()));
        plot.setOrientation(PlotOrientation.VERTICAL);

        updateChartDataset(chart, domainLabel, rangeLabel, refs);
        ((TimeResultDataset) plot.getDataset()).setHasMean(true);

        setLegendDefault(chart);
        return chart;
    }

    /**
     * Recomputes both axis labels from the references, so any labels set earlier are overwritten.
     */
    public void updateChartDataset(TimeChart chart, OutputReference... infos) {
        updateChartDataset(chart, createTimeAxisLabel(), createRangeAxisLabel(infos), infos);
    }

    /**
     * The dataset always gets a new list, which is empty when no references are given. When the
     * dataset reports zero series per output, the mean is turned back on. Both axis labels and the
     * legend are updated after the outputs, because the legend depends on the series count.
     */
    public void updateChartDataset(TimeChart chart,
                                   String xLabel, String yLabel, OutputReference... refs) {
        XYPlot plot = chart.getPlot();
        TimeResultDataset dataset = (TimeResultDataset) plot.getDataset();
        if (refs.length > 0) {
            List<OutputReference> set = SimulationUtil.getOutputReferenceSet(getSimulationModel(), refs);
            dataset.setOutputs(new ArrayList<>(set));
        } else {
            dataset.setOutputs(new ArrayList<>());
        }
        if (dataset.getNoSeriesPerOutput() == 0) {
            dataset.setHasMean(true);
        }
        plot.getDomainAxis().setLabel(xLabel);
        plot.getRangeAxis().setLabel(yLabel);
        setLegendDefault(chart);
    }

    // Cache of the last looked up context and unit
    static ContextReference lastContextRef;

    static SimulationContext lastContext;

    static String lastContextName;

    static IUnit lastUnit;

    static String lastUnitText;

    /**
     * Wraps the single reference in a list and builds the same title as the list version.
     */
    public String createTitle(OutputReference ref) {
        return createTitle(Arrays.asList(new OutputReference[]{ref}));
    }

    /*
     * Title is one line per unique context: the context name followed by the output name
     * (if single output or same outputId), the output names (if same sub system)
     * or the output ids (if different sub systems)
     */
    public String createTitle(List<OutputReference> allRefs) {
        // A null or empty list gives an empty title.
        if (CollectionUtil.isEmpty(allRefs)) {
            return "";
        }
        ResultModel resultModel = getResultModel();
        StringBuilder title = new StringBuilder();
        // Produces one title line per distinct context. References without a context form their
        // own group; when other contexts are present that line begins with ": " and no name.
        Collection<ContextReference> ctxRefs = SimulationUtil.getContextReferences(allRefs, true);
        for (Iterator<ContextReference> i = ctxRefs.iterator(); i.hasNext();) {
            ContextReference guid = i.next();
            List<OutputReference> refs = SimulationUtil.getByContext(guid, allRefs);
            if (guid == null) {
                if (ctxRefs.size() > 1) {
                    title.append(": ");
                }
            } else {
                // An empty or missing context name adds no prefix, so the line starts directly
                // with the output names.
                String contextName = createContextName(guid);
                if (!StringUtil.isEmpty(contextName)) {
                    title.append(contextName).append(": ");
                }
            }

            // A single reference, or several that share one output id, contributes only the first
            // reference's name, so the indices are not shown. For example, x[Cs] and x[Sr] give
            // just the name of x.
            if (refs.size() == 1 || allIdsEqual(refs)) {
                String name = getNameOrFullName(resultModel, refs.get(0));
                title.append(name);
            } else {
                // A TreeSet sorts the names alphabetically and drops duplicates. Outputs under one
                // parent are listed by name; otherwise full ids are used so outputs from different
                // parents stay distinct.
                Set<String> names = new TreeSet<>();
                if (subSystemSame(refs)) {
                    for (OutputReference info : refs) {
                        names.add(getNameOrFullName(resultModel, info));
                    }
                } else {
                    for (OutputReference info : refs) {
                        names.add(getIdOrFullId(resultModel, info));
                    }
                }
                title.append(StringUtil.toString(names));
            }
            // Lines are separated by newlines, with none after the last line.
            if (i.hasNext()) {
                title.append("\n");
            }
        }
        return title.toString();
    }

    /**
     * A correlation reference is rendered as its member references joined by ", ", each by the
     * same rule. Any other reference is rendered as its name followed by its indices. A null
     * reference gives an empty string.
     */
    public static String toString(ResultModel resultModel, OutputReference output) {
        if( output instanceof CorrelationOutputReference) {
            Iterator<OutputReference> i = ((CorrelationOutputReference)output).getReferences().iterator();
            StringBuilder builder = new StringBuilder();
            while (i.hasNext()) {
                builder.append(toString(resultModel, i.next()));
                if (i.hasNext()) {
                    builder.append(", ");
                }
            }
            return builder.toString();
        } else if (output != null) {
            return getNameOrFullName(resultModel, output) + InventoryReference.toString(output.getIndices());
        } else {
            return "";
        }
    }

    /**
     * Uses the full name from the output info only when the full-name preference is on, a result
     * model is given, and the info has a full name. Otherwise the name is taken from the output
     * id.
     */
    private static String getNameOrFullName(ResultModel resultModel, OutputReference ref) {
        if (ref == null) {
            return "";
        }
        String id = ref.getOutputId();
        if (resultModel != null && RendererUtil.isUseFullName()) {
            OutputInfo info = resultModel.getOutputInfo(ref);
            if (info != null && info.getFullName() != null) {
                return info.getFullName();
            }
        }
        return DataObjectFinder.getName(id);
    }

    /**
     * With the full-name preference on and a known context, the dotted id is rebuilt one prefix at
     * a time. For a.b.c the prefixes a, a.b and a.b.c are looked up in turn; if only a.b has the
     * full name Pipe, the result is a.Pipe.c. An empty id gives an empty string, because the loop
     * never runs.
     */
    private static String getIdOrFullId(ResultModel resultModel, OutputReference ref) {
        String outputId = ref.getOutputId();
        if (resultModel != null && RendererUtil.isUseFullName()) {
            SimulationContext ctx = resultModel.getContext(ref);
            if (ctx != null) {
                StringBuilder nameBuilder = new StringBuilder();
                int next = 0;
                for (int n = outputId.length(); next < n;) {
                    if (nameBuilder.length() > 0) {
                        nameBuilder.append('.');
                    }
                    next = outputId.indexOf('.', next);
                    if (next == -1) {
                        next = n;
                    }
                    String id = outputId.substring(0, next);
                    // Skips past the dot. After the final segment, next becomes length + 1, which
                    // ends the loop.
                    next++;
                    OutputInfo info = ctx.getOutputInfo(id);
                    // Where a prefix has no full name, only its last segment is appended.
                    if (info != null && info.getFullName() != null) {
                        nameBuilder.append(info.getFullName());
                    } else {
                        nameBuilder.append(id.substring(id.lastIndexOf('.') + 1));
                    }
                }
                return nameBuilder.toString();
            }
        }
        return outputId;
    }

    /**
     * A reference with no archive GUID is named by its scenario, or an empty string. Otherwise the
     * context is looked up and named by the static overload, which returns null when the lookup
     * finds no context.
     */
    public String createContextName(ContextReference ctxRef) {
        if (ctxRef == null) {
            return "";
        }
        if (ctxRef.getArchiveGUID() == null) {
            return ctxRef.getScenario() != null ? ctxRef.getScenario() : "";
        } else {
            return createContextName(getContext(ctxRef));
        }
    }

    /**
     * Uses the simulation's own name when it has one. Otherwise it joins the method and the date
     * as "method - date", with the date and time in the default locale's short style. A missing
     * method leaves only the date, and a missing date and method give an empty string.
     */
    public static String createContextName(SimulationContext context) {
        if (context == null) {
            return null;
        }
        SimulationInfo info = context.getSimulationInfo();
        String name = info.getName();
        if (!StringUtil.isEmpty(name)) {
            return name;
        }
        String method = info.getMethod();
        Date date = info.getDate();
        StringBuilder builder = new StringBuilder();
        if (!StringUtil.isEmpty(method)) {
            builder.append(method).append(" - ");
        }
        if (date != null) {
            builder.append(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date));
        }
        return builder.toString();
    }

    /**
     * Each call resolves the result model again through the presentation model's parent, so a
     * replaced simulation model is picked up without resetting the factory.
     */
    private ResultModel getResultModel() {
        return getSimulationModel().getResultModel();
    }

    private SimulationContext getContext(ContextReference contextGUID) {
        return getSimulationModel().getContext(contextGUID);
    }


    private SimulationModel getSimulationModel() {
        return presentationModel.getParent().getSimulationModel();
    }

    /**
     * Uses the same name defaulting as the other chart creators.
     */
    public TornadoChart createTornadoChart(OutputReference... refs) {
        return createTornadoChart(null, refs);
    }

    public TornadoChart createTornadoChart(String name,
                                           OutputReference... refs) {
        if (name == null) {
            name = DataObjectFactory.getTypeName(TornadoChart.class);
        }
        TornadoChart chart = new TornadoChart(name);
        // Solid reference line at 0 and dashed lines (5 on, 5 off) at -1 and 1 mark the limits of
        // a correlation coefficient.
        chart.setLegendPosition(RectangleEdge.RIGHT);
        XYPlot plot = chart.getPlot();
        BasicStroke dashStroke =
                new BasicStroke(1, BasicStroke.CAP_SQUARE,
                                BasicStroke.JOIN_MITER, 10, new float[] { 5, 5 },
                                0);
        plot.addRangeMarker(new ValueMarker(0d, Color.black, new BasicStroke()));
        plot.addRangeMarker(new ValueMarker(-1d, Color.black, dashStroke));
        plot.addRangeMarker(new ValueMarker(1d, Color.black, dashStroke));

        // In horizontal orientation the inputs run down the vertical domain axis and the
        // coefficients along the horizontal range axis. The range is fixed at ±1.05, leaving a
        // margin around the ±1 markers.
        plot.setOrientation(PlotOrientation.HORIZONTAL);

        NumberAxis rangeAxis = new NumberAxis(CORRELATION);
        rangeAxis.setAutoRange(false);
        rangeAxis.setRange(new Range(-1.05d, 1.05d));
        rangeAxis.setNumberFormatOverride(DecimalFormat.getNumberInstance());
        plot.setRangeAxis(rangeAxis);
        // The domain axis draws no ticks or labels. It is inverted, so lower domain values are
        // drawn nearer the top.
        EmptyValueAxis domainAxis = new EmptyValueAxis();
        domainAxis.setAutoRange(true);
        domainAxis.setInverted(true);
        plot.setDomainAxis(domainAxis);

        plot.setRenderer(createBarRenderer());

        // The dataset is configured only when a correlation output is found. The correlation type
        // is the first one available for that output's context, or NONE. The inputs are the
        // probabilistic inputs that the result model lists for this output, type and required-only
        // flag.
        OutputReference output = getCorrelationOutput(refs);
        if (output != null) {
            ContextReference contextGUID = output.getContextId();
            ECorrelationCoefficientType type = getDefaultCorrelationType(contextGUID);

            ((TornadoResultDataset) plot.getDataset()).setCorrelationType(type);
            ((TornadoResultDataset) plot.getDataset()).setTimePoint(createTimePoint(output));
            boolean onlyReq = true;
            ((TornadoResultDataset) plot.getDataset()).setOnlyReqInputs(onlyReq);

            ((TornadoResultDataset) plot.getDataset()).setInputs(getResultModel().getProbabilisticInputs(output, type, onlyReq));
            ((TornadoResultDataset) plot.getDataset()).setOutput(output);
        }
        return chart;
    }

    public CorrelationPieChart createCorrelationPieChart(OutputReference... refs) {
        return createCorrelationPieChart(null, refs);
    }

    public CorrelationPieChart createCorrelationPieChart(String name,
                                                         OutputReference... refs) {
        if (name == null) {
            name = DataObjectFactory.getTypeName(CorrelationPieChart.class);
        }
        CorrelationPieChart chart = new CorrelationPieChart(name);
        chart.setLegendPosition(null);
        PiePlot plot = (PiePlot) chart.getPlot();
        // Section labels show the key and the percentage; tooltips, when the preference is on,
        // also show the value. The insets leave no room at the top and 5 units on the other sides.
        plot.setLabelGenerator(new StandardPieSectionLabelGenerator("{0} ({2} percent)"));
        plot.setLabelLinkStyle(PieLabelLinkStyle.QUAD_CURVE);
        plot.setInsets(new RectangleInsets(0.0, 5.0, 5.0, 5.0));
        if( isTooltips() )
        {
            plot.setToolTipGenerator(
                    new StandardPieToolTipGenerator("{0} {1} ({2} percent)"));
        }
        // Configures the dataset the same way as the tornado chart: first available correlation
        // type, the output's time point, required inputs only, then inputs and output.
        OutputReference first = getCorrelationOutput(refs);
        if (first != null) {
            ContextReference contextGUID = first.getContextId();
            ECorrelationCoefficientType type = getDefaultCorrelationType(contextGUID);
            boolean onlyReq = true;

            ((CorrelationPieResultDataset) plot.getDataset()).setCorrelationType(type);
            ((CorrelationPieResultDataset) plot.getDataset()).setTimePoint(createTimePoint(first));
            ((CorrelationPieResultDataset) plot.getDataset()).setOnlyRequiredInputs(onlyReq);
            ((CorrelationPieResultDataset) plot.getDataset()).setInputs(getResultModel().getProbabilisticInputs(first, type, onlyReq));
            ((CorrelationPieResultDataset) plot.getDataset()).setOutput(first);
        }
        return chart;
    }

    public CorrelationTimeChart createCorrelationTimeChart(OutputReference... refs) {
        return createCorrelationTimeChart(null, refs);
    }

    public CorrelationTimeChart createCorrelationTimeChart(String name,
                                                           OutputReference... refs) {
        if (name == null) {
            name = DataObjectFactory.getTypeName(CorrelationTimeChart.class);
        }
        CorrelationTimeChart chart = new CorrelationTimeChart(name);
        XYPlot plot = chart.getPlot();

        // Correlations are plotted on axis 0, fixed to 0..1. Result values get their own axis 1
        // with auto range.
        NumberAxis rangeAxis1 = new NumberAxis(CORRELATION);
        rangeAxis1.setAutoRange(false);
        rangeAxis1.setLowerBound(0d);
        rangeAxis1.setUpperBound(1d);
        plot.setRangeAxis(0, rangeAxis1);

        NumberAxis rangeAxis2 = new NumberAxis(VALUE);
        plot.setRangeAxis(1, rangeAxis2);

        NumberAxis domainAxis = new NumberAxis(TIME_AXIS_LABEL);
        plot.setDomainAxis(0, domainAxis);

        // Renderer 1 draws lines only: series 0 solid and series 1 dashed (10 on, 5 off), both 3
        // wide, in two shades of green.
        XYItemRenderer rRenderer = createLineAndShapeRenderer(true, false);
        rRenderer.setSeriesStroke(0, new BasicStroke(3f));
        rRenderer.setSeriesStroke(1, new BasicStroke(3f, BasicStroke.CAP_ROUND,
                                                     BasicStroke.JOIN_ROUND, 5f, new float[] { 10f, 5f }, 0f));
        rRenderer.setSeriesPaint(0, new Color(0x20, 0x60, 0x20));
        rRenderer.setSeriesPaint(1, new Color(0x40, 0x80, 0x40));
        plot.setRenderer(1, rRenderer);

        // Renderer 2 draws 2-wide lines with hollow circles of diameter 8 centred on each point.
        // The fill is white because fill paint is enabled; the first and third series share one
        // brown tone.
        XYLineAndShapeRenderer timeRenderer = createLineAndShapeRenderer(true, true, 2);
        timeRenderer.setSeriesPaint(0, new Color(0x80, 0x60, 0x40));
        timeRenderer.setSeriesPaint(1, new Color(0xA0, 0x80, 0x60));
        timeRenderer.setSeriesPaint(2, new Color(0x80, 0x60, 0x40));
        timeRenderer.setSeriesShape(0, new Ellipse2D.Double(-4, -4, 8, 8));
        timeRenderer.setSeriesShape(1, new Ellipse2D.Double(-4, -4, 8, 8));
        timeRenderer.setSeriesShape(2, new Ellipse2D.Double(-4, -4, 8, 8));
        timeRenderer.setBaseFillPaint(java.awt.Color.WHITE);
        timeRenderer.setUseFillPaint(true);
        plot.setRenderer(2, timeRenderer);

        plot.setDomainCrosshairVisible(true);
        plot.setRangeCrosshairVisible(true);

        // Renderer 0, a stacked area renderer, is set last. Renderers are bound by index, so the
        // order of the setRenderer calls does not change the drawing.
        StackedXYAreaRenderer2 renderer = createStackedAreaRenderer();
        plot.setRenderer(0, renderer);

        CorrelationTimeResultDataset correlationDataset = chart.getCorrelationDataset();
        TimeResultDataset timeDataset = chart.getValueDataset();
        // The value dataset shows the median and the 5th and 95th percentiles instead of the mean.
        timeDataset.setHasMean(false);
        timeDataset.setHasMedian(true);
        timeDataset.setLowerPercentile(5d);
        timeDataset.setUpperPercentile(95d);

        if (refs.length > 0) {
            // Only the first correlation output is used. It drives both datasets, and its context
            // decides the correlation type.
            List<OutputReference> set = getSimulationModel().getResultModel().getCorrelationOutputs(refs);
            if (set.size() > 0) {
                ContextReference contextGUID = set.get(0).getContextId();
                ECorrelationCoefficientType type = getDefaultCorrelationType(contextGUID);
                correlationDataset.setCorrelationType(type);
                OutputReference output = set.get(0);
                correlationDataset.setOutput(output);
                timeDataset.setOutputs(Arrays.asList(new OutputReference[] {output}));
            }
        }

        // Datasets 0 and 1 share the correlation axis, and dataset 2 (the values) is drawn against
        // the value axis.
        plot.mapDatasetToRangeAxis(0, 0);
        plot.mapDatasetToRangeAxis(1, 0);
        plot.mapDatasetToRangeAxis(2, 1);
        setLegendDefault(chart);
        return chart;
    }

    /**
     * Only the first reference counts. If it expands, for example through a wildcard index, the
     * first expanded reference is returned; if the expansion is empty, the raw reference is kept.
     * With no references the result is null.
     */
    private OutputReference getCorrelationOutput(OutputReference... refs) {
        OutputReference first = null;
        if (refs.length > 0) {
            first = refs[0];
            List<OutputReference> allIndicesForFirst = SimulationUtil.getOutputReferenceSet(getSimulationModel(), first);
            if (allIndicesForFirst.size() > 0) {
                first = allIndicesForFirst.get(0);
            }
        }
        return first;
    }

    public MorrisChart createMorrisChart(OutputReference... refs) {
        return createMorrisChart(null, refs);
    }

    /**
     * The mu type is set to MORRIS_MU just before the check, so a new chart always starts with the
     * MU domain label. Renderer 0 is MorrisRenderer, and renderer 1 draws lines only.
     */
    public MorrisChart createMorrisChart(String name, OutputReference... refs) {
        if (name == null) {
            name = DataObjectFactory.getTypeName(MorrisChart.class);
        }
        MorrisChart chart = new MorrisChart(name);
        chart.setLegendPosition(null);
        XYPlot plot = chart.getPlot();
        chart.getMorrisDataset().setMuCorrelationType(ECorrelationCoefficientType.MORRIS_MU);
        if (chart.getMorrisDataset().getMuCorrelationType() == ECorrelationCoefficientType.MORRIS_MU) {
            plot.setDomainAxis(createAxis(MU, false, true));
        } else {
            plot.setDomainAxis(createAxis(MU_STAR, false, true));
        }
        plot.setRangeAxis(createAxis(SIGMA, false, true));
        plot.setRenderer(new MorrisRenderer());
        plot.setRenderer(1, createLineAndShapeRenderer(true, false));
        ((MorrisResultDataset) plot.getDataset()).setTimePoint(createTimePoint(refs));
        ((MorrisResultDataset) plot.getDataset()).addChangeListener(new DatasetChangeListener() {
            @Override
            public void datasetChanged(DatasetChangeEvent event) {
                if (chart.getMorrisDataset().getMuCorrelationType() == ECorrelationCoefficientType.MORRIS_MU) {
                    plot.setDomainAxis(createAxis(MU, false, true));
                } else {
                    plot.setDomainAxis(createAxis(MU_STAR, false, true));
                }
            }
        });
        // Uses the first expanded output. Its inputs are all probabilistic inputs of its context,
        // with no filter by correlation type.
        if (refs.length > 0) {
            List<OutputReference> set = SimulationUtil.getOutputReferenceSet(getSimulationModel(), refs);
            if (!set.isEmpty()) {
                OutputReference out = set.get(0);
                ((MorrisResultDataset) plot.getDataset()).setOutput(out);
                ((MorrisResultDataset) plot.getDataset()).setInputs(getResultModel().getProbabilisticInputs(out.getContextId()));
            }
        }
        return chart;
    }

    /**
     * Returns the first available type, or NONE when the result model returns null or an empty
     * list.
     */
    private ECorrelationCoefficientType getDefaultCorrelationType(ContextReference contextGUID) {
        ResultModel resultModel = getResultModel();
        List<ECorrelationCoefficientType> types = resultModel.getAvailableCorrelationTypes(contextGUID);
        ECorrelationCoefficientType type = null;
        if (types != null && types.size() > 0) {
            type = types.get(0);
        } else {
            type = ECorrelationCoefficientType.NONE;
        }
        return type;
    }

    public IndexTable createIndexTable() {
        return createIndexTable((String)null);
    }

    /**
     * Lists the names of the enabled materials as index rows in three columns.
     */
    public IndexTable createIndexTable(String name) {
        DataModel dataModel = presentationModel.getDataModel();
        List<String> names = DomainUtil.getNames(dataModel.getMaterialModel().getEnabled());
        return createIndexTable(name, 3, names.toArray(new String[names.size()]));
    }

    /**
     * A column count of -1 means the default of three; any other value is used as given. Indices
     * are added in order, and a null array adds none.
     */
    public IndexTable createIndexTable(String name, int noColumns, String... indices) {
        if (name == null) {
            name = DataObjectFactory.getTypeName(IndexTable.class);
        }
        IndexTable table = new IndexTable(name);
        if (noColumns == -1) {
            table.setNumberOfColumns(3);
        } else {
            table.setNumberOfColumns(noColumns);
        }
        if (indices != null) {
            for (String index : indices) {
                table.addIndex(index);
            }
        }
        return table;
    }

    public IndexTable createIndexTable(OutputReference... refs) {
        return createIndexTable(null, refs);
    }

    /**
     * Column references are kept in a LinkedHashSet. Columns keep the order of the references,
     * duplicates collapse, and only one null spacer column survives however many null references
     * are passed.
     */
    public IndexTable createIndexTable(String name, OutputReference... refs) {
        if (name == null) {
            name = DataObjectFactory.getTypeName(IndexTable.class);
        }
        IndexTable table = new IndexTable(name);
        Set<OutputReference> columnReferences = new LinkedHashSet<>();
        Double timePoint = createTimePoint(refs);
        String rowListName = null;
        if( rowListName == null ) {
            rowListName = findSuitableRowListForIndexTable( refs );
        }
        for (OutputReference ref : refs) {
            if (ref == null) {
                columnReferences.add(null);
            } else {
                // A reference with no output info, or with more indices than the output has
                // dimensions, produces no column.
                OutputInfo info =
                        getContext(ref.getContextId()).getOutputInfo(ref.getOutputId());
                if (info != null && ref.getNumberOfIndices() <= info.getDimension()) {
                    // Scalar outputs become a column unchanged.
                    if (info.getDimension() == 0) {
                        columnReferences.add(ref);
                    } else {
                        int noWildcards = SimulationUtil.getNumberOfWildcards(ref, info);
                        String[] indices = ref.getIndices().clone();
                        // A fully indexed reference gets a wildcard in the first dimension whose
                        // index list is the row list, so that dimension runs down the rows. For
                        // example, with dimensions (nuclide, layer), reference [Cs, L1] and row
                        // list nuclide, the column becomes [*, L1].
                        if (noWildcards == 0) {
                            if( rowListName != null ) {
                                for (int i = 0; i < info.getDimension(); i++) {
                                    if (info.getIndexNames(i).getName().equals(rowListName)) {
                                        indices[i] = "*";
                                        break;
                                    }
                                }
                            }
                            columnReferences.add(OutputReference.replace(ref, indices));
                        } else {
                            // For each dimension, a missing, null or "*" index becomes the single
                            // wildcard if that dimension is the row list, or else every index name
                            // of the dimension. Fixed indices stay as they are.
                            List<String>[] indexLists = new List[info.getDimension()];
                            for (int i = 0; i < info.getDimension(); i++) {
                                if( i >= indices.length || indices[i] == null || "*".equals( indices[i] ) ) {
                                    if (info.getIndexNames(i).getName().equals(rowListName)) {
                                        indexLists[i] = WILDCARD_INDEX_LIST;
                                    } else {
                                        indexLists[i] = info.getIndexNames(i);
                                    }
                                } else {
                                    indexLists[i] = Arrays.asList( indices[i] );
                                }
                            }
                            // Each index combination becomes one column. With nuclide as the row
                            // list and reference [*, *] over layers L1 and L2, the columns are [*,
                            // L1] and [*, L2].
                            for (Iterator<String[]> i =
                                            new OutputInfo.IndexIterator(indexLists);
                                    i.hasNext();) {
                                indices = i.next();
                                columnReferences.add(OutputReference.replace(ref, indices));
                            }
                        }
                    }
                }
            }
        }
        // A null entry becomes a column created from an empty string, with no reference or time
        // point. Every other column gets its reference and the shared time point.
        for (OutputReference ref : columnReferences) {
            if (ref == null) {
                IndexColumnInfo col =
                        (IndexColumnInfo) table.getColumnFactory().createColumnInfo("");
                table.addColumnInfo(col);
            } else {
                IndexColumnInfo col =
                        (IndexColumnInfo) table.getColumnFactory().createColumnInfo(null);
                col.setOutputReference(ref);
                col.setTimePoint(timePoint);
                table.addColumnInfo(col);
            }
        }
        return table;
    }

    /**
     * Picks the dimension to run down the rows, by index list name. When any reference has
     * wildcards, only wildcard dimensions are counted; otherwise all dimensions are. Null
     * references and references with no output info are skipped.
     */
    private String findSuitableRowListForIndexTable( OutputReference[] refs )
    {
        ResultModel resultModel = getResultModel();
        boolean wildcardsAvailable =
                Arrays.stream( refs ).anyMatch( ref -> {
                                                    OutputInfo info = ref != null ? resultModel.getOutputInfo( ref ) : null;
                                                    return info != null && SimulationUtil.containsWildcards( ref, info );
                                                } );
        Map<String, Integer> noUses = new HashMap<>();
        Map<String, Integer> sizes = new HashMap<>();
        for( OutputReference ref : refs ) {
            OutputInfo info = ref != null ? resultModel.getOutputInfo( ref ) : null;
            if( info == null ) {
                continue;
            }
            for( int i = 0; i < info.getDimension(); i++ ) {
                OutputIndexList list = info.getIndexNames( i );
                if( !wildcardsAvailable || ref.isWildcard( i ) ) {
                    // The counts only record whether any dimension qualified. The choice below is
                    // made by size alone, and each name keeps the size of the first list seen
                    // under it.
                    noUses.compute( list.getName(), (key, value) ->
                            value != null ? value + 1 : 1);
                    sizes.putIfAbsent( list.getName(), list.size() );
                }
            }
        }
        if (noUses.size() == 0) {
            return null;
        }
        // Returns the largest list. With dimensions nuclide (4 names) and layer (10 names) and no
        // wildcards, layer wins. Ties are settled by HashMap iteration order, not by the order of
        // the references.
        return sizes.keySet().stream().max((a, b) -> sizes.get(a) - sizes.get(b)).get();
    }

    /**
     * Stores both references on the row info as given, without expanding or checking them.
     */
    public CompareTable createCompareTable(String name, OutputReference first, OutputReference second) {
        if (name == null) {
            name = DataObjectFactory.getTypeName(CompareTable.class);
        }
        CompareTable table = new CompareTable(name);
        table.getRowInfo().setOutputReference(first);
        table.getRowInfo().setCompareReference(second);
        return table;
    }

    public CorrelationTable createCorrelationTable() {
        return createCorrelationTable((String)null);
    }

    public CorrelationTable createCorrelationTable(String name) {
        // Passes three null references as the default argument.
        return createCorrelationTable(name, new OutputReference[3]);
    }

    public CorrelationTable createCorrelationTable(OutputReference... infos) {
        return createCorrelationTable(null, infos);
    }

    /**
     * With no correlation outputs the table keeps its defaults. An empty argument array sets zero
     * columns. Otherwise the row info gets the default type of the first output's context and the
     * latest end time among the outputs' contexts, and each output becomes a column at that time.
     */
    public CorrelationTable createCorrelationTable(String name, OutputReference... infos) {
        if (name == null) {
            name = DataObjectFactory.getTypeName(CorrelationTable.class);
        }
        CorrelationTable table = new CorrelationTable(name);
        table.setFormat("0.0", 2);
        List<OutputReference> set = getSimulationModel().getResultModel().getCorrelationOutputs(infos);
        if (set.size() > 0) {
            ContextReference contextGUID = set.get(0).getContextId();
            Double timePoint = createTimePoint(set);
            table.setHighlightFirst(false);
            if (infos.length == 0) {
                table.setNumberOfColumns(0);
            } else {
                ECorrelationCoefficientType corr = getDefaultCorrelationType(contextGUID);
                table.getRowInfo().setCorrelationType(corr);
                table.getRowInfo().setTimePoint(timePoint);

                for (OutputReference info : set) {
                    CorrelationColumnInfo col = (CorrelationColumnInfo) table.getColumnFactory().createColumnInfo(null);
                    if (info != null) {
                        col.setOutputReference(info);
                        col.setTimePoint(timePoint);
                    }
                    table.addColumnInfo(col);
                }
            }
        }
        return table;
    }

    public CorrelationOverviewTable createCorrelationOverviewTable() {
        return createCorrelationOverviewTable(null, new OutputReference[3]);
    }

    public CorrelationOverviewTable createCorrelationOverviewTable(OutputReference... infos) {
        return createCorrelationOverviewTable(null, infos);
    }

    /**
     * The name defaults to the output's display string, a hyphen and the analysis method's name.
     * There is one column for each correlation type available for the output's context, all at
     * that context's end time, which the row info also uses.
     */
    public CorrelationOverviewTable createCorrelationOverviewTable(String name, OutputReference... infos) {
        List<OutputReference> outs =
                getSimulationModel().getResultModel().getCorrelationOutputs(infos);
        CorrelationOverviewTable table;
        if (outs.size() > 0) {
            OutputReference output = null;
            output = outs.get(0);
            SimulationContext cx = getResultModel().getContext(output);
            AnalysisMethodInfo methodInfo = AnalysisMethodInfo.getAnalysisMethodInfo(cx.getSimulationInfo().getMethod());
            if (name == null) {
                name = toString(getResultModel(), output) + "-" + methodInfo.getName();
            }
            table = new CorrelationOverviewTable(name);
            table.setFormat("0.0", 2);

            double endTime = createTimePoint(output);
            for (ECorrelationCoefficientType corr : getResultModel().getAvailableCorrelationTypes(output.getContextId(), true)) {
                CorrelationOverviewColumnInfo col = (CorrelationOverviewColumnInfo) table.getColumnFactory().createColumnInfo(null);
                if (infos != null) {
                    col.setCoefficientType(corr);
                    col.setTimePoint(endTime);
                }
                table.addColumnInfo(col);
            }

            table.getRowInfo().setTimePoint(endTime);
            table.getRowInfo().setOutputId(output);
        } else {
            if (name == null) {
                name = DataObjectFactory.getTypeName(CorrelationOverviewTable.class);
            }
            table = new CorrelationOverviewTable(name);
            table.getRowInfo().setOutputId(null);
        }
        return table;
    }

    public RawDataTable createRawDataTable() {
        return createRawDataTable((String)null);
    }

    public RawDataTable createRawDataTable(String name) {
        return createRawDataTable(name, new OutputReference[3]);
    }

    public RawDataTable createRawDataTable(OutputReference... infos) {
        return createRawDataTable(null, infos);
    }

    /**
     * An empty argument array gives zero columns. Otherwise every expanded reference becomes a
     * column at the earliest end time among the contexts. That differs from createTimePoint, which
     * takes the latest.
     */
    public RawDataTable createRawDataTable(String name, OutputReference... infos) {
        if (name == null) {
            name = DataObjectFactory.getTypeName(RawDataTable.class);
        }
        RawDataTable table = new RawDataTable(name);
        List<OutputReference> set = SimulationUtil.getOutputReferenceSet(getSimulationModel(), infos);
        if (infos.length == 0) {
            table.setNumberOfColumns(0);
        } else {
            Double endTime = getEndTime(infos);
            for (OutputReference info : set) {
                RawDataColumnInfo col = (RawDataColumnInfo) table.getColumnFactory().createColumnInfo(null);
                if (info != null) {
                    col.setOutputReference(info);
                    col.setTimePoint(endTime);
                }
                table.addColumnInfo(col);
            }
        }
        return table;
    }

    public StatisticsTable createStatisticsTable() {
        return createStatisticsTable((String)null);
    }

    public StatisticsTable createStatisticsTable(String name) {
        return createStatisticsTable(name,
                                     COMMON_STATISTICS);
    }

    public StatisticsTable createStatisticsTable(String name, StatisticsInfo... infos) {
        return createStatisticsTable(name, infos, new OutputReference[0]);
    }

    public StatisticsTable createStatisticsTable(String name, OutputReference... refs) {
        return createStatisticsTable(name, COMMON_STATISTICS, refs);
    }

    public StatisticsTable createStatisticsTable(OutputReference... refs) {
        return createStatisticsTable(null, COMMON_STATISTICS, refs);
    }

    /**
     * Columns are the expanded references at the earliest end time among their contexts. Rows are
     * the given statistics in array order.
     */
    public StatisticsTable createStatisticsTable(String name, StatisticsInfo[] infos, OutputReference... refs) {
        if (name == null) {
            name = DataObjectFactory.getTypeName(StatisticsTable.class);
        }
        StatisticsTable table = new StatisticsTable(name);
        List<OutputReference> set = SimulationUtil.getOutputReferenceSet(getSimulationModel(), refs);
        double endTime = getEndTime(refs);
        for (OutputReference ref : set) {
            StatisticsColumnInfo col = (StatisticsColumnInfo) table.getColumnFactory().createColumnInfo(null);
            col.setOutputReference(ref);
            col.setTimePoint(endTime);
            table.addColumnInfo(col);
        }
        for (StatisticsInfo info : infos) {
            table.getRowInfo().addIndex(info);
        }
        return table;
    }

    public TimeTable createTimeTable() {
        return createTimeTable((String)null);
    }

    public TimeTable createTimeTable(String name) {
        return createTimeTable(name, 3);
    }

    /**
     * Passes noColumns null references as the default argument.
     */
    public TimeTable createTimeTable(String name, int noColumns) {
        return createTimeTable(name, new OutputReference[noColumns]);
    }

    public TimeTable createTimeTable(OutputReference... infos) {
        return createTimeTable(null, infos);
    }

    public TimeTable createTimeTable(String name, OutputReference... infos) {
        return createTimeTable(name, createTimeSeriesList(), infos);
    }

    /**
     * Columns carry only a reference, with no time point. The overloads without a list pass the
     * value of createTimeSeriesList, which is null.
     */
    public TimeTable createTimeTable(String name, TimeSeriesList list, OutputReference... refs) {
        if (name == null) {
            name = DataObjectFactory.getTypeName(TimeTable.class);
        }
        TimeTable table = new TimeTable(name, list);
        List<OutputReference> set = SimulationUtil.getOutputReferenceSet(getSimulationModel(), refs);
        for (OutputReference ref : set) {
            TimeColumnInfo col = (TimeColumnInfo) table.getColumnFactory().createColumnInfo(null);
            col.setOutputReference(ref);
            table.addColumnInfo(col);
        }
        return table;
    }

    public double createTimePoint(OutputReference... refs) {
        return createTimePoint(Arrays.asList(refs));
    }

    /**
     * Takes the latest end time over the distinct contexts: contexts ending at 100 and 250 give
     * 250. A RepositoryException stops the loop, and the maximum found so far is kept. No result
     * model, no contexts, or a failure on the first context leaves negative infinity, which is
     * returned as 0.
     */
    public double createTimePoint(Collection<OutputReference> refs) {
        ResultModel resultModel = getResultModel();

        double d = Double.NEGATIVE_INFINITY;
        if (resultModel != null) {
            Collection<ContextReference> guids = SimulationUtil.getContextReferences(refs, true);
            try {
                for (ContextReference guid : guids) {
                    double e = resultModel.getEndTime(guid);
                    if (d < e) {
                        d = e;
                    }
                }
            } catch (RepositoryException e) {
            }
        }
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return 0;
        }
        return d;
    }

    /**
     * Unit names are sorted and de-duplicated. A single output with an empty unit makes the whole
     * label empty. A joined label longer than 30 characters is cut to 30 characters followed by
     * "...", 33 characters in all.
     */
    private String createRangeAxisLabel(OutputReference... infos) {
        ResultModel resultModel = getResultModel();
        List<OutputReference> set = SimulationUtil.getOutputReferenceSet(getSimulationModel(), infos);
        Set<String> units = new TreeSet<>();
        for (OutputReference ref : set) {
            IUnit unit = resultModel.getUnit(ref);
            if (StringUtil.isEmpty(unit)) {
                return "";
            } else {
                units.add(unit.getName());
            }
        }
        String allUnits = StringUtil.toString(units);
        if (allUnits.length() > 30) {
            allUnits = allUnits.substring(0, 30) + "...";
        }
        return allUnits;
    }

    /**
     * Appends the unit of the global time reference directly after the label, with no space, in
     * brackets. Without a result model, time reference or unit, the plain label is returned.
     */
    public String createTimeAxisLabel() {
        ResultModel resultModel = getResultModel();
        if (resultModel != null && resultModel.getTimeReference(null) != null) {
            IUnit unit = resultModel.getUnit(resultModel.getTimeReference(null));
            if (unit != null) {
                return TIME_AXIS_LABEL + "(" + unit.getName() + ")";
            }
        }
        return TIME_AXIS_LABEL;
    }

    public TimeSeriesList createTimeSeriesList() {
        return null;
    }

    /**
     * Logarithmic axes use FixedLogAxis with JFreeChart's standard tick unit source. Linear axes
     * use the shared tick table built in the static block. In both cases the auto-range flag is
     * applied last.
     */
    public static ValueAxis createAxis(String label, boolean logarithmic, boolean autoRange) {
        ValueAxis axis = null;
        if (logarithmic) {
            axis = new FixedLogAxis(label);
            axis.setStandardTickUnits(new StandardTickUnitSource());
        } else {
            axis = new NumberAxis(label);
            axis.setStandardTickUnits(numberTickUnits);
            // Do not force zero into the auto range
            ((NumberAxis) axis).setAutoRangeIncludesZero(false);
            ((NumberAxis) axis).setAutoRangeStickyZero(false);
        }
        // Allow very small auto ranges
        axis.setAutoRangeMinimumSize(1e-100);
        axis.setAutoRange(autoRange);
        return axis;
    }

    /**
     * A date axis for time series shown as calendar dates.
     */
    public static DateAxis createDateAxis(String label, boolean autoRange) {
        DateAxis axis = new DateAxis(label);
        axis.setAutoRange(autoRange);
        return axis;
    }

    /**
     * Builds a new axis of the other kind and carries over the label and the auto-range flag.
     * Bounds are copied only for a fixed range, so a fixed 1..1000 axis switched to log keeps
     * 1..1000. Other settings stay on the old axis, and the caller must install the returned axis
     * on the plot.
     */
    public static ValueAxis changeLog(ValueAxis axis, boolean logarithmic) {
        ValueAxis newAxis = createAxis(axis.getLabel(), logarithmic, axis.isAutoRange());
        if (!axis.isAutoRange()) {
            newAxis.setLowerBound(axis.getLowerBound());
            newAxis.setUpperBound(axis.getUpperBound());
        }
        return newAxis;
    }

    public static void copyValues(ValueAxis old, ValueAxis newAxis) {
    }

    /**
     * Tooltips follow the preference at creation time. Changing the preference later does not
     * affect renderers that already exist.
     */
    public static StackedXYAreaRenderer2 createStackedAreaRenderer() {
        StackedXYAreaRenderer2 renderer = new StackedXYAreaRenderer2();
        boolean tooltips = isTooltips();
        if( tooltips )
        {
            renderer.setBaseToolTipGenerator(new ChartToolTipGenerator() );
        }
        else
        {
            renderer.setBaseToolTipGenerator(null);
        }
        return renderer;
    }

    private static boolean isTooltips() {
        return Resources.getBooleanPreference("chart.tooltips");
    }

    /**
     * A null stroke leaves JFreeChart's default strokes in place.
     */
    public static XYLineAndShapeRenderer createLineAndShapeRenderer(boolean lines, boolean shapes) {
        return createLineAndShapeRenderer(lines, shapes, null);
    }

    /**
     * Uses a BasicStroke of the given width with the default cap and join.
     */
    public static XYLineAndShapeRenderer createLineAndShapeRenderer(boolean lines, boolean shapes, int strokeWidth) {
        return createLineAndShapeRenderer(lines, shapes, new BasicStroke(strokeWidth));
    }

    public static XYLineAndShapeRenderer createLineAndShapeRenderer(boolean lines, boolean shapes, Stroke stroke) {
        return createLineAndShapeRenderer(lines, shapes, stroke, null);
    }

    public static XYLineAndShapeRenderer createLineAndShapeRenderer(
            boolean lines,
            boolean shapes,
            Stroke stroke,
            Paint paint) {
        // A given stroke is set both as the renderer-wide override and as the base stroke. While
        // the override is set, JFreeChart uses it ahead of any per-series stroke.
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(lines, shapes);
        if (stroke != null) {
            renderer.setStroke(stroke);
            renderer.setBaseStroke(stroke);
        }

        boolean tooltips = isTooltips();
        if( tooltips )
        {
            renderer.setBaseToolTipGenerator(new ChartToolTipGenerator() );
        }
        else
        {
            renderer.setBaseToolTipGenerator(null);
        }
        return renderer;
    }

    /**
     * Bars are flat, without shadows. The vertical transformer spreads gradient paints over each
     * bar's height.
     */
    public static XYBarRenderer createBarRenderer() {
        XYBarRenderer renderer = new XYBarRenderer();
        renderer.setGradientPaintTransformer(new StandardGradientPaintTransformer(GradientPaintTransformType.VERTICAL));
        renderer.setShadowVisible(false);
        renderer.setBarPainter(new StandardXYBarPainter());

        boolean tooltips = isTooltips();
        if( tooltips )
        {
            renderer.setBaseToolTipGenerator(new ChartToolTipGenerator() );
        }
        else
        {
            renderer.setBaseToolTipGenerator(null);
        }
        return renderer;
    }

    /**
     * Copies through the copy constructor of the first type that matches; any type not listed
     * gives null. If one listed class extends another, the subclass must be tested first, because
     * the first match wins.
     */
    @SuppressWarnings("unchecked")
    public static <T extends IDataObject> T copy(T dataObject) {
        if (dataObject instanceof IndexTable) {
            return (T) new IndexTable((IndexTable) dataObject);
        }
        if (dataObject instanceof StatisticsTable) {
            return (T) new StatisticsTable((StatisticsTable) dataObject);
        }
        if (dataObject instanceof CompareTable) {
            return (T) new CompareTable((CompareTable) dataObject);
        }
        if (dataObject instanceof TimeTable) {
            return (T) new TimeTable((TimeTable) dataObject);
        }
        if (dataObject instanceof CorrelationTable) {
            return (T) new CorrelationTable((CorrelationTable) dataObject);
        }
        if (dataObject instanceof CorrelationOverviewTable) {
            return (T) new CorrelationOverviewTable((CorrelationOverviewTable) dataObject);
        }
        if (dataObject instanceof RawDataTable) {
            return (T) new RawDataTable((RawDataTable) dataObject);
        }
        if (dataObject instanceof TimeChart) {
            return (T) new TimeChart((TimeChart) dataObject);
        }
        if (dataObject instanceof ScatterChart) {
            return (T) new ScatterChart((ScatterChart) dataObject);
        }
        if (dataObject instanceof HistogramChart) {
            return (T) new HistogramChart((HistogramChart) dataObject);
        }
        if (dataObject instanceof TornadoChart) {
            return (T) new TornadoChart((TornadoChart) dataObject);
        }
        if (dataObject instanceof CorrelationTimeChart) {
            return (T) new CorrelationTimeChart((CorrelationTimeChart) dataObject);
        }
        if (dataObject instanceof CorrelationPieChart) {
            return (T) new CorrelationPieChart((CorrelationPieChart) dataObject);
        }
        if (dataObject instanceof MorrisChart) {
            return (T) new MorrisChart((MorrisChart) dataObject);
        }
        if (dataObject instanceof DefaultDocument) {
            return (T) new DefaultDocument((DefaultDocument) dataObject);
        }
        return null;
    }

    /**
     * A null axis gives null, and so does a failed clone, after its stack trace is printed.
     */
    public static ValueAxis cloneAxis(ValueAxis domainAxis) {
        if (domainAxis == null) {
            return null;
        }
        ValueAxis axis = null;
        try {
            axis = (ValueAxis) domainAxis.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return axis;
    }

    /**
     * Clones the four renderer kinds listed. Any other renderer, or any exception while cloning,
     * gives null.
     */
    public static XYItemRenderer cloneRenderer(XYItemRenderer renderer) {
        try {
            if (renderer instanceof XYBarRenderer) {
                return (XYItemRenderer) ((XYBarRenderer) renderer).clone();
            }
            if (renderer instanceof XYLineAndShapeRenderer) {
                return (XYLineAndShapeRenderer) ((XYLineAndShapeRenderer) renderer).clone();
            }
            if (renderer instanceof XYAreaRenderer) {
                return (XYAreaRenderer) ((XYAreaRenderer) renderer).clone();
            }
            if (renderer instanceof StackedXYAreaRenderer2) {
                return (StackedXYAreaRenderer2) ((StackedXYAreaRenderer2) renderer).clone();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * An axis that draws only its line. It returns a state at the unmoved cursor, so no space is
     * reserved for tick labels.
     */
    public static class EmptyValueAxis extends NumberAxis {
        @Override
        protected AxisState drawTickMarksAndLabels(
                Graphics2D g2,
                double cursor,
                Rectangle2D plotArea,
                Rectangle2D dataArea,
                RectangleEdge edge) {
            AxisState state = new AxisState(cursor);
            if (isAxisLineVisible()) {
                drawAxisLine(g2, cursor, dataArea, edge);
            }
            return state;
        }
    }

    /**
     * The gradient preference is read on each call and decides the fill colours. Outline paints,
     * strokes and shapes are JFreeChart's defaults.
     */
    public static DrawingSupplier createDrawingSupplier() {
        DrawingSupplier supplier =
                new DefaultDrawingSupplier(isGradients() ? DEFAULT_GRADIENT_PAINT_SEQUENCE : DEFAULT_PAINT_SEQUENCE,
                                           DefaultDrawingSupplier.DEFAULT_OUTLINE_PAINT_SEQUENCE,
                                           DefaultDrawingSupplier.DEFAULT_STROKE_SEQUENCE,
                                           DefaultDrawingSupplier.DEFAULT_OUTLINE_STROKE_SEQUENCE,
                                           DefaultDrawingSupplier.DEFAULT_SHAPE_SEQUENCE);
        return supplier;
    }

    public static DrawingSupplier createCorrelationDrawingSupplier() {
        DrawingSupplier supplier =
                new DefaultDrawingSupplier(isGradients() ? DEFAULT_GRADIENT_PAINT_SEQUENCE : PASTELLE_PAINT_SEQUENCE,
                                           DefaultDrawingSupplier.DEFAULT_OUTLINE_PAINT_SEQUENCE,
                                           DefaultDrawingSupplier.DEFAULT_STROKE_SEQUENCE,
                                           DefaultDrawingSupplier.DEFAULT_OUTLINE_STROKE_SEQUENCE,
                                           DefaultDrawingSupplier.DEFAULT_SHAPE_SEQUENCE);
        return supplier;
    }

    /**
     * Correlation time charts get the pastel or gradient palette; every other chart gets the
     * default one.
     */
    public static DrawingSupplier getDrawingSupplier(Chart chart) {
        if (chart instanceof CorrelationTimeChart) {
            return PresentationObjectFactory.createCorrelationDrawingSupplier();
        }
        return PresentationObjectFactory.createDrawingSupplier();
    }

    /**
     * Returns an empty list for no references and null when there is no result model. Each name is
     * prefixed with its context name and ": " only when the references span more than one context.
     */
    public static List<String> generateResultNames(ResultModel resultModel, List<OutputReference> refs) {
        if (CollectionUtil.isEmpty(refs)) {
            return Arrays.asList(new String[0]);
        }
        if (resultModel == null) {
            return null;
        }
        SimulationModel model = resultModel.getParent();
        OutputReference first = refs.get(0);
        List<String> names = new ArrayList<String>();
        boolean appendCtx = shouldAppendContextToName(refs);
        // A single reference is named by its full id plus indices, or by its own toString if it is
        // a correlation reference.
        if (refs.size() == 1) {
            String ctx = appendCtx ? createContextName(model.getContext(first.getContextId())) + ": " : "";
            String name;
            if (first instanceof CorrelationOutputReference) {
                name = first.toString();
            } else {
                name = getIdOrFullId(resultModel, first);
            }
            names.add(ctx + InventoryReference.toString(name, (Object[]) first.getIndices()));
            return names;
        }
        // When every reference shares one output id, indexed entries show only their indices,
        // since the name would repeat. Scalar entries show the name; for a correlation reference
        // its own toString is used, without the context prefix.
        if (allIdsEqual(refs)) {
            for (OutputReference ref : refs) {
                String ctx = appendCtx ? createContextName(model.getContext(ref.getContextId())) + ": " : "";
                if (ref.getNumberOfIndices() == 0) {
                    if (ref instanceof CorrelationOutputReference) {
                        names.add(ref.toString());
                    } else {
                        names.add(ctx + getNameOrFullName(resultModel, ref));
                    }
                } else {
                    names.add(ctx + StringUtil.toString(ref.getIndices()));
                }
            }
            return names;
        } else if (subSystemSame(refs)) {
            for (OutputReference ref : refs) {
                String ctx = appendCtx ? createContextName(model.getContext(ref.getContextId())) + ": " : "";
                String name;
                if (ref instanceof CorrelationOutputReference) {
                    name = ref.toString();
                } else {
                    name = getNameOrFullName(resultModel, ref);
                }
                if (ref.getNumberOfIndices() == 0) {
                    names.add(ctx + name);
                } else {
                    names.add(ctx + InventoryReference.toString(name, (Object[]) ref.getIndices()));
                }
            }
            return names;
        } else {
            for (OutputReference ref : refs) {
                String ctx = appendCtx ? createContextName(model.getContext(ref.getContextId())) + ": " : "";
                String id = getIdOrFullId(resultModel, ref);
                names.add(ctx + InventoryReference.toString(id, (Object[]) ref.getIndices()));
            }
        }
        return names;
    }

    /**
     * Returns true as soon as one context differs from the first. Null contexts compare equal to
     * each other.
     */
    private static boolean shouldAppendContextToName(List<OutputReference> infos) {
        if (CollectionUtil.isEmpty(infos)) {
            return false;
        }
        ContextReference first = infos.get(0).getContextId();
        for (OutputReference ref : infos) {
            if (!Util.safeEquals(ref.getContextId(), first)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null list, an empty list or a single reference counts as all equal. A null first element
     * gives false. Otherwise the output ids are compared by equals.
     */
    public static boolean allIdsEqual(List<OutputReference> infos) {
        if (infos != null && infos.size() > 1) {
            OutputReference first = infos.get(0);
            if (first != null) {
                String name = first.getOutputId();
                for (OutputReference ref : infos) {
                    if (!ref.getOutputId().equals(name)) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * An empty list counts as same. A null first element gives false. Otherwise the parent ids of
     * all outputs must match, and null parents compare equal.
     */
    private static boolean subSystemSame(List<OutputReference> infos) {
        if (CollectionUtil.isEmpty(infos)) {
            return true;
        }
        OutputReference first = infos.get(0);
        if (first != null) {
            String subSystem = DataObjectFinder.getAncestorId(first.getOutputId());
            for (OutputReference info : infos) {
                String infoSubSystem = DataObjectFinder.getAncestorId(info.getOutputId());
                if (!Util.safeEquals(subSystem, infoSubSystem)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static String generateResultName(OutputReference output) {
        return output != null ? output.getName() : "";
    }

    /**
     * Takes the earliest end time over the contexts: contexts ending at 100 and 250 give 100. With
     * no contexts it asks for the end time of an empty context reference. A failing lookup counts
     * as positive infinity and is not reduced to 0.
     */
    public double getEndTime(OutputReference... refs) {
        ContextReference[] guids = SimulationUtil.getContextGUIDs(refs, true);
        ResultModel resultModel = getResultModel();

        if (guids.length == 0) {
            double d = Double.POSITIVE_INFINITY;
            try {
                d = resultModel.getEndTime(new ContextReference(null, null));
            } catch (RepositoryException e) {
                e.printStackTrace();
            }
            return d;
        }
        double endTime = Double.POSITIVE_INFINITY;
        for (ContextReference guid : guids) {
            double d = Double.POSITIVE_INFINITY;
            try {
                d = resultModel.getEndTime(guid);
            } catch (RepositoryException e) {
                e.printStackTrace();
            }
            if (d < endTime) {
                endTime = d;
            }
        }
        return endTime;
    }

    /**
     * Mean, standard deviation and median map to their display names. Any other value is read as a
     * percentile, so 95.0 gives "95.0%".
     */
    public static String getStatisticsName(Double statistics) {
        if (statistics == null) {
            return null;
        }
        if (DataConstants.STATISTICS_MEAN.equals(statistics)) {
            return StatisticsInfo.MEAN.getName();
        }
        if (DataConstants.STATISTICS_STD_DEV.equals(statistics)) {
            return StatisticsInfo.STD_DEV.getName();
        }
        if (DataConstants.STATISTICS_MEDIAN.equals(statistics)) {
            return StatisticsInfo.MEDIAN.getName();
        }
        return statistics.toString() + "%";
    }

    /**
     * Markers for min, max and the times of min and max map to their display names. Other values
     * become a time with its unit: 100.0 and unit y give "100.0 y". A null unit leaves a trailing
     * space.
     */
    public static String getTimeName(Double statistics, IUnit timeUnit) {
        if (statistics == null) {
            return null;
        }
        if (DataConstants.TIME_FOR_MAX.equals(statistics)) {
            return StatisticsInfo.TIME_FOR_MAX.getName();
        }
        if (DataConstants.TIME_FOR_MIN.equals(statistics)) {
            return StatisticsInfo.TIME_FOR_MIN.getName();
        }
        if (DataConstants.TIME_MAX.equals(statistics)) {
            return StatisticsInfo.MAX.getName();
        }
        if (DataConstants.TIME_MIN.equals(statistics)) {
            return StatisticsInfo.MIN.getName();
        }
        return statistics.toString() + " " + (timeUnit != null ? timeUnit.getName() : "");
    }

    /**
     * Builds an HTML label with the bold name followed by lines for id, indices, context, time,
     * statistics and unit. A line is added whenever any name in the set has that attribute, and
     * left empty if this name lacks it, so the lines of all columns align.
     */
    public static String getUniqueColumnName(ResultName myName, Collection<ResultName> names) {
        boolean hasParent = false;
        boolean hasRepository = false;
        boolean hasIndices = false;
        boolean hasStats = false;
        boolean hasUnit = false;
        boolean hasTime = false;
        for (ResultName name : names) {
            hasParent |= name.id != null;
            hasRepository |= name.context != null;
            hasIndices |= name.indices != null;
            hasStats |= name.statistics != null;
            hasTime |= name.time != null;
            hasUnit |= name.unit != null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("<HTML><C>");
        builder.append("<B>");
        builder.append(myName.name);
        builder.append("</B>");
        if (hasParent) {
            builder.append("<br/>");
            if (myName.id != null) {
                builder.append(myName.id);
            }
        }
        if (hasIndices) {
            builder.append("<br/>");
            if (myName.indices != null) {
                builder.append(myName.indices);
            }
        }
        // A missing context is shown as the latest-simulation label rather than an empty line.
        if (hasRepository) {
            builder.append("<br/>");
            if (myName.context == null) {
                builder.append(LATEST);
            } else {
                builder.append(myName.context);
            }
        }
        if (hasTime) {
            builder.append("<br/>");
            if (myName.time != null) {
                builder.append(myName.time);
            }
        }
        if (hasStats) {
            builder.append("<br/>");
            if (myName.statistics != null) {
                builder.append(myName.statistics);
            }
        }
        if (hasUnit) {
            builder.append("<br/>");
            if (myName.unit != null) {
                builder.append(String.format(EcolegoMessages.getString("PresentationObjectFactory.UnitLabel"), myName.unit));
            }
        }
        builder.append("<C/></HTML>");
        return builder.toString();
    }

    /**
     * Collects the distinct contexts of all columns that have a reference; a null context can be
     * among them. A null table gives an immutable empty set.
     */
    public static Set<ContextReference> getContexts(Table table) {
        if (table != null) {
            Set<ContextReference> refs = new HashSet<ContextReference>();
            for (int i = 0; i < table.getColumnCount(); i++) {
                IColumnInfo info = table.getColumnInfo(i);
                if (info != null && info.getOutputReference() != null) {
                    refs.add(info.getOutputReference().getContextId());
                }
            }
            return refs;
        }
        return Collections.emptySet();
    }

    /**
     * A null reference gives a ResultName with an empty name and every other part null.
     */
    public static ResultName getResultName(ResultModel resultModel,
                                           OutputReference reference,
                                           Double stat,
                                           ETimeType timeType,
                                           Double timePoint) {
        String context = null;
        String statistics = null;
        String unitText = null;
        String time = null;
        if (reference == null) {
            return new ResultName("", null, null, null, null, null);
        }
        ContextReference contextRef = reference.getContextId();
        SimulationContext c;
        // When the context reference is identical to the last one looked up, the cached context
        // and name are reused without a lookup.
        if (lastContextRef == contextRef) {
            c = lastContext;
            context = lastContextName;
        } else {
            c = (resultModel != null) ? resultModel.getContext(reference.getContextId()) : null;
            if (reference.getContextId() == null) {
                context = null;
            } else if (c != null) {
                context = c.getSimulationInfo().getName();
            }
            lastContextRef = contextRef;
            lastContext = c;
            lastContextName = context;
        }
        // A statistics line is added only when the context holds more than one simulation, since a
        // single run has nothing to summarize.
        if (c != null && c.getNumberOfSimulations() > 1) {
            statistics = PresentationObjectFactory.getStatisticsName(stat);
        }

        if (timeType != null) {
            switch (timeType) {
            case MIN:
                time = StatisticsInfo.MIN.getName();
                break;
            case MAX:
                time = StatisticsInfo.MAX.getName();
                break;
            case TIME_FOR_MAX:
                time = StatisticsInfo.TIME_FOR_MAX.getName();
                break;
            case TIME_FOR_MIN:
                time = StatisticsInfo.TIME_FOR_MIN.getName();
                break;
            case TIME_POINT:
                // For a time point of 100.0 in a context whose time unit is y, the text is "100.0
                // " followed by the HTML form of y. With no known unit it is just "100.0".
                if (timePoint != null) {
                    String timeUnit = null;
                    if (resultModel != null) {
                        IUnit u = resultModel.getTimeUnit(reference.getContextId());
                        timeUnit = (u != null) ? UnitFactory.createHTML(u.getName(), false) : null;
                    }
                    time = timePoint + (timeUnit != null ? " " + timeUnit : "");
                }
                break;
            default:
                break;
            }
        }
        String name = getIdOrFullId(resultModel, reference);
        if (resultModel != null) {
            IUnit unit = resultModel.getUnit(reference);
            // The unit's HTML text is reused when the unit object is the same one as on the
            // previous call. Otherwise it is rebuilt and the cache is updated.
            if (unit == lastUnit) {
                unitText = lastUnitText;
            } else {
                unitText = (unit != null) ? UnitFactory.createHTML(unit.getName(), false) : null;
                lastUnit = unit;
                lastUnitText = unitText;
            }
        }
        return new ResultName(name, reference.getIndices(), context, statistics, time, unitText);
    }
}
