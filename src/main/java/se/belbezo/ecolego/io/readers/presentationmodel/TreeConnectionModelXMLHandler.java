/*
 * Rebuilds the matrix tree connection model from SAX events. init clears the model. A root element
 * creates the top node, and each node or leaf element looks up its ref-id and attaches a tree node
 * under the current parent. The parent descends into nodes that allow children and climbs back
 * when a node element ends. Component nodes that take no children get connection nodes to
 * endpoints already in the tree. The root is set on the model when tree-model ends.
 */
package se.belbezo.ecolego.io.readers.presentationmodel;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.xml.sax.Attributes;

import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.presentation.model.MatrixTreeConnectionModel;
import se.belbezo.ecolego.presentation.model.MatrixTreeNodeFactory;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.io.readers.BasicXMLHandler;

public class TreeConnectionModelXMLHandler extends BasicXMLHandler<PresentationModel> {

	private MatrixTreeConnectionModel model;
	
	private DataModel dataModel;
	private DataObjectFinder finder;

	/**
	 * Insertion point for new nodes; it moves down into each added node that allows children and
	 * back up when a node element ends.
	 */
	private DefaultMutableTreeNode parent;
	private DefaultMutableTreeNode node;

	@Override
	public void init(PresentationModel presentationModel) {
		this.model = presentationModel.getTreeConnectionModel();
		this.dataModel = model.getDataModel();
		this.finder = dataModel.getFinder();
		model.setCreationMode(MatrixTreeConnectionModel.CreationMode.CREATE_NEW);
		model.clear();
		super.init(presentationModel);
	}

	@Override
	public void startElement(String namespaceURI, String lName, String qName,
			Attributes attrs) {
		if (qName.equals("root")) {
			// The root node is built from whatever the finder returns for a null id.
			parent = model.getTreeNodeFactory().createTreeNode(
					null,
					finder.getById(null));
		} else if (qName.equals("node") || qName.equals("leaf")) {
			String id = attrs.getValue("ref-id");
			node = null;
			MatrixTreeNodeFactory factory = model.getTreeNodeFactory();
			IDataObject d = finder.getById(id);
			// An id that finds no data object creates no node, while an absent id creates a node
			// with no user object.
			if (id != null && d != null) {
				node = factory.createTreeNode(parent,
						d);
			} else if (id == null) {
				node = factory.createTreeNode(parent,
						null);
			}
			if (node != null && parent != null) {
				parent.add(node);
				if (node.getAllowsChildren()) {
					parent = node;
				} else if (node.getUserObject() != null) {
					// Automatically insert connections for component nodes
					// when loaded from xml
					IComponent comp = (IComponent) node.getUserObject();
					// Only endpoints already in the tree are linked, so each connection is created
					// when the second of its two components loads: as an input of a later target
					// or as an output of a later source.
					List<IConnection> cons = dataModel.getFinder()
							.getInputConnections(comp);
					for (IConnection con : cons) {
						DefaultMutableTreeNode sourceNode = factory
								.getNodeForValue(con.getSource());
						if (sourceNode != null) {
							model.createConnectionNode(sourceNode, node, con);
						}
					}
					cons = dataModel.getFinder().getOutputConnections(comp);
					for (IConnection con : cons) {
						DefaultMutableTreeNode targetNode = factory
								.getNodeForValue(con.getTarget());
						if (targetNode != null) {
							model.createConnectionNode(node, targetNode, con);
						}
					}
				}
			}
		}
	}

	@Override
	public void endElement(String namespaceURI, String sName, String qName) {
		if (node != null && qName.equals("node") && parent != null) {
			// Climbing back to the grandparent closes the level opened when this node was added.
			parent = (DefaultMutableTreeNode) parent.getParent();
		} else if (qName.equals("tree-model") && parent != null) {
			model.setRoot(parent);
		} else if (qName.equals("tree-connection-model")) {
			model.setCreationMode(MatrixTreeConnectionModel.CreationMode.CREATE_NEW);
		}
		// Clears collected text on every end element, whether or not it was handled.
		clearLastChars();
	}

}
