/*
 * Combo box for picking the root from the root and every non-leaf node of a tree model, each
 * indented by its depth. It listens to the tree model and rebuilds its list after any tree change.
 * It shows itself only when there is more than one choice. A chosen item is passed to setRoot,
 * which does nothing here. setModel must be called to attach a tree model; until then the list
 * stays empty.
 */
package se.belbezo.ecolego.ui.component.matrix;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.resources.Resources;

public abstract class AbstractRootSelectionPanel extends JPanel {

	private final JComboBox box;
	protected final AvailableNodesComboBoxModel comboBoxModel = new AvailableNodesComboBoxModel();
	private TreeModel treeModel;
	private final NodeSelectionHandler nodeSelectionHandler = new NodeSelectionHandler();

	/**
	 * Starts hidden; refresh sets the visibility once a model is attached.
	 */
	public AbstractRootSelectionPanel() {
		box = ComponentFactory.createComboBox(comboBoxModel);
		box.addItemListener(nodeSelectionHandler);
		box.setRenderer(new IndentedNodeListCellRenderer());
		setLayout(new BorderLayout());
		add(box);
		setOpaque(false);
		setVisible(false);
	}

	public abstract void setModels(TreeModel treeModel, Object root);

	/**
	 * Only SELECTED events reach setRoot; the matching DESELECTED event for the old item is
	 * ignored.
	 */
	private class NodeSelectionHandler implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				setRoot(box.getSelectedItem());
			}
		}
	}

	protected class AvailableNodesComboBoxModel extends AbstractListModel
			implements TreeModelListener, ComboBoxModel {

		List<Object> data = new ArrayList<Object>();
		private Object selectedObject;

		public void treeNodesChanged(TreeModelEvent e) {
			refresh();
		}

		public void treeNodesInserted(TreeModelEvent e) {
			refresh();
		}

		public void treeNodesRemoved(TreeModelEvent e) {
			refresh();
		}

		public void treeStructureChanged(TreeModelEvent e) {
			refresh();
		}

		/**
		 * Rebuilds the whole list for every tree event. The panel is shown only with more than one
		 * entry, because with the root alone there is nothing to choose.
		 */
		public void refresh() {
			List<Object> newData = new ArrayList<Object>(10);
			if (treeModel != null) {
				addNonLeafs(treeModel, treeModel.getRoot(), newData);
			}
			setData(newData);
			setVisible(newData.size() > 1);
		}

		/**
		 * Keeps the current selection if it is still listed, else selects the root, else none. It
		 * then fires change events for the overlapping range and add or remove events for the
		 * difference; for example, going from 5 to 3 entries fires changed 0..2 and removed 3..4.
		 */
		private void setData(List<Object> data) {

			if (data.contains(selectedObject)) {
				setSelectedItem(selectedObject);
			} else if (treeModel != null) {
				setSelectedItem(treeModel.getRoot());
			} else {
				setSelectedItem(null);
			}

			int oldSize = this.data.size();
			this.data = data;
			if (oldSize > 0 && data.size() > 0) {
				fireContentsChanged(this, 0, Math.min(oldSize, data.size()) - 1);
			}
			if (oldSize > data.size()) {
				fireIntervalRemoved(this, data.size(), oldSize - 1);
			} else if (oldSize < data.size()) {
				fireIntervalAdded(this, oldSize, data.size() - 1);
			}
		}

		/**
		 * Depth-first, in pre-order: the root is always added, even if it is a leaf, and leaf
		 * children are skipped.
		 */
		private void addNonLeafs(TreeModel model, Object root, List<Object> nonLeafs) {
			nonLeafs.add(root);
			for (int i = 0; i < model.getChildCount(root); i++) {
				Object child = model.getChild(root, i);
				if (!model.isLeaf(child)) {
					addNonLeafs(model, child, nonLeafs);
				}
			}
		}

		/**
		 * Fires only on a real change; the index range -1..-1 tells listeners that the selection
		 * changed, not the list contents.
		 */
		public void setSelectedItem(Object anObject) {
			if ((selectedObject != null && !selectedObject.equals(anObject))
					|| selectedObject == null && anObject != null) {
				selectedObject = anObject;
				fireContentsChanged(this, -1, -1);
			}
		}

		public Object getSelectedItem() {
			return selectedObject;
		}

		public int getSize() {
			return data.size();
		}

		/**
		 * An index out of range gives null instead of throwing.
		 */
		public Object getElementAt(int index) {
			if (index >= 0 && index < data.size()) {
				return data.get(index);
			} else {
				return null;
			}
		}

	}

	/**
	 * Assumes list values are DefaultMutableTreeNode. Each item is indented 10 pixels per tree
	 * level, so level 2 gets a left inset of 22. Index -1 is the combo box's closed display, which
	 * is not indented.
	 */
	public class IndentedNodeListCellRenderer extends DefaultListCellRenderer {

		Icon icon = Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/ModelCollapsed16.png");
		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected,
					cellHasFocus);
			setIcon(icon);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			if (index != -1) {
				int depth = node.getLevel();
				Border border = BorderFactory.createEmptyBorder(2,
						(2 + depth * 10), 2, 2);
				setBorder(border);
			} else {
				setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			}
			if (node == null) {
				setText("");
			} else if (node.isRoot()) {
				// The root node is shown with a fixed label instead of its user object.
				setText("- Top -");
			} else {
				setText(node.getUserObject().toString());
			}

			return this;
		}
	}

	/**
	 * The listener is removed from the old model first, so that model's events no longer rebuild
	 * this list.
	 */
	protected void setModel(TreeModel treeModel) {
		if (this.treeModel != null) {
			this.treeModel.removeTreeModelListener(comboBoxModel);
		}

		this.treeModel = treeModel;
		if (this.treeModel != null) {
			treeModel.addTreeModelListener(comboBoxModel);
		}
		comboBoxModel.refresh();
	}
	
	/**
	 * Compares user objects by identity and returns null if no listed node holds the subsystem.
	 */
	public DefaultMutableTreeNode getNode(ISubSystem subSystem) {
		for (int i = 0; i < comboBoxModel.getSize(); i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) comboBoxModel.getElementAt(i);
			if (node.getUserObject() == subSystem) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Does nothing here; subclasses override it to act on the chosen node.
	 */
	public void setRoot(Object selectedItem) {
	}

}
