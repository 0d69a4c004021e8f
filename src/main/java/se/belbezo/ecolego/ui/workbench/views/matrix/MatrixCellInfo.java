/*
 * Describes one cell of a connection matrix built over a tree. A cell whose source and target are
 * the same node lies on the diagonal and stands for a component. Any other pair is an off-diagonal
 * cell holding connections between two nodes. The accessors throw when called on the wrong kind of
 * cell, and the helper queries read the domain objects stored as the nodes' user objects or ask
 * the model for connections.
 */
package se.belbezo.ecolego.ui.workbench.views.matrix;

import javax.swing.tree.DefaultMutableTreeNode;

import se.belbezo.ecolego.domain.ExternalSubSystem;
import se.belbezo.ecolego.domain.TransportSubSystem;
import se.belbezo.ecolego.presentation.model.MatrixTreeConnectionModel;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.component.matrix.ITreeConnectionModel;

public class MatrixCellInfo {
    private final DefaultMutableTreeNode source; // The source of the connection, may be null for on diagonal connections
    private final DefaultMutableTreeNode target; // The target of the connection
    private final DefaultMutableTreeNode connection; // May be null
    private final MatrixTreeConnectionModel model;

    public MatrixCellInfo(MatrixTreeConnectionModel model, DefaultMutableTreeNode node) {
        // Passing the same node as both source and target is what puts this cell on the diagonal;
        // no connection node is kept.
        this(model, node, node, null);
    }

    public MatrixCellInfo(MatrixTreeConnectionModel model, DefaultMutableTreeNode source,
                          DefaultMutableTreeNode target, DefaultMutableTreeNode connection) {
        this.model = model;
        this.source = source;
        this.target = target;
        this.connection = connection;
    }

    public boolean isOnDiagonal() {
        // Compares references, so two distinct nodes holding the same object are still off the
        // diagonal, while two null nodes count as on it.
        return source == target;
    }

    public boolean isOffDiagonal() {
        return source != target;
    }

    public ITreeConnectionModel getModel() {
        return model;
    }

    public DefaultMutableTreeNode getSource() {
        if (!isOffDiagonal())
            throw new IllegalArgumentException("Not off diagonal");
        return source;
    }

    public DefaultMutableTreeNode getTarget() {
        if (!isOffDiagonal())
            throw new IllegalArgumentException("Not off diagonal");
        return target;
    }

    public DefaultMutableTreeNode getNode() {
        if (!isOnDiagonal())
            throw new IllegalArgumentException("Not on diagonal");
        // On the diagonal, source and target are the same node, so returning target gives that
        // node.
        return target;
    }

    public IDataObject getSourceComponent() {
        // Each of these casts the node's user object to IDataObject, so a node holding any other
        // type fails with a ClassCastException.
        return (IDataObject) (source != null ? source.getUserObject() : null);
    }

    public IDataObject getTargetComponent() {
        return (IDataObject) (target != null ? target.getUserObject() : null);
    }

    public IDataObject getTargetConnection() {
        return (IDataObject) (connection != null ? connection.getUserObject() : null);
    }

    /**
     * This operation assumes that the structure of the model is Root -> Subsystems -> Components
     */
    public ISubSystem getSubSystem() {
        // Walks one level up from the source node. A source without a parent gives null, and a
        // parent whose user object is not an ISubSystem fails the cast.
        if (source != null) {
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode) source.getParent();
            if (parent != null) {
                return (ISubSystem) parent.getUserObject();
            }
        }
        return null;
    }

    public boolean isTransport() {
        return getSubSystem() instanceof TransportSubSystem;
    }

    public boolean isExternalModel() {
        return getSubSystem() instanceof ExternalSubSystem;
    }

    public boolean isEmpty() {
        if (isOnDiagonal()) {
            // A diagonal cell is empty when its node holds no domain object yet; an off-diagonal
            // cell is empty when the model reports no connections between its two nodes.
            return source == null || source.getUserObject() == null;
        } else {
            Object[] cons = model.getConnections(source, target);
            return cons == null || cons.length == 0;
        }
    }

    public Object getObject() {
        return source != null ? source.getUserObject() : null;
    }
}
