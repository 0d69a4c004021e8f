/*
 * Writes the tree-connection model's tree as nested XML by recursing from the root. The root
 * becomes a root element, nodes that allow children become node elements and the rest become leaf
 * elements, each with the ref-id of its data object when it has one.
 */
package se.belbezo.ecolego.io.writers.presentationmodel;

import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.component.matrix.ITreeConnectionModel;
import se.belbezo.facilialib.io.writers.BasicXMLPersistence;

public class TreeConnectionModelXMLPersistence extends BasicXMLPersistence<PresentationModel> {

	ITreeConnectionModel model;

	/**
	 * Childless nodes, in visiting order; emptied at each store call so it only holds the latest
	 * tree's nodes.
	 */
	List<DefaultMutableTreeNode> leafs;

	public TreeConnectionModelXMLPersistence(BasicXMLPersistence<PresentationModel> parent) {
		super(parent);
	}

	@Override
	public void store(PresentationModel presentationModel) {
		if (leafs == null)
			leafs = new LinkedList<DefaultMutableTreeNode>();
		else
			leafs.clear();

		model = presentationModel.getTreeConnectionModel();

		startTag("tree-connection-model");
		startTag("tree-model");

		storeNode((DefaultMutableTreeNode) model.getRoot());

		endTag("tree-model");
		endTag("tree-connection-model");
	}

	private void storeNode(DefaultMutableTreeNode node) {
		IDataObject dataObject = (IDataObject) node.getUserObject();

		if (dataObject != null)
			setAttribute("ref-id", dataObject.getId());
		else
			clearAttributes();

		// The root's tag is opened without attr, so no ref-id is written for it even when its user
		// object is set.
		if (node.isRoot())
			startTag("root");
		else if (node.getAllowsChildren()) {
			startTag("node", attr);
		}
		else
			startTag("leaf", attr);

		// isLeaf means no children right now, so a node that allows children but has none is
		// written as node and also collected here.
		if (node.isLeaf()) {
			leafs.add(node);
		} else {
			for (int i = 0; i < node.getChildCount(); i++) {
				storeNode((DefaultMutableTreeNode) node.getChildAt(i));
			}
		}

		if (node.isRoot())
			endTag("root");
		else if (node.getAllowsChildren())
			endTag("node");
		else
			endTag("leaf");
	}

}
