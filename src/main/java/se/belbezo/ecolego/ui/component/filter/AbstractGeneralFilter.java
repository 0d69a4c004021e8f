package se.belbezo.ecolego.ui.component.filter;

import java.util.function.Predicate;

import javax.swing.RowFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.sort.RowFilters;

import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer;

/**
 * A general filter
 * 
 */
public abstract class AbstractGeneralFilter extends RowFilters.GeneralFilter
		implements TreeModelTransformer.Filter<DefaultMutableTreeNode>, Predicate<Object> {
	private boolean active;

	/**
	 * Defaults to column 0 and an inactive filter.
	 */
	public AbstractGeneralFilter() {
		this(0);
	}

	public AbstractGeneralFilter(int col) {
		this(col, false);
	}

	public AbstractGeneralFilter(int col, boolean active) {
		super(col);
		setActive(active);
	}

	/**
	 * Accepts the entry if the filter is inactive or the value at the given
	 * index passes the test
	 */
	protected boolean include(RowFilter.Entry<? extends Object, ? extends Object> value, int index) {
		Object object = value.getValue(index);
		// An inactive filter accepts every row without calling test.
		return !isActive() || test(object);
	}

	/**
	 * @return A value indicating if the specified node is accepted by the
	 *         filter
	 */
	public boolean acceptNode(TreePath path, DefaultMutableTreeNode node, boolean first) {
		// Tree nodes follow the same rule; the node's user object is tested, and path and first
		// are ignored.
		return !isActive() || test(node.getUserObject());
	}

	/**
	 * @param active
	 *            A value indicating if the filter is on or off
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * @return A value indicating if the filter is on or off
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * @return A value indicating if the element is accepted by the filter
	 */
	abstract public boolean test(Object object);
	
	public void release() {
	}

	public String toString() {
		return "";
	}
}
