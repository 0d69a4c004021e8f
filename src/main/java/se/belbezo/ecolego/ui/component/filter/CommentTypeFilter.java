/*
 * Row and tree-node filter that keeps comments of one type, matching either a type string or a
 * type enum by its string form. The ALL_TYPES constant, loaded from the message resources, turns
 * filtering off.
 */
package se.belbezo.ecolego.ui.component.filter;

import javax.swing.RowFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.sort.RowFilters;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.common.IComment;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer;

public class CommentTypeFilter extends RowFilters.GeneralFilter implements TreeModelTransformer.Filter<DefaultMutableTreeNode> {

	/**
	 * Compared by identity in test and toString, so only this exact instance disables filtering.
	 */
	public static final String ALL_TYPES = EcolegoMessages.getString("TypeFilter.AllTypes");

	protected String type = ALL_TYPES;

	public CommentTypeFilter(int col) {
		super(new int[] { col });
	}

	public void setType(String type) {
		if (type == null) {
			type = ALL_TYPES;
		}
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void release() {
	}

	@Override
	protected boolean include(RowFilter.Entry<? extends Object, ? extends Object> entry, int index) {
		Object object = entry.getValue(index);
		return test(object);
	}

	/**
	 * While a type is chosen, null and values of other classes are excluded.
	 */
	protected boolean test(Object object) {
		if (type == ALL_TYPES) {
			return true;
		} else if (object instanceof String) {
			return type.equals(object);
		} else if (object instanceof IComment.EType) {
			return type.equals(object.toString());
		} else {
			return false;
		}
	}

	@Override
	public boolean acceptNode(TreePath parent, DefaultMutableTreeNode node, boolean leaf) {
		return test(node.getUserObject());
	}

	@Override
	public String toString() {
		if (type == ALL_TYPES) {
			return "";
		} else {
			// Builds the type label, a colon and the type; empty when all types are shown.
			return new StringBuilder(Labels.TYPE).append(Labels.COLON).append(type).toString();
		}
	}

}
