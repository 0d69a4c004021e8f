/*
 * Builds the Swing tree of materials. The material model becomes a plain node, nuclides become
 * NuclideTreeNode and other materials become DataObjectTreeNode. createFactoryTreeNode makes a
 * node, fills its children through createChildren, then inserts it into the parent at a sorted
 * position or at its own list position. The material model's children are the materials and the
 * nuclides that have no parent nuclides, and each nuclide's children are its non-cyclic decay
 * daughters, so every decay chain hangs below its root nuclide.
 */
package se.belbezo.ecolego.ui.workbench.views.material;

import java.util.Comparator;

import javax.swing.tree.DefaultMutableTreeNode;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.MaterialModel;
import se.belbezo.ecolego.ui.component.tree.DataObjectTreeNode;
import se.belbezo.ecolego.ui.component.tree.NuclideTreeNode;
import se.belbezo.facilialib.domain.common.DefaultIndex;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.model.NuclideDecayModel;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.tree.AbstractTreeNodeFactory;

public class MaterialTreeNodeFactory extends AbstractTreeNodeFactory<DefaultMutableTreeNode> {

  /**
   * Shared by the two-argument findIndex, so nodes without an explicit index are ordered
   * subsystems first, then by toString text.
   */
  private static Comparator<DefaultMutableTreeNode> TREE_NODE_COMPARATOR = new TreeNodeComparator();
  private final int currentDepth = 0;
  private int maximumDepth = 1;

  @Override
  public DefaultMutableTreeNode createFactoryTreeNode(DefaultMutableTreeNode parent, Object value, Object type) {
    DefaultMutableTreeNode node = null;
    // INuclide is tested before IMaterial, so a value matching both gets a NuclideTreeNode. Any
    // other value leaves node null.
    if (value instanceof MaterialModel) {
      node = new DefaultMutableTreeNode(value);
    } else if (value instanceof INuclide) {
      INuclide nuc = (INuclide) value;
      node = new NuclideTreeNode(nuc);
    } else if (value instanceof IMaterial) {
      node = new DataObjectTreeNode((IMaterial) value);
    }

    // Children are built before the node is attached to its parent. A null node, from an
    // unsupported value, is neither filled nor inserted.
    if (node != null) {
      createChildren(node);
    }
    if ((parent != null) && (node != null)) {
      int index;
      // A DefaultIndex value keeps the position it has in its own parent list. Any other value
      // goes at its sorted position among the current siblings.
      if (value instanceof DefaultIndex) {
        index = ((DefaultIndex) value).getParent().indexOf(value);
      } else {
        index = findIndex(parent, node);
      }
      parent.insert(node, index);
    }
    return node;
  }

  public int getMaximumDepth() {
    return maximumDepth;
  }

  public void setMaximumDepth(int depth) {
    maximumDepth = depth;
  }

  public void createChildren(DefaultMutableTreeNode node) {
    Object value = node.getUserObject();
    if ((value instanceof MaterialModel)) {
      // The decay model comes from the data model that owns this material model.
      NuclideDecayModel decayModel = ((MaterialModel) value).getParent().getNuclideDecayModel();
      for (IMaterial m : (MaterialModel) value) {
        // Only nuclides without parents are added here;
        // the others appear below their parent nuclides.
        if ((m instanceof INuclide) && (decayModel.getParentNuclides((INuclide) m).size() != 0)) {
          continue;
        }
        createTreeNode(node, m);
      }
    } else if ((value instanceof INuclide)) {
      INuclide nuc = (INuclide) value;
      // Assumes the nuclide's parent's parent is the DataModel; any other owner makes this cast
      // fail.
      DataModel dataModel = (DataModel) nuc.getParent().getParent();
      NuclideDecayModel decayModel = dataModel.getNuclideDecayModel();
      for (INuclide daughter : decayModel.getDaughterNuclides(nuc)) {
        // Daughters that isCyclic reports for this nuclide are skipped, which keeps a decay cycle
        // from nesting nodes without end.
        if (!decayModel.isCyclic(daughter, nuc)) {
          createTreeNode(node, daughter);
        }
      }
    } else if (value instanceof IMaterial) {
      // No children
    } else if (value instanceof InventoryReference) {
      // No children
    }
  }

  public static int findIndex(DefaultMutableTreeNode parent, DefaultMutableTreeNode child) {
    return findIndex(TREE_NODE_COMPARATOR, parent, child);
  }

  /**
   * Returns the first index whose sibling sorts after the child, or the child count if none does.
   * An equal sibling therefore stays ahead of the new child. For example, with siblings "A" and
   * "C", a child "B" gets index 1.
   */
  public static int findIndex(Comparator<DefaultMutableTreeNode> treeNodeComparator, DefaultMutableTreeNode parent,
      DefaultMutableTreeNode child) {
    int index;
    for (index = 0; index < parent.getChildCount(); index++) {
      DefaultMutableTreeNode sibling = (DefaultMutableTreeNode) parent.getChildAt(index);
      if (treeNodeComparator.compare(sibling, child) > 0) {
        return index;
      }
    }
    return index;
  }

  // Sorts subsystems before systems
  public static class TreeNodeComparator implements Comparator<DefaultMutableTreeNode> {
    /**
     * A subsystem against a non-subsystem gives -1, and the reverse gives 1. Two nodes of the same
     * kind compare by toString, with a null string treated as "".
     */
    public int compare(DefaultMutableTreeNode o1, DefaultMutableTreeNode o2) {
      Object d1 = o1.getUserObject();
      Object d2 = o2.getUserObject();
      boolean isSub1 = (d1 instanceof ISubSystem);
      boolean isSub2 = (d2 instanceof ISubSystem);
      if (isSub1 == isSub2) {
        String s1 = (d1.toString() == null ? "" : d1.toString());
        String s2 = (d2.toString() == null ? "" : d2.toString());
        return s1.compareTo(s2);
      } else {
        if (isSub1) {
          return -1;
        } else {
          return 1;
        }
      }
    }
  }
}
