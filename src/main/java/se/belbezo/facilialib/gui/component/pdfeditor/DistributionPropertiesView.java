/*
 * Shows the statistics of the model's resolved distribution as a two-column Property/Value table.
 * refresh fetches getResolvedDistribution, computes one formatted string per row into values, then
 * signals the table, whose model reads NAMES and values by row index. The position of each name in
 * NAMES must match the case with the same number in compute.
 */
package se.belbezo.facilialib.gui.component.pdfeditor;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import se.belbezo.math.stat.samp.IDistribution;

/**
 * Table of the statistics of the edited distribution (with its automatic parameters filled in),
 * within its truncation bounds.
 */
public class DistributionPropertiesView extends AbstractDistributionView {

	/**
	 * Row labels. Index i pairs with case i in compute; for example, index 2, "Mode", calls
	 * d.mode(). Index 10 falls through to the default case, the 95th percentile, so a name
	 * appended here without a new case would also show that percentile.
	 */
	private static final String[] NAMES = { StatisticsInfo.MEAN.getName(), StatisticsInfo.MEDIAN.getName(), "Mode",
			StatisticsInfo.STD_DEV.getName(), StatisticsInfo.VARIANCE.getName(), StatisticsInfo.SKEWNESS.getName(),
			StatisticsInfo.KURTOSIS.getName(), StatisticsInfo.MIN.getName(), StatisticsInfo.MAX.getName(),
			StatisticsInfo.PERCENTILE_5.getName(), StatisticsInfo.PERCENTILE_95.getName() };

	/**
	 * Filled only by refresh; before the first refresh every entry is null, which the table shows
	 * as an empty cell.
	 */
	private final String[] values = new String[NAMES.length];
	private final PropertiesTableModel tableModel = new PropertiesTableModel();

	public DistributionPropertiesView(DistributionModel model) {
		super(model);
	}

	@Override
	protected JComponent createView() {
		JTable table = new JTable(tableModel);
		table.setFillsViewportHeight(true);
		return new JScrollPane(table);
	}

	@Override
	protected void refresh() {
		IDistribution d = getResolvedDistribution();
		for (int i = 0; i < NAMES.length; i++) {
			// With no distribution every row becomes an empty string instead of a stale value.
			values[i] = d == null ? "" : compute(d, i);
		}
		// Without this event the JTable would keep painting the old cell values.
		tableModel.fireTableDataChanged();
	}

	private static String compute(IDistribution d, int i) {
		try {
			switch (i) {
			case 0:
				return format(d.mean());
			case 1:
				return format(d.median());
			case 2:
				return format(d.mode());
			case 3:
				return format(d.std());
			case 4:
				return format(d.var());
			case 5:
				return format(d.skew());
			case 6:
				return format(d.kurt());
			case 7:
				return format(d.getMin());
			case 8:
				return format(d.getMax());
			case 9:
				// The 5% row passes the probability 0.05, not 5.
				return format(quantile(d, 0.05));
			default:
				return format(quantile(d, 0.95));
			}
		} catch (RuntimeException e) {
			// A statistic that throws, such as one undefined for the current parameters, shows
			// "-", so the remaining rows and the refresh still complete.
			return "-";
		}
	}

	private class PropertiesTableModel extends AbstractTableModel {
		@Override
		public int getRowCount() {
			return NAMES.length;
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			return column == 0 ? "Property" : "Value";
		}

		@Override
		public Object getValueAt(int row, int column) {
			// Rows index NAMES and values in parallel, so both arrays have NAMES.length entries.
			return column == 0 ? NAMES[row] : values[row];
		}
	}
}
