/*
 * Row and tree-node filter that, while active, keeps only entries whose boolean value equals the
 * expected value. For data objects the value is read from the given property; any other value is
 * compared as it is. An inactive filter, or a null value, keeps every entry.
 */
package se.belbezo.ecolego.ui.component.filter;

import javax.swing.RowFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.sort.RowFilters;

import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer;
import se.belbezo.math.common.PropertyInfo;

public class BooleanPropertyFilter extends RowFilters.GeneralFilter implements TreeModelTransformer.Filter<DefaultMutableTreeNode> {

	protected boolean active;
	PropertyInfo<Boolean> property;
	protected Boolean compare;

	public BooleanPropertyFilter(PropertyInfo<Boolean> property, int col) {
		this(property, col, false);
	}

	public BooleanPropertyFilter(PropertyInfo<Boolean> property, int col, boolean inverse) {
		this(property, col, inverse, false);
	}

	/**
	 * compare is the negation of inverse: with inverse false only true values pass, and with
	 * inverse true only false values pass.
	 */
	public BooleanPropertyFilter(PropertyInfo<Boolean> property, int col, boolean inverse, boolean active) {
		super(new int[] { col });
		this.property = property;
		this.compare = !inverse;
		setActive(active);
	}

	public void setActive(boolean selected) {
		this.active = selected;
	}

	public boolean isActive() {
		return active;
	}

	public void release() {
	}

	@Override
	protected boolean include(RowFilter.Entry<? extends Object, ? extends Object> entry, int index) {
		Object object = entry.getValue(index);
		return test(object);
	}

	protected boolean test(Object object) {
		if (active && object != null) {
			if (object instanceof IDataObject) {
				// A null property value never equals compare, so that row is excluded.
				return compare.equals(getProperty((IDataObject) object));
			} else {
				return compare.equals(object);
			}
		}
		return true;
	}

	protected Object getProperty(IDataObject o) {
		return o.getProperty(property);
	}

	@Override
	public boolean acceptNode(TreePath parent, DefaultMutableTreeNode node, boolean leaf) {
		return test(node.getUserObject());
	}

	@Override
	public String toString() {
		// An empty string when inactive, so an inactive filter yields no label.
		if (active) {
			return property.getName();
		} else {
			return "";
		}
	}

}
