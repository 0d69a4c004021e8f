/*
 * Shows a time series as a line chart in a workbench editor, backed by a TimeSeriesDatasetAdapter.
 * buildPanel must run before readValues, because readValues uses the chart panel and dataset that
 * buildPanel creates. readValues then formats the date axis for the series' mode and starts the
 * background recompute. generateChart builds a separate one-off chart whose data is computed
 * synchronously.
 */
package se.belbezo.ecolego.ui.workbench.editors;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.Range;
import org.jfree.ui.RectangleInsets;

import se.belbezo.ecolego.domain.TimeSeries;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.ecolego.ui.workbench.editors.LookupTableEditingTool.ToggleLegendAction;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.time.ETimePointMode;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.workbench.AbstractEditingTool;

public class TimeSeriesEditingTool extends AbstractEditingTool {

    private JFreeChart chart;
    private ChartPanel chartP;
    private TimeSeriesDatasetAdapter dataset;
    
    /**
     * generateNow runs first so the dataset already has a mode when createChart formats the axis.
     */
    public static JFreeChart generateChart(InventoryReference ref) {
        TimeSeriesDatasetAdapter dataset = new TimeSeriesDatasetAdapter();
        dataset.generateNow(ref);
        JFreeChart chart = createChart(dataset);
        chart.getPlot().setOutlineVisible(false);
        chart.setBackgroundPaint(Color.white);
        return chart;
    }
    
    public JPanel buildPanel() {

        // The new dataset has no mode yet, so the axis stays unformatted until readValues.
        dataset = new TimeSeriesDatasetAdapter();
        chart = createChart(dataset);
        chartP = new ChartPanel(chart);
        chartP.setPreferredSize(new Dimension(500, 200));
        chartP.getPopupMenu().add(ComponentFactory.createMenuItem(new ToggleLegendAction(chart)));
        setPreferredSize(new Dimension(500, 200));
        return chartP;

    }

    /**
     * The axis is formatted here only when the dataset already knows its mode.
     */
    private static JFreeChart createChart(TimeSeriesDatasetAdapter dataset) {

        DateAxis xAxis = PresentationObjectFactory.createDateAxis("", true);
        if (dataset != null && dataset.getMode() != null) {
            updateDateAxis(xAxis, dataset.getMode());
        }
        ValueAxis yAxis = PresentationObjectFactory.createAxis("", false, true);
        XYItemRenderer renderer = PresentationObjectFactory.createLineAndShapeRenderer(true, false);
        XYPlot plot = new XYPlot(dataset, xAxis, yAxis, renderer);
        plot.setInsets(new RectangleInsets(0.0, 0.0, 0.0, 0.0));
        return new JFreeChart("", new Font("SansSerif", Font.PLAIN, 12), plot, false);

    }

    /**
     * Picks a label pattern per mode and fixes the range to the mode's window with five percent
     * added at each end, converted to milliseconds; e.g. the 60-second SECOND window gains 3
     * seconds on both sides. YEAR and DATE have no window and auto-range.
     */
    private static void updateDateAxis(DateAxis xAxis, ETimePointMode mode) {
        SimpleDateFormat format = null;

        switch (mode) {
        case SECOND:
            format = new SimpleDateFormat("ss");
            break;
        case MINUTE:
            format = new SimpleDateFormat("mm");
            break;
        case HOUR:
            format = new SimpleDateFormat("kk");
            break;
        case MONTH:
            format = new SimpleDateFormat("MMM");
            break;
        case DAY_OF_YEAR:
            format = new SimpleDateFormat("MM-dd");
            break;
        case DAY_OF_MONTH:
            format = new SimpleDateFormat("dd");
            break;
        case DAY_OF_WEEK:
            format = new SimpleDateFormat("EEEE");
            break;
        case YEAR:
            format = new SimpleDateFormat("yyyy");
            break;
        case DATE:
            format = new SimpleDateFormat("yyyy-MM-dd");
        }
        Long lower = TimeSeriesDatasetAdapter.getLowerBound(mode);
        Long upper = TimeSeriesDatasetAdapter.getUpperBound(mode);
        if (lower == null) {
            xAxis.setAutoRange(true);
        } else {

            xAxis.setAutoRange(false);
            final double range = upper - lower;
            xAxis.setRange(new Range((lower - range * 0.05) * 1000, (upper + range * 0.05) * 1000));
        }
        format.setTimeZone(TimeZone.getTimeZone("UTF"));
        xAxis.setDateFormatOverride(format);
        xAxis.setLabel(mode.toString());
    }

    /**
     * Nothing is written back; the chart only displays data.
     */
    @Override
    public void setValue(Object bean, Object value) {
    }

    @Override
    public void readValues(Object model, Object owner) {
        // The axis is reformatted before the dataset recomputes, so the new points are drawn with
        // the matching format.
        if (model != null) {
            final TimeSeries series = (TimeSeries) ((InventoryReference) owner).getInventory();
            XYPlot plot = (XYPlot) chartP.getChart().getPlot();
            updateDateAxis((DateAxis) plot.getDomainAxis(), series.getTimePointMode());
        }
        dataset.generate((InventoryReference) owner);
    }

    /**
     * Standalone launch that installs the application defaults and shows the panel before any
     * series has been read.
     */
    public static void main(String[] args) {
        EcolegoDefaults.install();
        TimeSeriesEditingTool tool = new TimeSeriesEditingTool();
        JPanel panel = tool.buildPanel();
        GUIUtil.showPanel(panel);
    }
}
