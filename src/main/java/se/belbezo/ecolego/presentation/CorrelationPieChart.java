/*
 * Pie chart for correlation results, backed by a PiePlot and a CorrelationPieResultDataset that
 * the name constructor sets up. Its default comment is a title built by the presentation model's
 * factory from the dataset's output; it is null while the chart has no dataset, parent or output.
 */
package se.belbezo.ecolego.presentation;

import javax.swing.table.TableModel;

import org.jfree.chart.plot.PiePlot;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.presentation.data.CorrelationPieResultDataset;
import se.belbezo.ecolego.presentation.model.PresentationModel;

public class CorrelationPieChart extends Chart {

	public CorrelationPieChart(final String name) {
		super(name);
		setPlot(new PiePlot());
		setDataset(new CorrelationPieResultDataset());
	}

	public CorrelationPieChart(final CorrelationPieChart chart) {
		super(chart);
	}

	@Override
	public CorrelationPieResultDataset getDataset() {
		return (CorrelationPieResultDataset) super.getDataset();
	}

	@Override
	public String getDefaultComment() {
		if ( (getDataset() != null) && (getParent() != null)) {
			final OutputReference output = getDataset().getOutput();
			if (output != null) {
				return PresentationModel.getPresentationModel(this).getFactory().createTitle(output);
			}
		}
		return null;
	}

	@Override
	public TableModel[] getTableData() {
		// Exposes the dataset as one table with an empty title.
		return new TableModel[] { new ChartTableModel("", getDataset()) };
	}
}
