/*
 * Keeps each ITimeDataset in this XY plot set to DATE or TIME mode, depending on its domain axis.
 * Each of the three overridden setters first lets the parent plot apply the change, then rescans
 * all datasets.
 */
package se.belbezo.ecolego.presentation;

import java.util.List;

import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.data.general.Dataset;
import org.jfree.data.xy.XYDataset;

import se.belbezo.ecolego.ui.component.chart.FastXYPlot;

public class TimePlot extends FastXYPlot {

	/**
	 * @see org.jfree.chart.plot.XYPlot#setDomainAxis(int, org.jfree.chart.axis.ValueAxis, boolean)
	 */
	@Override
	public void setDomainAxis(int index, final ValueAxis axis, final boolean notify) {
		super.setDomainAxis(index, axis, notify);
		// Runs after super so the axis lookup sees the new axis; a null axis falls to TIME.
		updateDatasetTimeMode();
	}

	/**
	 * @see org.jfree.chart.plot.XYPlot#setDataset(int, org.jfree.data.xy.XYDataset)
	 */
	@Override
	public void setDataset(final int index, final XYDataset dataset) {
		super.setDataset(index, dataset);
		updateDatasetTimeMode();
	}

	/**
	 * @see org.jfree.chart.plot.XYPlot#mapDatasetToDomainAxes(int, java.util.List)
	 */
	@Override
	public void mapDatasetToDomainAxes(final int index, final List axisIndices) {
		super.mapDatasetToDomainAxes(index, axisIndices);
		updateDatasetTimeMode();
	}

	/**
	 * Datasets not implementing ITimeDataset, including empty slots, are left untouched.
	 */
	private void updateDatasetTimeMode() {
		for (int i = 0; i < getDatasetCount(); i++) {
			final Dataset dataset = getDataset(i);
			if (dataset instanceof ITimeDataset) {
				final ITimeDataset timeDataset = (ITimeDataset) dataset;
				final ValueAxis axisForDataset = getDomainAxisForDataset(i);
				final ITimeDataset.EMode mode;
				// A DateAxis or its subclass selects DATE; any other axis selects TIME.
				if (axisForDataset instanceof DateAxis) {
					mode = ITimeDataset.EMode.DATE;
				} else {
					mode = ITimeDataset.EMode.TIME;
				}
				timeDataset.setTimeMode(mode);

			}

		}
	}

}
