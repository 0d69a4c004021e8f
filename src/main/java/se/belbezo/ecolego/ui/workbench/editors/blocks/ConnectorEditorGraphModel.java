/*
 * Presents one Connector as a two-sided graph for an editor, with the entry data objects of its
 * source output block on one side and those of its target input block on the other. init resolves
 * both blocks' interface GUIDs through the data model's finder and caches the sorted lists and
 * subsystems, so it must run before any other call. canConnect, connect and isConnected check and
 * edit the connector's set of GUID pairs. getConnections maps those pairs back to cached objects.
 * release clears all state.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import se.belbezo.ecolego.domain.AbstractModelInterfaceBlock;
import se.belbezo.ecolego.domain.Connector;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.ModelInput;
import se.belbezo.ecolego.domain.ModelOutput;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.block.IModelInterface;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.Pair;

public class ConnectorEditorGraphModel implements IConnectorEditorGraphModel {
    
    /** cached for optimization */
    private List<EntryDataObject<?>> targets;
    /**
     * Filled by init from the connector's source block, in the same way as targets.
     */
    private List<EntryDataObject<?>> sources;
    
    private ISubSystem sourceSubSystem;
    private ISubSystem targetSubSystem;
    
    private DataObjectFinder finder;
    private Connector connector;
    
    /**
     * Must run before any other method, since the finder and connector it stores are used by the
     * checks and lookups.
     */
    public void init(DataModel dataModel, Connector connector) {
        finder = dataModel.getFinder();
        this.connector = connector;
        
        ModelOutput modelOutput = connector.getSource();
        sources = getInterfaceObjects(modelOutput);
        
        ModelInput modelInput = connector.getTarget();
        targets = getInterfaceObjects(modelInput);
        
        sourceSubSystem = modelOutput.getSubSystem();
        targetSubSystem = modelInput.getSubSystem();
    }
    
    /**
     * A null block yields an empty list; GUIDs the finder cannot resolve are dropped.
     */
    private List<EntryDataObject<?>> getInterfaceObjects(IModelInterface inputOrOutput) {
        List<EntryDataObject<?>> list = new ArrayList<>();
        if (inputOrOutput != null) {
            for (GUID guid : inputOrOutput.getInterfaceObjects()) {
                EntryDataObject<?> edo = (EntryDataObject<?>) finder.getByGUID(guid);
                if (edo != null) {
                    list.add(edo);
                }
            }
            // Sorting by rendered text gives the editor a stable order, independent of the block's
            // GUID order.
            list.sort(RendererUtil.BY_TEXT);
        }
        // The copy is immutable, so callers cannot change the cached lists.
        return ImmutableList.copyOf(list);
    }
    
    @Override
    public ISubSystem getSourceSubSystem() {
        return sourceSubSystem;
    }
    
    @Override
    public ISubSystem getTargetSubSystem() {
        return targetSubSystem;
    }
    
    @Override
    public List<EntryDataObject<?>> getTargets() {
        return targets;
    }
    
    @Override
    public List<EntryDataObject<?>> getSources() {
        return sources;
    }
    
    @Override
    public boolean canConnect(EntryDataObject<?> source, EntryDataObject<?> target) {
        if (source == null) {
            return false;
        }
        if (target == null) {
            return false;
        }
        
        // Only objects from the cached interface lists can be paired, so objects from other blocks
        // are refused.
        if (!getSources().contains(source) || !getTargets().contains(target)) {
            return false;
        }
        
        // An existing pair is refused, so connect never adds a duplicate.
        if (isConnected(source, target)) {
            return false;
        }
        
        // check target and source
        ModelInput modelInput = connector.getTarget();
        ModelOutput modelOutput = connector.getSource();
        boolean canAddConnectionToTarget = canAddConnection(target.getGUID(), modelInput);
        boolean canAddConnectionToSource = canAddConnection(source.getGUID(), modelOutput);
        
        return canAddConnectionToTarget && canAddConnectionToSource;
    }
    
    /**
     * Returns true when the block allows several connections for this GUID; a null or false answer
     * counts as not allowed. In that case it counts other connectors on the same block that
     * already map this GUID; for example, one such connector gives a count of 1 and false. This
     * connector is skipped, so its own pairs never block it.
     */
    private boolean canAddConnection(GUID guid, AbstractModelInterfaceBlock model) {
        if (!Boolean.TRUE.equals(model.isAllowMultipleConnections(guid))) {
            
            int count = 0;
            // An input block is checked against its incoming connections, an output block against
            // its outgoing ones.
            List<IConnection> connections = model instanceof ModelInput //
                    ? finder.getInputConnections(model)
                    : finder.getOutputConnections(model);
                    
            for (IConnection con : connections) {
                if (con instanceof Connector) {
                    Connector otherConnector = (Connector) con;
                    if (!otherConnector.getGUID().equals(connector.getGUID())) {
                        // For an input block it asks which output the other connector maps to this
                        // GUID, and the reverse for an output block; a non-null answer means the
                        // GUID is taken.
                        GUID hasConnectionGUID = model instanceof ModelInput //
                                ? otherConnector.getModelOutput(guid)
                                : otherConnector.getModelInput(guid);
                                if (hasConnectionGUID != null) {
                                    count++;
                                }
                    }
                }
            }
            return count == 0;
        }
        return true;
    }
    
    @Override
    public void connect(EntryDataObject<?> source, EntryDataObject<?> target) throws IllegalArgumentException {
        // All rules go through canConnect, so an invalid or duplicate pair raises an exception
        // rather than being ignored.
        if (canConnect(source, target)) {
            connector.addModelConnection(new Pair<GUID>(source.getGUID(), target.getGUID()));
        } else {
            throw new IllegalArgumentException("Impossible to connect given cells");
        }
    }
    
    @Override
    public void disconnect(EntryDataObject<?> source, EntryDataObject<?> target) {
        // No check is made, so removing a pair that is not there reaches the connector unchanged.
        connector.removeModelConnection(new Pair<GUID>(source.getGUID(), target.getGUID()));
    }
    
    @Override
    public boolean isConnected(EntryDataObject<?> source, EntryDataObject<?> target) {
        if (source == null || target == null) {
            return false;
        }
        return connector.getModelConnections().contains(new Pair<GUID>(source.getGUID(), target.getGUID()));
    }
    
    @Override
    public Set<Pair<EntryDataObject<?>>> getConnections() {
        ImmutableSet.Builder<Pair<EntryDataObject<?>>> builder = ImmutableSet.builder();
        for (Pair<GUID> connection : connector.getModelConnections()) {
            GUID sourceGUID = connection.getSource();
            GUID targetGUID = connection.getTarget();
            
            // Pairs are resolved against the cached lists rather than the finder, so they match
            // the objects the editor shows.
            EntryDataObject<?> source = (EntryDataObject<?>) DomainUtil.getByGUID(sourceGUID, sources);
            EntryDataObject<?> target = (EntryDataObject<?>) DomainUtil.getByGUID(targetGUID, targets);
            builder.add(new Pair<EntryDataObject<?>>(source, target));
        }
        return builder.build();
    }
    
    /**
     * After this, every other method except release runs on null fields.
     */
    public void release() {
        connector = null;
        targets = null;
        sources = null;
        finder = null;
        sourceSubSystem = null;
        targetSubSystem = null;
    }
    
    @Override
    public boolean isValidSource(EntryDataObject<?> value) {
        return getSources().contains(value);
    }
    
    @Override
    public boolean isValidTarget(EntryDataObject<?> value) {
        return getTargets().contains(value);
    }
    
}
