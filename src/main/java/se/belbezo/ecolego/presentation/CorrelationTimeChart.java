/*
 * Time chart for correlation results on an XYPlot that draws datasets and series in forward order.
 * Dataset 0 holds the correlation series, dataset 1 an R2 dataset built on it, and dataset 2 the
 * output values over time. The table export lists these three in that order under their labels.
 * After each update the R2 dataset is pointed again at the chart's current correlation dataset, so
 * the two stay linked.
 */
package se.belbezo.ecolego.presentation;

import java.beans.PropertyVetoException;

import javax.swing.table.TableModel;

import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.SeriesRenderingOrder;
import org.jfree.chart.plot.XYPlot;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.presentation.data.CorrelationTimeResultDataset;
import se.belbezo.ecolego.presentation.data.R2ResultDataset;
import se.belbezo.ecolego.presentation.data.TimeResultDataset;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.ui.component.EcolegoLabels;

public class CorrelationTimeChart extends Chart {

	public CorrelationTimeChart(final String name) {
		super(name);

		final XYPlot plot = new XYPlot();
		plot.setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);
		plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);

		setPlot(plot);

		final CorrelationTimeResultDataset correlationResult = new CorrelationTimeResultDataset();
		setDataset(0, correlationResult);
		// The R2 dataset is constructed with the correlation dataset it works from.
		setDataset(1, new R2ResultDataset(correlationResult));
		setDataset(2, new TimeResultDataset());
	}

	public CorrelationTimeChart(final CorrelationTimeChart chart) {
		super(chart);
	}

	public CorrelationTimeResultDataset getCorrelationDataset() {
		return (CorrelationTimeResultDataset) super.getDataset();
	}

	public R2ResultDataset getR2Dataset() {
		return (R2ResultDataset) super.getDataset(1);
	}

	public TimeResultDataset getValueDataset() {
		return (TimeResultDataset) super.getDataset(2);
	}

	@Override
	public XYPlot getPlot() {
		return (XYPlot) super.getPlot();
	}

	@Override
	public String getDefaultComment() {
		if ( (getDataset() != null) && (getParent() != null)) {
			// The null check above tests getDataset(), and getCorrelationDataset reads through
			// that same call.
			final OutputReference output = getCorrelationDataset().getOutput();
			if (output != null) {
				return PresentationModel.getPresentationModel(this).getFactory().createTitle(output);
			}
		}
		return null;
	}

	@Override
	public TableModel[] getTableData() {
		return new TableModel[] { new ChartTableModel(EcolegoLabels.CORRELATION,
				getCorrelationDataset()), new ChartTableModel(EcolegoLabels.R2, getR2Dataset()),
				new ChartTableModel(EcolegoLabels.VALUES, getValueDataset()), };
	}

	@Override
	public void update(final Object o) throws PropertyVetoException {
		super.update(o);
		// Runs after Chart.update, so the link uses the correlation dataset that is present once
		// the update is done.
		getR2Dataset().setCorrelationDataset(getCorrelationDataset());
	}
}
