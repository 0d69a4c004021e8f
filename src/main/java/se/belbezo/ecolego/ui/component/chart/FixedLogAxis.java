package se.belbezo.ecolego.ui.component.chart;

import org.jfree.chart.axis.LogAxis;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataset;

/**
 * A logarithmic axis whose automatic range stays positive: data that reach zero or below (such as
 * a time axis starting at 0) would otherwise give a range a log scale cannot show. The lower bound
 * is then the smallest positive value shown on the axis, or the axis' smallest value when there is
 * none.
 */
public class FixedLogAxis extends LogAxis {
	private static final long serialVersionUID = 1L;

	public FixedLogAxis(String label) {
		super(label);
	}

	@Override
	protected void autoAdjustRange() {
		super.autoAdjustRange();
		Range range = getRange();
		double[] positive = getPositiveDataRange();
		if (!(range.getLowerBound() > 0) || Double.isInfinite(range.getLowerBound())
				|| (positive != null && range.getLowerBound() < positive[0] / 10)) {
			// the margins of the automatic range were taken over the whole log scale: they are
			// taken again over the positive data
			double lower = positive == null ? getSmallestValue() : positive[0] / 2;
			double upper = positive != null ? positive[1] * 2
					: range.getUpperBound() > lower ? range.getUpperBound() : lower * 10;
			setRange(new Range(lower, upper), false, false);
		}
	}

	/** The smallest and largest value above 0 of the data on this axis, or null. */
	private double[] getPositiveDataRange() {
		Plot plot = getPlot();
		double[] range = null;
		if (plot instanceof XYPlot) {
			XYPlot xy = (XYPlot) plot;
			for (int d = 0; d < xy.getDatasetCount(); d++) {
				XYDataset dataset = xy.getDataset(d);
				boolean domain = xy.getDomainAxisForDataset(d) == this;
				if (dataset == null || (!domain && xy.getRangeAxisForDataset(d) != this)) {
					continue;
				}
				for (int s = 0; s < dataset.getSeriesCount(); s++) {
					for (int i = 0; i < dataset.getItemCount(s); i++) {
						double v = domain ? dataset.getXValue(s, i) : dataset.getYValue(s, i);
						if (v > 0 && !Double.isInfinite(v)) {
							if (range == null) {
								range = new double[] { v, v };
							}
							range[0] = Math.min(range[0], v);
							range[1] = Math.max(range[1], v);
						}
					}
				}
			}
		}
		return range;
	}
}
