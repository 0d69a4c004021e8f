/*
 * Works out, from a project's data model, the layout that generated simulation code depends on:
 * where each compartment, running mean and batch reference sits in the state vector, which
 * position each discrete event index gets and which objects react to it, the transport subsystems
 * with their discretization counts, and the index-list mappings. The constructor does all of this
 * in a fixed order. Transports come first, then the optional analyses switched on by
 * SimulationUtil flags, then event positions, then event listeners, then fixed-state offsets. The
 * getters answer lookups from that shared state. createStateInfo later combines the fixed layout
 * with runtime discretization counts to build a cached StateInfo.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.la4j.matrix.sparse.CCSMatrix;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.DiscreteEvent;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.ExpressionEntry;
import se.belbezo.ecolego.domain.ExternalModel;
import se.belbezo.ecolego.domain.IStateBlock;
import se.belbezo.ecolego.domain.MinMax;
import se.belbezo.ecolego.domain.RunningMean;
import se.belbezo.ecolego.domain.Snapshot;
import se.belbezo.ecolego.domain.SourceSink;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.TransferEntry;
import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.TransportElementCounter;
import se.belbezo.ecolego.domain.TransportEnd;
import se.belbezo.ecolego.domain.TransportNumber;
import se.belbezo.ecolego.domain.TransportOperation;
import se.belbezo.ecolego.domain.TransportSubSystem;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.domain.parser.ParserUtil;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.EIterationMode;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.domain.util.ScenarioIndexWrapper;
import se.belbezo.ecolego.simulation.ESimulationStage;
import se.belbezo.ecolego.simulation.model.Batch;
import se.belbezo.ecolego.simulation.model.BatchSet;
import se.belbezo.ecolego.simulation.model.SimulationPreconditions;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.ecolego.simulation.model.StateReferencePattern;
import se.belbezo.ecolego.simulation.server.javaserver.ClassWriterNameSpace;
import se.belbezo.ecolego.simulation.server.javaserver.IEcolegoJavaModel;
import se.belbezo.ecolego.simulation.server.javaserver.StateInfo;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.common.ITag;
import se.belbezo.facilialib.domain.common.SymmetricPair;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.parser.OperatorSource;
import se.belbezo.facilialib.domain.valuecontainer.MultiDimUtil;
import se.belbezo.facilialib.util.ArrayUtil;
import se.belbezo.facilialib.util.CacheUtil;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.math.common.IAbortable;
import se.belbezo.math.ode.Colgroup;

/**
 * Most getters hand out the internal collections themselves, so a caller that changes a returned
 * list, set or map changes this helper's state.
 */
public class ClassWriterHelper {
	/**
	 * Property key under which an artificial merged transfer stores the list of transfers it
	 * replaces; getTransfersReplacedBy reads it back.
	 */
	public static final String MERGED_TRANSFERS = "mergedTransfers";
	
	Map<EntryDataObject<?>, Integer> cachePositions;
	/**
	 * For each batch, the position of each non-transport reference within that batch, numbered 0,
	 * 1, 2 in the order the references are first seen.
	 */
	Map<Batch, Map<InventoryReference, Integer>> fixStatePositionsForBatch;
	/**
	 * Index i in transportBegins, transports, transportNumbers and transportDimensions always
	 * refers to the same transport, and getTransportIdentifier returns that i.
	 */
	List<TransportBegin> transportBegins;
	List<TransportSubSystem> transports;
	List<TransportNumber> transportNumbers;
	/**
	 * Start offset of each compartment and running mean in the fixed-state part of the state
	 * vector, keyed by object identity.
	 */
	Map<EntryDataObject<?>, Integer> allFixedStatePositions;
	/**
	 * Read by the getters; the constructor replaces it with allFixedStatePositions, so after
	 * construction both fields name the same map.
	 */
	Map<EntryDataObject<?>, Integer> fixedStatePositions;
	/**
	 * Global position of a discrete event at one particular index combination.
	 */
	Map<InventoryReference, Integer> eventPositions;
	List<DiscreteEvent> discreteEvents;
	/**
	 * Reverse map from an event position to the snapshot, transfer, running mean or min-max
	 * references whose equations name that event.
	 */
	Map<Integer, Set<InventoryReference>> eventPositionToObject;
	/**
	 * Cache of index-list mappings; a null value means the two lists need no mapping.
	 */
	Map<MappingKey, ModelMapping> mappings;
	/**
	 * Grows by one for every scalar fixed state, so it is both the total count and the next free
	 * offset.
	 */
	int totalNumberOfFixedStates;
	/**
	 * Grows by one for every event index combination, so it is both the total count and the next
	 * free event position.
	 */
	int numberOfEvents;

	private final EcolegoProject project;
	/**
	 * Total enabled size of each transport for the scenario, kept parallel to transportBegins.
	 */
	private final ArrayList<Integer> transportDimensions;
	private final boolean hasStates;
	/**
	 * Before each property lookup, the wrapper's current object is set to the object being read.
	 */
	private final ScenarioIndexWrapper wrapper;
	/**
	 * Generated helper functions keyed by their source text, so a caller can find an existing
	 * function for identical text.
	 */
	private final Map<String, ModelFunction> modelFunctions;
	private final List<ExternalModel> externalModels;
	private final Set<Transfer> mergedTransfers;
	/**
	 * Maps each original transfer in a merged group to the artificial transfer that replaces it.
	 */
	private final Map<Transfer, Transfer> mergedTransferReplacers;
	private final Map<SingleRowKey, Equation> singleRowCompartmentCalls;
	/**
	 * Parameters whose values are fixed at analysis time, keyed by identity.
	 */
	private final Map<EcolegoParameter, Double> inlinedParameters;
	private final Set<Expression> inlinedExpressions;
	/**
	 * Result of canOptimize for each subsystem. It stays empty when the optimization flag is off,
	 * and isOptimized then returns false.
	 */
	private final Map<TransportSubSystem, Boolean> optimizedTransports;
	/**
	 * Constant discretization count per subsystem, with a null value where the count is not a
	 * plain constant.
	 */
	private final Map<TransportSubSystem, Integer> numberOfDiscretizations;

	public ClassWriterHelper(EcolegoProject project) {
		// With no batch set, no per-batch positions are computed.
		this(project, null);
	}

	public ClassWriterHelper(EcolegoProject project, BatchSet batchSet) {
		this.project = project;
		this.wrapper = new ScenarioIndexWrapper(project);
		DataModel dataModel = project.getDataModel();
		DataObjectFinder finder = dataModel.getFinder();

		modelFunctions = new HashMap<String, ModelFunction>();
		fixStatePositionsForBatch = new HashMap<Batch, Map<InventoryReference, Integer>>();
		allFixedStatePositions = new IdentityHashMap<EntryDataObject<?>, Integer>();
		fixedStatePositions = new IdentityHashMap<EntryDataObject<?>, Integer>();
		eventPositions = new HashMap<InventoryReference, Integer>();
		eventPositionToObject = new HashMap<Integer, Set<InventoryReference>>();
		discreteEvents = new ArrayList<DiscreteEvent>();
		singleRowCompartmentCalls = new HashMap<SingleRowKey, Equation>();
		cachePositions = new IdentityHashMap<EntryDataObject<?>, Integer>();
		mappings = new HashMap<MappingKey, ModelMapping>();
		externalModels = new ArrayList<ExternalModel>();
		mergedTransfers = new HashSet<Transfer>();

		transportBegins = new ArrayList<TransportBegin>();
		transports = new ArrayList<TransportSubSystem>();
		transportDimensions = new ArrayList<Integer>();
		transportNumbers = new ArrayList<TransportNumber>();
		numberOfDiscretizations = new IdentityHashMap<TransportSubSystem, Integer>();

		SimulationPreconditions preconditions = project.getSimulationModel()
				.getPreconditions();

		// Only included transport begins that are not fed by a connected input count as
		// transports. Each one adds one entry to every parallel transport list, which keeps those
		// lists aligned.
		for (TransportBegin begin : finder.getByType(TransportBegin.class)) {
			if (preconditions.isIncluded(begin)
					&& !finder.isConnectedInput(begin)) {
				transportBegins.add(begin);
				transports.add(begin.getSubSystem());
				transportNumbers.add(finder.getTransportNumber(begin
						.getSubSystem()));
				transportDimensions.add(DomainUtil.getTotalEnabledSizeForScenario(begin));
			}
		}
		
		// numberOfDiscretizations and the wrapper must already exist here, because this call fills
		// that map through wrapper lookups.
		checkFixedNumberOfDiscretizations();
		
		// These collections are created before the analyses below because the analyses fill them.
		// When a flag is off, its collection stays empty.
		mergedTransferReplacers = new HashMap<Transfer, Transfer>();
		inlinedParameters = new IdentityHashMap<EcolegoParameter, Double>();
		inlinedExpressions = new HashSet<Expression>();
		optimizedTransports = new HashMap<TransportSubSystem, Boolean>();
		if (SimulationUtil.isOptimizeTransports()) {
			analyseOptimizeTransportSubSystems();
		}
		if (SimulationUtil.isMergeTransfers()) {
			analyseMergeTransfers();
		}
		if (SimulationUtil.isInlineParameters()) {
			analyseInlinedParameters();
		}
		if (SimulationUtil.isInlineExpressions()) {
			analyseInlinedExpressions();
		}
		
		// Event positions must be assigned before mapEventTo runs, because mapEventTo looks up the
		// position of every event it finds.
		for (DiscreteEvent event : finder.getByType(DiscreteEvent.class)) {
			if (preconditions.isIncluded(event)) {
				calculateEventPosition(event);
			}
		}

		for (Snapshot snapshot : finder.getByType(Snapshot.class)) {
			if (preconditions.isIncluded(snapshot)) {
				mapEventTo(snapshot);
			}
		}

		for (RunningMean mean : finder.getByType(RunningMean.class)) {
			if (preconditions.isIncluded(mean)) {
				mapEventTo(mean);
			}
		}
		
		for (MinMax mean : finder.getByType(MinMax.class)) {
			if (preconditions.isIncluded(mean)) {
				mapEventTo(mean);
			}
		}
		
		for (Transfer event : finder.getByType(Transfer.class)) {
			if (preconditions.isIncluded(event)) {
				mapEventTo(event);
			}
		}

		// Compartments are laid out first and running means after them, each taking the offsets
		// that follow. For example, a scalar compartment takes offset 0, a compartment with 3
		// enabled index combinations takes 1 to 3, and a running mean then starts at 4.
		for (Compartment c : finder.getByType(Compartment.class)) {
			if (preconditions.isIncluded(c)) {
				calculateFixedStatePosition(c);
			}
		}
		
		for (RunningMean r : finder.getByType(RunningMean.class)) {
			if (preconditions.isIncluded(r)) {
				calculateFixedStatePosition(r);
			}
		}

		// External models are kept when implicitly enabled; the preconditions are not consulted
		// for them.
		for (ExternalModel model : finder.getByType(ExternalModel.class)) {
			if (model.isImplicitlyEnabled()) {
				externalModels.add(model);
			}
		}

		// Transport begin references are skipped here; their states are placed by transport
		// position in createStateInfoImpl instead.
		if (batchSet != null) {
			for (Batch b : batchSet.getBatches()) {
				for (InventoryReference ref : b.getReferences()) {
					if (!(ref.getInventory() instanceof TransportBegin)) {
						calculateFixedStatePosition(b, ref);
					}
				}
			}
		}

		// Builds the mapping from each root index list to every list derived from it, so that
		// getMappings covers them all.
		for (EcolegoIndexList i : project.getDataModel()
				.getIndexListModel()) {
			if (!i.isRootIndexList()) {
				getMapping(i.getRootIndexList(), i);
			}
		}

		// The model counts as having states if it has any fixed state or any registered transport.
		hasStates = totalNumberOfFixedStates > 0 || transports.size() > 0;
		fixedStatePositions = allFixedStatePositions;
	}

	/**
	 * Returns the position of the object's subsystem in transports. This number indexes every
	 * parallel transport list and the transport arrays of StateInfo, and it is -1 when the
	 * subsystem is not a registered transport.
	 */
	public int getTransportIdentifier(EntryDataObject<?> transportObject) {
		return transports.indexOf(transportObject.getSubSystem());
	}

	public List<TransportBegin> getTransportsBegins() {
		return transportBegins;
	}

	/**
	 * The begin must belong to a registered transport, since its identifier is used as a list
	 * index.
	 */
	public TransportNumber getTransportNumber(TransportBegin begin) {
		return transportNumbers.get(getTransportIdentifier(begin));
	}

	public List<Integer> getTransportDimensions() {
		return transportDimensions;
	}

	public int getNumberOfEvents() {
		return numberOfEvents;
	}

	/**
	 * Gives consecutive positions to each enabled index combination of the event. For example, a
	 * first event with 2 combinations gets 0 and 1, and the next event starts at 2.
	 */
	private void calculateEventPosition(DiscreteEvent c) {
		this.discreteEvents.add(c);
		Iterator<Object[]> i = DomainUtil.iterateIndices(c, true, false, true);
		while (i.hasNext()) {
			Object[] indices = i.next();
			this.eventPositions.put(new InventoryReference(c, indices),
					this.numberOfEvents++);
		}
	}

	public int getEventPosition(DiscreteEvent event, Object... indices) {
		// The lookup only succeeds when this reference equals the one stored by
		// calculateEventPosition for the same event and indices.
		return getEventPosition(new InventoryReference(event, indices));
	}

	private int getEventPosition(InventoryReference inventoryReference) {
		return eventPositions.get(inventoryReference);
	}

	/**
	 * For every index combination of edo, finds the event equations it uses and records edo at
	 * those indices under each referenced event position. Those equations are the snapshot event,
	 * the transfer event, or the reset, start and stop events of running means and min-max blocks.
	 * The parser owner, the parser indices and the wrapper act as shared context during the
	 * lookups, and the finally block restores them even when a lookup throws.
	 */
	private void mapEventTo(EntryDataObject<?> edo) {
		try {
			wrapper.setObject(edo);
			ParserUtil.setCurrentOwner(edo);
			Iterator<Object[]> i = DomainUtil.iterateIndices(edo, true, false,
					true);
			while (i.hasNext()) {
				Object[] indices = i.next();
				ParserUtil.setCurrentIndices(indices);
				// A set, so an event used by two of the three recording equations is recorded only
				// once for this index.
				Set<InventoryReference> eventReferences = new HashSet<InventoryReference>();
				Equation eq = null;
				if (edo instanceof Snapshot) {
					eq = PropertyHelper.getEvent((Snapshot) edo,
							wrapper.wrap(indices));
					if (eq != null) {
						// Only the first token is read and cast, so the event equation is taken to
						// be a single reference to the event.
						eventReferences.add((InventoryReference) eq.getTokens()
								.get(0));
					}
				} else if (edo instanceof Transfer) {
					eq = PropertyHelper.getTransferEvent((Transfer) edo,
							wrapper.wrap(indices));
					if (eq != null) {
						eventReferences.add((InventoryReference) eq.getTokens()
								.get(0));
					}
				} else if (edo instanceof RunningMean || edo instanceof MinMax) {
					eq = PropertyHelper.getResetEvent(
							(EntryDataObject) edo, wrapper.wrap(indices));
					if (eq != null) {
						eventReferences.add((InventoryReference) eq.getTokens()
								.get(0));
					}
					eq = PropertyHelper.getStartRecordingEvent(
							(EntryDataObject) edo, wrapper.wrap(indices));
					if (eq != null) {
						eventReferences.add((InventoryReference) eq.getTokens()
								.get(0));
					}
					eq = PropertyHelper.getStopRecordingEvent(
							(EntryDataObject) edo, wrapper.wrap(indices));
					if (eq != null) {
						eventReferences.add((InventoryReference) eq.getTokens()
								.get(0));
					}
				}
				// Index names are resolved and each one is replaced by the matching index object
				// of the event's own list for that dimension. This makes the reference match the
				// one built in calculateEventPosition.
				for (InventoryReference eventReference : eventReferences) {
					Object[] eventIndices = ParserUtil
							.resolveIndexNames(eventReference);
					for (int x = 0; x < eventIndices.length; x++) {
						EcolegoIndexList eventIndexList = (EcolegoIndexList) eventReference
								.getInventory().getIndexList(x);
						eventIndices[x] = eventIndexList
								.getByName(eventIndices[x].toString());
					}
					int eventPosition = getEventPosition(
							(DiscreteEvent) eventReference.getInventory(),
							eventIndices);
					CacheUtil.addToSetCache(eventPosition,
							new InventoryReference((IEntryDataObject) edo,
									indices), eventPositionToObject);
				}
			}
		} finally {
			ParserUtil.clearCurrentIndices();
			ParserUtil.setCurrentOwner(null);
			wrapper.setObject(null);
		}
	}

	/**
	 * Returns null when no object reacts to the event at this position.
	 */
	public Set<InventoryReference> getObjectsForEventPosition(int position) {
		return eventPositionToObject.get(position);
	}

	/**
	 * Returns the reference with the largest batch position not above state. For example, with
	 * positions A:0, B:1, C:2 and state 5, the result is C. The batch must have positions, which
	 * only happens when the constructor received a batch set.
	 */
	public InventoryReference getCompartment(Batch batch, int state) {
		Map<InventoryReference, Integer> posForBatch = fixStatePositionsForBatch
				.get(batch);
		InventoryReference comp = null;
		int closestState = 0;
		for (InventoryReference c : posForBatch.keySet()) {
			int pos = posForBatch.get(c);
			if (pos >= closestState && pos <= state) {
				closestState = pos;
				comp = c;
			}
		}
		return comp;
	}

	/**
	 * Returns -1 when ref is not part of the batch; the batch itself must be known.
	 */
	public int getFixedStatePosition(Batch batch, InventoryReference ref) {
		Integer pos = fixStatePositionsForBatch.get(batch).get(ref);
		return pos == null ? -1 : pos.intValue();
	}

	/**
	 * Each new reference gets the current map size as its position, so positions run 0, 1, 2 in
	 * first-seen order and a repeated reference keeps its first position.
	 */
	private void calculateFixedStatePosition(Batch batch, InventoryReference ref) {
		Map<InventoryReference, Integer> posForBatch = fixStatePositionsForBatch
				.get(batch);
		if (posForBatch == null) {
			posForBatch = new HashMap<InventoryReference, Integer>();
			fixStatePositionsForBatch.put(batch, posForBatch);
		}
		Integer pos = posForBatch.get(ref);
		if (pos == null) {
			pos = posForBatch.size();
			if (pos == null) {
				pos = 0;
			}
			posForBatch.put(ref, pos);
		}
	}

	/**
	 * Finds the owner of a state index: the object whose start offset is the largest not above
	 * state. For example, with offsets A:0, B:1 (three states) and C:4, state 3 gives B. A
	 * negative state gives null.
	 */
	public EntryDataObject<?> getFixedStatePosition(int state) {
		EntryDataObject<?> comp = null;
		int closestState = -1;
		for (EntryDataObject<?> c : this.fixedStatePositions.keySet()) {
			int pos = this.fixedStatePositions.get(c);
			if (pos > closestState && pos <= state) {
				closestState = pos;
				comp = c;
			}
		}
		return comp;
	}

	public int getFixedStatePosition(EntryDataObject<?> c) {
		// c must have a fixed-state offset; the stored Integer is unboxed.
		return this.fixedStatePositions.get(c);
	}

	/**
	 * Every enabled index combination takes one state, but only the start offset is stored. A
	 * single element's state is found by adding its flattened index offset, as getStatePosition
	 * does.
	 */
	private void calculateFixedStatePosition(EntryDataObject<?> c) {
		int size = 1;
		int pos = this.totalNumberOfFixedStates;
		// Objects with dimension zero take exactly one state without iterating indices.
		if (c.getDimensionForScenario() == 0) {
			this.totalNumberOfFixedStates += size;
		} else {
			Iterator<Object[]> i = DomainUtil.iterateIndices(c, true, false,
					true);
			while (i.hasNext()) {
				i.next();
				this.totalNumberOfFixedStates += size;
			}
		}
		allFixedStatePositions.put(c, pos);
	}

	public Set<EntryDataObject<?>> getFixedStateObjects() {
		return this.fixedStatePositions.keySet();
	}

	public List<DiscreteEvent> getDiscreteEvents() {
		return this.discreteEvents;
	}

	public int getTotalNumberOfFixedStates() {
		return this.totalNumberOfFixedStates;
	}

	public int getNumberOfStates(Batch batch) {
		// Counts references in the batch, not expanded transport states; createStateInfoImpl
		// computes the expanded count.
		return batch.size();
	}

	/**
	 * Returns null when no mapping is needed. Otherwise returns the mapping from the cache,
	 * creating it on first use.
	 */
	public ModelMapping getMapping(EcolegoIndexList indexList,
			EcolegoIndexList refIndexList) {
		MappingKey key = new MappingKey(indexList, refIndexList);
		ModelMapping mapping = this.mappings.get(key);
		if (mapping == null) {
			mapping = createMapping(indexList, refIndexList);
			this.mappings.put(key, mapping);
		}
		return mapping;
	}

	/**
	 * Builds an array that gives, for each enabled index of indexList, its position among the
	 * enabled indices of refIndexList. An index with no counterpart gets -1, following
	 * List.indexOf.
	 */
	private ModelMapping createMapping(EcolegoIndexList indexList,
			EcolegoIndexList refIndexList) {
		List<IIndex> enabledIndices = indexList.getEnabled();
		List<IIndex> enabledRefIndices = refIndexList.getEnabled();

		// No mapping is needed when the enabled indices form a prefix of the referenced ones
		boolean unnecessary = enabledIndices.size() <= enabledRefIndices.size();
		int i = 0;

		IIndex currentIndex;
		IIndex currentRefIndex;
		// unnecessary is updated in the update clause after each pass, so the loop stops right
		// after the first name mismatch. For example, [a,b] against [a,b,c] needs no mapping,
		// while [b] against [a,b] gives the mapping [1].
		for (; unnecessary && i < enabledIndices.size(); unnecessary &= currentIndex
				.getName().equals(currentRefIndex.getName()), i++) {
			currentIndex = enabledIndices.get(i);
			currentRefIndex = enabledRefIndices.get(i);
		}

		if (unnecessary) {
			return null;
		}

		int[] mapping = new int[enabledIndices.size()];
		for (int j = 0; j < mapping.length; j++) {
			IIndex index = enabledIndices.get(j);
			IIndex mappedIndex;
			// For a mapped reference list, the element comes from that list's mapping. A subset
			// source list is first translated to the root list's index with the same id.
			if (refIndexList.isMapped()) {
				if (indexList.isSubSet()) {
					index = indexList.getRootIndexList().getById(index.getId());
				}
				mappedIndex = refIndexList.getMapping().getElement(index);
			} else {
				// For an unmapped reference list, indices are matched by id.
				mappedIndex = refIndexList.getById(index.getId());
			}
			int pos = enabledRefIndices.indexOf(mappedIndex);
			mapping[j] = pos;
		}
		return new ModelMapping(indexList, refIndexList, mapping);
	}

	public Collection<ModelMapping> getMappings() {
		return this.mappings.values();
	}

	public boolean hasStates() {
		return this.hasStates;
	}

	/**
	 * Collects the state blocks reachable through forward dependencies from edo at the given
	 * indices. Chains pass through non-state objects and stop at state blocks.
	 */
	public Set<InventoryReference> getRequiredStateReferences(
			EntryDataObject<?> edo, Object[] indices) {
		DataObjectFinder.DependencyWalker walker = project.getSimulationModel().getPreconditions()
				.getDependencyWalker();
		Set<InventoryReference> refs = new HashSet<InventoryReference>();
		Set<InventoryReference> processed = new HashSet<InventoryReference>();
		addReferences(
				new InventoryReference((IEntryDataObject) edo, indices),
				walker, refs, processed);
		return refs;
	}

	/**
	 * Walks depth first. The processed set stops cycles and repeat visits, and state blocks are
	 * recorded but not expanded further.
	 */
	private void addReferences(InventoryReference source,
			DataObjectFinder.DependencyWalker walker, Set<InventoryReference> refs,
			Set<InventoryReference> processed) {
		if (processed.contains(source))
			return;
		processed.add(source);

		for (InventoryReference ref : walker.getForwardDependencies(source)) {
			if (ref.getInventory() instanceof IStateBlock) {
				refs.add(ref);
			} else {
				addReferences(ref, walker, refs, processed);
			}
		}
	}

	public ModelFunction getModelFunction(String text) {
		// Returns null when no function was created for exactly this text.
		return modelFunctions.get(text);
	}

	public ModelFunction createModelFunction(int argCount, String text) {
		// The name is built from the current number of functions, so the first is _fnc0 and the
		// second _fnc1.
		String name = "_fnc" + modelFunctions.size();
		ModelFunction function = new ModelFunction(name, argCount, text);
		modelFunctions.put(text, function);
		return function;
	}

	public Collection<ModelFunction> getModelFunctions() {
		return modelFunctions.values();
	}

	public Collection<ExternalModel> getExternalModels() {
		return externalModels;
	}

	public void addSingleRowCompartmentCall(InventoryReference ref,
			String suffix, Equation e) {
		// A later getSingleRowCompartmentCall with an equal reference and suffix returns e, and a
		// later call with the same key replaces it.
		singleRowCompartmentCalls.put(new SingleRowKey(ref, suffix), e);
	}

	private void analyseOptimizeTransportSubSystems() {
		DataObjectFinder finder = project.getDataModel().getFinder();
		for (TransportSubSystem subSystem : finder
				.getByType(TransportSubSystem.class)) {
			optimizedTransports.put(subSystem, canOptimize(subSystem));
		}
	}

	/**
	 * Allows optimization only when all of the following hold, and returns false at the first
	 * check that fails. The element counter must be unreferenced. When lambda simplification is
	 * off and a radionuclide list exists, no index list of the begin may be for materials. Every
	 * transfer on the begin or end must use one equation text for all indices. The remaining
	 * transfers must multiply with the donor. Finally, both checkReferencesTo tests must pass.
	 */
	public boolean canOptimize(TransportSubSystem subSystem) {
		if (isCounterUsed(subSystem)) {
			return false;
		}
		DataModel dataModel = project.getDataModel();
		DataObjectFinder finder = project.getDataModel().getFinder();
		TransportBegin begin = finder.getTransportBegin(subSystem);
		if (!SimulationUtil.isSimplifyLambda()) {
			if (dataModel.getIndexListModel().getAllRadionuclidesIndexList()
					.size() > 0) {
				for (EcolegoIndexList list : DomainUtil
						.getIndexListsForScenario(begin)) {
					if (DomainUtil.isForMaterials(list)) {
						return false;
					}
				}
			}
		}

		TransportEnd end = finder.getTransportEnd(begin.getSubSystem());
		// Check that every connected transfer uses one equation for all indices,
		// and that the internal transfers multiply with the donor
		Set<Transfer> toCheck = new HashSet<Transfer>();
		toCheck.addAll(DataObjectFinder.getTransfers(finder
				.getConnections(begin)));
		toCheck.addAll(DataObjectFinder.getTransfers(finder
				.getConnections(end)));
		for (Transfer t : toCheck) {
			if (!isDefaultEquationUsedForAll(t)) {
				return false;
			}
		}
		// After this call, only the transfers left in toCheck go through the donor and reference
		// tests below.
		ClassWriterUtil.removeExternalConnections(begin, end, toCheck);
		for (Transfer t : toCheck) {
			if (!isTransferCoefficient(t)) {
				return false;
			}
		}

		if (!checkReferencesTo(finder, toCheck, begin)) {
			return false;
		}
		if (!checkReferencesTo(finder, toCheck, end)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns false if any object in the compartment's subsystem refers to it, unless that object
	 * is a transfer outside the internal set.
	 */
	private boolean checkReferencesTo(DataObjectFinder finder,
			Set<Transfer> internal, Compartment begin) {
		for (EntryDataObject<?> edo : finder.getObjectsReferringTo(begin)) {
			if (edo.getSubSystem() == begin.getSubSystem()) {
				if (edo instanceof Transfer) {
					Transfer t = (Transfer) edo;
					if (internal.contains(t)) {
						return false;
					}
				} else {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Tests only the first index combination. In canOptimize this is enough, because
	 * isDefaultEquationUsedForAll has already shown that every combination shares one equation.
	 */
	private boolean isTransferCoefficient(Transfer t) {
		Iterator<Object[]> i = DomainUtil.iterateIndices(t, true, false, true,
				EIterationMode.FIX_NON_USED_DIMENSIONS);
		Object[] indices = i.next();
		PropertyHelper.getTransferEquation(t, indices);
		Boolean tc = PropertyHelper.isMultiplyWithDonor(t, indices);
		if (!Boolean.TRUE.equals(tc)) {
			return false;
		}
		return true;
	}

	/**
	 * Compares equations by their text: the first combination sets the reference text and any
	 * differing text fails. A transfer with no combinations passes.
	 */
	private boolean isDefaultEquationUsedForAll(Transfer t) {
		Equation equation = null;
		Iterator<Object[]> i = DomainUtil.iterateIndices(t, true, false, true,
				EIterationMode.FIX_NON_USED_DIMENSIONS);
		while (i.hasNext()) {
			Object[] indices = i.next();
			Equation e = PropertyHelper.getTransferEquation(t, indices);
			if (equation == null) {
				equation = e;
			} else {
				if (!equation.toString().equals(e.toString())) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * In deterministic runs every scalar, unconnected parameter block is inlined, except the inputs
	 * of the parameter optimization. In probabilistic or sensitivity runs the selected parameters
	 * are left out. The value is taken once, here.
	 */
	public void analyseInlinedParameters() {
		SimulationSettings settings = project.getDataModel()
				.getSimulationSettings();
		// pas stays null for a run that is neither deterministic, probabilistic nor sensitivity
		// analysis, and then no parameter is excluded.
		Set<InventoryReference> pas = null;
		if (!settings.isDeterministic()) {
			if (settings.isProbabilistic()) {
				pas = new HashSet<InventoryReference>(SimulationUtil
						.getProbabilisticSettings(project).getSelectedParameters());
			} else if (settings.isSensitivityAnalysis()) {
				pas = new HashSet<InventoryReference>(SimulationUtil
						.getSensitivityAnalysisSettings(project)
						.getSelectedParameters());
			}
		} else {
			// Optimized parameters get a new value on every evaluation, so they stay model inputs.
			pas = new HashSet<InventoryReference>();
			for (se.belbezo.ecolego.simulation.model.InputConstraint c : project.getSimulationModel()
					.getParameterOptimizationModel().getInputConstraints()) {
				// A constraint read from a file has no reference (the data model is read after it).
				if (c.getInput() != null) {
					pas.add(new InventoryReference(c.getInput().getInventory()));
				}
			}
		}
		SimulationPreconditions checker = project.getSimulationModel()
				.getPreconditions();
		DataObjectFinder finder = project.getDataModel().getFinder();
		// Inlines only unconnected scalar blocks that are not in pas, reading each value once
		// through the wrapper.
		for (EntryDataObject<?> p : checker.getParameterProcessingBlocks()) {
			boolean connected = finder.isConnectedOutput(p)
					|| finder.isConnectedInput(p);
			if (!connected && p instanceof EntryDataObject
					&& p.getDimension() == 0
					&& (pas == null || !pas.contains(new InventoryReference(
							(IEntryDataObject) p)))) {
				wrapper.setObject(p);
				Double value = PropertyHelper.getValue(
						(EcolegoParameter) p, wrapper.wrap());
				inlinedParameters.put((EcolegoParameter) p, value);
			}
		}
	}

	public boolean isInlinedParameter(InventoryReference ref) {
		// The map is identity-keyed, so the reference's inventory must be the same parameter
		// object.
		return inlinedParameters.containsKey(ref.getInventory());
	}

	public Double getInlinedParameterValue(InventoryReference ref) {
		return inlinedParameters.get(ref.getInventory());
	}

	/**
	 * Handles unconnected, included expressions. Those tagged inline are always inlined.
	 * Expressions in the simulation stage are also inlined when they have exactly one referrer
	 * with identical index lists. They are inlined as well when they carry a transfers or
	 * compartments list and their equation uses one.
	 */
	public void analyseInlinedExpressions() {
		DataObjectFinder finder = project.getDataModel().getFinder();
		SimulationPreconditions preconditions = project.getSimulationModel()
				.getPreconditions();
		DataModel dataModel = project.getDataModel();
		ITag tag = dataModel.getAnnotationModel().getTag("inline");
		for (Expression e : finder.getByType(Expression.class)) {
			if (!finder.isConnectedOutput(e) && !finder.isConnectedInput(e)
					&& preconditions.isIncluded(e)) {
				if (e.getTags().contains(tag)) {
					inlinedExpressions.add(e);
				}
				if (preconditions.getState(e) == ESimulationStage.SIMULATION) {
					Set<EntryDataObject<?>> referrers = finder
							.getObjectsReferringTo(e);
					int n = referrers.size();
					if (n == 1) {
						EntryDataObject<?> first = CollectionUtil
								.getFirst(referrers);
						if (Arrays.equals(first.getIndexLists(),
								e.getIndexLists())) {
							inlinedExpressions.add(e);
							// continue skips the remaining checks once the expression has been
							// added.
							continue;
						}

					}
					if (checkTransferOrCompartmentDependence(e)) {
						if (checkAreEquationsDifferentForTransfersCompartments(e)) {
							inlinedExpressions.add(e);
						}
					}
				}
			}
		}
	}

	/**
	 * Reads the expression equation property for EntryDataObjectClassWriter.findUsedLists.
	 */
	PropertyInfoEquationFetcher<EntryDataObject<?>> fetcher = new PropertyInfoEquationFetcher<EntryDataObject<?>>(
			ExpressionEntry.EQUATION);

	/**
	 * Returns true when any index list used by the expression's equation is of transfers or
	 * compartments type.
	 */
	private boolean checkAreEquationsDifferentForTransfersCompartments(
			Expression e) {
		List<EcolegoIndexList> usedLists = EntryDataObjectClassWriter
				.findUsedLists(fetcher, e);
		for (EcolegoIndexList list : usedLists) {
			if (isTransferOrCompartment(list)) {
				return true;
			}
		}
		return false;
	}

	public static boolean checkTransferOrCompartmentDependence(
			EntryDataObject<?> edo) {
		for (EcolegoIndexList list : edo.getIndexLists()) {
			if (isTransferOrCompartment(list)) {
				return true;
			}
		}
		return false;
	}

	protected static boolean isTransferOrCompartment(EcolegoIndexList list) {
		EcolegoIndexList.PredefinedType type = list.getType();
		return type == EcolegoIndexList.PredefinedType.TRANSFERS
				|| type == EcolegoIndexList.PredefinedType.COMPARTMENTS;
	}

	public Map<EcolegoParameter, Double> getInlinedParameters() {
		return inlinedParameters;
	}

	public Set<Expression> getInlinedExpressions() {
		return inlinedExpressions;
	}

	public boolean isInlinedExpression(InventoryReference ref) {
		return this.inlinedExpressions.contains(ref.getInventory());
	}

	/**
	 * Groups simulation transfers that are unconnected, not discrete and not internal to a
	 * transport, keyed by a symmetric pair of their endpoints. A SourceSink end counts as null, so
	 * all source or sink transfers of one compartment share a key. Within a group, transfers whose
	 * index lists differ from the first are dropped. A group that still holds more than one
	 * transfer becomes one artificial transfer. Validation is switched off during the work and
	 * restored afterwards, also on exceptions.
	 */
	public void analyseMergeTransfers() {
		boolean wasValidated = project.getDataModel().isValidationEnabled();

		try {
			project.getDataModel().setValidationEnabled(false);

			SimulationPreconditions checker = project.getSimulationModel().getPreconditions();
			DataObjectFinder finder = project.getDataModel().getFinder();
			Map<SymmetricPair<IDataObject>, List<Transfer>> bySourceTarget = new HashMap<SymmetricPair<IDataObject>, List<Transfer>>();

			for (Transfer t : finder.getByType(Transfer.class)) {
				boolean connected = finder.isConnectedOutput(t) || finder.isConnectedInput(t);
				boolean simBlock = checker.getSimulationBlocks().contains(t);
				boolean discrete = ClassWriterUtil.isDiscreteSomewhere(t);

				boolean internalTransport = 
						(t.getSource() instanceof TransportBegin && t.getTarget() instanceof TransportEnd)
						|| (t.getTarget() instanceof TransportBegin && t.getSource() instanceof TransportEnd);

				if (!internalTransport && !connected && simBlock &&
						!discrete) {
					IDataObject source = t.getSource() instanceof SourceSink ? null
							: t.getSource();
					IDataObject target = t.getTarget() instanceof SourceSink ? null
							: t.getTarget();
					SymmetricPair<IDataObject> key = new SymmetricPair<IDataObject>(
							source, target);
					CacheUtil.addToListCache(key, t, bySourceTarget);
				}
			}

			for (SymmetricPair<IDataObject> pair : bySourceTarget.keySet()) {
				List<Transfer> transfers = bySourceTarget.get(pair);
				Iterator<Transfer> it = transfers.iterator();
				Transfer first = it.next();
				EcolegoIndexList[] firstLists = first.getIndexLists();
				while (it.hasNext()) {
					Transfer next = it.next();
					EcolegoIndexList[] nextLists = next.getIndexLists();
					// Index lists are compared by reference, dimension by dimension, and a length
					// mismatch also removes the transfer. For example, with [A,B] first, [A,C] is
					// removed.
					for (int q = 0; q < Math.max(firstLists.length, nextLists.length); q++) {
						if (nextLists.length != firstLists.length || nextLists[q] != firstLists[q]) {
							it.remove();
							break;
						}
					}
				}
				if (transfers.size() > 1) {
					try {
						Transfer artificial = mergeTransfers(transfers);
						// The original list is stored on the artificial transfer so
						// getTransfersReplacedBy can return it.
						artificial.setProperty(MERGED_TRANSFERS, transfers);
						mergedTransfers.add(artificial);
						for (int i = 0; i < transfers.size(); i++) {
							mergedTransferReplacers.put(transfers.get(i),
									artificial);
						}
					} catch (PropertyVetoException e) {
						// A veto skips this group, and its transfers are left without a
						// replacement.
						e.printStackTrace();
					}
				}
			}
		} finally {
			project.getDataModel().setValidationEnabled(wasValidated);
		}
	}

	/**
	 * For each index combination of the first transfer, sums the group's flows, each signed by the
	 * first transfer's direction. A transfer with the same source, or with a SourceSink source
	 * when the first also has one, adds; any other transfer subtracts. Each term is an optional
	 * donor reference and a multiply, then the bracketed equation. For example, A to B with eqA
	 * and B to A multiplied by its donor with eqB give roughly +(eqA)-B*(eqB).
	 */
	private Transfer mergeTransfers(List<Transfer> transfers)
			throws PropertyVetoException {
		Transfer first = transfers.get(0);
		IComponent source = first.getSource();
		IComponent target = first.getTarget();
		Transfer artificial = new Transfer(first.getName() + "__Merged",
				source.getSubSystem());
		artificial.setSource(source);
		artificial.setTarget(target);
		Iterator<Object[]> i = DomainUtil.iterateIndices(first, true, false,
				true);
		while (i.hasNext()) {
			List<Object> tokens = new ArrayList<Object>();
			Object[] indices = i.next();
			StringBuffer text = new StringBuffer();
			for (int x = 0; x < transfers.size(); x++) {
				Transfer t = transfers.get(x);
				tokens.clear();
				if (t.getSource() == source
						|| t.getSource() instanceof SourceSink
						&& source instanceof SourceSink) {
					tokens.add(OperatorSource.PLUS);
				} else {
					tokens.add(OperatorSource.MINUS);
				}
				Boolean tc = PropertyHelper.isMultiplyWithDonor(t, indices);
				if (Boolean.TRUE.equals(tc)) {
					tokens.add(new InventoryReference((IEntryDataObject) t
							.getSource()));
					tokens.add(OperatorSource.MULT);
				}
				tokens.add(OperatorSource.LEFT);
				Equation e = PropertyHelper.getTransferEquation(t, indices);
				for (Object token : e.getTokens()) {
					if (token instanceof InventoryReference) {
						InventoryReference ref = (InventoryReference) token;
						EntryDataObject<?> inventory = (EntryDataObject<?>) ref
								.getInventory();
						// If the referenced object has a transfers-type index list and the
						// reference carries no transfers index yet, the index named by this
						// transfer's id is appended. The term then still addresses this transfer's
						// entry inside the merged transfer. Only the first such dimension is
						// handled, hence the break.
						for (int d = 0; d < inventory.getDimension(); d++) {
							EcolegoIndexList ownerList = inventory
									.getIndexList(d);
							if (ownerList.getType() == EcolegoIndexList.PredefinedType.TRANSFERS) {
								boolean needToInsertIndex = true;
								Object[] refIndices = ref.getIndices();
								for (Object refIndex : refIndices) {
									EcolegoIndexList list = (EcolegoIndexList) ((IIndex) refIndex)
											.getParent();
									if (list.getType() == EcolegoIndexList.PredefinedType.TRANSFERS) {
										needToInsertIndex = false;
										break;
									}
								}
								if (needToInsertIndex) {
									Object[] newIndices = ArrayUtil
											.join(refIndices,
													new Object[] { ownerList
															.getByName(t.getId()) });
									ref = new InventoryReference(
											(IEntryDataObject) inventory,
											newIndices);
									break;
								}
							}
						}
						token = ref;
					}
					tokens.add(token);
				}
				tokens.add(OperatorSource.RIGHT);
				String toString = Equation.toString(artificial.getSubSystem(),
						tokens);
				// Terms whose source differs from the first transfer's source get their source and
				// target names swapped in the text.
				if (t.getSource() != source) {
					toString = reverseSourceTargetIndices(toString);
				}
				text.append(toString);
			}
			// The concatenated terms form a single equation, stored at these indices.
			Equation equation = new Equation(text.toString());
			artificial.put(new TransferEntry(equation, false), indices);
		}
		// Attaching the transfer to the block model and notifying it lets the artificial transfer
		// join the model like any other block.
		artificial.setParent(project.getDataModel().getBlockModel());
		artificial.addNotify();
		return artificial;
	}

	/**
	 * Swaps through a temporary token. For example, x_source_y_target_ becomes
	 * x_source_temp_y_target_, then x_source_temp_y_source_, then x_target_y_source_.
	 */
	private String reverseSourceTargetIndices(String text) {
		if (text.contains("_source_") || text.contains("_target_")) {
			text = text.replace("_source_", "_source_temp_");
			text = text.replace("_target_", "_source_");
			text = text.replace("_source_temp_", "_target_");
		}
		return text;
	}

	public boolean isReplaced(EntryDataObject<?> edo) {
		// True for every original transfer in a merged group, but not for the artificial transfer
		// itself.
		return mergedTransferReplacers.containsKey(edo);
	}

	public EntryDataObject<?> getReplacement(
			EntryDataObject<?> replacedTransfer) {
		return this.mergedTransferReplacers.get(replacedTransfer);
	}

	public Set<Transfer> getArtificalTransfers() {
		return mergedTransfers;
	}

	@SuppressWarnings("unchecked")
	public List<Transfer> getTransfersReplacedBy(Transfer t) {
		// Reads the list that analyseMergeTransfers stored under MERGED_TRANSFERS.
		return (List<Transfer>) t.getProperty(MERGED_TRANSFERS);
	}

	/**
	 * Map key made of a reference and a suffix. equals and hashCode use both fields and allow
	 * nulls.
	 */
	private static class SingleRowKey {
		InventoryReference ref;
		String suffix;

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((ref == null) ? 0 : ref.hashCode());
			result = prime * result + ((suffix == null) ? 0 : suffix.hashCode());
			return result;
		}

		public SingleRowKey(InventoryReference ref, String suffix) {
			this.ref = ref;
			this.suffix = suffix;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			SingleRowKey other = (SingleRowKey) obj;
			if (ref == null) {
				if (other.ref != null)
					return false;
			} else if (!ref.equals(other.ref))
				return false;
			if (suffix == null) {
				if (other.suffix != null)
					return false;
			} else if (!suffix.equals(other.suffix))
				return false;
			return true;
		}
	}

	
	/**
	 * Reusable probe key. getSingleRowCompartmentCall overwrites its fields before each lookup,
	 * and it is never stored in the map.
	 */
	final SingleRowKey lookup = new SingleRowKey(null, null);

	public Equation getSingleRowCompartmentCall(InventoryReference ref,
			String suffix) {
		lookup.ref = ref;
		lookup.suffix = suffix;
		return singleRowCompartmentCalls.get(lookup);
	}

	/**
	 * True only when the subsystem has an element counter and at least one object refers to it.
	 */
	public static boolean isCounterUsed(TransportSubSystem subSystem) {
		DataModel dataModel = DataModel.getDataModel(subSystem);
		DataObjectFinder finder = dataModel.getFinder();
		TransportElementCounter counter = finder
				.getTransportElementCounter(subSystem);
		return counter != null
				&& finder.getObjectsReferringTo(counter).size() > 0;
	}

	public boolean isOptimized(TransportSubSystem object) {
		return Boolean.TRUE.equals(optimizedTransports.get(object));
	}
	
	/**
	 * Records, for each TransportNumber, its subsystem's constant discretization count, or null
	 * when the count is not constant.
	 */
	public void checkFixedNumberOfDiscretizations() {
		DataObjectFinder finder = project.getDataModel().getFinder();
		for (TransportNumber number : finder.getByType(TransportNumber.class)) {
			numberOfDiscretizations.put((TransportSubSystem) number.getSubSystem(), getNumberOfDiscretizations(number));
		}
	}

	/**
	 * A count is constant when the equation is a single token. That token is either a number
	 * literal, truncated by intValue (10.7 gives 10), or a reference to a parameter without a PDF,
	 * whose value is read and truncated. Anything else, such as 2*N, gives null.
	 */
	private Integer getNumberOfDiscretizations(TransportNumber number) {
		wrapper.setObject(number);
		Equation e = PropertyHelper.getEquation(number, wrapper.wrap());
		if (e.getTokens().size() == 1) {
			Object o = e.getTokens().get(0);
			if (o instanceof Double) {
				return ((Double)o).intValue();
			} else if (o instanceof InventoryReference) {
				InventoryReference ref = (InventoryReference)o;
				if (ref.getInventory() instanceof EcolegoParameter) {
					EcolegoParameter p = (EcolegoParameter) ref.getInventory();
					wrapper.setObject(p);
					if (PropertyHelper.getPDF(p, wrapper.wrap(ref.getIndices())) == null) {
						return PropertyHelper.getValue(p, wrapper.wrap(ref.getIndices())).intValue();
					}
				}
			}
		}
		return null;
	}

	public Integer getFixedNumberOfDiscretizations(TransportSubSystem subSystem) {
		// Returns null for an unknown subsystem or a count that is not constant.
		return this.numberOfDiscretizations.get(subSystem);
	}

	/**
	 * Recreated by each createStateInfoImpl call and then used by getStatePosition, so state
	 * positions can only be computed after a StateInfo has been built.
	 */
	private SizeCache sizeCache;
	/**
	 * Discretization counts that the cached stateInfo was built with.
	 */
	private int[] noDiscretizationsForTransport;
	private StateInfo stateInfo;
	
	/**
	 * Reads each transport's number value from the running model by its id, giving one entry per
	 * transport in transportBegins order. A failed read prints the stack trace and leaves that
	 * entry at 0.
	 */
	public int[] noDiscretizationsForTransport(IEcolegoJavaModel model, ClassWriterNameSpace nameSpace) {
		int[] noDiscretizationsForTransport = new int[transportBegins.size()];
		for (int i = 0; i < transportBegins.size(); i++) {
			TransportBegin begin = transportBegins.get(i);
			TransportNumber N = getTransportNumber(begin);

			Double n = null;
			try {
				n = nameSpace.getDouble(model, N.getId());
				noDiscretizationsForTransport[i] = n.intValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return noDiscretizationsForTransport;
	}

	/**
	 * The first call builds and caches a StateInfo, and a later call with an equal discretization
	 * array returns that cache, even if the other arguments differ. A different array gets a fresh
	 * StateInfo built outside the lock, and the cache is kept as it was.
	 */
	public StateInfo createStateInfo(IAbortable abortable,
			int[] noDiscretizationsForTransport,
			InventoryReference[] requiredStates,
			BatchSet batches, StateReferencePattern pattern) {
		synchronized (this) {
			if (stateInfo == null) {
				stateInfo = createStateInfoImpl(abortable, noDiscretizationsForTransport, requiredStates, batches, pattern);
				this.noDiscretizationsForTransport = noDiscretizationsForTransport;
				return stateInfo;
			} else {
				if (Arrays.equals(noDiscretizationsForTransport, this.noDiscretizationsForTransport)) {
					return stateInfo;
				}
			}
		}
		return createStateInfoImpl(abortable, noDiscretizationsForTransport, requiredStates, batches, pattern);
	}

	private StateInfo createStateInfoImpl(IAbortable abortable,
			int[] noDiscretizationsForTransport,
			InventoryReference[] requiredStates,
			BatchSet batches, StateReferencePattern pattern) {
		// Lays states out with fixed states first and then each transport's block of n times
		// dimension states, in transport order. For example, with 5 fixed states, transport 0 with
		// n=10 and dimension 2 takes positions 5 to 24, and transport 1 starts at 25.
		StateInfo stateInfo = new StateInfo();
		
		int totalNumberOfStates = getTotalNumberOfFixedStates();

		int[] noStatesForTransport = null;
		int[] transportStatePosition = null;

		// An abort is checked between phases and ends the build with a RuntimeException.
		if (abortable.isAborted()) {
			throw new RuntimeException("Aborted.");
		}

		if (transports.size() > 0) {
			noStatesForTransport = new int[transports.size()];
			transportStatePosition = new int[transports.size()];
			for (int i = 0; i < transports.size(); i++) {
				int dimension = this.transportDimensions.get(i);
				noStatesForTransport[i] = noDiscretizationsForTransport[i] * dimension;
				transportStatePosition[i] = totalNumberOfStates;
				totalNumberOfStates += noStatesForTransport[i];
			}
			
			stateInfo.noDiscretizationsForTransport = noDiscretizationsForTransport;
			stateInfo.noStatesForTransport = noStatesForTransport;
			stateInfo.transportStatePosition = transportStatePosition;
			
		}
		stateInfo.totalNumberOfStates = totalNumberOfStates;

		sizeCache = new SizeCache();

		// The first pass counts expanded states per batch. A reference whose class is exactly
		// TransportBegin counts as n states, and any other reference as one.
		if (batches != null) {
			int nBatches = batches.size();
			int nStates = 0;
			stateInfo.batchStateToRealStateMapping = new int[nBatches][];
			for (int b = 0; b < nBatches; b++) {
				Batch batch = batches.get(b);
				int noStatesForBatch = 0;
				for (int i = 0; i < batch.size(); i++) {
					InventoryReference ref = batch.getReferences()[i];
					EntryDataObject<?> c = (EntryDataObject<?>) ref
							.getInventory();
					if (c.getClass() == TransportBegin.class) {
						noStatesForBatch += stateInfo.noDiscretizationsForTransport[getTransportIdentifier(c)];
					} else {
						noStatesForBatch++;
					}
				}
				stateInfo.setNumberOfStatesForBatch(batch, noStatesForBatch);
				stateInfo.batchStateToRealStateMapping[b] = new int[noStatesForBatch];
				nStates += noStatesForBatch;
			}
			stateInfo.realStateToBatchStateMapping = new int[nStates];
			stateInfo.batchForStateMapping = new int[nStates];
			// Real positions not covered by any batch keep the value -1.
			Arrays.fill(stateInfo.realStateToBatchStateMapping, -1);
			Arrays.fill(stateInfo.batchForStateMapping, -1);
			for (int b = 0; b < nBatches; b++) {
				Batch batch = batches.get(b);
				// Fixed references take the first batch positions. Each one's real position is its
				// object's start offset plus the flattened offset of its indices.
				InventoryReference[] compRefs = batch.getFixedStateReferences();
				int batchStatePos = 0;
				for (int i = 0; i < compRefs.length; i++) {
					InventoryReference ref = compRefs[i];
					EntryDataObject<?> c = (EntryDataObject<?>) ref
							.getInventory();
					int realStatePos = getFixedStatePosition(c);
					realStatePos += sizeCache.getOffset(ref);
					stateInfo.batchStateToRealStateMapping[b][batchStatePos] = realStatePos;
					stateInfo.realStateToBatchStateMapping[realStatePos] = batchStatePos;
					stateInfo.batchForStateMapping[realStatePos] = b;
					batchStatePos++;
				}
				InventoryReference[] transportRefs = batch
						.getDynamicStateReferences();
				for (int i = 0; i < transportRefs.length; i++) {
					InventoryReference ref = transportRefs[i];
					TransportBegin c = (TransportBegin) ref.getInventory();
					int transportIdentifier = getTransportIdentifier(c);
					int n = stateInfo.noDiscretizationsForTransport[transportIdentifier];
					int realTransportStatePos = transportStatePosition[transportIdentifier];
					// Element offset k of a transport with n cells starts at the transport start
					// plus k times n and takes n consecutive states. For example, start 5, k=1 and
					// n=10 give 15 to 24.
					realTransportStatePos += sizeCache.getOffset(ref) * n;
					for (int t = 0; t < n; t++) {
						stateInfo.batchStateToRealStateMapping[b][batchStatePos] = realTransportStatePos;
						stateInfo.realStateToBatchStateMapping[realTransportStatePos] = batchStatePos;
						stateInfo.batchForStateMapping[realTransportStatePos] = b;
						realTransportStatePos++;
						batchStatePos++;
					}
				}
			}
		}

		if (abortable.isAborted()) {
			throw new RuntimeException("Aborted.");
		}
		
		// Create sorted required state positions
		Collection<Integer> positions = new HashSet<Integer>();
		for (int i = 0; i < requiredStates.length; i++) {
			EntryDataObject<?> edo = (EntryDataObject<?>) requiredStates[i].getInventory();
			if (edo instanceof TransportOperation) {
				int id = getTransportIdentifier(edo);

				int sOffset = sizeCache.getOffset(requiredStates[i]);
				int pos = stateInfo.transportStatePosition[id];
				int n = stateInfo.noDiscretizationsForTransport[id];
				int endPos = pos + sOffset * n;
				for (int x = 0; x < n; x++) {
					positions.add(endPos++);
				}
			} else {
				positions.add(getStatePosition(stateInfo, requiredStates[i]));
			}
		}
		int[] requiredStatePositions = CollectionUtil.toIntArray(positions);
		Arrays.sort(requiredStatePositions);
		stateInfo.requiredStatePositions = requiredStatePositions;
		
		if (abortable.isAborted()) {
			throw new RuntimeException("Aborted.");
		}
		
		// Matching sorted positions for batches  
		if (batches != null) {
			// Each required real position is translated to its owning batch and its position
			// within that batch.
			List<Integer>[] tmpPositions = new List[batches.size()];
			for (int i = 0; i < batches.size(); i++) {
				tmpPositions[i] = new ArrayList<Integer>();
			}
			for (int i = 0; i < requiredStatePositions.length; i++) {
				int realStatePos = requiredStatePositions[i];
				int b = stateInfo.batchForStateMapping[realStatePos];
				int p = stateInfo.realStateToBatchStateMapping[realStatePos];
				tmpPositions[b].add(p);
			}
			stateInfo.requiredBatchStatePositions = new int[batches.size()][];
			for (int b = 0; b < batches.size(); b++) {
				stateInfo.requiredBatchStatePositions[b] = CollectionUtil.toIntArray(tmpPositions[b]);
			}
		}
		
		if (abortable.isAborted()) {
			throw new RuntimeException("Aborted.");
		}
		
		// State pattern creation
		if (pattern != null) {
			// Builds a square matrix over all states in which a 1 at row state and column
			// dependency marks that the state depends on it.
			int size = stateInfo.totalNumberOfStates;

			InventoryReference[] states = pattern.getX();
			InventoryReference[] deps = pattern.getY();
			CCSMatrix matrix = new CCSMatrix(size, size, states.length);
			for (int i = 0; i < states.length; i++) {
				InventoryReference state = states[i];
				InventoryReference dep = deps[i];

				EntryDataObject<?> s = (EntryDataObject<?>) state
						.getInventory();
				EntryDataObject<?> d = (EntryDataObject<?>) dep
						.getInventory();

				if (s instanceof TransportOperation) {
					throw new IllegalArgumentException(
							"Transport operation should not be state dependent");
				} else if (d instanceof TransportOperation) {
					// A state that depends on a transport operation depends on all n cells of that
					// transport element.
					int id = getTransportIdentifier(d);
					
					int pos = stateInfo.transportStatePosition[id];
					int n = stateInfo.noDiscretizationsForTransport[id];

					int dOffset = sizeCache.getOffset(dep);

					int beginPos = getStatePosition(stateInfo,
							state);
					int endPos = pos + dOffset * n;

					for (int x = 0; x < n; x++) {
						matrix.set(beginPos, endPos, 1.0);
						endPos++;
					}
				} else if ((s instanceof TransportBegin || s instanceof TransportEnd)
						&& (d instanceof TransportBegin || d instanceof TransportEnd)
						&& s.getSubSystem() == d.getSubSystem()) {
					int id = getTransportIdentifier(s);
					int pos = stateInfo.transportStatePosition[id];
					int n = stateInfo.noDiscretizationsForTransport[id];

					int sOffset = sizeCache.getOffset(state);
					int dOffset = sizeCache.getOffset(dep);

					int beginPos = pos + sOffset * n;
					int endPos = pos + dOffset * n;

					if (d.equals(s)) {
						if (s instanceof TransportBegin) {
							for (int x = 0; x < n; x++) {
								matrix.set(beginPos, endPos, 1.0);
								beginPos++;
								endPos++;
							}
						}
					} else {
						if (d instanceof TransportEnd) {
							endPos++;
						}
						if (s instanceof TransportEnd) {
							beginPos++;
						}

						for (int x = 0; x < n - 1; x++) {
							matrix.set(beginPos, endPos, 1.0);
							beginPos++;
							endPos++;
						}
					}
				} else {
					// Any other state and dependency pair sets a single entry from their state
					// positions.
					int beginPos = getStatePosition(stateInfo,
							state);
					int endPos = getStatePosition(stateInfo,
							dep);
					matrix.set(beginPos, endPos, 1.0);
				}
			}

			Colgroup colgroup = new Colgroup(abortable);
			if (batches != null) {
				// Each batch uses the submatrix over its real positions. Equal submatrices share
				// one pooled instance and one column grouping, so each distinct pattern is grouped
				// only once.
				Map<CCSMatrix, CCSMatrix> matrixPool = new HashMap<CCSMatrix, CCSMatrix>();
				Map<CCSMatrix, int[]> groupingPool = new HashMap<CCSMatrix, int[]>();
				for (Batch batch : batches.getBatches()) {
					int[] cols = stateInfo.batchStateToRealStateMapping[batch
							.getIndex()];
					CCSMatrix sub = (CCSMatrix) matrix.select(cols, cols);
					CCSMatrix m = matrixPool.get(sub);
					if (m == null) {
						m = sub;
						matrixPool.put(m, m);
					}
					int[] grouping = groupingPool.get(m);
					if (grouping == null) {
						grouping = colgroup.get(m);
						groupingPool.put(m, grouping);
					}
					stateInfo.setStatePattern(batch, m);
					stateInfo.setGrouping(batch, grouping);
				}
			} else {
				stateInfo.setStatePattern(null, matrix);
				int[] grouping = colgroup.get(matrix);
				stateInfo.setGrouping(null, grouping);
			}
			colgroup.dispose();
		}
		return stateInfo;
	}

	/**
	 * A TransportBegin maps to the first cell of its element block and a TransportEnd to the last.
	 * For example, start 5, offset 1 and n=10 give 15 for the begin and 24 for the end. Other
	 * objects map to their fixed offset plus their index offset.
	 */
	protected int getStatePosition(StateInfo stateInfo,
			InventoryReference state) {
		int beginPos;
		EntryDataObject<?> edo = (EntryDataObject<?>)state.getInventory();
		if (edo instanceof TransportBegin) {
			int id = getTransportIdentifier(edo);
			int n = stateInfo.noDiscretizationsForTransport[id];
			beginPos = stateInfo.transportStatePosition[id] + sizeCache.getOffset(state) * n; 
		} else if (edo instanceof TransportEnd) {
			int id = getTransportIdentifier(edo);
			int n = stateInfo.noDiscretizationsForTransport[id];
			beginPos = stateInfo.transportStatePosition[id] + sizeCache.getOffset(state) * n + n - 1; 
		} else {
			beginPos = getFixedStatePosition(edo) + sizeCache.getOffset(state);
		}
		return beginPos;
	}

	/**
	 * Caches enabled sizes per object, keyed by identity, for offset calculations.
	 */
	private static class SizeCache {
		Map<EntryDataObject<?>, int[]> sizes = new IdentityHashMap<EntryDataObject<?>, int[]>();

		public int[] getSizes(EntryDataObject<?> edo) {
			int[] s = sizes.get(edo);
			if (s == null) {
				s = DomainUtil.getEnabledSizesForScenario(edo);
				sizes.put(edo, s);
			}
			return s;
		}

		public int getTotalSize(InventoryReference dep) {
			int[] s = getSizes((EntryDataObject<?>) dep.getInventory());
			return ClassWriter.getTotalSize(s);
		}

		/**
		 * Flattens the reference's enabled index positions against the object's enabled sizes into
		 * one offset. Scalar objects always give 0.
		 */
		public int getOffset(InventoryReference ref) {
			EntryDataObject<?> c = (EntryDataObject<?>) ref.getInventory();
			if (c.getDimensionForScenario() > 0) {
				int[] indices = DomainUtil.getEnabledIndexPositions(ref);
				int[] s = getSizes(c);
				return MultiDimUtil.getOffset(indices, s);
			} else {
				return 0;
			}
		}
	}
}
