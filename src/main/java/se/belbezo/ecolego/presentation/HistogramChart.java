/*
 * A histogram chart on a FastXYPlot and a HistogramResultDataset, which also exports its data as
 * two table models that getTableData builds fresh on each call. HistogramTableModel lists the raw
 * value of each output for every simulation row, copied from the dataset when the model is made.
 * HistogramPlotTableModel lists the plotted bins as x/y column pairs, one pair per output. Both
 * read their column set live from the dataset's output references.
 */
package se.belbezo.ecolego.presentation;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.jfree.chart.plot.XYPlot;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.presentation.data.HistogramResultDataset;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.chart.FastXYPlot;

public class HistogramChart extends Chart {
	

	public HistogramChart(String name) {
		super(name);
		setPlot(new FastXYPlot());
		setDataset(new HistogramResultDataset());
	}
	
	public HistogramChart(HistogramChart chart) {
		super(chart);
	}
	
	@Override
	public HistogramResultDataset getDataset() {
		return (HistogramResultDataset) super.getDataset();
	}
	
	@Override
	public TableModel[] getTableData() {
		return new TableModel[] { new HistogramTableModel(), new HistogramPlotTableModel() } ;
	}
	
	@Override
	public XYPlot getPlot() {
		return (XYPlot) super.getPlot();
	}

	/**
	 * Builds a title from the dataset's output references through the presentation model's
	 * factory; returns null when there is no dataset, no parent or no reference list.
	 */
	@Override
	public String getDefaultComment() {
		if (getDataset() != null && getParent() != null) {
			List<OutputReference> output = getDataset().getOutputReferences();
			if (output != null) {
				return PresentationModel.getPresentationModel(this).getFactory().createTitle(output);
			}
		}
		return null;
	}
	
	public class HistogramTableModel extends AbstractTableModel {
		/**
		 * Holds one value array per output reference, in reference order, filled once in the
		 * constructor.
		 */
		List<double[]> data = new ArrayList<double[]>();
		
		public HistogramTableModel() {
			List<OutputReference> refs = getDataset().getOutputReferences();
			for (OutputReference ref : refs) {
				data.add(getDataset().getDataForOutput(ref));
			}
		}
		
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return Double.class;
		}

		@Override
		public int getColumnCount() {
			return getDataset().getOutputReferences().size()+1;
		}
		
		@Override
		public String getColumnName(int columnIndex) {
			if (columnIndex == 0) {
				return EcolegoLabels.ITERATION;
			}
			OutputReference ref = getDataset().getOutputReferences().get(columnIndex-1);
			return ref.getName();
		}

		/**
		 * The row count comes from the result model's simulation count for a null context, not
		 * from the array lengths.
		 */
		@Override
		public int getRowCount() {
			
			
			return getParent().getResultModel().getNumberOfSimulations((ContextReference)null);
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Column 0 shows the zero-based row index; column c reads array c-1, so with outputs
			// [a, b] column 2 is b's value.
			if (columnIndex == 0) {
				return rowIndex;
			}
			return data.get(columnIndex-1)[rowIndex];
		}
	}
	
	public class HistogramPlotTableModel extends AbstractTableModel {
		/**
		 * The longest item count over all series, fixed at construction.
		 */
		private int rowCount;
		
		public HistogramPlotTableModel() {
			HistogramResultDataset d = getDataset();
			rowCount = 0;
			for (int s = 0; s < d.getSeriesCount(); ++s) {
				int i = d.getItemCount(s);
				if (i > rowCount) {
					rowCount = i;
				}
			}
				
		}
		
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return Double.class;
		}

		@Override
		public int getColumnCount() {
			// Two columns per output: even columns hold x under the output's name and odd ones
			// hold y under the shared y heading, so with outputs [a, b] column 3 is b's y.
			return getDataset().getOutputReferences().size() * 2;
		}
		
		@Override
		public String getColumnName(int columnIndex) {
			int t = columnIndex / 2;
			if (columnIndex % 2 == 0) {
				OutputReference ref = getDataset().getOutputReferences().get(t);
				return ref.getName();
			}
			return EcolegoMessages.getString("HistogramChart.YExportColumn");
		}

		@Override
		public int getRowCount() {
			return rowCount;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			int series = columnIndex/2;
			// Series shorter than the longest one yield null for their missing rows, leaving blank
			// cells.
			if (rowIndex < getDataset().getItemCount(series)) {
				if (columnIndex % 2 == 0) {
					return getDataset().getX(series, rowIndex);
				}
				return getDataset().getY(series, rowIndex);
			}
			return null;
		}
	}
}
