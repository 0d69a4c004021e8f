/*
 * Splits the project's state inventories (compartments, running means, transport begins and ends,
 * each expanded over the index combinations from DomainUtil.iterateIndices) into batches that can
 * be simulated together. For each inventory reference, it first caches in compartmentReferences
 * the nearest state references the dependency walker reaches. That cache then drives batch
 * merging, batch-to-batch dependencies, topological sorting, and the plan of which batches to keep
 * recorded or discard. createBatches runs these steps in a fixed order and turns the result into a
 * BatchSet addressed by integer batch positions. TemporaryBatchSet keeps its reference-to-batch
 * map in step with its list each time batches merge or lose references.
 */
package se.belbezo.ecolego.simulation.model;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Collectors;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.Delay;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.IStateBlock;
import se.belbezo.ecolego.domain.RunningMean;
import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.TransportEnd;
import se.belbezo.ecolego.domain.TransportOperation;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.DataObjectFinder.EWalk;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.MaterialModel;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.ScenarioIndexWrapper;
import se.belbezo.ecolego.simulation.server.javaserver.writers.ClassWriterHelper;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.util.CacheUtil;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.facilialib.util.StringUtil;

public class BatchSetFactory {
	private final DataObjectFinder finder;
	private final TemporaryBatchSet batches;
	private final Set<InventoryReference> processed;
	/**
	 * Cache of reached state references per reference, filled once by getCompartmentReferences
	 * with whichever walk direction asked first; later calls with another direction get the cached
	 * array.
	 */
	private final Map<InventoryReference, InventoryReference[]> compartmentReferences = new HashMap<>();
	private final EcolegoProject project;
	private final ScenarioIndexWrapper wrapper;

	/**
	 * Set by findBatchToBatchDependencies; both branches of createBatches compute it before
	 * findBatchDiscardPoints and findBatchesThatNeedToBeRecorded read it.
	 */
	private Map<TemporaryBatch, Set<TemporaryBatch>> dependencies;
	/**
	 * True once compartmentReferences is known to hold backward walks, so getPattern can skip
	 * recomputing them.
	 */
	private boolean backwardsReferences;
	private final ClassWriterHelper helper;
	private final DataObjectFinder.DependencyWalker walker;
	/**
	 * Identity set of batches holding state reached from a Delay; findBatchDiscardPoints also adds
	 * every batch it schedules for discard to this same set object.
	 */
	private Set<TemporaryBatch> dontDiscard;

	public BatchSetFactory(EcolegoProject project) {
		this(project, ScenarioIndexWrapper.create(project));
	}

	public BatchSetFactory(EcolegoProject project, ScenarioIndexWrapper wrapper) {
		this.wrapper = wrapper;
		this.walker = project.getSimulationModel().getPreconditions().getDependencyWalker();
		this.finder = project.getDataModel().getFinder();
		this.helper = project.getSimulationModel().getHelper();
		batches = new TemporaryBatchSet();
		processed = new HashSet<>();
		this.project = project;
	}

	public BatchSet createBatches() {
		return createBatches(false, false, false, false);

	}

	/**
	 * With onlyDependent, references are walked in both directions and grouped by shared reach,
	 * and no sort is done. Otherwise the backward walk feeds a cycle-merging pass, then at most
	 * one coarser grouping (the first true flag among compartments, materials, decay chains), then
	 * a topological sort.
	 */
	public BatchSet createBatches(boolean onlyDependent, boolean mergeCompartments, boolean mergeMaterials, boolean mergeDecayChains) {
		// A mutable copy, because mergeDependent empties the list it is given.
		List<InventoryReference> toProcess = new ArrayList<>(getInventories());
		if (onlyDependent) {
			findDependencies(toProcess, EWalk.BOTH);
			mergeDependent(toProcess);
			mergeTransports();
			findBatchToBatchDependencies();
		} else {
			findDependencies(toProcess, EWalk.BACKWARD);
			merge(toProcess);
			mergeTransports();
			if (mergeCompartments) {
				mergeCompartments(toProcess);
			} else if (mergeMaterials) {
				mergeMaterials(toProcess);
			} else if (mergeDecayChains) {
				mergeDecayChains(toProcess);
			}
			// Must follow every merge, since it computes dependencies between the batches as they
			// stand now.
			sort();
			backwardsReferences = true;
		}
		// dontDiscard must exist before discard planning, which seeds its discarded set with it.
		// Transport ends are removed only after planning, so they still tie their begins' batches
		// together during merging.
		findBatchesThatCannotBeDiscarded();
		findBatchDiscardPoints();
		findBatchesThatNeedToBeRecorded();
		removeTransportEnd();
		return createBatchSet();
	}

	/**
	 * For each included Delay at each index combination, finds its state references in both
	 * directions and marks the batches holding them.
	 */
	private void findBatchesThatCannotBeDiscarded() {
		dontDiscard= Sets.newIdentityHashSet();
		List<EntryDataObject<?>> delays = new ArrayList<>();
		addIfIncluded(delays, finder.getByType(Delay.class));
		for (EntryDataObject<?> delay : delays) {
			Iterator<Object[]> i = DomainUtil.iterateIndices(delay, true, false, true);
			while(i.hasNext()) {
				for(InventoryReference ref : getCompartmentReferences(new InventoryReference((IEntryDataObject)delay, i.next()), EWalk.BOTH)) {
					dontDiscard.add(batches.getBatchFor(ref));
				}
			}
		}
	}

	/**
	 * Flattens the cache into parallel pairs: one (ref, used) entry per reached reference, while
	 * size counts keys only. Example: A→{B,C} and D→{} give size 2, x=[A,A], y=[B,C].
	 */
	public StateReferencePattern getPattern() {
		this.assertReferences();
		List<InventoryReference> x = new ArrayList<>();
		List<InventoryReference> y = new ArrayList<>();
		int size = compartmentReferences.size();
		for (InventoryReference ref : compartmentReferences.keySet()) {

			for (InventoryReference used : compartmentReferences.get(ref)) {
				x.add(ref);
				y.add(used);
			}

		}
		return new StateReferencePattern(size, x.toArray(new InventoryReference[x.size()]), y.toArray(new InventoryReference[y.size()]));
	}

	/**
	 * In minimize-memory mode, only the state objects the given outputs transitively use are kept.
	 * Otherwise, all included compartment-like objects plus transport operations are kept. Each
	 * kept object is then expanded into one reference per index combination.
	 */
	public InventoryReference[] getRequiredStatesFor(List<EntryDataObject<?>> outputs) {
		SimulationPreconditions preconditions = project.getSimulationModel().getPreconditions();
		Collection<EntryDataObject<?>> edos = Sets.newIdentityHashSet();
		if (SimulationUtil.isMinimizeMemoryConsumption()) {
			Set<EntryDataObject<?>> processed = Sets.newIdentityHashSet();
			for(EntryDataObject<?> edo : outputs) {
				addCompartmentsNeededFor(edo, edos, preconditions, processed);
			}
		} else {
			edos = getCompartments();
			addIfIncluded(edos, finder.getByType(TransportOperation.class));
		}
		// Only presizes the list; the iterator decides how many references are actually added.
		int n = edos.stream().collect(Collectors.summingInt(DomainUtil::getEnabledSize));
		List<InventoryReference> refs = new ArrayList<InventoryReference>(n);
		for (EntryDataObject<?> edo : edos) {
			Iterator<Object[]> i = DomainUtil.iterateIndices(edo, true, false, true);
			while(i.hasNext()) {
				refs.add(new InventoryReference((IEntryDataObject)edo, i.next()));
			}
		}
		return refs.toArray(new InventoryReference[refs.size()]);
	}

	/**
	 * Depth-first over preconditions.getUsed. The visited set stops repeats on shared or cyclic
	 * uses, and a state object is collected without following its own uses.
	 */
	private void addCompartmentsNeededFor(EntryDataObject<?> edo, Collection<EntryDataObject<?>> refs, SimulationPreconditions preconditions, Set<EntryDataObject<?>> visited) {
		if(!visited.contains(edo)) {
			visited.add(edo);
			if(isStateObject(edo)) {
				refs.add(edo);
			} else {
				for(EntryDataObject<?> used : preconditions.getUsed(edo)) {
					addCompartmentsNeededFor(used, refs, preconditions, visited);
				}
			}
		}
	}

	private boolean isStateObject(EntryDataObject<?> edo) {
		return (edo instanceof Compartment) || (edo instanceof RunningMean) || (edo instanceof TransportOperation);
	}

	private InventoryReference[] getRequiredStatesFor(InventoryReference ref) {
		return getCompartmentReferences(ref, EWalk.BACKWARD);
	}

	/**
	 * Clearing is needed because getCompartmentReferences never recomputes a cached entry, so
	 * entries from an earlier two-way walk would otherwise remain.
	 */
	private void assertReferences() {
		if (!backwardsReferences) {
			List<InventoryReference> toProcess = new ArrayList<InventoryReference>(getInventories());
			processed.clear();
			compartmentReferences.clear();
			findDependencies(toProcess, EWalk.BACKWARD);
			backwardsReferences = true;
		}
	}

	/**
	 * A batch's number is its position in the final list, and references inside each batch are
	 * sorted for a stable order. toDiscard[i] lists the batch numbers that may be dropped after
	 * batch i runs, and toRecord[i] flags batches whose results must be kept.
	 */
	private BatchSet createBatchSet() {

		Batch[] batches_ = new Batch[batches.size()];
		for (int i = 0; i < batches.size(); i++) {
			TemporaryBatch tempBatch = batches.get(i);
			InventoryReference[] refs = tempBatch.getReferences().toArray(new InventoryReference[tempBatch.size()]);
			Arrays.sort(refs, DomainUtil.INVENTORY_REFERENCE_COMPARATOR);
			batches_[i] = new Batch(i, refs);
		}

		Map<InventoryReference, Integer> refToBatch = new HashMap<InventoryReference, Integer>();
		// Maps every reference still in a batch to that batch's number; indexOf scans the list
		// each time.
		for (InventoryReference ref : batches.getInventories()) {
			TemporaryBatch tempBatch = batches.getBatchFor(ref);
			int index = batches.indexOf(tempBatch);
			refToBatch.put(ref, index);
		}

		int[][] toDiscard = new int[batches.size()][];
		boolean[] toRecord = new boolean[batches.size()];
		for (TemporaryBatch tempBatch : batches) {
			int i = batches.indexOf(tempBatch);
			Set<TemporaryBatch> d = batches.getBatchesToDiscard(tempBatch);
			int[] array = new int[d.size()];
			int c = 0;
			for (TemporaryBatch b : d) {
				array[c++] = batches.indexOf(b);
			}
			toDiscard[i] = array;
			toRecord[i] = batches.isBatchRecorded(tempBatch);
		}

		return new BatchSet(batches_, refToBatch, toDiscard, toRecord);
	}

	/**
	 * Takes the references of enabled transport ends out of their batches once planning is done; a
	 * batch left empty leaves the list.
	 */
	private void removeTransportEnd() {
		List<TransportEnd> ends = finder.getByType(TransportEnd.class);
		for (TransportEnd end : ends) {
			if (end.isImplicitlyEnabled()) {
				Iterator<Object[]> i = DomainUtil.iterateIndices(end, true, false, true);
				while(i.hasNext()) {
					Object[] indices = i.next();
					InventoryReference e = new InventoryReference(end, indices);
					batches.removeReference(e);
				}
			}
		}
	}

	/**
	 * Fills the cache for each reference, checking between references whether the thread was
	 * interrupted.
	 */
	private void findDependencies(List<InventoryReference> refs, EWalk walk) {
		for (InventoryReference ref : refs) {
			Util.checkInterrupted();
			getCompartmentReferences(ref, walk);
		}
	}

	/**
	 * Gives each reference its own batch, then takes references from the end of the list (emptying
	 * it). For each one, it merges all batches in its reach set, then the reference's own batch
	 * into them. Example: A reaching {B,C} merges B and C, then A. A set with a single element
	 * causes no merge.
	 */
	private void mergeDependent(List<InventoryReference> toProcess) {
		for (InventoryReference ref : toProcess) {
			if (!(ref.getInventory() instanceof TransportOperation)) {
				batches.addBatchFor(ref);
			}
		}

		while (toProcess.size() > 0) {
			InventoryReference first = toProcess.remove(toProcess.size() - 1);
			InventoryReference[] set = compartmentReferences.get(first);
			if (set.length > 1) {
				InventoryReference firstInSet = set[0];
				batches.mergeBatches(set);
				if (!firstInSet.equals(first)) {
					batches.mergeBatches(firstInSet, first);
				}
			}
		}
	}

	/**
	 * Groups references by their inventory object so all index variants of one compartment share a
	 * batch; transport ends are skipped because they already sit with their begins.
	 */
	private void mergeCompartments(List<InventoryReference> toProcess) {
		Map<EntryDataObject<?>, List<InventoryReference>> refs = new HashMap<>();
		for (InventoryReference ref : toProcess) {
			if (!(ref.getInventory() instanceof TransportEnd)) {
				CacheUtil.addToListCache((EntryDataObject<?>) ref.getInventory(), ref, refs);
			}
		}
		mergeBatchesFor(refs);
	}

	/**
	 * Each member's batch is merged into the first member's batch. The first batch is looked up
	 * again each pass because merge keeps whichever batch is earlier in the list, and the map then
	 * points to it.
	 */
	private <T> void mergeBatchesFor(Map<T, List<InventoryReference>> refs) {
		for (T edo : refs.keySet()) {
			List<InventoryReference> perEdo = refs.get(edo);
			if (perEdo != null && perEdo.size() > 0) {
				for (int i = 1; i < perEdo.size(); i++) {
					TemporaryBatch first = batches.getBatchFor(perEdo.get(0));
					TemporaryBatch second = batches.getBatchFor(perEdo.get(i));
					batches.merge(first, second);
				}
			}
		}
	}

	private void mergeMaterials(List<InventoryReference> toProcess) {
		Map<IMaterial, List<InventoryReference>> refs = getInventoriesByMaterial(toProcess);
		mergeBatchesFor(refs);
	}

	/**
	 * Keys each reference by the material named by its first index, which must be an IIndex.
	 * References with no indices all fall under the null key.
	 */
	private Map<IMaterial, List<InventoryReference>> getInventoriesByMaterial(List<InventoryReference> toProcess) {
		Map<IMaterial, List<InventoryReference>> refs = new HashMap<>();
		MaterialModel materialModel = project.getDataModel().getMaterialModel();
		for (InventoryReference ref : toProcess) {
			if (!(ref.getInventory() instanceof TransportEnd)) {
				IIndex index = (IIndex) ((ref.getNumberOfIndices() == 0) ? null : ref.getIndices()[0]);
				IMaterial material = (index != null) ? materialModel.getByName(index.getName()) : null;
				CacheUtil.addToListCache(material, ref, refs);
			}
		}
		return refs;
	}

	/**
	 * For each decay chain whose first nuclide is enabled, the references of the chain's other
	 * enabled nuclides are moved into the first nuclide's list. A whole chain then merges into one
	 * batch, and its other nuclides no longer form groups of their own.
	 */
	private void mergeDecayChains(List<InventoryReference> toProcess) {
		Map<IMaterial, List<InventoryReference>> refs = getInventoriesByMaterial(toProcess);
		List<Set<INuclide>> chains = project.getDataModel().getNuclideDecayModel().getDecayChains();
		for (Set<INuclide> chain : chains) {
			INuclide first = chain.iterator().next();
			if (first.isImplicitlyEnabled()) {
				List<InventoryReference> firstRefs = refs.get(first);
				for (INuclide n : chain) {
					if (n.isImplicitlyEnabled() && n != first) {
						List<InventoryReference> nucRefs = refs.remove(n);
						firstRefs.addAll(nucRefs);
					}
				}
			}
		}
		mergeBatchesFor(refs);
	}

	/**
	 * Puts each enabled transport begin, at each index combination, in the same batch as its
	 * subsystem's transport end at the same indices.
	 */
	private void mergeTransports() {
		List<TransportBegin> transports = finder.getByType(TransportBegin.class);
		for (TransportBegin begin : transports) {
			TransportEnd end = finder.getTransportEnd(begin.getSubSystem());
			if (begin.isImplicitlyEnabled()) {
				Iterator<Object[]> i = DomainUtil.iterateIndices(begin, true, false, true);
				while(i.hasNext()) {
					Object[] indices = i.next();
					InventoryReference b = new InventoryReference(begin, indices);
					InventoryReference e = new InventoryReference(end, indices);
					TemporaryBatch bBatch = batches.getBatchFor(b);
					TemporaryBatch eBatch = batches.getBatchFor(e);
					batches.merge(bBatch, eBatch);
				}
			}
		}
	}

	/**
	 * Starts one batch per reference, then walks depth-first through the cached reach sets with
	 * the stack as the current path. Reaching a reference already batched with a path entry closes
	 * a cycle. Example: A→B→A leaves stack [A,B] when A is reached again, so the batches of A and
	 * B merge.
	 */
	public void merge(List<InventoryReference> toProcess) {
		for (InventoryReference ref : toProcess) {
			batches.addBatchFor(ref);
		}
		Stack<InventoryReference> stack = new Stack<InventoryReference>();
		for (InventoryReference ref : toProcess) {
			Util.checkInterrupted();
			stack.clear();
			merge(stack, ref);
		}
	}

	private void merge(Stack<InventoryReference> stack, InventoryReference ref) {
		boolean found = false;
		int pos = -1;
		// pos ends at the last matching stack entry, because each match overwrites it.
		for (InventoryReference s : stack) {
			TemporaryBatch b = batches.getBatchFor(s);
			if (b.getReferences().contains(ref)) {
				found = true;
				pos = stack.indexOf(s);
			}
		}
		if (found) {
			InventoryReference first = stack.get(pos);
			for (int i = pos + 1; i < stack.size(); i++) {
				TemporaryBatch firstBatch = batches.getBatchFor(first);
				InventoryReference second = stack.get(i);
				TemporaryBatch secondBatch = batches.getBatchFor(second);
				batches.merge(firstBatch, secondBatch);
			}
		} else {

			// Explored references are skipped; any cycle through them has already been merged.
			if (processed.contains(ref)) {
				return;
			}
			// This reference's reach set must already be cached, which findDependencies ensures
			// for each starting reference.
			InventoryReference[] compRefs = compartmentReferences.get(ref);

			stack.push(ref);
			for (InventoryReference r : compRefs) {

				merge(stack, r);
			}
			stack.pop();
		}
		processed.add(ref);
	}

	/**
	 * Memoised per reference; the HashSet drops duplicates, so the array's order is unspecified
	 * and set[0] in mergeDependent is an arbitrary member.
	 */
	private InventoryReference[] getCompartmentReferences(InventoryReference ref, EWalk walk) {
		InventoryReference[] compRefs = compartmentReferences.get(ref);
		if (compRefs == null) {
			Set<InventoryReference> refs = new HashSet<>();
			addCompartmentReferences(walk, ref, refs);
			compRefs = refs.toArray(new InventoryReference[refs.size()]);
			compartmentReferences.put(ref, compRefs);
		}
		return compRefs;
	}

	// Collects the state blocks reached from ref, walking through non-state dependencies.
	private void addCompartmentReferences(EWalk walk, InventoryReference ref, Set<InventoryReference> refs) {
		InventoryReference[] depRefs = null;
		switch (walk) {
		case BOTH:
			depRefs = walker.getDependencies(ref);
			break;
		case FORWARD:
			depRefs = walker.getForwardDependencies(ref);
			break;
		case BACKWARD:
			depRefs = walker.getBackwardDependencies(ref);
			break;
		}
		// Records transport operations and state blocks that are not connected inputs, stopping at
		// state blocks; every other dependency, transport operations included, is walked further.
		// edo and dependency are the same object.
		for (InventoryReference depRef : depRefs) {
			EntryDataObject<?> edo = (EntryDataObject<?>) depRef.getInventory();
			EntryDataObject<?> dependency = (EntryDataObject<?>) depRef.getInventory();
			if (dependency instanceof TransportOperation && !finder.isConnectedInput(edo)) {
				refs.add(depRef);
			}

			if (depRef.getInventory() instanceof IStateBlock && !finder.isConnectedInput(edo)) {
				refs.add(depRef);
			} else {
				addCompartmentReferences(walk, depRef, refs);
			}

		}
	}

	/**
	 * One reference per index combination of each included compartment-like object.
	 */
	List<InventoryReference> getInventories() {
		List<EntryDataObject<?>> comps = getCompartments();
		List<InventoryReference> toProcess = new ArrayList<InventoryReference>();
		SimulationPreconditions preconditions = project.getSimulationModel().getPreconditions();
		for (EntryDataObject<?> c : comps) {
			if (preconditions.isIncluded(c)) {
				Iterator<Object[]> i = DomainUtil.iterateIndices(c, true, false, true);
				while(i.hasNext()) {
					toProcess.add(new InventoryReference((IEntryDataObject)c, i.next()));
				}
			}
		}
		return toProcess;
	}

	/**
	 * The order here (begins, ends, running means, compartments) sets the initial batch order and
	 * so the walk order in merge.
	 */
	protected List<EntryDataObject<?>> getCompartments() {

		ArrayList<EntryDataObject<?>> comps = new ArrayList<EntryDataObject<?>>();

		addIfIncluded(comps, finder.getByType(TransportBegin.class));
		addIfIncluded(comps, finder.getByType(TransportEnd.class));
		addIfIncluded(comps, finder.getByType(RunningMean.class));
		addIfIncluded(comps, finder.getByType(Compartment.class));
		return comps;
	}

	private <T extends EntryDataObject<?>> void addIfIncluded(Collection<EntryDataObject<?>> comps, List<T> byType) {
		SimulationPreconditions preconditions = project.getSimulationModel().getPreconditions();
		for (EntryDataObject<?> c : byType) {
			if (preconditions.isIncluded(c)) {
				comps.add(c);
			}
		}
	}

	/**
	 * Dependencies are computed before reordering. This stays valid because TemporaryBatch keeps
	 * Object identity for map keys. The name-based presort fixes the tie order the topological
	 * sort starts from.
	 */
	void sort() {
		Map<TemporaryBatch, Set<TemporaryBatch>> dependencies = findBatchToBatchDependencies();

		simpleSort();

		List<TemporaryBatch> newOrder = sort(batches, dependencies);
		batches.setBatches(newOrder);
	}

	/**
	 * Orders batches by the text of their first reference's indices, then by its inventory object.
	 * This relies on every batch being non-empty here.
	 */
	protected void simpleSort() {
		List<TemporaryBatch> newOrder = new ArrayList<>(batches.getBatches());
		Collections.sort(newOrder, new Comparator<TemporaryBatch>() {
			@Override
			public int compare(TemporaryBatch o1, TemporaryBatch o2) {
				InventoryReference r1 = o1.getReferences().get(0);
				InventoryReference r2 = o2.getReferences().get(0);
				String s1 = StringUtil.toString(r1.getIndices());
				String s2 = StringUtil.toString(r2.getIndices());
				int c = s1.compareTo(s2);
				if (c == 0) {
					return r1.getInventory().compareTo(r2.getInventory());
				}
				return c;
			}
		});
		batches.setBatches(newOrder);
	}

	/**
	 * For each batch, collects the other batches holding any reference its members reach.
	 * References with no batch are skipped, and LinkedHashSet keeps discovery order.
	 */
	protected Map<TemporaryBatch, Set<TemporaryBatch>> findBatchToBatchDependencies() {
		Map<TemporaryBatch, Set<TemporaryBatch>> dependencies = new HashMap<>();
		for (TemporaryBatch batch : batches) {
			Set<TemporaryBatch> deps = new LinkedHashSet<TemporaryBatch>();
			for (InventoryReference ref : batch.getReferences()) {
				InventoryReference[] compRefs = compartmentReferences.get(ref);
				for (InventoryReference compRef : compRefs) {
					TemporaryBatch depBatch = batches.getBatchFor(compRef);
					if (depBatch != batch && depBatch != null) {
						deps.add(depBatch);
					}
				}
			}
			dependencies.put(batch, deps);
		}
		this.dependencies = dependencies;
		return dependencies;
	}

	// Topological sort: each batch comes after the batches it depends on.
	public static List<TemporaryBatch> sort(TemporaryBatchSet set, Map<TemporaryBatch, Set<TemporaryBatch>> dependencies) {
		List<TemporaryBatch> result = new ArrayList<>();
		Set<TemporaryBatch> visited = new HashSet<>();
		Set<TemporaryBatch> expanded = new HashSet<>();
		for (TemporaryBatch node : set) {
			explore(node, dependencies, result, visited, expanded);
		}
		return result;
	}

	/**
	 * Post-order depth-first search: visited marks entry and expanded marks completion. Meeting a
	 * node that was entered but not completed means a cycle. Example: if A depends on B, exploring
	 * A appends B first, giving [B, A].
	 */
	private static void explore(TemporaryBatch node, Map<TemporaryBatch, Set<TemporaryBatch>> dependencies, List<TemporaryBatch> ordering, Set<TemporaryBatch> visited,
			Set<TemporaryBatch> expanded) {
		if (visited.contains(node)) {
			if (expanded.contains(node)) {
				return; // Already done + sorted
			}
			throw new IllegalArgumentException("Graph contains a cycle.");
		}

		visited.add(node);
		Set<TemporaryBatch> dep = dependencies.get(node);
		if (dep != null) {
			for (TemporaryBatch predecessor : dep) {
				explore(predecessor, dependencies, ordering, visited, expanded);
			}
		}
		ordering.add(node);
		expanded.add(node);
	}

	/**
	 * Scans batches from last to first, so each dependency is assigned to the latest batch that
	 * needs it and can be dropped after that batch. Example: order [X,Y,Z] with Y and Z needing X
	 * puts X in Z's set only. Batches in dontDiscard are never assigned.
	 */
	private void findBatchDiscardPoints() {
		Map<TemporaryBatch, Set<TemporaryBatch>> batchesToDiscard = new HashMap<>();
		// An alias, not a copy, so dontDiscard grows with every batch assigned here.
		Set<TemporaryBatch> discarded = dontDiscard;
		for (int b = batches.size() - 1; b >= 0; b--) {
			TemporaryBatch batch = batches.get(b);
			Set<TemporaryBatch> deps = dependencies.get(batch);
			Set<TemporaryBatch> toDiscard = null;
			for (TemporaryBatch d : deps) {
				if (!discarded.contains(d)) {
					toDiscard = CollectionUtil.lazyAdd(toDiscard, d);
					discarded.add(d);
				}
			}
			batchesToDiscard.put(batch, CacheUtil.guaranteeNotNull(toDiscard));
		}

		batches.setBatchesToDiscard(batchesToDiscard);
	}

	/**
	 * Marks for recording the batches in dontDiscard and every batch some other batch depends on.
	 */
	private void findBatchesThatNeedToBeRecorded() {
		for (TemporaryBatch batch : dontDiscard) {
			batches.setRecordBatch(batch);
		}
		for (int b = 0; b < batches.size(); b++) {
			TemporaryBatch batch = batches.get(b);
			Set<TemporaryBatch> deps = dependencies.get(batch);
			for (TemporaryBatch d : deps) {
				batches.setRecordBatch(d);
			}
		}
	}

	/**
	 * Mutable list of references. Without equals or hashCode overrides, sets, maps and indexOf
	 * compare batches by identity. mergeWith copies the other batch's references and leaves them
	 * in it.
	 */
	private static class TemporaryBatch {
		List<InventoryReference> refs = new LinkedList<InventoryReference>();

		public TemporaryBatch(InventoryReference inventoryReference) {
			this.refs.add(inventoryReference);
		}

		public List<InventoryReference> getReferences() {
			return refs;
		}

		public void mergeWith(TemporaryBatch otherBatch) {
			refs.addAll(otherBatch.refs);
		}

		public void remove(InventoryReference ref) {
			refs.remove(ref);
		}

		public int size() {
			return refs.size();
		}

		@Override
		public String toString() {
			return refs.toString();
		}
	}

	/**
	 * The list order is the batch order. refToBatch must be updated each time references move
	 * between batches.
	 */
	private static class TemporaryBatchSet extends ArrayList<TemporaryBatch> {
		private final Map<InventoryReference, TemporaryBatch> refToBatch = new HashMap<InventoryReference, TemporaryBatch>();
		private Map<TemporaryBatch, Set<TemporaryBatch>> batchesToDiscard;
		private final Set<TemporaryBatch> batchesToRecord = new HashSet<TemporaryBatch>();

		public TemporaryBatchSet() {}

		/**
		 * Keeps whichever batch is earlier in the list and appends the later one's references.
		 * Example: for list [P,Q], merge(Q,P) swaps the arguments, P absorbs Q, Q is removed, and
		 * P is returned.
		 */
		public TemporaryBatch merge(TemporaryBatch batch1, TemporaryBatch batch2) {
			if (batch1 != batch2) {
				if (this.indexOf(batch1) > indexOf(batch2)) {
					TemporaryBatch backup = batch1;
					batch1 = batch2;
					batch2 = backup;
				}
				batch1.mergeWith(batch2);

				for (InventoryReference ref : batch2.getReferences()) {
					this.refToBatch.put(ref, batch1);
				}
				this.remove(batch2);
			}
			return batch1;
		}

		public List<TemporaryBatch> getBatches() {
			return Collections.unmodifiableList(this);
		}

		public void addBatchFor(InventoryReference ref) {
			TemporaryBatch batch = new TemporaryBatch(ref);
			this.refToBatch.put(ref, batch);
			this.add(batch);
		}

		public TemporaryBatch getBatchFor(InventoryReference ref) {
			return this.refToBatch.get(ref);
		}

		/**
		 * Expects the reference to belong to a batch; an emptied batch is removed from the list.
		 */
		public void removeReference(InventoryReference ref) {
			TemporaryBatch batch = getBatchFor(ref);
			batch.remove(ref);
			this.refToBatch.remove(ref);
			if (batch.size() == 0) {
				this.remove(batch);
			}
		}

		/**
		 * Folds each listed reference's batch into the first reference's batch, whatever their
		 * list positions. References with no batch are skipped, and nothing merges if the first
		 * has none.
		 */
		public void mergeBatches(InventoryReference... loop) {

			if (loop.length > 0) {
				InventoryReference first = loop[0];
				TemporaryBatch firstBatch = this.refToBatch.get(first);
				for (int i = 1; i < loop.length; i++) {
					InventoryReference other = loop[i];
					TemporaryBatch otherBatch = this.refToBatch.get(other);
					if (otherBatch != firstBatch && otherBatch != null && firstBatch != null) {
						firstBatch.mergeWith(otherBatch);
						this.remove(otherBatch);
						for (InventoryReference o : otherBatch.getReferences()) {
							this.refToBatch.put(o, firstBatch);
						}

					}
				}
			}
		}

		/**
		 * refToBatch is left untouched, so the new list must hold the same batch objects.
		 */
		public void setBatches(List<TemporaryBatch> batches) {
			this.clear();
			super.addAll(batches);
		}

		public void setRecordBatch(TemporaryBatch b) {
			this.batchesToRecord.add(b);
		}

		public boolean isBatchRecorded(TemporaryBatch b) {
			return this.batchesToRecord.contains(b);
		}

		public void setBatchesToDiscard(Map<TemporaryBatch, Set<TemporaryBatch>> batchesToDiscard) {
			this.batchesToDiscard = batchesToDiscard;
		}

		/**
		 * Returns null for a batch absent from the discard map.
		 */
		public Set<TemporaryBatch> getBatchesToDiscard(TemporaryBatch finishedBatch) {
			return this.batchesToDiscard.get(finishedBatch);
		}

		/**
		 * A live view of the map's keys, covering every reference currently in a batch.
		 */
		public Set<InventoryReference> getInventories() {
			return this.refToBatch.keySet();
		}

	}
}
