/*
 * Indexes blocks by subsystem, by component, by source/target pair and by concrete class, so
 * queries do not scan the model. `addModel` subscribes to a `BlockModel` and indexes its current
 * elements. After that, "elements" events remove and add entries, "sub-system" events move entries
 * between subsystem lists, and "source-component" or "target-component" events re-key connections.
 * Lookups return the stored lists themselves, or the map's null for a key that has no entry.
 */
package se.belbezo.ecolego.domain.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.Pair;
import se.belbezo.facilialib.domain.model.DataObjectModel;
import se.belbezo.facilialib.util.CacheUtil;

public class ByHierarchyCache implements PropertyChangeListener {
	/**
	 * Every table except `connectionsBySourceAndTarget` is an `IdentityHashMap`, so keys match by
	 * object identity. The pair table is a `HashMap` because its keys are freshly built `Pair`
	 * objects that must match by equality.
	 */
	protected final Map<ISubSystem,List<ISubSystem>> subSystemBySubSystem;
	protected final Map<ISubSystem,List<IConnection>> connectionsBySubSystem;
	protected final Map<ISubSystem,List<IComponent>> componentsBySubSystem;
	protected final Map<ISubSystem,List<EcolegoParameter>> parametersBySubSystem;
	protected final Map<ISubSystem,List<IDataObject>> dataObjectBySubSystem;
	protected final Map<IComponent,List<IConnection>> connectionsByComponent;
	protected final Map<Pair<IComponent>, List<IConnection>> connectionsBySourceAndTarget;
	protected final Map<IComponent,List<IConnection>> inputConnections;
	protected final Map<IComponent,List<IConnection>> outputConnections;
	protected final Map<Class<?>,List<IBlock>> byType;
	
	public ByHierarchyCache(){
		subSystemBySubSystem = new IdentityHashMap<ISubSystem,List<ISubSystem>>();
		connectionsBySubSystem = new IdentityHashMap<ISubSystem,List<IConnection>>();
		componentsBySubSystem = new IdentityHashMap<ISubSystem,List<IComponent>>();
		parametersBySubSystem = new IdentityHashMap<ISubSystem,List<EcolegoParameter>>();
		dataObjectBySubSystem = new IdentityHashMap<ISubSystem,List<IDataObject>>();
		connectionsByComponent = new IdentityHashMap<IComponent,List<IConnection>>();
		inputConnections = new IdentityHashMap<IComponent,List<IConnection>>();
		outputConnections = new IdentityHashMap<IComponent,List<IConnection>>();
		connectionsBySourceAndTarget = new HashMap<Pair<IComponent>, List<IConnection>>();
		byType = new IdentityHashMap<Class<?>,List<IBlock>>();
		
	}
	
	public void trim(){
		CacheUtil.trim(subSystemBySubSystem);
		CacheUtil.trim(connectionsBySubSystem);
		CacheUtil.trim(componentsBySubSystem);
		CacheUtil.trim(parametersBySubSystem);
		CacheUtil.trim(dataObjectBySubSystem);
		CacheUtil.trim(connectionsByComponent);
		CacheUtil.trim(inputConnections);
		CacheUtil.trim(outputConnections);
		CacheUtil.trim(connectionsBySourceAndTarget);
	}

	
	public void addModel(DataObjectModel model){
		// Models other than `BlockModel` are ignored. The listener is attached first, and then the
		// existing elements are indexed.
		if (model instanceof BlockModel){
			model.addPropertyChangeListener(this);
			for (Object d : model)
				handleAdded((IDataObject)d);
		}
	}
	
	// reused lookup key, so no new pair is allocated per lookup
	final Pair<IComponent> lookupPair = new Pair<IComponent>();
	
	public final List<IConnection> getConnections(IComponent source, IComponent target){
		// The pair is found only through `Pair`'s `equals` and `hashCode`, since the table is a
		// `HashMap`.
		return connectionsBySourceAndTarget.get(lookupPair.set(source,target));
	}
	
	public final List<IConnection> getConnections(ISubSystem subSystem){
		return connectionsBySubSystem.get(subSystem);
	}
	
	public final List<IComponent> getComponents(ISubSystem subSystem){
		return componentsBySubSystem.get(subSystem);
	}
	
	public final List<EcolegoParameter> getParameters(ISubSystem subSystem){
		return parametersBySubSystem.get(subSystem);
	}
	
	public final List<IConnection> getConnections(IComponent comp){
		return connectionsByComponent.get(comp);
	}
	
	public final List<IConnection> getInputConnections(IComponent comp){
		return inputConnections.get(comp);
	}
	
	public final List<IConnection> getOutputConnections(IComponent comp){
		return outputConnections.get(comp);
	}
	
	public final List<ISubSystem> getSubSystems(ISubSystem subSystem){
		return subSystemBySubSystem.get(subSystem);
	}
	
	public final List<IDataObject> getDataObjects(ISubSystem subSystem){
		return dataObjectBySubSystem.get(subSystem);
	}
	
	/**
	 * Keys are the exact runtime classes taken from `getClass()`. Querying with an interface such
	 * as `IComponent.class` therefore finds nothing; a concrete block class must be passed.
	 */
	@SuppressWarnings("unchecked")
	public final <T extends IDataObject> List<T> getByType(Class<T> clazz){
		return (List)byType.get(clazz);
	}
	
	
	
	
	/**
	 * Every object goes into `dataObjectBySubSystem`. The type checks that follow are separate
	 * ifs, not else-ifs, so an object that implements several of these types lands in each
	 * matching table.
	 */
	protected void handleAdded(IDataObject d){
		CacheUtil.addToListCache(d.getSubSystem(), d, dataObjectBySubSystem);
		
		if (d instanceof ISubSystem){
			ISubSystem sub = (ISubSystem)d;
			CacheUtil.addToListCache(sub.getSubSystem(), sub, subSystemBySubSystem);
		}if (d instanceof IConnection){
			IConnection con = (IConnection)d;
			CacheUtil.addToListCache(con.getSubSystem(), con, connectionsBySubSystem);
			// A connection with only a source is listed in that component's connections and output
			// connections, but it gets no pair entry until both ends are set.
			if (con.getSource() != null){
				CacheUtil.addToListCache(con.getSource(), con, connectionsByComponent);
				CacheUtil.addToListCache(con.getSource(), con, outputConnections);
			}
				
			if (con.getTarget() != null){
				CacheUtil.addToListCache(con.getTarget(), con, connectionsByComponent);
				CacheUtil.addToListCache(con.getTarget(), con, inputConnections);
			}
			
			if (con.getSource() != null && con.getTarget() != null){
				// A new pair is built for storage, unlike `lookupPair`, because a key must not
				// change while it sits in the `HashMap`.
				Pair<IComponent> sourceAndTarget = new Pair<IComponent>(con.getSource(),con.getTarget());
				CacheUtil.addToListCache(sourceAndTarget, con, connectionsBySourceAndTarget);
			}
			
		}if (d instanceof IComponent){
			IComponent comp = (IComponent)d;
			CacheUtil.addToListCache(comp.getSubSystem(), comp, componentsBySubSystem);
		}if (d instanceof EcolegoParameter){
			EcolegoParameter param = (EcolegoParameter)d;
			CacheUtil.addToListCache(param.getSubSystem(), param, parametersBySubSystem);
		}
		
		// The cast holds for elements fed from `BlockModel`s, which is the only model `addModel`
		// subscribes to.
		CacheUtil.addToListCache(d.getClass(), (IBlock)d, byType);
		
	}
	
	/**
	 * Mirrors `handleAdded` using the object's current subsystem, source and target. Entries are
	 * found only if those values still match the ones used when indexing; the move and
	 * source/target handlers keep them matched.
	 */
	protected void handleRemoved(IDataObject d){
		CacheUtil.removeFromListCache(d.getSubSystem(), d, dataObjectBySubSystem);
		
		if (d instanceof ISubSystem){
			ISubSystem sub = (ISubSystem)d;
			CacheUtil.removeFromListCache(sub.getSubSystem(), sub, subSystemBySubSystem);
		}if (d instanceof IConnection){
			IConnection con = (IConnection)d;
			CacheUtil.removeFromListCache(con.getSubSystem(), con, connectionsBySubSystem);
			if (con.getSource() != null){
				CacheUtil.removeFromListCache(con.getSource(), con, connectionsByComponent);
				CacheUtil.removeFromListCache(con.getSource(), con, outputConnections);
			}
				
			if (con.getTarget() != null){
				CacheUtil.removeFromListCache(con.getTarget(), con, connectionsByComponent);
				CacheUtil.removeFromListCache(con.getTarget(), con, inputConnections);
			}
			
			if (con.getSource() != null && con.getTarget() != null){
				// Builds a pair equal to the stored key so the `HashMap` can find it.
				Pair<IComponent> sourceAndTarget = new Pair<IComponent>(con.getSource(),con.getTarget());
				CacheUtil.removeFromListCache(sourceAndTarget, con, connectionsBySourceAndTarget);
			}
			
		}if (d instanceof IComponent){
			IComponent comp = (IComponent)d;
			CacheUtil.removeFromListCache(comp.getSubSystem(), comp, componentsBySubSystem);
		}
		
		
		if (d instanceof EcolegoParameter){
			EcolegoParameter param = (EcolegoParameter)d;
			CacheUtil.removeFromListCache(param.getSubSystem(), param, parametersBySubSystem);
		}
		
		CacheUtil.removeFromListCache(d.getClass(), (IBlock)d, byType);
	}
	
	
	/**
	 * Only the subsystem-keyed tables change here. Component, pair and class entries do not depend
	 * on the subsystem.
	 */
	protected void handleMoved(IDataObject d, ISubSystem oldSubSystem, ISubSystem newSubSystem){
		CacheUtil.removeFromListCache(oldSubSystem, d, dataObjectBySubSystem);
		CacheUtil.addToListCache(newSubSystem, d, dataObjectBySubSystem);
		
		if (d instanceof ISubSystem){
			ISubSystem sub = (ISubSystem)d;
			CacheUtil.removeFromListCache(oldSubSystem, sub, subSystemBySubSystem);
			CacheUtil.addToListCache(newSubSystem, sub, subSystemBySubSystem);
		}if (d instanceof IConnection){
			IConnection con = (IConnection)d;
			CacheUtil.removeFromListCache(oldSubSystem, con, connectionsBySubSystem);
			CacheUtil.addToListCache(newSubSystem, con, connectionsBySubSystem);
		}if (d instanceof IComponent){
			IComponent comp = (IComponent)d;
			CacheUtil.removeFromListCache(oldSubSystem, comp, componentsBySubSystem);
			CacheUtil.addToListCache(newSubSystem, comp, componentsBySubSystem);
		}
		
		
		if (d instanceof EcolegoParameter){
			EcolegoParameter param = (EcolegoParameter)d;
			CacheUtil.removeFromListCache(oldSubSystem, param, parametersBySubSystem);
			CacheUtil.addToListCache(newSubSystem, param, parametersBySubSystem);
		}
	}
	
	
	/**
	 * The target is read from the connection itself. For example, changing A→C to B→C removes the
	 * connection from A's lists and from the (A, C) pair list, then adds it to B's lists and to
	 * the (B, C) pair list. With no target, only the per-component tables change.
	 */
	protected void handleSourceChanged(IConnection con, IComponent oldSource, IComponent newSource){
		if (oldSource != null){
			CacheUtil.removeFromListCache(oldSource, con, connectionsByComponent);
			CacheUtil.removeFromListCache(oldSource, con, outputConnections);
			if (oldSource != null && con.getTarget() != null){
				Pair<IComponent> sourceAndTarget = new Pair<IComponent>(oldSource,con.getTarget());
				CacheUtil.removeFromListCache(sourceAndTarget, con, connectionsBySourceAndTarget);
			}
		}if (newSource != null){
			CacheUtil.addToListCache(newSource, con, connectionsByComponent);
			CacheUtil.addToListCache(newSource, con, outputConnections);
			if (newSource != null && con.getTarget() != null){
				Pair<IComponent> sourceAndTarget = new Pair<IComponent>(newSource,con.getTarget());
				CacheUtil.addToListCache(sourceAndTarget, con, connectionsBySourceAndTarget);
			}
		}
	}
	
	/**
	 * Mirror of `handleSourceChanged`: input lists and the (source, target) pair move from the old
	 * target to the new one, with the source read from the connection.
	 */
	protected void handleTargetChanged(IConnection con, IComponent oldTarget, IComponent newTarget){
		if (oldTarget != null){
			CacheUtil.removeFromListCache(oldTarget, con, connectionsByComponent);
			CacheUtil.removeFromListCache(oldTarget, con, inputConnections);
			if (con.getSource() != null && oldTarget != null){
				Pair<IComponent> sourceAndTarget = new Pair<IComponent>(con.getSource(),oldTarget);
				CacheUtil.removeFromListCache(sourceAndTarget, con, connectionsBySourceAndTarget);
			}
		}if (newTarget != null){
			CacheUtil.addToListCache(newTarget, con, connectionsByComponent);
			CacheUtil.addToListCache(newTarget, con, inputConnections);
			if (con.getSource() != null && newTarget != null){
				Pair<IComponent> sourceAndTarget = new Pair<IComponent>(con.getSource(),newTarget);
				CacheUtil.addToListCache(sourceAndTarget, con, connectionsBySourceAndTarget);
			}
		}
	}
	
	
	
	public void propertyChange(PropertyChangeEvent event) {
		// In an "elements" event the old value is removed before the new one is added, so an event
		// carrying both replaces one element with the other.
		if (event.getSource() instanceof DataObjectModel && "elements".equals(event.getPropertyName())){
			if (event.getOldValue() != null)
				handleRemoved((IDataObject)event.getOldValue());
			if (event.getNewValue() != null)
				handleAdded((IDataObject)event.getNewValue());
		}else if ( event.getSource() instanceof IDataObject){
			
			// These casts expect the event values to match the property name: subsystems for
			// "sub-system", and components for the source and target properties.
			if ("sub-system".equals(event.getPropertyName())){
				handleMoved((IDataObject)event.getSource(),(ISubSystem)event.getOldValue(),(ISubSystem)event.getNewValue());
			
			}else if ("source-component".equals(event.getPropertyName())){
				handleSourceChanged((IConnection)event.getSource(),(IComponent)event.getOldValue(),(IComponent)event.getNewValue());
			}else if ("target-component".equals(event.getPropertyName())){
				handleTargetChanged((IConnection)event.getSource(),(IComponent)event.getOldValue(),(IComponent)event.getNewValue());
			}
			
		}
	}
	
}
