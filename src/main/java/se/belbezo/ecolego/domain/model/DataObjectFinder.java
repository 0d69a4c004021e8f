package se.belbezo.ecolego.domain.model;

import com.google.common.collect.Sets;
import com.jgoodies.validation.Severity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import se.belbezo.ecolego.domain.Aggregate;
import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.CompartmentEntry;
import se.belbezo.ecolego.domain.Connector;
import se.belbezo.ecolego.domain.Delay;
import se.belbezo.ecolego.domain.DelayEntry;
import se.belbezo.ecolego.domain.DiscreteEvent;
import se.belbezo.ecolego.domain.DiscreteEventEntry;
import se.belbezo.ecolego.domain.ETimeDependence;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.ExpressionEntry;
import se.belbezo.ecolego.domain.ExternalModel;
import se.belbezo.ecolego.domain.ExternalModelResult;
import se.belbezo.ecolego.domain.GeneralVariable;
import se.belbezo.ecolego.domain.IndexOperation;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.MinMax;
import se.belbezo.ecolego.domain.ModelInput;
import se.belbezo.ecolego.domain.ModelOutput;
import se.belbezo.ecolego.domain.RecorderEntry;
import se.belbezo.ecolego.domain.RunningMean;
import se.belbezo.ecolego.domain.Snapshot;
import se.belbezo.ecolego.domain.SnapshotEntry;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.TransferEntry;
import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.TransportElementCounter;
import se.belbezo.ecolego.domain.TransportEnd;
import se.belbezo.ecolego.domain.TransportNumber;
import se.belbezo.ecolego.domain.TransportOperation;
import se.belbezo.ecolego.domain.TransportSubSystem;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.parser.ParserUtil;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.EIterationMode;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.domain.util.ScenarioIndexWrapper;
import se.belbezo.facilialib.domain.common.DefaultDataObject;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.IComment;
import se.belbezo.facilialib.domain.common.ICommentable;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.common.IFunction;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.ITag;
import se.belbezo.facilialib.domain.model.DataObjectModel;
import se.belbezo.facilialib.domain.model.IDataObjectModel;
import se.belbezo.facilialib.domain.model.NuclideDecayModel;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.util.CacheUtil;
import se.belbezo.facilialib.util.CollectionUtil;

public class DataObjectFinder {

	protected ByPropertyCache byPropertyCache;
	protected ByIdCache byIdCache;
	protected ByHierarchyCache blocksCache;
	protected ByReferenceCache byReferenceCache;
	protected ByModuleCache byModuleCache;

	public DataObjectFinder() {
		createCaches();
	}

	/**
	 * Builds empty caches; they are filled only through addModel.
	 */
	protected void createCaches() {
		byIdCache = new ByIdCache();
		blocksCache = new ByHierarchyCache();
		byReferenceCache = new ByReferenceCache();
		byModuleCache = new ByModuleCache();
		byPropertyCache = new ByPropertyCache();
	}

	public void trim() {
		byIdCache.trim();
		blocksCache.trim();
		byReferenceCache.trim();
		byModuleCache.trim();
		byPropertyCache.trim();
	}

	/**
	 * Adds the objects of a model to all caches
	 * 
	 * @param model
	 */
	public void addModel(DataObjectModel<?> model) {
		byIdCache.addModel(model);
		blocksCache.addModel(model);
		byReferenceCache.addModel(model);
		byModuleCache.addModel(model);
		byPropertyCache.addModel(model);
	}

	/**
	 * Returns a copy, so callers can change it without touching the cache.
	 */
	public final Set<String> getIds() {
		return new HashSet<String>(byIdCache.all.keySet());
	}

	/**
	 * Returns a copy, so callers can change it without touching the cache.
	 */
	public final Set<IDataObject> getAllObjects() {
		return new HashSet<IDataObject>(byIdCache.all.values());
	}

	/**
	 * Only '*' becomes a wildcard, ".*". Every other character keeps its regular expression
	 * meaning; for instance '.' matches any character. Because callers use Pattern.matches, the
	 * whole name must match: "Comp*" matches "Compartment1" but not "MyComp".
	 */
	public static String createRegExp(String string) {
		return string.replaceAll(Pattern.quote("*"), ".*");
	}

	/**
	 * @deprecated use findByClass(Class clz, String name) instead
	 */
	@SuppressWarnings("unused")
	@Deprecated
	public final <T extends IDataObject> List<T> findByClass(Class<?> c) {
		return findByClass(c, null, null);
	}

	public final <T extends IDataObject> List<T> findByClass(Class<?> c, String name) {
		return findByClass(c, name, null);
	}

	@SuppressWarnings("unchecked")
	public final <T extends IDataObject> List<T> findByClass(Class<?> c, String name, String subSystem) {
		String nameRegExp = null;
		String subSystemRegExp = null;
		String type = null;
		if (name != null) {
			nameRegExp = createRegExp(name);
		}
		if (subSystem != null) {
			subSystemRegExp = createRegExp(subSystem);
		}
		if (c != null) {
			type = DataObjectFactory.getTypeName(c);
		}
		return (List<T>) find(nameRegExp, subSystemRegExp, type);
	}

	@SuppressWarnings("unchecked")
	public final <T extends IDataObject> List<T> find(String nameRegExp, String subSystemRegExp, String type) {
		List<T> results = new ArrayList<T>();

		for (IDataObject d : byIdCache.all.values()) {
			if (type != null && !type.equals(DataObjectFactory.getTypeName(d.getClass()))) {
				continue;
			}
			String name = (d.getName() != null) ? d.getName() : ("");
			if (nameRegExp != null && !Pattern.matches(nameRegExp, name)) {
				continue;
			}
			String subSystemName = (d.getSubSystem() != null) ? ((d.getSubSystem().getId() != null) ? (d.getSubSystem()
					.getName()) : ("")) : ("");
			if (subSystemRegExp != null && !Pattern.matches(subSystemRegExp, subSystemName)) {
				continue;
			}
			results.add((T) d);
		}
		return results;
	}

	public final IDataObject getById(String id) {
		return byIdCache.get(id);
	}

	public final IModelNode getByGUID(GUID guid) {
		return byIdCache.get(guid);
	}

	public final List<ValueContainerEntry> getByDBGUID(GUID guid) {
		return CacheUtil.guaranteeNotNull(byIdCache.getByDBGuid(guid));
	}

	public final Set<GUID> getDBGUIDS() {
		return CacheUtil.guaranteeNotNull(byIdCache.getDBGUIDS());
	}

	/**
	 * Looks guid up in the data model that owns owner. Returns null for a null guid or when owner
	 * has no data model.
	 */
	public static final IModelNode getByGUID(GUID guid, IModelNode owner) {
		if (guid == null) {
			return null;
		}
		DataModel dataModel = DataModel.getDataModel(owner);
		if (dataModel != null) {
			return dataModel.getFinder().getByGUID(guid);
		}
		return null;
	}

	public final EntryDataObject<?> getEntryDataObjectById(String id) {
		IDataObject found = getById(id);
		if (found != null && found instanceof EntryDataObject) {
			return (EntryDataObject<?>) found;
		}
		return null;
	}

	public final IDataObject getByName(ISubSystem subModel, String name) {
		if (subModel.getId() != null) {
			return byIdCache.get(DefaultDataObject.computeId(name, subModel));
		} else {
			return byIdCache.get(DefaultDataObject.computeId(name, subModel));
		}
	}

	/**
	 * Makes one lookup per subsystem, so results follow the name-sorted depth-first order of
	 * getFullSubSystemHierarchy.
	 */
	public final List<IDataObject> getAllByName(String name) {
		List<IDataObject> all = new ArrayList<IDataObject>();
		List<ISubSystem> children = getFullSubSystemHierarchy();
		for (ISubSystem child : children) {
			IDataObject d = getByName(child, name);
			if (d != null) {
				all.add(d);
			}
		}
		return all;
	}

	/**
	 * Finds a matching object, starting at the root subsystem and optionally
	 * searching the child subsystems depth-first, and returns the first
	 * occurrence
	 * 
	 * @param name
	 * @return
	 */
	public final IDataObject findByName(String name, boolean searchChildSubSystems) {
		return findByName(getRootSubSystem(), name, searchChildSubSystems);
	}

	/**
	 * Finds the first matching object, first checking locally and then
	 * optionally searching the child subsystems depth-first, and returns the
	 * first occurrence
	 * 
	 * @param subModel
	 * @param name
	 * @return
	 */
	public final IDataObject findByName(ISubSystem subModel, String name, boolean searchChildSubSystems) {
		// The local lookup comes first. Children are searched in cache order, not by name, each
		// subtree completely before the next sibling.
		IDataObject dataObject = getByName(subModel, name);
		if (dataObject == null && searchChildSubSystems) {
			List<ISubSystem> children = getSubSystems(subModel);
			for (ISubSystem child : children) {
				dataObject = findByName(child, name, searchChildSubSystems);
				if (dataObject != null) {
					break;
				}
			}
		}
		return dataObject;
	}

	public final EntryDataObject<?> getEntryDataObjectByName(ISubSystem subModel, String name) {
		IDataObject found = getByName(subModel, name);
		if (found != null && found instanceof EntryDataObject) {
			return (EntryDataObject<?>) found;
		}
		return null;
	}

	public List<IDataObject> getByCategory(ICategory category) {
		return CacheUtil.guaranteeNotNull(byPropertyCache.getByCategory(category));
	}

	public List<IDataObject> getByTag(ITag tag) {
		return CacheUtil.guaranteeNotNull(byPropertyCache.getByTag(tag));
	}

	public List<EcolegoParameter> getParameters() {
		return CacheUtil.guaranteeNotNull(blocksCache.getByType(EcolegoParameter.class));
	}

	public List<LookupTable> getLookupTables() {
		return CacheUtil.guaranteeNotNull(blocksCache.getByType(LookupTable.class));
	}

	public <T extends IDataObject> List<T> getByType(Class<T> clazz) {
		return CacheUtil.guaranteeNotNull(blocksCache.getByType(clazz));
	}

	
	/**
	 * Results are concatenated per requested type without removing duplicates.
	 */
	public List<EntryDataObject<?>> getByTypes(Class ... clazz) {
		List<EntryDataObject<?>> edos = new ArrayList<>();
		for (Class type : clazz) {
			Collection<EntryDataObject<?>> byType = blocksCache.getByType(type);
			if(!CollectionUtil.isEmpty(byType)) {
				edos.addAll(byType);  
			}
		}
		return edos;
	}
	
	/**
	 * Returns an immutable empty list when nothing matches or objects is null; otherwise a new
	 * ArrayList.
	 */
	public static final List<IComponent> getComponents(List<?> objects) {
		List<IComponent> list = null;
		if (objects != null) {
			for (Object block : objects) {
				if (block instanceof IComponent) {
					if (list == null) {
						list = new ArrayList<IComponent>();
					}
					list.add((IComponent) block);
				}
			}
		}
		if (list == null) {
			list = Collections.emptyList();
		}
		return list;
	}

	public static final List<ISubSystem> getSubSystem(List<?> objects) {
		List<ISubSystem> list = null;
		if (objects != null) {
			for (Object block : objects) {
				if (block instanceof ISubSystem) {
					if (list == null) {
						list = new ArrayList<>();
					}
					list.add((ISubSystem) block);
				}
			}
		}
		if (list == null) {
			list = Collections.emptyList();
		}
		return list;
	}

	/**
	 * Same pattern as getComponents, but objects must not be null.
	 */
	public static final List<IConnection> getConnections(List<?> objects) {
		List<IConnection> list = null;
		for (Object block : objects) {
			if (block instanceof IConnection) {
				if (list == null) {
					list = new ArrayList<IConnection>();
				}
				list.add((IConnection) block);
			}
		}
		if (list == null) {
			list = Collections.emptyList();
		}
		return list;
	}

	public static List<Delay> getDelays(List<?> objects) {
		List<Delay> list = new ArrayList<Delay>();
		for (Object block : objects) {
			if (block instanceof Delay) {
				list.add((Delay) block);
			}
		}
		return list;
	}

	public static List<LookupTable> getLookupTables(List<?> objects) {
		List<LookupTable> list = new ArrayList<LookupTable>();
		for (Object block : objects) {
			if (block instanceof LookupTable) {
				list.add((LookupTable) block);
			}
		}
		return list;
	}

	public static List<EcolegoParameter> getParameters(List<?> objects) {
		List<EcolegoParameter> list = new ArrayList<EcolegoParameter>();
		for (Object block : objects) {
			if (block instanceof EcolegoParameter) {
				list.add((EcolegoParameter) block);
			}
		}
		return list;
	}

	public static List<DiscreteEvent> getDiscreteEvents(List<?> objects) {
		List<DiscreteEvent> list = new ArrayList<DiscreteEvent>();
		for (Object block : objects) {
			if (block instanceof DiscreteEvent) {
				list.add((DiscreteEvent) block);
			}
		}
		return list;
	}

	public static List<MinMax> getMinMaxes(Collection<?> objects) {
		List<MinMax> list = new ArrayList<MinMax>();
		for (Object block : objects) {
			if (block instanceof MinMax) {
				list.add((MinMax) block);
			}
		}
		return list;
	}

	public static List<RunningMean> getRunningMeans(Collection<?> objects) {
		List<RunningMean> list = new ArrayList<RunningMean>();
		for (Object block : objects) {
			if (block instanceof RunningMean) {
				list.add((RunningMean) block);
			}
		}
		return list;
	}

	public static List<Snapshot> getSnapshots(Collection<?> objects) {
		List<Snapshot> list = new ArrayList<Snapshot>();
		for (Object block : objects) {
			if (block instanceof Snapshot) {
				list.add((Snapshot) block);
			}
		}
		return list;
	}

	/**
	 * Gets a list of Transfer objects, if needed
	 * 
	 * WARNING: Not intended for general use Use getByType(Transfer.class)
	 * instead!
	 * 
	 * 
	 * @deprecated use getByType(Transfer.class);
	 * @param objects
	 * @return
	 */
	@Deprecated
	public static final List<Transfer> getTransfers(List<?> objects) {
		List<Transfer> list = new ArrayList<Transfer>();
		for (Object block : objects) {
			if (block instanceof Transfer) {
				list.add((Transfer) block);
			}
		}
		return list;
	}

	/**
	 * Gets a list of compartments, if needed
	 * 
	 * WARNING: Not intended for general use Use getByType(Compartment.class)
	 * instead!
	 * 
	 * @param objects
	 * @return
	 * @deprecated use getByType(Compartment.class);
	 */
	@Deprecated
	public static final List<Compartment> getCompartments(List<?> objects) {
		List<Compartment> list = new ArrayList<Compartment>();
		for (Object block : objects) {
			if (block instanceof Compartment) {
				list.add((Compartment) block);
			}
		}
		return list;
	}

	@Deprecated
	public final List<Expression> getExpressions(BlockModel blockModel) {
		List<Expression> list = new ArrayList<Expression>();
		for (IBlock block : blockModel) {
			if (block instanceof Expression) {
				list.add((Expression) block);
			}
		}
		return list;
	}

	/**
	 * Find the ModelInput block for a specific subSystem
	 * 
	 * @param subSystem
	 * @return
	 */
	public final ModelInput getModelInput(ISubSystem subSystem) {
		// Returns the first ModelInput among the subsystem's objects, or null if there is none.
		for (IDataObject d : getBySubSystem(subSystem)) {
			if (d instanceof ModelInput) {
				return (ModelInput) d;
			}
		}
		return null;
	}

	/**
	 * Gets all model outputs
	 * 
	 * @return
	 */
	public final List<ModelOutput> getModelOutputs() {
		// At most one output per subsystem, the first found by getModelOutput, in name-sorted
		// depth-first order.
		ISubSystem root = (ISubSystem) getById(null);
		List<ISubSystem> subSystems = getSubSystemHierarchy(root);
		List<ModelOutput> outputs = new ArrayList<ModelOutput>();
		for (ISubSystem subSystem : subSystems) {
			ModelOutput output = getModelOutput(subSystem);
			if (output != null) {
				outputs.add(output);
			}
		}
		return outputs;
	}

	/**
	 * Find the modeloutput for a specific subsystem
	 * 
	 * @param subSystem
	 * @return
	 */
	public final ModelOutput getModelOutput(ISubSystem subSystem) {
		for (IDataObject d : getBySubSystem(subSystem)) {
			if (d instanceof ModelOutput) {
				return (ModelOutput) d;
			}
		}
		return null;
	}

	/**
	 * Gets the modelinputs in the entire model
	 * 
	 * @return
	 */
	public final List<ModelInput> getModelInputs() {
		ISubSystem root = (ISubSystem) getById(null);
		List<ISubSystem> subSystems = getSubSystemHierarchy(root);
		List<ModelInput> inputs = new ArrayList<ModelInput>();
		for (ISubSystem subSystem : subSystems) {
			ModelInput input = getModelInput(subSystem);
			if (input != null) {
				inputs.add(input);
			}
		}
		return inputs;
	}

	/**
	 * Get Inventories referenced by an equation
	 * 
	 * This does not use global references or functions, so these cannot be
	 * validated
	 * 
	 * @param e
	 * @return
	 */
	public static final List<EntryDataObject<?>> getReferencesFrom(Equation e) {
		List<EntryDataObject<?>> list = new ArrayList<EntryDataObject<?>>();
		addReferences(list, e);
		return list;
	}

	/**
	 * Only references whose inventory is an EntryDataObject count. Duplicates are removed by
	 * equals, keeping first-seen order.
	 */
	private static void addReferences(List<EntryDataObject<?>> list, Equation e) {
		if (e != null && e.getTokens() != null) {
			List<?> tokens = e.getTokens();
			for (Object token : tokens) {
				if (token instanceof InventoryReference) {
					InventoryReference ir = (InventoryReference) token;
					if (ir.getInventory() instanceof EntryDataObject) {
						EntryDataObject<?> edo = (EntryDataObject<?>) ir.getInventory();
						if (!list.contains(edo)) {
							list.add(edo);
						}
					}
				}
			}
		}
	}

	/**
	 * Get equations pertaining to an object
	 * 
	 * @param v
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public final Collection<Equation> getEquationsFor(EntryDataObject<?> v) {
		return CacheUtil.guaranteeNotNull(byReferenceCache.getEquationsForObject(v));
	}

	/**
	 * Get equations referring to an object
	 * 
	 * @param v
	 * @return
	 */
	public final Collection<Equation> getEquationsReferringTo(EntryDataObject<?> v) {
		return byReferenceCache.getEquationsReferringTo(v);
	}

	public static final Collection<Equation> getEquations(EntryDataObject<?> v) {
		return getEquations(new ArrayList<Equation>(), v);
	}

	public static final Collection<Equation> getEquations(List<Equation> l, EntryDataObject<?> v) {
		for (ValueContainerEntry entry : v) {
			l.addAll(getEquations(entry));
		}
		return l;
	}
	
	public static final Collection<Equation> getEquations(ValueContainerEntry entry) {
		return getEquations(new ArrayList<Equation>(), entry);
	}
	
	/**
	 * @param entry
	 * @return all equations for a specific entry; null variables not returned
	 */
	public static final Collection<Equation> getEquations(Collection<Equation> equations, ValueContainerEntry entry) {
		if (entry instanceof ExpressionEntry) {
			if (((ExpressionEntry) entry).getEquation() != null) {
				equations.add(((ExpressionEntry) entry).getEquation());
			}
		} else if (entry instanceof CompartmentEntry) {
			if (((CompartmentEntry) entry).getInitialCondition() != null) {
				equations.add(((CompartmentEntry) entry).getInitialCondition());
			}
			if (((CompartmentEntry) entry).getDifferentialEquation() != null) {
				equations.add(((CompartmentEntry) entry).getDifferentialEquation());
			}
		} else if (entry instanceof DelayEntry) {
			if (((DelayEntry) entry).getTarget() != null) {
				equations.add(((DelayEntry) entry).getTarget());
			}
			if (((DelayEntry) entry).getDelayTime() != null) {
				equations.add(((DelayEntry) entry).getDelayTime());
			}
		} else if (entry instanceof TransferEntry) {
			if (((TransferEntry) entry).getTransferEvent() != null) {
				equations.add(((TransferEntry) entry).getTransferEvent());
			}
			if (((TransferEntry) entry).getTransferEquation() != null) {
				equations.add(((TransferEntry) entry).getTransferEquation());
			}
		} else if (entry instanceof DiscreteEventEntry) {
			if (((DiscreteEventEntry) entry).getFirstExpression() != null) {
				equations.add(((DiscreteEventEntry) entry).getFirstExpression());
			}
			if (((DiscreteEventEntry) entry).getSecondExpression() != null) {
				equations.add(((DiscreteEventEntry) entry).getSecondExpression());
			}
		} else if (entry instanceof RecorderEntry) {
			if (((RecorderEntry) entry).getTargetExpression() != null) {
				equations.add(((RecorderEntry) entry).getTargetExpression());
			}
			if (((RecorderEntry) entry).getResetEvent() != null) {
				equations.add(((RecorderEntry) entry).getResetEvent());
			}
			if (((RecorderEntry) entry).getStartRecordingEvent() != null) {
				equations.add(((RecorderEntry) entry).getStartRecordingEvent());
			}
			if (((RecorderEntry) entry).getStopRecordingEvent() != null) {
				equations.add(((RecorderEntry) entry).getStopRecordingEvent());
			}
		} else if (entry instanceof SnapshotEntry) {
			if (((SnapshotEntry) entry).getSnapshotTarget() != null) {
				equations.add(((SnapshotEntry) entry).getSnapshotTarget());
			}
			if (((SnapshotEntry) entry).getSnapshotEvent() != null) {
				equations.add(((SnapshotEntry) entry).getSnapshotEvent());
			}
			if (((SnapshotEntry) entry).getSnapshotInitialValue() != null) {
				equations.add(((SnapshotEntry) entry).getSnapshotInitialValue());
			}
		}
		return equations;
	}

	
	/**
	 * Returns null when the inventory id in text is unknown. Index names are resolved against that
	 * inventory's lists.
	 */
	public InventoryReference getInventoryReference(String text) {

		String id = InventoryReference.getInventoryId(text);
		String indexIds[] = InventoryReference.getIndexIds(text);
		EntryDataObject<?> inventory = getEntryDataObjectById(id);
		if (inventory == null) {
			return null;
		}
		Object indices[] = DomainUtil.getIndicesByName(inventory,indexIds);

		return new InventoryReference(inventory, indices);
	}
	
	/**
	 * Finds out which is the closest common ancestor of two components
	 */
	public static ISubSystem findClosestAncestor(IDataObject a, IDataObject b) {
		if (a == null || b == null) {
			return null;
		}
		ISubSystem aSub = (a instanceof ISubSystem) ? ((ISubSystem) a) : a.getSubSystem();
		ISubSystem bSub = (b instanceof ISubSystem) ? ((ISubSystem) b) : b.getSubSystem();

		int depthA = DomainUtil.getDepth(aSub);
		int depthB = DomainUtil.getDepth(bSub);

		if (depthA > depthB) {
			aSub = findAncestor(aSub, depthA - depthB);
		} else if (depthA < depthB) {
			bSub = findAncestor(bSub, depthB - depthA);
		}
		while (aSub != bSub && aSub != null) {
			aSub = aSub.getSubSystem();
			bSub = bSub.getSubSystem();
		}
		return aSub;
	}
	
	
	/**
	 * Find the id which is the closest ancestor of the two input names
	 * 
	 * @param aId id A 
	 * @param bId id B 
	 * @return
	 */
	public static String findClosestAncestorId(String aId,String bId) {
		
		// Compares the ids character by character and returns the common prefix up to its last
		// dot, so only whole name segments count. Example: "a.b.c" and "a.b.d" give "a.b";
		// "a.bc.x" and "a.bd.y" share "a.b", which is cut back to "a". Identical ids give the
		// parent id: "a.b" and "a.b" give "a". The result is null when either id is null or empty,
		// or when the common prefix holds no dot.
		if (aId == null || aId.length() == 0 || bId == null || bId.length() == 0 ) {
			return null;
		}
		int minLength = Math.min( aId.length(), bId.length() );
		int i = 0;
		boolean containsPoint = false;
		while ((i < minLength) && (aId.charAt( i ) == bId.charAt( i ))) {
			if (aId.charAt( i )== '.') {
				containsPoint = true;
			}
			i++;

		}
		if (containsPoint == false) {
			return null;
		}

		// Steps back to just after the last dot, so a shared partial segment such as "b" in
		// "bc"/"bd" is discarded. The substring then drops the dot itself.
		while (i > 0 && aId.charAt( i - 1 ) != '.') {
			i--;
		}

		return aId.substring( 0, i - 1 );
	}
	
	/**
	 * Assumes id starts with subSystemId followed by a dot: ("a.b", "a.b.c") gives "c".
	 */
	public static String getRelativeId(String subSystemId,String id) {
		return id.substring( subSystemId.length() + 1 );
	}
	
	/**
	 * "a.b.c" gives "a.b". An id without a dot gives null.
	 */
	public static String getAncestorId(String id) {
		if (id == null) {
			return null;
		}
		int index = id.lastIndexOf( '.' );
		if (index != -1) {
			return id.substring( 0, index );
		}
		return null;
	}
	
	
	
    /**
     * d must be a subsystem, as it is cast. The id is the subsystem's own name, prefixed with the
     * names of its namespace ancestors below the root; non-namespace ancestors are skipped.
     * Example: root > A (namespace) > B (not a namespace) > C gives "A.C". Null or the root gives
     * "".
     */
    public static String generateId(IDataObject d){
        ISubSystem subSystem = (ISubSystem) d;
        
        if (subSystem == null || subSystem.isRoot() ) {
        	return "";
        }
        StringBuilder buffer = new StringBuilder( subSystem.getName() );
        
        while(!subSystem.getSubSystem().isRoot()){
            subSystem = subSystem.getSubSystem();
            
            if(subSystem.isNamespace()){
                buffer.insert( 0, '.');
                buffer.insert(0,subSystem.getName());               
            }            
        }
        
        return buffer.toString();
    }
	
	/**
	 * Returns the ancestor level steps above a: level 1 is its direct subsystem, level 2 that
	 * one's parent. Values below 1 act as 1. Every intermediate ancestor must exist.
	 */
	static ISubSystem findAncestor(IDataObject a, int level) {
		ISubSystem parent = a.getSubSystem();
		for (int i = 1; i < level; i++) {
			parent = parent.getSubSystem();
		}
		return parent;
	}

	/**
	 * Counts the steps up until getSubSystem returns null.
	 */
	public static int getDepth(IDataObject comp) {
		int i = 0;
		ISubSystem parent = comp.getSubSystem();
		while (parent != null) {
			parent = parent.getSubSystem();
			i++;
		}
		return i;
	}
	
	/**
	 * "a.b.c" gives "c". With no dot, lastIndexOf is -1, so the whole id is returned.
	 */
	public static String getName(String id){
		return id.substring(id.lastIndexOf('.') +1);
	}

	
	/**
	 * @deprecated use getById(String id) instead
	 */
	@SuppressWarnings("unused")
	@Deprecated
	public final EntryDataObject<?> findInventoryById(String id) {
		return byIdCache.getEntryDataObject(id);
	}


	/**
	 * Get the connections connected to a component
	 * 
	 * @param comp
	 *            - the component
	 * @return an unmodifiable list of connections
	 */
	public final List<IConnection> getConnections(IComponent comp) {
		return CacheUtil.guaranteeNotNull(blocksCache.getConnections(comp));
	}

	public final List<IConnection> getInputConnections(IComponent target) {
		return CacheUtil.guaranteeNotNull(blocksCache.getInputConnections(target));
	}

	public final List<IConnection> getOutputConnections(IComponent source) {
		return CacheUtil.guaranteeNotNull(blocksCache.getOutputConnections(source));
	}

	/**
	 * Get the entryobjects (components) within a subsystem
	 * 
	 * Index: subSystem
	 * 
	 * @param subSystem
	 * @return an unmodifiable list of components *
	 */
	public final List<IComponent> getComponents(ISubSystem subSystem) {
		return CacheUtil.guaranteeNotNull(blocksCache.getComponents(subSystem));
	}

	/**
	 * @return A depth-first ordered list of subSystems
	 */
	public final List<ISubSystem> getFullSubSystemHierarchy() {
		return getSubSystemHierarchy((ISubSystem) getById(null));
	}
	
	public final boolean hasSubSystems() {
		return getSubSystems(getRootSubSystem()).size() > 0;
	}
	
	public final ISubSystem getRootSubSystem() {
		// The root subsystem is stored under the null id.
		return (ISubSystem) getById(null);
	}

	/**
	 * Gets a depth ordered list of subSystems, with children sorted on their
	 * names
	 * 
	 * Index: subSystem
	 * 
	 * @param subSystem
	 *            The subSystem to find children for
	 * @return A depth-first ordered list of subsystems
	 */
	public final List<ISubSystem> getSubSystemHierarchy(ISubSystem subSystem) {
		// The start subsystem comes first, then its descendants depth-first, with siblings sorted
		// by name.
		List<ISubSystem> subSystems = new ArrayList<ISubSystem>();
		subSystems.add(subSystem);
		addChildren(subSystems, subSystem);
		return subSystems;
	}

	public final List<EcolegoParameter> getParametersInHierarchy(ISubSystem subSystem) {
		List<EcolegoParameter> components = new ArrayList<EcolegoParameter>();
		addParameters(components, subSystem);
		return components;
	}

	/**
	 * Unlike getSubSystemHierarchy, children are visited in cache order, unsorted.
	 */
	private final void addParameters(List<EcolegoParameter> list, ISubSystem parent) {
		list.addAll(getParameters(parent));
		List<ISubSystem> children = blocksCache.getSubSystems(parent);
		if (children != null) {
			for (ISubSystem child : children) {
				addParameters(list, child);
			}
		}
	}

	public final List<IComponent> getComponentsInHierarchy(ISubSystem subSystem) {
		List<IComponent> components = new ArrayList<IComponent>();
		addComponents(components, subSystem);
		return components;
	}

	/**
	 * Children are visited in cache order, unsorted.
	 */
	private final void addComponents(List<IComponent> list, ISubSystem parent) {
		list.addAll(getComponents(parent));
		List<ISubSystem> children = blocksCache.getSubSystems(parent);
		if (children != null) {
			for (ISubSystem child : children) {
				addComponents(list, child);
			}
		}
	}

	/**
	 * Get the child subsystems of a subsystem Index: subSystem
	 * 
	 * @param subSystem
	 * @return an unmodifiable list of subsystems *
	 */
	public final List<ISubSystem> getSubSystems(ISubSystem subSystem) {
		return CacheUtil.guaranteeNotNull(blocksCache.getSubSystems(subSystem));
	}

	/**
	 * Get all other objects than subsystems in BlockModel on subsystem level
	 * 
	 * @param subSystem
	 * @return an unmodifiable list of other objects than subsystems *
	 */
	public final List<IDataObject> getBySubSystem(ISubSystem subSystem) {
		return CacheUtil.guaranteeNotNull(blocksCache.getDataObjects(subSystem));
	}

	/**
	 * Children are copied into an array before sorting by name, so the cached list keeps its
	 * order. Each child is followed directly by its own subtree.
	 */
	private final void addChildren(List<ISubSystem> list, ISubSystem parent) {
		List<ISubSystem> children = blocksCache.getSubSystems(parent);
		if (children != null) {
			ISubSystem[] sorted = children.toArray(new ISubSystem[children.size()]);
			Arrays.sort(sorted, DomainUtil.DATA_OBJECT_NAME_COMPARATOR);
			for (ISubSystem child : sorted) {
				list.add(child);
				addChildren(list, child);
			}
		}
	}
	
	

	/**
	 * Convenience method, see {@link #isInUse(IDataObject, Scenario)};
	 * the simulation settings of the data model are checked.
	 * @param o
	 * @return
	 */
	public boolean isInUse(IDataObject o) {
		return isInUse(o, null);
	}
	
	/**
	 * Determine if an object is used in the model  
	 * Linked to one of the following? 
	 *   - A component/connection in the blockmodel
	 *   - An object referred by 1+ object
	 *   - A discrete event, or an output selected in the simulation settings
	 * 
	 * @param o
	 * @param scenario The scenario to take into consideration when checking if an object is in use, if object selected in scenario
	 * 
	 * @return
	 */
	public boolean isInUse(IDataObject o, Scenario scenario) {
		// Checks run in order and stop at the first hit. A component without connections still
		// goes on to the entry checks below. Without a scenario, the data model's simulation
		// settings decide whether the object is a selected output.
		if (o == null) {
			return false;
		}
		
		// blockmodel-index
		if (o instanceof ISubSystem) {
			// A subsystem always returns here: it is in use exactly when it holds at least one
			// object.
			return getBySubSystem((ISubSystem) o).size() > 0; //TODO this can be done faster for subsystems
		} else if (o instanceof IConnection) {
			if (((IConnection) o).getSource() != null || ((IConnection) o).getTarget() != null) {
				return true;
			}
		} else if (o instanceof IComponent) {
			if (getConnections((IComponent) o).size() > 0) {
				return true;
			}
		}
		// special case: discrete events
		// TODO missing: check global data (e.g. function?)
		if (o instanceof EntryDataObject<?>) {
			// Discrete events always count as in use.
			if (o instanceof DiscreteEvent) {
				return true;
			}
			if (getObjectsReferringTo((EntryDataObject<?>) o).size() > 0) {
				return true;
			}
			if (scenario == null) {
				if (DataModel.getDataModel(o).getSimulationSettings().isSelectedOutput((EntryDataObject<?>) o)) {
					return true;
				}
			} else {
				if (scenario.getSimulationSettings().isSelectedOutput((EntryDataObject<?>) o)) {
					return true;
				}
			}
			if (isConnectedOutput((EntryDataObject<?>) o)) {
				return true;
			}
		}
		return false;
	}
	
	
	
	/**
	 * Get objects which refer to a Function
	 * 
	 * @param user
	 * @return a set containing edo:s that refers to the user object
	 */
	public final Set<EntryDataObject<?>> getObjectsReferringTo(IFunction user) {
		return byReferenceCache.getReferencesTo(user);
	}

	/**
	 * Get functions which are used somewhere
	 * 
	 * @return an unmodifiable set containing functions that are used somewhere
	 *         in the datamodel
	 */
	public final Set<IFunction> getUsedFunctions() {
		return byReferenceCache.getUsedFunctions();
	}

	/**
	 * Get objects which refer to a EntryDataObject
	 * 
	 * @param user
	 * @return an unmodifiable set containing edo:s that refers to the user
	 *         object
	 */
	public final Set<EntryDataObject<?>> getObjectsReferringTo(EntryDataObject<?> user) {
		return byReferenceCache.getObjectsReferringTo(user);
	}

	/**
	 * Get objects referred by a EntryDataObject
	 * 
	 * @param user
	 * @return an unmodifiable set containing edo:s that are referred by the user
	 *         object
	 */
	public final Set<EntryDataObject<?>> getObjectsReferredBy(EntryDataObject<?> user) {
		return byReferenceCache.getObjectsReferredBy(user);
	}

	/**
	 * Get referring objects by IIndex
	 * 
	 * @param user
	 * @return an unmodifiable set containing edo:s that refers to the user
	 *         object
	 */
	public final Set<EntryDataObject<?>> getObjectsReferringTo(IIndex user) {
		return byReferenceCache.getObjectsReferringTo(user);
	}

	/**
	 * Get inventories using a certain indexlist
	 * 
	 * @param list
	 * @return a list containing EDO:s refering to the index
	 */
	public final List<EntryDataObject<?>> getByIndexList(EcolegoIndexList list) {
		return byReferenceCache.getByIndexList(list);
	}

	/**
	 * Get all objects referring to a EntryDataObject, recursively using
	 * references or connections
	 * 
	 * @param edo
	 * @return a set containing edo:s that refers to the user
	 *         object
	 */
	public final Set<EntryDataObject<?>> getAllObjectsReferringTo(EntryDataObject<?> edo) {
		Set<EntryDataObject<?>> collection = Sets.newIdentityHashSet();
		addAllObjectsReferringTo(edo, collection);
		return collection;
	}

	/**
	 * Get all objects referring to EntryDataObjects, recursively using
	 * references or connections
	 * 
	 * @param edos
	 *            entrydataobjects to get dependencies for
	 * @return a set containing edo:s that refers to the user
	 *         objects
	 * 
	 */
	public final Set<EntryDataObject<?>> getAllObjectsReferringTo(Collection<? extends EntryDataObject<?>> edos) {
		Set<EntryDataObject<?>> collection = Sets.newIdentityHashSet();
		for (EntryDataObject<?> edo : edos) {
			addAllObjectsReferringTo(edo, collection);
		}
		return collection;
	}

	/**
	 * The object is added before recursing, so cycles of references, or of connections and
	 * components, terminate.
	 */
	private void addAllObjectsReferringTo(EntryDataObject<?> edo, Set<EntryDataObject<?>> collection) {
		if (!collection.contains(edo)) {
			collection.add(edo);
			for (EntryDataObject<?> referent : getObjectsReferringTo(edo)) {
				addAllObjectsReferringTo(referent, collection);
			}

			// connections pull in their endpoints, components their connections
			if (edo instanceof IConnection) {
				IConnection con = (IConnection) edo;

				if (con.getSource() instanceof EntryDataObject) {
					addAllObjectsReferringTo((EntryDataObject<?>) con.getSource(), collection);
				}
				if (con.getTarget() instanceof EntryDataObject) {
					addAllObjectsReferringTo((EntryDataObject<?>) con.getTarget(), collection);
				}
			} else if (edo instanceof IComponent) {
				IComponent comp = (IComponent) edo;
				for (IConnection con : getConnections(comp)) {
					if (con instanceof EntryDataObject) {
						addAllObjectsReferringTo((EntryDataObject<?>) con, collection);
					}
				}
			}
		}
	}

	/**
	 * Get the objects referring to objects that use an indexlist
	 * 
	 * @param list
	 * @return a set which contains the objects affected by a change in indexlist
	 *         used in model
	 */
	public final Set<EntryDataObject<?>> getObjectsAffectedBy(EcolegoIndexList list) {
		// The result is the union of the objects referring to any object that uses the list; those
		// users are included only if they refer to each other. Returns an immutable empty set when
		// nothing refers to them.
		Set<EntryDataObject<?>> objects = null;
		for (EntryDataObject<?> edo : getByIndexList(list)) {
			Set<EntryDataObject<?>> refs = getObjectsReferringTo(edo);
			if (refs.size() > 0) {
				if (objects == null) {
					objects = Sets.newIdentityHashSet();
				}
				objects.addAll(refs);
			}
		}
		return objects != null ? objects : Collections.<EntryDataObject<?>> emptySet();
	}

	/**
	 * Get the connections on a Subsystem level
	 * 
	 * Index: subModel
	 * 
	 * @param subSystem
	 *            - the subSystem
	 * @return an unmodifiable list of connections *
	 */
	public final List<IConnection> getConnections(ISubSystem subSystem) {
		return CacheUtil.guaranteeNotNull(blocksCache.getConnections(subSystem));
	}

	/**
	 * Get the connections between two components (if none, then an empty list is returned)
	 * 
	 * Index: subModel
	 * 
	 * @param source the source
	 * @param target the target
	 * @return an unmodifiable list of connections
	 */
	public final List<IConnection> getConnections(IComponent source, IComponent target) {
		return CacheUtil.guaranteeNotNull(blocksCache.getConnections(source, target));
	}

	/**
	 * Get the parameters in a subsystem
	 * 
	 * @param subSystem
	 * @return an unmodifiable list of parameters *
	 */
	public final List<EcolegoParameter> getParameters(ISubSystem subSystem) {
		return CacheUtil.guaranteeNotNull(blocksCache.getParameters(subSystem));
	}

	/**
	 * Get the entrydataobjects
	 * 
	 * 
	 * @return an unmodifiable map of entryDataobjects by id *
	 */
	public final Map<String, EntryDataObject<?>> getEntryDataObjects() {
		return CacheUtil.guaranteeNotNull(byIdCache.getEntryDataObjects());
	}

	/**
	 * Check if an object is connected to an input
	 * 
	 * @param edo
	 * @return
	 */
	public final boolean isConnectedInput(EntryDataObject<?> edo) {
		return byModuleCache.isConnectedInput(edo.getGUID());
	}

	/**
	 * Check if an object is connected to an output
	 * 
	 * @param edo
	 * @return
	 */
	public final boolean isConnectedOutput(EntryDataObject<?> edo) {
		return byModuleCache.isConnectedOutput(edo.getGUID());
	}

	/**
	 * Get outputs connected to an input
	 * 
	 * @param edo
	 * @return an unmodifiable list containing outputs connected to the input
	 */
	public final List<EntryDataObject<?>> getOutputsForInput(EntryDataObject<?> edo) {
		// GUIDs from the module cache are resolved through the id cache, in the order the module
		// cache returns them.
		List<GUID> outputGUIDs = byModuleCache.getOutputsForInput(edo.getGUID());
		List<EntryDataObject<?>> outputs = null;
		if (outputGUIDs != null && outputGUIDs.size() > 0) {
			outputs = new ArrayList<EntryDataObject<?>>();
			for (GUID guid : outputGUIDs) {
				outputs.add((EntryDataObject<?>) getByGUID(guid));
			}
		}
		return CacheUtil.guaranteeNotNull(outputs);
	}

	/**
	 * Get inputs connected to an output
	 * 
	 * @param edo
	 * @return an unmodifiable list containing inputs connected to the output
	 */
	public final List<EntryDataObject<?>> getInputsForOutput(EntryDataObject<?> edo) {
		List<GUID> inputGUIDs = byModuleCache.getInputsForOutput(edo.getGUID());
		List<EntryDataObject<?>> inputs = null;
		if (inputGUIDs != null && inputGUIDs.size() > 0) {
			inputs = new ArrayList<EntryDataObject<?>>();
			for (GUID guid : inputGUIDs) {
				inputs.add((EntryDataObject<?>) getByGUID(guid));
			}
		}
		return CacheUtil.guaranteeNotNull(inputs);
	}

	/**
	 * Is the object an available output for connections?
	 * 
	 * @param edo
	 * @return
	 */
	public final boolean isAvailableOutput(EntryDataObject<?> edo) {
		// Available only when the ModelOutput of the object's own subsystem lists its GUID. False
		// when that subsystem has no ModelOutput.
		ISubSystem sub = edo.getSubSystem();
		ModelOutput output = getModelOutput(sub);
		return output != null && output.getInterfaceObjects().contains(edo.getGUID());
	}

	/**
	 * Is the object available for connections as input?
	 * 
	 * @param edo
	 * @return
	 */
	public final boolean isAvailableInput(EntryDataObject<?> edo) {
		// Available only when the ModelInput of the object's own subsystem lists its GUID.
		ISubSystem sub = edo.getSubSystem();
		ModelInput input = getModelInput(sub);
		return input != null && input.getInterfaceObjects().contains(edo.getGUID());
	}

	/**
	 * Models are returned in a fixed order: block, material, scenario, index list.
	 */
	public static IDataObjectModel<?>[] getIdModels(DataModel model) {
		return new IDataObjectModel<?>[] { model.getBlockModel(), model.getMaterialModel(), model.getScenarioModel(),
				model.getIndexListModel() };
	}

	/**
	 * Splits on the literal dot: "a.b.c" gives [a, b, c].
	 */
	public static String[] getNames(String id) {
		return id.split( "\\." );
	}

	/**
	 * @return A collection of objects that are invalid
	 */
	public Collection<EntryDataObject<?>> getInvalidObjects() {
		// Objects already validated without an ERROR state are skipped; unvalidated ones are
		// checked too. An object is listed once, and only when one of its equations contains
		// unidentified inventories. Returns an immutable empty list when none qualify.
		List<EntryDataObject<?>> invalids = null;
		for (EntryDataObject<?> edo : getEntryDataObjects().values()) {
			if (edo.isValidated() && edo.getValidationState() != Severity.ERROR) {
				continue;
			} else {
				Collection<Equation> equations = getEquationsFor(edo);
				for (Equation e : equations) {
					if (e.isContainsUnidentifiedInventories()) {
						invalids = CollectionUtil.lazyAdd(invalids, edo);
						break;
					}
				}
			}
		}
		return invalids != null ? invalids : Collections.<EntryDataObject<?>> emptyList();
	}

	/**
	 * Get the transport number object defined at a certain level
	 * 
	 * @param s
	 * @return
	 */
	public TransportNumber getTransportNumber(TransportSubSystem s) {
		for (IDataObject d : getBySubSystem(s)) {
			if (d instanceof TransportNumber) {
				return (TransportNumber) d;
			}
		}
		return null;
	}
	
	public TransportElementCounter getTransportElementCounter(TransportSubSystem s) {
		for (IDataObject d : getBySubSystem(s)) {
			if (d instanceof TransportElementCounter) {
				return (TransportElementCounter) d;
			}
		}
		return null;
	}

	public TransportBegin getTransportBegin(TransportSubSystem s) {
		for (IDataObject d : getBySubSystem(s)) {
			if (d instanceof TransportBegin) {
				return (TransportBegin) d;
			}
		}
		return null;
	}
	
	public TransportEnd getTransportEnd(TransportSubSystem s) {
		for (IDataObject d : getBySubSystem(s)) {
			if (d instanceof TransportEnd) {
				return (TransportEnd) d;
			}
		}
		return null;
	}

	/**
	 * Get the connector for an input of a block
	 * 
	 * @param edo
	 * @return
	 */
	public List<Connector> getConnectorsForInput(EntryDataObject<?> edo) {
		ModelInput input = getModelInput(edo.getSubSystem());
		List<IConnection> inputConnections = getInputConnections(input);
		List<Connector> connectors = null;
		for (IConnection con : inputConnections) {
			if (con instanceof Connector) {
				if (connectors == null) {
					connectors = new ArrayList<Connector>();
				}
				connectors.add((Connector) con);
			}
		}
		return CacheUtil.guaranteeNotNull(connectors);
	}

	public List<Connector> getConnectorsForOutput(EntryDataObject<?> edo) {
		ModelOutput output = getModelOutput(edo.getSubSystem());
		List<IConnection> outputConnections = getOutputConnections(output);
		List<Connector> connectors = null;
		for (IConnection con : outputConnections) {
			if (con instanceof Connector) {
				if (connectors == null) {
					connectors = new ArrayList<Connector>();
				}
				connectors.add((Connector) con);
			}
		}
		return CacheUtil.guaranteeNotNull(connectors);
	}

	public Connector getConnector(ModelInput input, ModelOutput output) {
		// Connections are looked up from the output as source to the input as target; the first
		// Connector wins.
		for (IConnection con : getConnections(output, input)) {
			if (con instanceof Connector) {
				return (Connector) con;
			}
		}
		return null;
	}

	/**
	 * Gets the scenario dependent objects (dims and global lists)
	 */
	public Collection<? extends EntryDataObject<?>> getScenarioDependentObjects() {
		// Objects indexed by any list derived from the all-scenarios list. The identity set
		// removes duplicates across lists.
		List<EcolegoIndexList> indexLists = getScenarioIndexLists();
		if (indexLists.size() > 0) {
			Set<EntryDataObject<?>> objects = Sets.newIdentityHashSet();
			for (EcolegoIndexList list : indexLists) {
				objects.addAll(getByIndexList(list));
			}
			return objects;
		}
		return Collections.<EntryDataObject<?>> emptyList();
	}

	// TODO Is this an app-level thing really?
	private List<EcolegoIndexList> getScenarioIndexLists() {
		DataModel dataModel = DataModel.getDataModel(getRootSubSystem());
		List<EcolegoIndexList> scenarioLists = new ArrayList<EcolegoIndexList>();
		EcolegoIndexListModel indexListModel = dataModel.getIndexListModel();
		EcolegoIndexList allScenario = indexListModel.getAllScenariosIndexList();
		// Keeps every index list whose root list is the all-scenarios list, compared by identity.
		for (EcolegoIndexList list : dataModel.getIndexListModel()) {
			if (list.getRootIndexList() == allScenario) {
				scenarioLists.add(list);
			}
		}
		return scenarioLists;
	}

	public enum EWalk {
		/**
		 * Get both parents and children when walking dependency tree
		 */
		BOTH,
		/**
		 * Get children when walking dependency tree (reverse)
		 */
		FORWARD,
		/**
		 * Get parents when walking dependency tree
		 */
		BACKWARD;
	}

	private Set<InventoryReference> getDependencies(InventoryReference ref, EWalk mode,
			ScenarioIndexWrapper wrapper) {
		EntryDataObject<?> edo = (EntryDataObject<?>) ref.getInventory();
		Object[] indices = ref.getIndices();
		Set<InventoryReference> refs = new HashSet<InventoryReference>();
		// A connected input has no equations of its own here. It depends on the outputs wired to
		// it, at the same indices.
		if (isConnectedInput(edo)) {
			List<EntryDataObject<?>> outputs = getOutputsForInput(edo);
			for (EntryDataObject<?> o : outputs) {
				refs.add(new InventoryReference(o, indices));
			}
		} else {
			// The parser owner and the wrapper's current object are set to edo while its equations
			// are read, so references in them resolve relative to this object. The finally block
			// restores the wrapper's object and clears the owner even if a lookup throws.
			EntryDataObject<?> old = wrapper.getObject();
			try {
				ParserUtil.setCurrentOwner(edo);
				wrapper.setObject(edo);
				if (edo instanceof Aggregate) {
					List<EntryDataObject<?>> targets = PropertyHelper.getTargets((Aggregate) edo);
					for (EntryDataObject<?> t : targets) {
						if (t.isImplicitlyEnabled()) {
							InventoryReference r = resolveReference(new InventoryReference(t), indices);
							// Targets whose index names do not resolve for these indices are
							// dropped.
							if (r != null && !r.containsIndex(null)) {
								refs.add(r);
							}
						}
					}
				} else if (edo instanceof IndexOperation) {
					IndexOperation iop = (IndexOperation) edo;
					EntryDataObject<?> target = PropertyHelper.getTarget(iop);

					// An index operation with a non-zero dimension reduces one dimension of its
					// target. Each of its own indices is placed at the target position whose index
					// list is that index's parent. The target position left empty is the dimension
					// operated on, and the operation depends on the target at every enabled index
					// of that list. Example: a target over lists [A, B] and an operation index b1
					// from B give [null, b1], so opDim is 0 and the references are (a, b1) for
					// each enabled a in A.
					if (edo.getDimensionForScenario() != 0) {
						EcolegoIndexList[] targetLists = DomainUtil.getIndexListsForScenario(target);
						IIndex[] tempIndices = new IIndex[target.getDimensionForScenario()];
						for (int i = 0; i < indices.length; i++) {
							IIndex index = (IIndex) indices[i];
							for (int j = 0; j < targetLists.length; j++) {
								if (targetLists[j] == index.getParent()) {
									tempIndices[j] = index;
									break;
								}
							}
						}
						// opDim is the first unfilled target position. The indices must leave at
						// least one position unfilled, otherwise it stays -1.
						int opDim = -1;
						for (int x = 0; x < tempIndices.length; x++) {
							if (tempIndices[x] == null) {
								opDim = x;
								break;
							}
						}
						EcolegoIndexList operateOnList = targetLists[opDim];
						for (IIndex i : operateOnList.getEnabled()) {
							tempIndices[opDim] = i;
							// tempIndices is overwritten on every pass, so each reference needs
							// its own copy.
							refs.add(new InventoryReference(target, tempIndices.clone()));
						}
					} else {
						// A scalar index operation depends on the target at every index
						// combination.
						Iterator<Object[]> targetIndices = DomainUtil.iterateIndices(target, true, false, true);
						while (targetIndices.hasNext()) {
							refs.add(new InventoryReference(target, targetIndices.next()));
						}
					}
				} else if (edo instanceof Expression) {
					Equation e = PropertyHelper.getEquation((EntryDataObject<?>) edo, wrapper.wrap(indices));
					addEquationReferences(indices, refs, e);
				} else if (edo instanceof Transfer) {
					Equation e = PropertyHelper.getTransferEquation((Transfer) edo, wrapper.wrap(indices));
					addEquationReferences(indices, refs, e);
					e = PropertyHelper.getTransferEvent((Transfer) edo, wrapper.wrap(indices));
					addEquationReferences(indices, refs, e);
					IConnection con = (IConnection) edo;

					// BOTH pulls in both end compartments, FORWARD only the target and BACKWARD
					// only the source. Indices are remapped to each compartment's lists by
					// addTransferCompartmentReference.
					if (mode == EWalk.BOTH) {
						if (con.getSource() instanceof EntryDataObject) {
							addTransferCompartmentReference(refs, edo, (EntryDataObject<?>) con.getSource(), indices);
						}
						if (con.getTarget() instanceof EntryDataObject) {
							addTransferCompartmentReference(refs, edo, (EntryDataObject<?>) con.getTarget(), indices);
						}
					} else if (mode == EWalk.FORWARD) {
						if (con.getTarget() instanceof EntryDataObject) {
							addTransferCompartmentReference(refs, edo, (EntryDataObject<?>) con.getTarget(), indices);
						}
					} else if (mode == EWalk.BACKWARD) {
						if (con.getSource() instanceof EntryDataObject) {
							addTransferCompartmentReference(refs, edo, (EntryDataObject<?>) con.getSource(), indices);
						}
					}
				} else if (edo instanceof Compartment) {
					Equation e = PropertyHelper.getInitialCondition((Compartment) edo, wrapper.wrap(indices));
					addEquationReferences(indices, refs, e);
					e = PropertyHelper.getDifferentialEquation((Compartment) edo, wrapper.wrap(indices));
					addEquationReferences(indices, refs, e);
					// For a non-scalar compartment, the first index whose name is the id of a
					// nuclide marks the nuclide dimension. If one is found, the compartment
					// depends on itself and on the half-life parameter at these indices. It also
					// depends on both at each implicitly enabled nuclide returned by
					// getParentNuclides, with only the nuclide position swapped. Without a nuclide
					// index no decay references are added.
					if (!edo.isScalar()) {
						DataModel dataModel = DataModel.getDataModel(edo);
						INuclide parent = null;
						int indexPosition = 0;
						for (indexPosition = 0; indexPosition < indices.length; indexPosition++) {
							Object index = indices[indexPosition];
							IDataObject d = getById(index.toString());
							if (d instanceof INuclide) {
								parent = (INuclide) d;
								break;
							}
						}
						if (parent != null) {
							refs.add(new InventoryReference(edo, indices));
							EcolegoParameter halfLife = dataModel.getHalflifeParameter();
							if (halfLife != null) {
								refs.add(new InventoryReference(halfLife, indices));
							}
							NuclideDecayModel decayModel = dataModel.getNuclideDecayModel();
							List<INuclide> daughters = decayModel.getParentNuclides(parent, true);
							for (INuclide p : daughters) {
								if (p.isImplicitlyEnabled()) {
									// The array is copied because indices is already held by
									// references added above and must not change.
									Object[] parentIndices = indices.clone();
									parentIndices[indexPosition] = edo.getIndexList(indexPosition).getByName(
											p.getName());
									refs.add(new InventoryReference(edo, parentIndices));
									if (halfLife != null) {
										refs.add(new InventoryReference(halfLife, parentIndices));
									}
								}
							}
						}
					}
					// Every implicitly enabled connection attached to the compartment is a
					// dependency, with indices remapped to that connection's lists.
					List<IConnection> consToCheck = null;
					consToCheck = getConnections((Compartment) edo); // TODO Is this what we want?
					for (IConnection c : consToCheck) {
						if (c instanceof EntryDataObject && c.isImplicitlyEnabled()) {
							EntryDataObject<?> temp = (EntryDataObject<?>) c;
							addTransferCompartmentReference(refs, edo, temp, indices);
						}
					}
				} else if (edo instanceof Delay) {
					Equation e = PropertyHelper.getDelayTime((Delay) edo, wrapper.wrap(indices));
					addEquationReferences(indices, refs, e);
					Compartment target = PropertyHelper.getTarget((Delay) edo);
					// A delay also depends on its target compartment at the same indices.
					refs.add(new InventoryReference(target, indices));
				} else if (edo instanceof DiscreteEvent) {
					Equation e = PropertyHelper.getFirstExpression((DiscreteEvent) edo, wrapper.wrap(indices));
					addEquationReferences(indices, refs, e);
					e = PropertyHelper.getSecondExpression((DiscreteEvent) edo, wrapper.wrap(indices));
					addEquationReferences(indices, refs, e);
				} else if (edo instanceof MinMax || edo instanceof RunningMean) {
					Equation e = PropertyHelper.getTargetExpression((EntryDataObject<?>) edo, wrapper.wrap(indices));
					addEquationReferences(indices, refs, e);
					e = PropertyHelper.getStartRecordingEvent((EntryDataObject<?>) edo, wrapper.wrap(indices));
					addEquationReferences(indices, refs, e);
					e = PropertyHelper.getResetEvent((EntryDataObject<?>) edo, wrapper.wrap(indices));
					addEquationReferences(indices, refs, e);
					e = PropertyHelper.getStopRecordingEvent((EntryDataObject<?>) edo, wrapper.wrap(indices));
					addEquationReferences(indices, refs, e);
				} else if (edo instanceof Snapshot) {
					Equation e = PropertyHelper.getTarget((Snapshot) edo, wrapper.wrap(indices));
					addEquationReferences(indices, refs, e);
					e = PropertyHelper.getEvent((Snapshot) edo, wrapper.wrap(indices));
					addEquationReferences(indices, refs, e);
					e = PropertyHelper.getInitialValue((Snapshot) edo, wrapper.wrap(indices));
					addEquationReferences(indices, refs, e);
				} else if (edo instanceof TransportOperation) {
					// A transport operation depends on the begin and end blocks of its own
					// transport subsystem at the same indices. Its subsystem must be a
					// TransportSubSystem.
					TransportSubSystem subSystem = (TransportSubSystem) edo.getSubSystem();
					EntryDataObject<?> e = getTransportBegin(subSystem);
					refs.add(new InventoryReference(e, indices));
					e = getTransportEnd(subSystem);
					refs.add(new InventoryReference(e, indices));
				} else if (edo instanceof GeneralVariable) {
					EntryDataObject<?> e = PropertyHelper.getSelectedObject((GeneralVariable) edo,
							wrapper.wrap(indices));
					refs.add(new InventoryReference(e, indices));
				} else if (edo instanceof ExternalModelResult) {
					// An external model result depends on every enabled parameter and lookup table
					// of its model, at every index combination.
					ExternalModel model = getExternalModel((ExternalModelResult) edo);
					List<EntryDataObject<?>> indataList = (model != null) ? getIndata(model) : null;
					for (EntryDataObject<?> indata : CacheUtil.guaranteeNotNull(indataList)) {
						if (indata.isImplicitlyEnabled()) {
							Iterator<Object[]> i = DomainUtil.iterateIndices(indata, true, false, true);
							while (i.hasNext()) {
								refs.add(new InventoryReference(indata, wrapper.wrap(i.next())));
							}
						}
					}
				}
			} finally {
				ParserUtil.setCurrentOwner(null);
				wrapper.setObject(old);
			}
		}
		return refs;
	}

	/**
	 * Equal only when both have the same number of scenario dimensions and the same index lists in
	 * the same order. Only then can indices pass through unchanged.
	 */
	private boolean compareDimensions(EntryDataObject<?> edo, EntryDataObject<?> temp) {
		if (edo.getDimensionForScenario() == temp.getDimensionForScenario()) {
			return Arrays.equals(DomainUtil.getIndexListsForScenario(edo), DomainUtil.getIndexListsForScenario(temp));
		}
		return false;
	}

	/**
	 * Maps the indices of edo onto the index lists of temp by matching root index lists, looking
	 * each index up by name in temp's list. Returns null when temp's list lacks that name, so no
	 * reference is made. Example: edo over list L at index "X", and temp over a subset of L
	 * without "X", give null. Positions of temp whose list has no matching root stay null.
	 */
	private Object[] correctForSubSets(EntryDataObject<?> edo, EntryDataObject<?> temp, Object[] edoIndices) {
		boolean sameDim = compareDimensions(edo, temp);
		if (sameDim) {
			return edoIndices;
		} else {
			EcolegoIndexList[] edoLists = DomainUtil.getIndexListsForScenario(edo);
			EcolegoIndexList[] tempLists = DomainUtil.getIndexListsForScenario(temp);
			Object[] newIndices = new Object[tempLists.length];
			for (int i = 0; i < tempLists.length; i++) {
				for (int j = 0; j < edoLists.length; j++) {
					if (edoLists[j].getRootIndexList() == tempLists[i].getRootIndexList()) {
						newIndices[i] = tempLists[i].getByName(edoIndices[j].toString());
						if (newIndices[i] == null) {
							return null;
						}
						break;
					}
				}
			}
			return newIndices;
		}
	}

	/**
	 * Adds temp only when the indices can be mapped onto its lists; see correctForSubSets.
	 */
	public void addTransferCompartmentReference(Set<InventoryReference> refs, EntryDataObject<?> edo,
			EntryDataObject<?> temp, Object[] indices) {
		Object[] corr = correctForSubSets(edo, temp, indices);
		if (corr != null) {
			refs.add(new InventoryReference(temp, corr));
		}
	}

	/**
	 * Only implicitly enabled inventories referenced by the equation count, each resolved against
	 * indices. A null equation adds nothing.
	 */
	private static void addEquationReferences(Object[] indices, Set<InventoryReference> refs, Equation e) {
		if (e == null) {
			return;
		}
		for (Object token : e.getTokens()) {
			if (token instanceof InventoryReference) {
				InventoryReference ref = (InventoryReference) token;
				if (ref.getInventory().isImplicitlyEnabled()) {
					InventoryReference resolved = resolveReference((InventoryReference) token, indices);
					if (resolved != null) {
						refs.add(resolved);
					}
				}
			}
		}
	}

	/**
	 * Lookup: _i variables are mapped to the current index in the
	 * expression, or null if they are not resolvable
	 * 
	 * @param token
	 * @param indices
	 * @return
	 */
	private static InventoryReference resolveReference(InventoryReference token, Object[] indices) {
		// Makes the caller's indices current in the parser so that _i style names in the token
		// resolve to the indices being evaluated. Each resolved name is then turned into the index
		// with that name in the inventory's scenario list. Returns null if any name does not
		// resolve. The current indices are cleared in finally so they never leak into later
		// parsing.
		Object[] i = null;
		try {
			ParserUtil.setCurrentIndices(indices);
			i = ParserUtil.resolveIndexNames(token);

			EntryDataObject<?> edo = (EntryDataObject<?>) token.getInventory();
			EcolegoIndexList lists[] = DomainUtil.getIndexListsForScenario(edo);
			for (int c = 0; c < i.length; c++) {
				if (i[c] == null) {
					return null;
				}
				i[c] = lists[c].getByName(i[c].toString());
			}
		} finally {
			ParserUtil.clearCurrentIndices();
		}
		//TODO optimize!
		return new InventoryReference(token.getInventory(), i);
	}

	/**
	 * Sort subsystems based on their depth
	 */
	public static class DepthComparator implements Comparator<ISubSystem> {

		private final boolean bottomUp;

		/**
		 * true orders by ascending depth, fewest ancestors first; false by descending depth.
		 */
		public DepthComparator(boolean bottomUp) {
			this.bottomUp = bottomUp;
		}

		@Override
		public int compare(ISubSystem o1, ISubSystem o2) {
			int d1 = getDepth(o1);
			int d2 = getDepth(o2);
			if (bottomUp) {
				return d1 - d2;
			} else {
				return d2 - d1;
			}
		}
	}

	/**
	 * Returns the entry of the referenced inventory at the reference's indices, or null for a null
	 * reference.
	 */
	public static ValueContainerEntry getEntry(InventoryReference ref) {
		if (ref == null) {
			return null;
		}
		return ((EntryDataObject<?>) ref.getInventory()).get(ref.getIndices());
	}

	/**
	 * Get the namespace of a subsystem 
	 * 
	 * Walks the tree upwards until it finds either a namespace or root
	 * 
	 * @param parent 
	 * @return The namespace or null
	 */
	public static String getNamespace(ISubSystem parent) {
		// parent itself counts if it is a namespace. The root is never returned.
		while (parent != null && !parent.isRoot()) {
			if (parent.isNamespace()) {
				return parent.getId();
			}
			parent = parent.getSubSystem();
		}
		return null;
	}

	/**
	 * Check if child is in subsystem tree with parent
	 * 
	 * @param child Child to find parent for
	 * @param parent Wanted parent
	 * @return true if a child, otherwise false
	 */
	public static boolean isChildOf(ISubSystem child, ISubSystem parent) {
		// The walk starts at child's parent, so a subsystem is not a child of itself, while any
		// ancestor, not only the direct one, counts. A null parent gives true for any child. child
		// must not be null.
		do {
			child = child.getSubSystem();
		} while (child != null && child != parent);
		if (child == parent) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Get parameters and lookuptables used by an external model
	 * 
	 * @param model The model
	 * @return A list of used datatables
	 */
	public List<EntryDataObject<?>> getIndata(ExternalModel model) {
		// Covers only parameters and lookup tables in the model's own subsystem. Returns null, not
		// an empty list, when there are none.
		List<EntryDataObject<?>> list = null;
		for (IDataObject d : getBySubSystem(model.getSubSystem())) {
			if (d instanceof EcolegoParameter || d instanceof LookupTable) {
				list = CollectionUtil.lazyAdd(list, (EntryDataObject<?>) d);
			}
		}
		return list;
	}

	/**
	 * Returns the external model in the same subsystem as the result, compared by identity, or
	 * null.
	 */
	public ExternalModel getExternalModel(ExternalModelResult result) {
		ISubSystem s = result.getSubSystem();
		for (ExternalModel d : getByType(ExternalModel.class)) {
			if (d.getSubSystem() == s) {
				return d;
			}
		}
		return null;
	}

	/**
	 * Returns null, not an empty list, when the subsystem holds no results.
	 */
	public List<ExternalModelResult> getResults(ExternalModel model) {
		List<ExternalModelResult> list = null;
		for (IDataObject d : getBySubSystem(model.getSubSystem())) {
			if (d instanceof ExternalModelResult) {
				list = CollectionUtil.lazyAdd(list, (ExternalModelResult) d);
			}
		}
		return list;
	}
	
	
	/**
	 * Returns null when no result is NOT_TIME_DEPENDENT.
	 */
	public List<ExternalModelResult> getConstantOutdata(ExternalModel model) {
		List<ExternalModelResult> results = getResults(model);
		List<ExternalModelResult> list = null;
		if (results != null) {
			for (ExternalModelResult r : results) {
				if (r.getTimeDependence() == ETimeDependence.NOT_TIME_DEPENDENT) {
					list = CollectionUtil.lazyAdd(list, r);				
				}
			}
		}
		return list;
	}
	
	/**
	 * Returns null when no result is TIME_DEPENDENT.
	 */
	public List<ExternalModelResult> getTimeDependentOutdata(ExternalModel model) {
		List<ExternalModelResult> results = getResults(model);
		List<ExternalModelResult> list = null;
		if (results != null) {
			for (ExternalModelResult r : results) {
				if (r.getTimeDependence() == ETimeDependence.TIME_DEPENDENT) {
					list = CollectionUtil.lazyAdd(list, r);				
				}
			}
		}
		return list;
	}
	
	public List<IComment> getComments(ICommentable c){
		List<IComment> comments = new ArrayList<IComment>();
		addComments(c, comments);
		return comments;
	}
	
	private void addComments(ICommentable c, List<IComment> comments) {
		comments.addAll(c.getComments());
	}

	

	/**
	 * Memoises getDependencies per InventoryReference for one ScenarioIndexWrapper. Forward and
	 * backward walks differ only for transfers, so only transfers use the directional maps;
	 * everything else shares dependenciesBoth. Cached arrays are never refreshed, so results stay
	 * as first computed for the life of the walker.
	 */
	public class DependencyWalker {

		final Map<InventoryReference, InventoryReference[]> dependenciesForward = new HashMap<InventoryReference, InventoryReference[]>();
		final Map<InventoryReference, InventoryReference[]> dependenciesBackward = new HashMap<InventoryReference, InventoryReference[]>();
		final Map<InventoryReference, InventoryReference[]> dependenciesBoth = new HashMap<InventoryReference, InventoryReference[]>();

		private final ScenarioIndexWrapper wrapper;

		public DependencyWalker(ScenarioIndexWrapper wrapper) {
			this.wrapper = wrapper;
		}

		/**
		 * Get the forward dependencies for a reference.
		 * 
		 * This method will try to find the dependencies of a transfer by
		 * checking the target compartments. The method does not modify the
		 * passed reference.
		 * 
		 * @param ref
		 * @return an array containing references to all objects depending on the reference.
		 */
		public final InventoryReference[] getForwardDependencies(InventoryReference ref) {
			// Transfers are the only objects whose forward and backward dependencies differ, so
			// they get their own caches. Other objects answer from the BOTH cache.
			if (ref.getInventory() instanceof Transfer) {
				InventoryReference[] deps = dependenciesForward.get(ref);
				if (deps == null) {
					Set<InventoryReference> d = DataObjectFinder.this.getDependencies(ref, EWalk.FORWARD, wrapper);
					deps = d.toArray(new InventoryReference[d.size()]);
					dependenciesForward.put(ref, deps);
				}
				return deps;
			} else {
				return getDependencies(ref);
			}
		}

		/**
		 * Get the backwards dependencies for a reference.
		 * 
		 * This method will try to find the dependencies of a transfer by
		 * checking the source compartments. The method does not modify the
		 * passed reference.
		 * 
		 * @param ref
		 * @return an array containing references to all objects the specified reference depends on.
		 */
		public final InventoryReference[] getBackwardDependencies(InventoryReference ref) {
			if (ref.getInventory() instanceof Transfer) {
				InventoryReference[] deps = dependenciesBackward.get(ref);
				if (deps == null) {
					Set<InventoryReference> d = DataObjectFinder.this.getDependencies(ref, EWalk.BACKWARD, wrapper);
					deps = d.toArray(new InventoryReference[d.size()]);
					dependenciesBackward.put(ref, deps);
				}
				return deps;
			} else {
				return getDependencies(ref);
			}
		}

		/**
		 * @param ref
		 * @return an array containing references to all objects the specified reference depends on.
		 */
		public final InventoryReference[] getDependencies(InventoryReference ref) {
			InventoryReference[] deps = dependenciesBoth.get(ref);
			if (deps == null) {
				Set<InventoryReference> d = DataObjectFinder.this.getDependencies(ref, EWalk.BOTH, wrapper);
				deps = d.toArray(new InventoryReference[d.size()]);
				// The key is a new reference built from the inventory and indices of ref, not ref
				// itself. Callers such as findDependenciesFor pass the shared lookup instance,
				// which is re-initialised on the next call.
				dependenciesBoth.put(new InventoryReference(ref.getInventory(), ref.getIndices()), deps);
			}
			return deps;
		}

		/**
		 * Finds parameters used by an object inventoryreference.
		 * 
		 * @param ref the reference to find parameters used by
		 * @return a set containing references to parameters needed by the reference
		 */
		public Set<InventoryReference> findParametersFor(InventoryReference ref) {
			Set<InventoryReference> parameters = new HashSet<InventoryReference>();
			addParameters(ref, parameters, new HashSet<InventoryReference>());
			return parameters;
		}

		/**
		 * Finds parameters used by an inventory.
		 * 
		 * @param outputs the outputs to find parameters used by
		 * @return a set containing references to parameters needed by the outputs
		 */
		public Set<InventoryReference> findParametersFor(EntryDataObject<?>... outputs) {
			// Each index tuple of each output is walked with a fresh processed set, so shared
			// dependencies are walked again per tuple. The results merge in ret.
			Set<InventoryReference> ret = new HashSet<InventoryReference>();
			for (EntryDataObject<?> output : outputs) {
				Iterator<Object[]> it = DomainUtil.iterateIndices(output, true, false, true);
				while (it.hasNext()) {
					InventoryReference out = new InventoryReference(output, it.next());
					addParameters(out, ret, new HashSet<InventoryReference>());
				}
			}
			return ret;
		}

		/**
		 * Recursively finds parameters for a reference 
		 * 
		 * @param ref the reference to find parameters for
		 * @param parameters the list which dependencies for the referenced object should be added to
		 * @param processed the list of already processed objects
		 */
		public void addParameters(InventoryReference ref, Set<InventoryReference> parameters,
				Set<InventoryReference> processed) {
			for (InventoryReference r : getDependencies(ref)) {
				if (!processed.contains(r)) {
					processed.add(r);
					if (r.getInventory() instanceof EcolegoParameter) {
						parameters.add(r);
					} else {
						addParameters(r, parameters, processed);
					}
				}
			}
		}

		/**
		 * Shared probe for cache lookups in findDependenciesFor. It is re-initialised with each
		 * output and index tuple instead of allocating a reference per lookup, so it must never be
		 * stored as a map key.
		 */
		InventoryReference lookup = new InventoryReference(null, InventoryReference.EMPTY_INDICES);

		/**
		 * Get a collection of EDO:s that are used (depended on transitively) by the supplied output
		 * 
		 * @param outputs EntryDataObjects
		 * @return all objects needed by the supplied outputs
		 */
		public Set<EntryDataObject<?>> findDependenciesFor(Collection<? extends EntryDataObject<?>> outputs) {
			// Depth-first walk over whole objects. Each popped object is expanded at all its index
			// tuples, and any dependency not yet processed is pushed. processed is only updated on
			// pop, so an object can be pushed more than once before it is expanded; the returned
			// set is unaffected. The result includes the supplied outputs themselves and is
			// identity based.
			Set<EntryDataObject<?>> processed = Sets.newIdentityHashSet();
			Set<EntryDataObject<?>> depsForOutput = Sets.newIdentityHashSet();
			Stack<EntryDataObject<?>> toCheck = new Stack<EntryDataObject<?>>();
			toCheck.addAll(outputs);
			while (toCheck.size() > 0) {
				EntryDataObject<?> output = toCheck.pop();
				processed.add(output);
				EIterationMode mode = EIterationMode.FIX_NON_USED_DIMENSIONS;
				if (output instanceof Aggregate) {
					mode = EIterationMode.NONE;
				}
				Iterator<Object[]> it = DomainUtil.iterateIndices(output, true, false, true, mode);
				while (it.hasNext()) {
					Object[] indices = it.next();
					InventoryReference[] refs = getDependencies(lookup.init(output, indices));
					for (InventoryReference ref : refs) {
						depsForOutput.add((EntryDataObject<?>) ref.getInventory());
					}
				}

				for (EntryDataObject<?> edo : depsForOutput) {
					if (!processed.contains(edo)) {
						toCheck.push(edo);
					}
				}
				depsForOutput.clear();
			}
			return processed;
		}
	}

	public static List<EntryDataObject<?>> getEntryDataObjects(List<IDataObject> objects) {
		return objects.stream().filter(d -> d instanceof EntryDataObject).map(d -> (EntryDataObject<?>)d).collect(Collectors.toList());
	}
}
