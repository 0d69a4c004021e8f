/*
 * Row-filtering form of the filter panel: refreshFilters ANDs the subclass's filters into a single
 * RowFilter and sets it on the bound JXTable or JXList. When the panel is disabled it sets null
 * instead, which removes filtering.
 */
package se.belbezo.ecolego.ui.component.filter;

import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.RowFilter;
import javax.swing.RowSorter;

import org.jdesktop.swingx.JXList;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.sort.ListSortController;
import org.jdesktop.swingx.sort.TableSortController;

public class AbstractRowFilterPanel<M, C extends JComponent> extends
		AbstractFilterPanel<M, C, RowFilter> {

	@Override
	public void refreshFilters() {
		// Skipped while readValues is loading; readValues refreshes once afterwards.
		if (!silent) {
			if (enabled) {
				setRowFilter(mergeFilters());
			} else {
				setRowFilter(null);
			}
		}
	}

	/**
	 * The raw List cast lets the untyped filters pass to andFilter. An empty list gives a filter
	 * that includes every row, because no member excludes one.
	 */
	public RowFilter<?, ?> mergeFilters() {
		return RowFilter.andFilter((List) getFilters());
	}

	public RowFilter<?, ?> createFilters() {
		return null;
	}

	@Override
	public List<RowFilter> getFilters() {
		return Collections.emptyList();
	}

	/**
	 * Components other than JXTable and JXList are left untouched.
	 */
	protected void setRowFilter(RowFilter filter) {
		if (filteredComponent instanceof JXTable) {
			((JXTable) filteredComponent).setRowFilter(filter);
		} else if (filteredComponent instanceof JXList) {
			((JXList) filteredComponent).setRowFilter(filter);
		}
	}

	/**
	 * A table controller is created without a model, while the list controller is built on the
	 * list's current model. Other component types get null.
	 */
	protected RowSorter createSorter() {
		if (filteredComponent instanceof JXTable) {
			return new TableSortController();
		} else if (filteredComponent instanceof JXList) {
			return new ListSortController(((JXList) filteredComponent).getModel());
		}
		return null;
	}

}
