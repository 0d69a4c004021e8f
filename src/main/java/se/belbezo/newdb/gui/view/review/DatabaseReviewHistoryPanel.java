/*
 * Shows the model's review search results as a read-only table whose rows read straight from the
 * review list and whose columns come from a ReviewBeanModel. No rows are copied: each getValueAt
 * fetches the review at that row and asks the bean model for that column's value. A listener on
 * the review list tells the table to reload after each change, so the row count and cells are read
 * again.
 */
package se.belbezo.newdb.gui.view.review;

import javax.swing.JComponent;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

import org.jdesktop.swingx.JXTable;

import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.newdb.domain.DatabaseReview;
import se.belbezo.newdb.domain.DefaultDatabaseModel;
import se.belbezo.newdb.domain.ReviewSearchListModel;

/**
 * The reviews of the instance under review, latest first.
 */
public class DatabaseReviewHistoryPanel extends AbstractPanel {

	private JXTable reviewT;

	public DatabaseReviewHistoryPanel(DefaultDatabaseModel databaseModel) {
		super(databaseModel);
	}

	/**
	 * Creates the components; called first by createView.
	 */
	@SuppressWarnings("serial")
	private void createParts() {
		final ReviewSearchListModel reviews = ((DefaultDatabaseModel) getModel()).getReviewSearchResults();
		final ReviewBeanModel beanModel = new ReviewBeanModel();
		final AbstractTableModel tableModel = new AbstractTableModel() {
			@Override
			public int getRowCount() {
				return reviews.getSize();
			}

			@Override
			public int getColumnCount() {
				return beanModel.getAttributeCount();
			}

			@Override
			public String getColumnName(int column) {
				return beanModel.getAttributeName(column);
			}

			@Override
			public Class<?> getColumnClass(int column) {
				Class<?> c = beanModel.getAttributeClass(column);
				// A null attribute class falls back to Object so the table can still choose a
				// default renderer.
				return c != null ? c : Object.class;
			}

			@Override
			public Object getValueAt(int row, int column) {
				DatabaseReview review = reviews.getElementAt(row);
				return beanModel.getAttribute(column, review);
			}
		};
		// Every list event, whatever its interval, triggers a full reload instead of a row-range
		// update.
		reviews.addListDataListener(new ListDataListener() {
			@Override
			public void intervalAdded(ListDataEvent e) {
				tableModel.fireTableDataChanged();
			}

			@Override
			public void intervalRemoved(ListDataEvent e) {
				tableModel.fireTableDataChanged();
			}

			@Override
			public void contentsChanged(ListDataEvent e) {
				tableModel.fireTableDataChanged();
			}
		});
		reviewT = new JXTable(tableModel);
		// Turns off editing at the table level as well.
		reviewT.setEditable(false);
	}

	@Override
	protected JComponent createView() {
		createParts();
		return ComponentFactory.createScrollPane(reviewT);
	}
}
