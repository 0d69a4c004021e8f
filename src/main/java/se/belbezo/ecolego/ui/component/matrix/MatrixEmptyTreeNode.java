package se.belbezo.ecolego.ui.component.matrix;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A {@link DefaultMutableTreeNode} without a userobject.
 */
public class MatrixEmptyTreeNode extends DefaultMutableTreeNode {

}
