/*
 * Static helpers that place a newly added component or connection into the matrix cell the user
 * chose.
 */
package se.belbezo.ecolego.ui.workbench.views.matrix;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.presentation.model.MatrixTreeConnectionModel;

public class MatrixViewUtil {
    public static void addComponent(IComponent comp, MatrixCellInfo targetCell, MatrixTreeConnectionModel model) {
        // Adds the component to the block model with the creation mode set to CREATE_NOTHING, and
        // restores the previous mode in finally even if add throws.
        MatrixTreeConnectionModel.CreationMode oldMode = model.getCreationMode();
        try {
            model.setCreationMode(MatrixTreeConnectionModel.CreationMode.CREATE_NOTHING);
            model.getDataModel().getBlockModel().add(comp);
        } finally {
            model.setCreationMode(oldMode);
        }

        // getNode throws IllegalArgumentException for off-diagonal cells. If the cell is occupied,
        // an empty row is inserted at its path, and the node now at the former index is used as
        // the target.
        DefaultMutableTreeNode node = targetCell.getNode();
        if (!targetCell.isEmpty()) {
            int index = model.getIndexOfChild(node.getParent(), node);
            TreePath path = new TreePath(node.getPath());
            model.insertEmpty(path, false);
            node = (DefaultMutableTreeNode) model.getChild(node.getParent(), index);
        }
        model.setTreeNode(node, comp);
    }

    public static void addConnection(IConnection con, MatrixCellInfo targetCell, MatrixTreeConnectionModel model) {
        // getSource throws IllegalArgumentException when the cell lies on the diagonal.
        model.addConnection(targetCell.getSource(), targetCell.getTarget(), con);
    }
}
