package se.belbezo.facilialib.gui.component.tree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * Selection model where paths added to a selection (e.g. by ctrl-click) must share the parent of
 * the lead path; adding a path under another parent starts a new selection with it. A selection
 * set as a whole is taken as it is.
 */
public class SingleParentSelectionModel extends DefaultTreeSelectionModel {

	@Override
	public void addSelectionPaths(TreePath[] paths) {
		if (paths == null || paths.length == 0) {
			return;
		}
		TreePath lead = getLeadSelectionPath();
		if (lead == null || !equal(lead.getParentPath(), paths[0].getParentPath())) {
			lead = paths[0];
			setSelectionPaths(sameParent(paths, lead));
		} else {
			super.addSelectionPaths(sameParent(paths, lead));
		}
	}

	/**
	 * @return the paths whose parent is the parent of the reference path.
	 */
	private static TreePath[] sameParent(TreePath[] paths, TreePath reference) {
		List<TreePath> result = new ArrayList<TreePath>();
		for (TreePath path : paths) {
			if (path != null && equal(path.getParentPath(), reference.getParentPath())) {
				result.add(path);
			}
		}
		return result.toArray(new TreePath[result.size()]);
	}

	private static boolean equal(TreePath a, TreePath b) {
		return a == null ? b == null : a.equals(b);
	}
}
