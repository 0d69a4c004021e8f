/*
 * Presents a JFreeChart XY dataset as a Swing table: column 0 holds the x values of series 0, and
 * each further column holds the y values of one series, read against the row numbers of series 0.
 */
package se.belbezo.ecolego.presentation;

import javax.swing.table.AbstractTableModel;

import org.jfree.data.xy.XYDataset;

public class ChartTableModel extends AbstractTableModel {
	private final XYDataset dataset;
	private final String rowHeader;
	public ChartTableModel(String rowHeader,XYDataset dataset) {
	    this.rowHeader = rowHeader;
	    this.dataset = dataset;
    }
	@Override
    public Class<?> getColumnClass(int columnIndex) {
		return Double.class;
    }
	
	@Override
    public int getColumnCount() {
	    return dataset.getSeriesCount() + 1;
    }
	
	@Override
    public String getColumnName(int columnIndex) {
		if(columnIndex == 0) return rowHeader;
	    return dataset.getSeriesKey(columnIndex-1).toString();
    }

	@Override
    public int getRowCount() {
	   // Rows are counted from series 0 alone, so items beyond that count in other series are not
	   // shown.
	   return dataset.getItemCount(0);
    }

	@Override
    public Object getValueAt(int rowIndex, int columnIndex) {
	    if(columnIndex == 0) return dataset.getX(0, rowIndex);
	    return dataset.getY(columnIndex-1, rowIndex);
    }
}
