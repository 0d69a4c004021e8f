/*
 * Hides entries whose EntryDataObject reports itself as not publishable, for both table rows and
 * tree nodes. Both paths feed one shared check, and anything that is not an EntryDataObject,
 * including null, passes.
 */
package se.belbezo.ecolego.ui.component.filter;

import javax.swing.RowFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.sort.RowFilters;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer;

/**
 * 
 * Accepts entries that are publishable. Values that are not {@link EntryDataObject}s are always accepted.
 */
public class PublishableFilter extends RowFilters.GeneralFilter implements TreeModelTransformer.Filter<DefaultMutableTreeNode> {
	
	/**
	 * Filters on the single model column given.
	 */
	public PublishableFilter(int col) {
		super(new int[] { col });
	}

	public void release() {
	}

	@Override
	protected boolean include(RowFilter.Entry<? extends Object, ? extends Object> entry,
			int index) {
		Object object = entry.getValue(index);
		return test(object);
	}

	protected boolean test(Object object) {
		// Only EntryDataObject values can be rejected; a row with null or another kind of value
		// stays visible.
		if (object != null && object instanceof EntryDataObject) {
			return ((EntryDataObject) object).isPublishable();
		}
		return true;
	}
	
	@Override
	public boolean acceptNode(TreePath parent, DefaultMutableTreeNode node, boolean showHidden) {
		// Tree nodes are judged by their user object, using the same rule as table rows.
		return test(node.getUserObject());
	}
	
	@Override
	public String toString() {
		// Always empty, so this filter adds no text to a description built from filter strings.
		return "";
	}
}
