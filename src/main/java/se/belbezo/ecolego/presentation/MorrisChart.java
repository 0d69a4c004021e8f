/*
 * A Morris chart on a FastXYPlot with two datasets: slot 0 holds the MorrisResultDataset and slot
 * 1 a MorrisLineResultDataset built on it. Replacing slot 0 through setDataset points the line
 * dataset at the new one, so the two stay paired.
 */
package se.belbezo.ecolego.presentation;

import org.jfree.chart.plot.XYPlot;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.presentation.data.MorrisLineResultDataset;
import se.belbezo.ecolego.presentation.data.MorrisResultDataset;
import se.belbezo.ecolego.presentation.data.ResultModelDataset;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.ui.component.chart.FastXYPlot;

public class MorrisChart extends Chart {

	public MorrisChart(String name) {
		super(name);
		setPlot(new FastXYPlot());
		setDataset(0, new MorrisResultDataset());
		// Built after slot 0 is set, so it wraps that dataset from the start.
		setDataset(1, new MorrisLineResultDataset(getMorrisDataset()));
	}
	
	public MorrisChart(MorrisChart chart) {
		super(chart);
	}
	
	public MorrisResultDataset getMorrisDataset() {
		return (MorrisResultDataset) super.getDataset();
	}
	
	public MorrisLineResultDataset getLineDataset() {
		return (MorrisLineResultDataset) super.getDataset(1);
	}

	@Override
	public String getDefaultComment() {
		if (getDataset() != null && getParent() != null) {
			// The title comes from the Morris dataset's single output; it is null without a
			// dataset, a parent or an output.
			OutputReference output = getMorrisDataset().getOutput();
			if (output != null) {
				return PresentationModel.getPresentationModel(this).getFactory().createTitle(output);
			}
		}
		return null;
	}
	
	@Override
	public void setDataset(int i, ResultModelDataset dataset) {
		super.setDataset(i, dataset);
		// Rewiring happens only when a slot beyond 0 exists and holds a line dataset.
		if (i == 0 && getDatasetCount() > 1) {
			MorrisLineResultDataset line = (MorrisLineResultDataset) getDataset(1);
			if (line != null) {
				line.setMorrisResultDataset(getMorrisDataset());
			}
		}
	}
	
	@Override
	public XYPlot getPlot() {
		return (XYPlot) super.getPlot();
	}
}
