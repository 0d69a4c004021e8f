/*
 * Keeps a root-selection combo box and an EcolegoGraph in step: choosing a tree node either
 * returns the graph view to its top level or enters the group cell of the chosen block.
 */
package se.belbezo.ecolego.ui.component.matrix;

import com.mxgraph.model.mxCell;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.presentation.model.EcolegoGraph;
import se.belbezo.facilialib.domain.common.ISubSystem;

public class GraphRootSelectionPanel extends AbstractRootSelectionPanel {

    private EcolegoGraph matrixModel;

    public void setModels(final TreeModel treeModel, Object model) {
        // model is instance of EcolegoGraph
        super.setModel(treeModel);
        // Any model that is not an EcolegoGraph throws ClassCastException here.
        this.matrixModel = (EcolegoGraph) model;
    }

    @Override
    public void setRoot(Object selectedItem) {
        // Until setModels has supplied a graph, selections are ignored, including the combo box.
        if (matrixModel != null) {
            comboBoxModel.setSelectedItem(selectedItem);

            DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectedItem;
            Object userObject = node.getUserObject();
            matrixModel.clearSelection();
            // The node's user object must be an ISubSystem, and a non-root one must also be an
            // IBlock with a cell in the graph.
            if (((ISubSystem) userObject).isRoot()) {
                matrixModel.getView().setCurrentRoot(null);
            }
            else {
                mxCell cell = matrixModel.getCell((IBlock) userObject);
                matrixModel.enterGroup(cell);
            }
        }
    }
}
