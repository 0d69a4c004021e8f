package se.belbezo.ecolego.ui.component;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * Re-validates the actions of a tree select panel whenever the data of one of its trees changes.
 */
public class DataHandler implements TreeModelListener {
	private final FilteredTreeSelectPanel<?> panel;

	public DataHandler(FilteredTreeSelectPanel<?> panel) {
		this.panel = panel;
	}

	private void changed() {
		panel.validateModelDataActions();
		panel.validateSelectionActions();
	}

	@Override
	public void treeNodesChanged(TreeModelEvent e) {
		changed();
	}

	@Override
	public void treeNodesInserted(TreeModelEvent e) {
		changed();
	}

	@Override
	public void treeNodesRemoved(TreeModelEvent e) {
		changed();
	}

	@Override
	public void treeStructureChanged(TreeModelEvent e) {
		changed();
	}
}
