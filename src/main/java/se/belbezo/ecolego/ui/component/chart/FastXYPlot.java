package se.belbezo.ecolego.ui.component.chart;

import org.jfree.chart.plot.XYPlot;

/**
 * The XY plot of the result charts. Charts create it without data and add datasets, axes and
 * renderers afterwards; renderers draw only the items within the visible domain range.
 */
public class FastXYPlot extends XYPlot {
	private static final long serialVersionUID = 1L;

	public FastXYPlot() {
		super();
	}
}
