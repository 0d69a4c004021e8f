/*
 * A chart with time on the x-axis, built from a FastXYPlot and a TimeResultDataset that starts
 * from an optional TimeSeriesList. Its default comment is a title made from all the dataset's
 * output references, and its table export passes the time label to a ChartTableModel over the
 * dataset.
 */
package se.belbezo.ecolego.presentation;

import java.util.List;

import javax.swing.table.TableModel;

import org.jfree.chart.plot.XYPlot;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.util.TimeSeriesList;
import se.belbezo.ecolego.presentation.data.TimeResultDataset;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.chart.FastXYPlot;

/**
 * A chart where the x-axis represents time. The class is a wrapper around a
 * {@link TimeResultDataset} object. 
 * 
 */
public class TimeChart extends Chart {

	public TimeChart(String name) {
        // With a null list, the dataset starts without a series list.
        this(name, null);
    }

    public TimeChart(String name, TimeSeriesList list) {
        super(name);
        setPlot(new FastXYPlot());
        setDataset(new TimeResultDataset(list));
    }

	public TimeChart(TimeChart timeChart) {
		super(timeChart);
	}
	
	public TimeResultDataset getDataset() {
		return (TimeResultDataset)super.getDataset();
	}
	
	public XYPlot getPlot() {
		return (XYPlot)super.getPlot();
	}
	
	public String getDefaultComment() {
		if(getDataset() != null && getParent() != null) {
			List<OutputReference> output = getDataset().getOutputReferences(); 
			// The title covers the whole list of outputs. The method returns null if there is no
			// dataset, no parent or no output list.
			if(output != null) return PresentationModel.getPresentationModel(this).getFactory().createTitle(output);
		}
		return null;
	}
	
	public TableModel[] getTableData() {
		// The column label is always the fixed time label, whatever outputs are plotted.
		return new TableModel[]{new ChartTableModel(EcolegoLabels.TIME, getDataset())};
	}
	
}
