/*
 * Tree filter that keeps only the nodes whose user object is one of a given set of output
 * references, matched by HashSet lookup and so by OutputReference equality.
 */
package se.belbezo.ecolego.ui.workbench.editors.chart;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer;

public class ProbabilisticInputFilter implements TreeModelTransformer.Filter<DefaultMutableTreeNode> {

    Set<OutputReference> references;

    /**
     * Replaces the whole set rather than adding to it. A null list leaves the set empty, so every
     * node is then rejected.
     */
    public void setReferences(List<OutputReference> refs) {
        if (references == null) {
            references = new HashSet<OutputReference>();
        } else {
            references.clear();
        }
        if (refs != null) {
            references.addAll(refs);
        }
    }

    @Override
    public boolean acceptNode(TreePath parent, DefaultMutableTreeNode node, boolean leaf) {
        // Before setReferences is first called the set is null and every node is rejected. The
        // parent path and the leaf flag play no part in the decision.
        return references != null && references.contains(node.getUserObject());
    }
}
