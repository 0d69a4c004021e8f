/*
 * Draws two side-by-side charts of the edited distribution and rebuilds them from scratch on each
 * model change. fill samples the range between the truncated 0.1% and 99.9% quantiles. A discrete
 * distribution is sampled at every integer, a continuous one at evenly spaced points. Each point
 * gets its density divided by the kept mass and its cumulative value rescaled into [0, 1]. A
 * discrete density is drawn as steps, a continuous one as a plain line.
 */
package se.belbezo.facilialib.gui.component.pdfeditor;

import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

import se.belbezo.math.stat.samp.IDistribution;

/**
 * Charts of the density (or probability mass) and the cumulative distribution of the edited
 * distribution, from its 0.1% to its 99.9% quantile within the truncation bounds.
 */
public class DistributionChartView extends AbstractDistributionView {

	/**
	 * Number of intervals across the continuous range, giving POINTS + 1 samples.
	 */
	private static final int POINTS = 200;
	/**
	 * Caps the integers sampled, so a wide discrete range yields at most 1001 points.
	 */
	private static final int MAX_DISCRETE_POINTS = 1000;

	private XYSeriesCollection pdfData;
	private XYSeriesCollection cdfData;
	private JFreeChart pdfChart;
	private JFreeChart cdfChart;

	public DistributionChartView(DistributionModel model) {
		super(model);
	}

	@Override
	protected JComponent createView() {
		pdfData = new XYSeriesCollection();
		cdfData = new XYSeriesCollection();
		pdfChart = ChartFactory.createXYLineChart("PDF", null, null, pdfData, PlotOrientation.VERTICAL, false, true,
				false);
		cdfChart = ChartFactory.createXYLineChart("CDF", null, null, cdfData, PlotOrientation.VERTICAL, false, true,
				false);
		JPanel panel = new JPanel(new GridLayout(1, 2));
		panel.add(new ChartPanel(pdfChart));
		panel.add(new ChartPanel(cdfChart));
		return panel;
	}

	@Override
	protected void refresh() {
		// Old series are removed first, so a distribution that cannot be resolved leaves the
		// charts empty.
		pdfData.removeAllSeries();
		cdfData.removeAllSeries();
		IDistribution d = getResolvedDistribution();
		if (d == null) {
			return;
		}
		try {
			// The series keep points sorted by x and reject duplicate x values.
			XYSeries pdf = new XYSeries("PDF", true, false);
			XYSeries cdf = new XYSeries("CDF", true, false);
			fill(d, pdf, cdf);
			pdfData.addSeries(pdf);
			cdfData.addSeries(cdf);
			((XYPlot) pdfChart.getPlot()).setRenderer(d.isDiscrete() ? new XYStepRenderer()
					: new org.jfree.chart.renderer.xy.XYLineAndShapeRenderer(true, false));
		} catch (RuntimeException e) {
			// Parameters that do not make a distribution leave the charts empty.
			pdfData.removeAllSeries();
			cdfData.removeAllSeries();
		}
	}

	/**
	 * Adds the points of the density and the cumulative distribution, scaled to the truncation.
	 */
	static void fill(IDistribution d, XYSeries pdf, XYSeries cdf) {
		double low = quantile(d, 0.001);
		double high = quantile(d, 0.999);
		double cdfLow = d.cmin();
		double cdfHigh = Double.isInfinite(d.getTrMax()) ? 1 : d.cdf(d.getTrMax());
		double mass = cdfHigh - cdfLow;
		// With no kept mass or no quantiles, both series stay empty; the negated test also returns
		// when the mass is NaN.
		if (!(mass > 0) || Double.isNaN(low) || Double.isNaN(high)) {
			return;
		}
		if (d.isDiscrete()) {
			// The range widens outward to whole numbers, so low 2.3 and high 7.6 sample the
			// integers 2 to 8.
			long first = (long) Math.floor(low);
			long last = Math.min((long) Math.ceil(high), first + MAX_DISCRETE_POINTS);
			for (long k = first; k <= last; k++) {
				add(d, k, cdfLow, mass, pdf, cdf);
			}
		} else {
			// A degenerate range would give zero width and identical x values; widening it by 1
			// keeps the points distinct.
			if (high <= low) {
				high = low + 1;
			}
			for (int i = 0; i <= POINTS; i++) {
				add(d, low + (high - low) * i / POINTS, cdfLow, mass, pdf, cdf);
			}
		}
	}

	private static void add(IDistribution d, double x, double cdfLow, double mass, XYSeries pdf, XYSeries cdf) {
		// Points beyond the truncation bounds are still plotted, with density 0.
		boolean inside = x >= d.getTrMin() && x <= d.getTrMax();
		pdf.add(x, inside ? d.pdf(x) / mass : 0);
		cdf.add(x, Math.max(0, Math.min(1, (d.cdf(x) - cdfLow) / mass)));
	}
}
