/*
 * Tree-table model over the data model's index list model, with columns supplied by
 * IndexListBeanModel. A WorkspaceTreeNodeFactory maps domain objects to the tree nodes that show
 * them. setModel moves three listeners from the old index list model to the new one, and those
 * listeners keep the tree in step with the domain. Added or removed elements create or remove
 * nodes under the source's node. A renamed object's nodes are reinserted at a recomputed position.
 * Any property change repaints every path to its source.
 */
package se.belbezo.ecolego.ui.workbench.views.indexlists;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.presentation.model.WorkspaceTreeNodeFactory;
import se.belbezo.ecolego.ui.workbench.views.BeanTreeTableModelAdapter;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.valuecontainer.IIndexList;
import se.belbezo.facilialib.gui.component.tree.ITreeNodeFactory;
import se.belbezo.facilialib.gui.component.tree.IWorkspaceTreeModel;
import se.belbezo.facilialib.util.EventUtil;

/**
 * IndexListTreeTableModel.
 * 
 */
public class IndexListTreeTableModel extends BeanTreeTableModelAdapter implements IWorkspaceTreeModel {

	PropertyChangeListener addRemoveHandler;
	PropertyChangeListener nameHandler;
	PropertyChangeListener moveHandler;
	PropertyChangeListener changeHandler;

	public IndexListTreeTableModel() {
		super(new IndexListBeanModel());

		ITreeNodeFactory<DefaultMutableTreeNode> treeNodeFactory = new WorkspaceTreeNodeFactory();
		setTreeNodeFactory(treeNodeFactory);

		addRemoveHandler = new AddRemoveHandler();
		nameHandler = new NameHandler();
		changeHandler = new ChangeHandler();
	}

	@Override
	public void setModel(DataModel model) {

		// The old listeners must be removed while this.model still refers to the old model, that
		// is, before super.setModel replaces it. Otherwise the old model would keep updating this
		// tree.
		if (this.model != null) {
			this.model.getIndexListModel()
					.removePropertyChangeListener("elements",
							addRemoveHandler);
			this.model.getIndexListModel().removePropertyChangeListener("name",
					nameHandler);
			this.model.getIndexListModel().removePropertyChangeListener(changeHandler);
		}

		super.setModel(model);

		if (this.model != null) {
			model.getIndexListModel().addPropertyChangeListener("elements",
					addRemoveHandler);
			model.getIndexListModel().addPropertyChangeListener("name", nameHandler);
			// Registered with no property name, so this handler also receives the "elements" and
			// "name" events handled above.
			model.getIndexListModel().addPropertyChangeListener(changeHandler);
		}
	}

	private class AddRemoveHandler implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			// Only events whose source is the index list model itself or an index list are
			// handled. EventUtil tells additions from removals: the added element is the new value
			// and the removed one is the old value.
			if (evt.getSource() == model.getIndexListModel() || evt.getSource() instanceof IIndexList) {
				if (EventUtil.isAdded(evt)) {
					IDataObject d = (IDataObject) evt.getNewValue();
					DefaultMutableTreeNode parent = ((ITreeNodeFactory<DefaultMutableTreeNode>) getTreeNodeFactory())
							.getNodeForValue(evt.getSource());
					// If no node exists yet for the event source, the change is ignored.
					if (parent != null) {
						createNode(parent, d);
					}
				} else if (EventUtil.isRemoved(evt)) {
					IDataObject d = (IDataObject) evt.getOldValue();
					DefaultMutableTreeNode parent = ((ITreeNodeFactory<DefaultMutableTreeNode>) getTreeNodeFactory())
							.getNodeForValue(evt.getSource());
					if (parent != null) {
						removeNode(parent, d);
					}
				}
			}
		}
	}

	@Override
	public Object getRootObject() {
		// Precondition: setModel has been called with a non-null model.
		return model.getIndexListModel();
	}

	private class NameHandler implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			List<DefaultMutableTreeNode> nodes = ((ITreeNodeFactory<DefaultMutableTreeNode>) getTreeNodeFactory())
					.getNodesForValue(evt.getSource());
			if (nodes != null) {
				for (DefaultMutableTreeNode node : nodes) {
					// The parent is captured before removal, because removeNodeFromParent detaches
					// the node from its parent. findIndex then runs against the remaining
					// siblings, so the renamed node goes back in at its newly computed position.
					DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
					removeNodeFromParent(node);
					int newIndex = WorkspaceTreeNodeFactory.findIndex(parent, node);
					insertNodeInto(node, parent, newIndex);
				}
			}
		}
	}

	private class ChangeHandler implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			ITreeNodeFactory<DefaultMutableTreeNode> factor = getTreeNodeFactory();
			// One object can appear in several places, so every path to it is refreshed.
			for (TreePath path : factor.getPathsTo(evt.getSource())) {
				getModelSupport().firePathChanged(path);
			}
			if ("editable".equals(evt.getPropertyName())
					&& evt.getSource() instanceof EcolegoIndexList) {
				// When a list changes editable state, refresh the rows of all
				// its indexes as well.
				EcolegoIndexList list = (EcolegoIndexList) evt.getSource();
				// The list is iterated as a sequence of its IIndex elements, refreshing every path
				// to each index.
				for (IIndex index : list) {
					for (TreePath path : factor.getPathsTo(index)) {
						getModelSupport().firePathChanged(path);
					}
				}
			}
		}
	}
}
