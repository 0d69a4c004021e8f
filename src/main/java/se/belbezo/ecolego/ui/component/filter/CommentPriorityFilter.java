/*
 * Row and tree-node filter that keeps comments of one priority, matching either a priority string
 * or a priority enum by its string form. The ALL_PRIORITIES constant turns filtering off.
 */
package se.belbezo.ecolego.ui.component.filter;

import javax.swing.RowFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.sort.RowFilters;

import se.belbezo.facilialib.domain.common.IComment;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer;

public class CommentPriorityFilter extends RowFilters.GeneralFilter implements TreeModelTransformer.Filter<DefaultMutableTreeNode> {

	/**
	 * Checked by identity, so only this constant instance means no filtering; an equal string from
	 * elsewhere is matched as an ordinary priority.
	 */
	public static final String ALL_PRIORITIES = "- All priorities -";

	protected String priority = ALL_PRIORITIES;

	public CommentPriorityFilter(int col) {
		super(new int[] { col });
	}

	public void setPriority(String priority) {
		if (priority == null) {
			priority = ALL_PRIORITIES;
		}
		this.priority = priority;
	}

	public String getPriority() {
		return priority;
	}

	public void release() {

	}

	@Override
	protected boolean include(RowFilter.Entry<? extends Object, ? extends Object> entry, int index) {
		Object object = entry.getValue(index);
		return test(object);
	}

	/**
	 * Any value that is neither a string nor a priority enum, including null, is excluded while a
	 * priority is chosen.
	 */
	protected boolean test(Object object) {
		if (priority == ALL_PRIORITIES) {
			return true;
		} else if (object instanceof String) {
			return priority.equals(object);
		} else if (object instanceof IComment.EPriority) {
			return priority.equals(object.toString());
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
		if (priority == ALL_PRIORITIES) {
			return "";
		} else {
			// For example, priority High gives the priority label, a colon and High; when all
			// priorities are shown the result is empty.
			return new StringBuilder(Labels.PRIORITY).append(Labels.COLON).append(priority).toString();
		}
	}

}
