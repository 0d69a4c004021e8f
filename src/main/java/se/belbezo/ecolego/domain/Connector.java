package se.belbezo.ecolego.domain;

import java.awt.Color;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.belbezo.ecolego.domain.block.AbstractConnection;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.Pair;
import se.belbezo.facilialib.util.CollectionUtil;

/**
 * The <tt>Connector</tt> is a block that connects a {@link ModelOutput} to a {@link ModelInput} of another sub
 * system.
 */
public class Connector extends AbstractConnection {
    /**
     * Model connections are GUID pairs from a model output (source) to a model input (target).
     */
    private static final long serialVersionUID = -7145095352759427049L;
    public static final String PROPERTY_MODEL_CONNECTIONS = "model-connections";
    public static final Color DEFAULT_COLOR = new Color(192, 192, 192);
    public static final String DEFAULT_IMAGE_FILE_NAME = "Transfer.gif";

    // begin private members.
    private List<Pair<GUID>> modelConnections;
    // end private members;

    /**
     * Create a new connector from an existing connector.
     * 
     * @param connector
     *            The connector to be copied.
     */
    public Connector(final Connector connector) {
        super(connector);
    }

    /**
     * Create a connector.
     * 
     * @param name
     *            The name of the connector.
     */
    public Connector(String name) {
        this(GUID.create(), name);
    }

    /**
     * Create a connector.
     * 
     * @param name
     *            The name of the connector.
     * @param guid
     *            The guid of this connector.
     */
    public Connector(final GUID guid, final String name) {
        super(guid, name);
        // Connectors are created with their name hidden.
        setNameVisible(false);
    }

    /**
     * Returns the source.
     * 
     * @return ModelOutput.
     */
    @Override
    public ModelOutput getSource() {
        return (ModelOutput)super.getSource();
    }

    /**
     * Returns the target.
     * 
     * @return ModelInput.
     */
    @Override
    public ModelInput getTarget() {
        return (ModelInput)super.getTarget();
    }

    @Override
    public Color getDefaultBlockColor() {
        return DEFAULT_COLOR;
    }

    @Override
    public String getDefaultImageFileName() {
        return DEFAULT_IMAGE_FILE_NAME;
    }

    @Override
    public boolean isValidSource(IComponent source) {
        // Only a ModelOutput qualifies. Once a target is set, the source must also lie in a
        // different sub system, compared by identity.
        return (source instanceof ModelOutput) //
            && ((getTarget() == null) //
            || (source.getSubSystem() != getTarget().getSubSystem()));
    }

    @Override
    public boolean isValidTarget(IComponent target) {
        return (target instanceof ModelInput) //
            && ((getSource() == null) //
            || (getSource().getSubSystem() != target.getSubSystem()));
    }

    /**
     * Returns whether an connector is allowed to connect the to data objects. This implies that the source must be
     * a {@link ModelOutput} and the target must be a {@link ModelInput}, that the interface object list of the model
     * output is not empty and that the interface object list of the model input is not empty. Sub systems are
     * replaced by their model output or model input.
     * 
     * @param source
     *            The source to add.
     * @param target
     *            The target to add.
     * @return boolean
     */
    public static boolean canAddConnector(IDataObject source, IDataObject target) {
        // Sub systems are swapped for their model output or model input. If the finder yields
        // null, the instanceof test below fails and the result is false.
        if (source instanceof ISubSystem) {
            DataObjectFinder finder = DataModel.getDataModel(source).getFinder();
            source = finder.getModelOutput((ISubSystem)source);
        }
        if (target instanceof ISubSystem) {
            DataObjectFinder finder = DataModel.getDataModel(target).getFinder();
            target = finder.getModelInput((ISubSystem)target);
        }

        if ((source instanceof ModelOutput) && (target instanceof ModelInput)) {
            if (!CollectionUtil.isEmpty(((ModelOutput)source).getInterfaceObjects())//
                && !CollectionUtil.isEmpty(((ModelInput)target).getInterfaceObjects())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 
     * @return List&lt;Pair&lt;GUID&gt;&gt;
     */
    public List<Pair<GUID>> getModelConnections() {
        // The list is created lazily and handed out read-only. Every mutator replaces the list
        // instead of changing it, so a view obtained earlier keeps the old contents and can serve
        // as the event's old value.
        if (modelConnections == null) {
            modelConnections = new ArrayList<Pair<GUID>>();
        }
        return Collections.unmodifiableList(modelConnections);
    }

    /**
     * Get the {@link GUID} id of the model output that is connected to the model input with the specified
     * <code>modelInput</code> id.
     * 
     * @param modelInput
     * @return GUID
     */
    public GUID getModelOutput(GUID modelInput) {
        for (Pair<GUID> pair : getModelConnections()) {
            // Returns the first matching pair's source; null when none matches.
            if ((pair.getTarget() != null) && pair.getTarget().equals(modelInput)) {
                return pair.getSource();
            }
        }
        return null;
    }

    /**
     * Get the {@link GUID} id of the model input that is connected to the model output with the specified
     * <code>modelOutput</code> id.
     * 
     * @param modelOutput
     * @return GUID
     */
    public GUID getModelInput(GUID modelOutput) {
        for (Pair<GUID> pair : getModelConnections()) {
            if ((pair.getSource() != null) && pair.getSource().equals(modelOutput)) {
                return pair.getTarget();
            }
        }
        return null;
    }

    /**
     * 
     * @param guids
     */
    public void setModelConnections(List<Pair<GUID>> guids) {
        // Null clears all connections. Null pairs and pairs with a null side are dropped without
        // notice.
        if (guids == null) {
            guids = new ArrayList<Pair<GUID>>();
        }
        List<Pair<GUID>> old = getModelConnections();
        modelConnections = new ArrayList<Pair<GUID>>();
        for (Pair<GUID> guid : guids) {
            if (guid != null) {
                if (guid.getSource() != null && guid.getTarget() != null) {
                    modelConnections.add(guid);
                }
            }
        }
        firePropertyChange(PROPERTY_MODEL_CONNECTIONS, old, modelConnections);
        invalidate();
    }

    @Override
    public void setSourceAndTarget(IComponent source, IComponent target) throws PropertyVetoException {
        // The pairs refer to GUIDs under the old endpoints, so any endpoint change (identity
        // compare) clears them. This happens before the superclass call.
        if ((source != getSource()) || (target != getTarget())) {
            setModelConnections(null);
        }
        super.setSourceAndTarget(source, target);
    }

    @Override
    public void update(Object o) throws PropertyVetoException {
        super.update(o);
        if (o instanceof Connector) {
            Connector m = (Connector)o;
            // The other connector's pairs are copied into a new list, not shared.
            setModelConnections(m.getModelConnections());
        }
    }

    /**
     * Add a model connection to the list of model connections
     * 
     * @param pair
     */
    public void addModelConnection(Pair<GUID> pair) {
        // Incomplete pairs are ignored. There is no duplicate check, so an equal pair can be added
        // twice.
        if (pair != null) {
            if (pair.getSource() != null && pair.getTarget() != null) {
                List<Pair<GUID>> old = getModelConnections();
                modelConnections = new ArrayList<Pair<GUID>>(old);
                modelConnections.add(pair);
                firePropertyChange(PROPERTY_MODEL_CONNECTIONS, old, modelConnections);
                invalidate();
            }
        }
    }

    public void removeModelConnection(Pair<GUID> pair) {
        if (pair != null) {
            if (pair.getSource() != null && pair.getTarget() != null) {
                List<Pair<GUID>> old = getModelConnections();
                modelConnections = new ArrayList<Pair<GUID>>(old);
                // List.remove drops only the first equal pair.
                modelConnections.remove(pair);
                firePropertyChange(PROPERTY_MODEL_CONNECTIONS, old, modelConnections);
                invalidate();
            }
        }
    }

    /**
     * Remove any connections to the given input, if any.
     * 
     * @param removedGUIDs
     */
    public void removeInputs(List<GUID> removedGUIDs) {
        // The copy is made only on the first match, so nothing fires when no pair matches.
        // Removing from the copy keeps the iteration over the current list valid. removedGUIDs
        // must not be null.
        List<Pair<GUID>> newConnections = null;
        for (Pair<GUID> pair : getModelConnections()) {
            if (removedGUIDs.contains(pair.getTarget())) {
                if (newConnections == null) {
                    newConnections = new ArrayList<Pair<GUID>>(getModelConnections());
                }
                newConnections.remove(pair);
            }
        }
        if (newConnections != null) {
            setModelConnections(newConnections);
        }
    }

    /**
     * Remove any connections to the given output, if any.
     * 
     * @param removedGUIDs
     */
    public void removeOutputs(List<GUID> removedGUIDs) {
        List<Pair<GUID>> newConnections = null;
        for (Pair<GUID> pair : getModelConnections()) {
            if (removedGUIDs.contains(pair.getSource())) {
                if (newConnections == null) {
                    newConnections = new ArrayList<Pair<GUID>>(getModelConnections());
                }
                newConnections.remove(pair);
            }
        }
        if (newConnections != null) {
            setModelConnections(newConnections);
        }
    }

}
