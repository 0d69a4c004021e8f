package se.belbezo.ecolego.ui.component.matrix;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

import se.belbezo.facilialib.gui.component.matrix.IMatrixModel;

public class MatrixRootSelectionPanel extends AbstractRootSelectionPanel {

    private IMatrixModel matrixModel;

    /**
     * The model must be an IMatrixModel, or the cast throws. Until this is called, setRoot does
     * nothing.
     */
    public void setModels(final TreeModel treeModel, Object model) {
        // model is instance of IMatrixModel
        super.setModel(treeModel);
        this.matrixModel = (IMatrixModel) model;
    }
    
    public void setRoot(Object selectedItem) {
        // Note that the selectedItem is a TreeNode and not a IBlock
        if (matrixModel != null) {
            comboBoxModel.setSelectedItem(selectedItem);
            matrixModel.setRoot((TreeNode) selectedItem);
        }
    }
}
