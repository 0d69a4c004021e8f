/*
 * Builds the tree node for a contaminant tree value: nuclides get a NuclideTreeNode, other data
 * objects a DataObjectTreeNode, and anything else, such as a category, a plain
 * DefaultMutableTreeNode. The INuclide test comes first, so a value matching both types gets the
 * nuclide node. The parent and key arguments are not used.
 */
package se.belbezo.player.ui.view.context;

import javax.swing.tree.DefaultMutableTreeNode;

import se.belbezo.ecolego.ui.component.tree.DataObjectTreeNode;
import se.belbezo.ecolego.ui.component.tree.NuclideTreeNode;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.gui.component.tree.AbstractTreeNodeFactory;

public class ContaminantTreeNodeFactory extends AbstractTreeNodeFactory<DefaultMutableTreeNode> {

    public DefaultMutableTreeNode createFactoryTreeNode(DefaultMutableTreeNode parent, Object value, Object key) {
        if (value instanceof INuclide) {
            return new NuclideTreeNode((INuclide) value);
        } else {
            if (value instanceof IDataObject) {
                return new DataObjectTreeNode((IDataObject) value);
            } else {
                return new DefaultMutableTreeNode(value);
            }
        }
    }
}
