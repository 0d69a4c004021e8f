package se.belbezo.facilialib.gui.component.tree;

import javax.swing.tree.TreeModel;

/**
 * A tree model whose nodes are built by a node factory.
 */
public interface IWorkspaceTreeModel extends TreeModel {

	ITreeNodeFactory getTreeNodeFactory();

	void setTreeNodeFactory(ITreeNodeFactory treeNodeFactory);
}
