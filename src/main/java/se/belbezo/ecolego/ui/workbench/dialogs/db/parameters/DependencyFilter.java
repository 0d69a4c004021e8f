/*
 * A tree filter that keeps only nodes whose user object is an entry data object with index lists
 * matching one fixed database definition.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.newdb.util.EcolegoDatabaseUtil;
import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer;
import se.belbezo.newdb.domain.DatabaseDefinition;

public class DependencyFilter implements TreeModelTransformer.Filter<DefaultMutableTreeNode> {
	private final DatabaseDefinition definition;

	public DependencyFilter(DatabaseDefinition definition) {
		this.definition = definition;
	}

	/*
	 * (non-Javadoc)
	 * @see se.belbezo.facilialib.gui.component.tree.TreeModelTransformer.Filter#acceptNode(javax.swing.tree.TreePath,
	 * java.lang.Object, boolean)
	 */
	@Override
	public boolean acceptNode(TreePath parent, DefaultMutableTreeNode node, boolean leaf) {
		// Nodes with any other user object, or none, are rejected; the parent path and the leaf
		// flag play no part.
		return node.getUserObject() instanceof EntryDataObject<?> &&
				EcolegoDatabaseUtil.hasMatchingIndexLists((EntryDataObject<?>) node.getUserObject(), definition);
	}

}
