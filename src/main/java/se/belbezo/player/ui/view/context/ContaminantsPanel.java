/*
 * Shows the contaminants as a two-level tree, with category nodes under a hidden root and data
 * objects under their category, inside a FilteredTreeSelectPanel. setData rebuilds the whole tree,
 * while handleAdded and handleRemoved keep the node factory and the tree model in step one object
 * at a time. Each object's enabled flag and the panel's selected set are kept matched both ways. A
 * selection change flips the flags, and adding or removing an enabled object updates the
 * selection. setData with a non-null list must be called before handleAdded or handleRemoved,
 * because they use the factory and the tree model it creates.
 */
package se.belbezo.player.ui.view.context;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import se.belbezo.ecolego.presentation.model.WorkspaceTreeNodeFactory;
import se.belbezo.ecolego.ui.component.FilteredTreeSelectPanel;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;

public class ContaminantsPanel extends AbstractPanel {

    private FilteredTreeSelectPanel<IDataObject> selectPanel;
    private ContaminantTreeNodeFactory factory;
    private DefaultTreeModel treeModel;

    public FilteredTreeSelectPanel<IDataObject> getSelectPanel() {
        return selectPanel;
    }

    public TreePath[] getSelectionPaths() {

        // This assumes the select panel's right component is the JTree that shows the selectable
        // objects.
        JTree tree = (JTree) selectPanel.getRightComponent();
        return tree.getSelectionPaths();
    }

    @Override
    protected void createComponents() {
        this.selectPanel = new FilteredTreeSelectPanel<IDataObject>();
        // The listener diffs the old and new selected sets. For example, old {A, B} and new {B, C}
        // disables A, enables C and leaves B alone. This assumes both event values are Sets.
        this.selectPanel.addPropertyChangeListener("selected-results", new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                Set<IDataObject> oldSelection = (Set<IDataObject>) evt.getOldValue();
                Set<IDataObject> newSelection = (Set<IDataObject>) evt.getNewValue();

                for (IDataObject dataObject : oldSelection) {
                    if (!newSelection.contains(dataObject)) {
                        dataObject.setEnabled(false);
                    }
                }
                for (IDataObject dataObject : newSelection) {
                    if (!oldSelection.contains(dataObject)) {
                        dataObject.setEnabled(true);
                    }
                }
            }
        });
    }

    @Override
    public JPanel createView() {
        FormLayout layout = new FormLayout(
            "pref:grow",
            "pref:grow");
        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.add(this.selectPanel, cc.xy(1, 1, "f,f"));
        return builder.getPanel();
    }

    public void setData(List<? extends IDataObject> dataList) {
        if (dataList == null) {
            this.factory = null;
            this.treeModel = null;
            // Passing a null model clears the select panel's tree.
            this.selectPanel.setModel(this.treeModel);
        } else {
            this.factory = new ContaminantTreeNodeFactory();
            // A fresh factory per data set means nodes from a previous list are never found by
            // getNodeForValue.
            DefaultMutableTreeNode root = this.factory.createTreeNode(null, new DefaultMutableTreeNode());
            this.treeModel = new DefaultTreeModel(root);
            for (IDataObject dataObject : dataList) {
                this.handleAdded(dataObject);
            }
            this.selectPanel.setModel(this.treeModel);
            // Filters are re-applied once after the whole list is inserted, not per object.
            this.selectPanel.refreshFilters();
        }
    }

    public void handleAdded(IDataObject dataObject) {
        // The add action and the material model's add event both report a new contaminant; it
        // gets one node.
        if (this.factory.getNodeForValue(dataObject) != null) {
            return;
        }
        // Check if we have the category
        ICategory category = this.getCategory(dataObject);
        // A category node is created the first time an object of that category arrives and is
        // reused for later objects of the same category.
        DefaultMutableTreeNode categoryNode = this.factory.getNodeForValue(category);
        if (categoryNode == null) {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) this.treeModel.getRoot();
            categoryNode = this.factory.createTreeNode(root, category);
            categoryNode.setAllowsChildren(true);
            // findIndex picks the insertion position among the existing children. insertNodeInto
            // then notifies the tree of the new node.
            int index = WorkspaceTreeNodeFactory.findIndex(root, categoryNode);
            this.treeModel.insertNodeInto(categoryNode, root, index);
        }
        // Add the data object under its category
        DefaultMutableTreeNode dataObjectNode = this.factory.createTreeNode(categoryNode, dataObject);
        int index = WorkspaceTreeNodeFactory.findIndex(categoryNode, dataObjectNode);
        this.treeModel.insertNodeInto(dataObjectNode, categoryNode, index);

        // Only enabled objects start out selected, so the selection matches the enabled flags from
        // the start.
        if (dataObject.isEnabled()) {
            List<IDataObject> addList = Arrays.asList(dataObject);
            this.selectPanel.addSelectedObjects(addList);
        }
    }

    public void handleRemoved(IDataObject dataObject) {
        // The object must already have a node; for an unknown object, dataObjectNode is null and
        // the next line throws.
        DefaultMutableTreeNode dataObjectNode = this.factory.getNodeForValue(dataObject);
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) dataObjectNode.getParent();

        this.factory.removeTreeNode(dataObjectNode);
        this.treeModel.removeNodeFromParent(dataObjectNode);
        // A category left with no children is removed too, so no empty category nodes remain; the
        // next object of that category recreates one.
        if (parent.getChildCount() == 0) {
            this.factory.removeTreeNode(parent);
            this.treeModel.removeNodeFromParent(parent);
        }

        if (dataObject.isEnabled()) {
            List<IDataObject> removeList = Arrays.asList(dataObject);
            this.selectPanel.removeSelectedObjects(removeList);
        }
    }

    /**
     * The object's own category wins. Without one, nuclides fall under Radionuclide and everything
     * else under Generic.
     */
    private ICategory getCategory(IDataObject dataObject) {
        if (dataObject.getCategory() != null) {
            return dataObject.getCategory();
        } else if (dataObject instanceof INuclide) {
            return IMaterial.CATEGORY_RADIONUCLIDE;
        } else {
            return IMaterial.CATEGORY_GENERIC;
        }
    }

    public void disconnect() {
        this.setData(null);
    }
}
