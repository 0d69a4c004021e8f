package se.belbezo.facilialib.gui.component.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model showing a list of beans, one bean a row, with the columns given by an
 * {@link IBeanModel}. Adding and removing through this model changes the list itself.
 */
public class BeanTableModelAdapter<V> extends AbstractTableModel implements IBeanTableModel {

	protected IBeanModel<V> beanModel;

	protected List<V> beans;

	private boolean editable = true;

	public BeanTableModelAdapter() {
	}

	/**
	 * @param beanModel the columns; a model of a subtype of V may be given for beans known to be
	 *            of that subtype.
	 */
	@SuppressWarnings("unchecked")
	public BeanTableModelAdapter(IBeanModel<? extends V> beanModel) {
		this.beanModel = (IBeanModel<V>) beanModel;
	}

	public IBeanModel<V> getBeanModel() {
		return beanModel;
	}

	public void setBeanModel(IBeanModel<V> beanModel) {
		this.beanModel = beanModel;
		fireTableStructureChanged();
	}

	/**
	 * @param beans the rows; null gives an empty table.
	 */
	public void setBeans(List<V> beans) {
		this.beans = beans;
		fireTableDataChanged();
	}

	public List<V> getBeans() {
		return beans;
	}

	/**
	 * @return a new, empty bean from the bean model.
	 */
	public V createEmptyValue() {
		return beanModel.createEmptyValue();
	}

	/**
	 * @return the bean of the row, or null for a row that has none (a table may show extra rows).
	 */
	public V getBeanAt(int row) {
		return row >= 0 && row < getBeanCount() ? beans.get(row) : null;
	}

	/**
	 * Same as {@link #getBeanAt(int)}.
	 */
	public V getBean(int row) {
		return getBeanAt(row);
	}

	public int indexOf(Object bean) {
		return beans == null ? -1 : beans.indexOf(bean);
	}

	public void add(V bean) {
		add(getBeanCount(), bean);
	}

	public void add(int index, V bean) {
		if (beans == null) {
			beans = new ArrayList<V>();
		}
		beans.add(index, bean);
		fireTableRowsInserted(index, index);
	}

	public void set(int index, V bean) {
		beans.set(index, bean);
		fireTableRowsUpdated(index, index);
	}

	/**
	 * Rows past the end have nothing to update: a view told of a removal as an update of the
	 * removed row may already have been refreshed by a listener of the same change.
	 */
	@Override
	public void fireTableRowsUpdated(int firstRow, int lastRow) {
		if (lastRow < getRowCount()) {
			super.fireTableRowsUpdated(firstRow, lastRow);
		}
	}

	public V remove(int index) {
		V bean = beans.remove(index);
		fireTableRowsDeleted(index, index);
		return bean;
	}

	/**
	 * Removes the bean if it is in the table.
	 */
	public void remove(V bean) {
		int index = indexOf(bean);
		if (index >= 0) {
			remove(index);
		}
	}

	public void clear() {
		if (beans != null) {
			beans.clear();
		}
		fireTableDataChanged();
	}

	public boolean isEditable() {
		return editable;
	}

	/**
	 * @param editable false makes every cell read-only, whatever the bean model says.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	private int getBeanCount() {
		return beans == null ? 0 : beans.size();
	}

	@Override
	public int getRowCount() {
		return getBeanCount();
	}

	@Override
	public int getColumnCount() {
		return beanModel == null ? 0 : beanModel.getAttributeCount();
	}

	@Override
	public String getColumnName(int column) {
		return beanModel.getAttributeName(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return beanModel.getAttributeClass(column);
	}

	@Override
	public Object getValueAt(int row, int column) {
		return beanModel.getAttribute(column, beans.get(row));
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return editable && beanModel.isEditable(column, beans.get(row));
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		beanModel.setAttribute(value, column, beans.get(row));
		fireTableCellUpdated(row, column);
	}

	@Override
	public Object getPrototypeValue(int column) {
		return beanModel.getPrototypeValue(column);
	}

	@Override
	public boolean isVisibleByDefault(int column) {
		return beanModel.isVisibleByDefault(column);
	}
}
