package se.belbezo.ecolego.ui.component.chart;

import org.jfree.chart.axis.LogAxis;
import org.jfree.data.Range;

/**
 * A logarithmic axis whose automatic range stays positive: data that reach zero or below (such as
 * a time axis starting at 0) would otherwise give a range a log scale cannot show. The lower bound
 * is then the axis' smallest value.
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
		if (!(range.getLowerBound() > 0) || Double.isInfinite(range.getLowerBound())) {
			double lower = getSmallestValue();
			double upper = range.getUpperBound() > lower ? range.getUpperBound() : lower * 10;
			setRange(new Range(lower, upper), false, false);
		}
	}
}
