/*
 * A chart that plots one output against another, backed by a FastXYPlot and a
 * ScatterResultDataset. Both its default comment and its tabular export take their label from the
 * dataset's X output.
 */
package se.belbezo.ecolego.presentation;

import javax.swing.table.TableModel;

import org.jfree.chart.plot.XYPlot;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.presentation.data.ScatterResultDataset;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.ui.component.chart.FastXYPlot;

public class ScatterChart extends Chart {
	
	public ScatterChart(String name) {
		super(name);
		setPlot(new FastXYPlot());
		setDataset(new ScatterResultDataset());
	}

	public ScatterChart(ScatterChart chart) {
		super(chart);
	}
	
	public ScatterResultDataset getDataset() {
		return (ScatterResultDataset)super.getDataset();
	}
	
	public String getDefaultComment() {
		if(getDataset() != null && getParent() != null) {
			OutputReference output = getDataset().getXInfo(); 
			// The presentation model's factory builds the title from the X output. The method
			// returns null if there is no dataset, no parent or no X output.
			if(output != null) return PresentationModel.getPresentationModel(this).getFactory().createTitle(output);
		}
		return null;
	}
	
	public TableModel[] getTableData() {
		// The X output's name, when set, is passed as the label.
		OutputReference output = getDataset().getXInfo();
		// If no X output is set, the label passed on is null.
		return new TableModel[]{new ChartTableModel(output != null ? output.getName() : null, getDataset())};
	}
	
	public XYPlot getPlot() {
		return (XYPlot)super.getPlot();
	}

}
