/*
 * Writes every chart of a presentation model as a chart element inside chart-model. Each chart
 * carries its name, kind and quick-view flag as attributes, followed by its data-object fields,
 * legend position, plot and datasets. The plot writer handles only XY plots: it writes each
 * renderer in index order, then the domain and range axes. Renderers and axes are reduced to a
 * type plus a few visibility or range values.
 */
package se.belbezo.ecolego.io.writers.presentationmodel;

import org.jfree.chart.axis.LogAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StackedXYAreaRenderer;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

import se.belbezo.ecolego.io.PersistenceUtil;
import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.presentation.CorrelationPieChart;
import se.belbezo.ecolego.presentation.CorrelationTimeChart;
import se.belbezo.ecolego.presentation.HistogramChart;
import se.belbezo.ecolego.presentation.MorrisChart;
import se.belbezo.ecolego.presentation.ScatterChart;
import se.belbezo.ecolego.presentation.TornadoChart;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.ecolego.ui.component.chart.MorrisRenderer;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.facilialib.io.writers.BasicXMLPersistence;
import se.belbezo.facilialib.io.writers.DataObjectXMLPersistence;

public class ChartModelXMLPersistence extends DataObjectXMLPersistence<PresentationModel> {

	public ChartModelXMLPersistence(BasicXMLPersistence<PresentationModel> parent) {
		super(parent);
	}

	@Override
	public void store(PresentationModel model) {
		startTag("chart-model");
		for (Chart chart : model.getChartModel()) {
			storeChart(chart);
		}
		endTag("chart-model");
	}

	/*
	 * Store a single chart. The attribute 'type' tells the kind of chart;
	 * plain charts are stored as "time".
	 */
	public void storeChart(Chart chart) {
		// A chart without a name has its attributes cleared, so nothing from the previously
		// written element remains before type is appended.
		if (chart.getName() != null) {
			setAttribute("name", chart.getName());
		} else {
			clearAttributes();
		}
		String type = null;
		// The first matching instanceof check wins, and a chart matching none of these checks is
		// stored as time.
		if (chart instanceof ScatterChart) {
			type = "scatter";
		} else if (chart instanceof HistogramChart) {
			type = "histogram";
		} else if (chart instanceof TornadoChart) {
			type = "tornado";
		} else if (chart instanceof MorrisChart) {
			type = "morris";
		} else if (chart instanceof CorrelationPieChart) {
			type = "correlation-pie";
		} else if (chart instanceof CorrelationTimeChart) {
			type = "correlation-time";
		} else {
			type = "time";
		}
		appendAttribute("type", type);
		// This is an identity comparison with the parent's quick view, and it needs getParent to
		// be non-null.
		if (chart == chart.getParent().getQuickView()) {
			appendAttribute("quick-view", "true");
		}
		startTag("chart", attr);
		{
			storeDataObject(chart);
			fullTag("legend-position", GUIUtil.toString(chart.getLegendPosition()));
			storePlot(chart.getPlot());
			PersistenceUtil.storeDatasets(this, chart.getDatasets());
		}
		endTag("chart");
	}

	private void storePlot(Plot plot) {
		startTag("plot");
		{
			// A plot other than XYPlot produces an empty plot element.
			if (plot instanceof XYPlot) {
				XYPlot xyplot = (XYPlot) plot;
				for (int i = 0; i < xyplot.getRendererCount(); i++) {
					XYItemRenderer renderer = xyplot.getRenderer(i);
					storeRenderer(renderer);
				}
				storeAxis("domain-axis", xyplot.getDomainAxis());
				storeAxis("range-axis", xyplot.getRangeAxis());
			}
		}
		endTag("plot");
	}

	private void storeRenderer(XYItemRenderer renderer) {
		String type = null;
		// MorrisRenderer is tested first, so it takes precedence over the later checks. An
		// unrecognised renderer gets a renderer element with no attributes.
		if (renderer instanceof MorrisRenderer) {
			type = "morris";
		} else if (renderer instanceof XYLineAndShapeRenderer) {
			type = "line-and-shape";
		} else if (renderer instanceof XYBarRenderer) {
			type = "bar";
		} else if (renderer instanceof StackedXYAreaRenderer) {
			type = "stacked-area";
		}
		if (type != null) {
			setAttribute("type", type);
		} else {
			clearAttributes();
		}
		startTag("renderer", attr);
		{
			// These flags depend only on the renderer being an XYLineAndShapeRenderer, whichever
			// type attribute was chosen above.
			if (renderer instanceof XYLineAndShapeRenderer) {
				fullTag("base-shapes-visible", ((XYLineAndShapeRenderer) renderer).getBaseShapesVisible()); // boolean
				fullTag("base-lines-visible", ((XYLineAndShapeRenderer) renderer).getBaseLinesVisible()); // boolean
			}
		}
		endTag("renderer");
	}

	private void storeAxis(String tagName, ValueAxis axis) {
		// An EmptyValueAxis writes no element at all. For any other axis, log is true only when
		// the axis is a LogAxis.
		if (!(axis instanceof PresentationObjectFactory.EmptyValueAxis)) {
			setAttribute("label", axis.getLabel());
			appendAttribute("log", Boolean.toString(axis instanceof LogAxis)); // boolean
			startTag(tagName, attr);
			{
				fullTag("lower-bound", axis.getLowerBound()); // double
				fullTag("upper-bound", axis.getUpperBound()); // double
				fullTag("auto-range", axis.isAutoRange()); // boolean
			}
			endTag(tagName);
		}
	}
}
