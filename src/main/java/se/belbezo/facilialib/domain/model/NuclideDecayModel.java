package se.belbezo.facilialib.domain.model;

import java.util.Objects;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import se.belbezo.facilialib.domain.NuclideDecayPair;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.common.INuclide;

/**
 * The decay pairs of a model, and the nuclides they may refer to. The pairs form a directed graph
 * from parent to daughter nuclides. Unless disabled pairs are asked for, only pairs that are
 * implicitly enabled (the pair and both nuclides enabled) are followed.
 */
public class NuclideDecayModel extends DataObjectModel<NuclideDecayPair> {

	private final List<INuclide> nuclides = new ArrayList<INuclide>();

	public NuclideDecayModel() {
	}

	public NuclideDecayModel(IModelNode parent) {
		super(parent);
	}

	/**
	 * @return the nuclides of the model; the list is kept in step with the materials by the owner
	 */
	public List<INuclide> getNuclides() {
		return nuclides;
	}

	private static boolean follow(NuclideDecayPair p, boolean includeDisabled) {
		return p.getParentNuclide() != null && p.getDaughterNuclide() != null
				&& (includeDisabled || p.isImplicitlyEnabled());
	}

	public NuclideDecayPair getPair(INuclide parent, INuclide daughter) {
		for (NuclideDecayPair p : this) {
			if (Objects.equals(p.getParentNuclide(), parent) && Objects.equals(p.getDaughterNuclide(), daughter)) {
				return p;
			}
		}
		return null;
	}

	public List<NuclideDecayPair> getPairsByParent(INuclide parent) {
		List<NuclideDecayPair> pairs = new ArrayList<NuclideDecayPair>();
		for (NuclideDecayPair p : this) {
			if (Objects.equals(p.getParentNuclide(), parent)) {
				pairs.add(p);
			}
		}
		return pairs;
	}

	public List<NuclideDecayPair> getPairsByDaughter(INuclide daughter) {
		List<NuclideDecayPair> pairs = new ArrayList<NuclideDecayPair>();
		for (NuclideDecayPair p : this) {
			if (Objects.equals(p.getDaughterNuclide(), daughter)) {
				pairs.add(p);
			}
		}
		return pairs;
	}

	/**
	 * @return the direct daughters of the nuclide along enabled pairs
	 */
	public List<INuclide> getDaughterNuclides(INuclide parent) {
		return getDaughterNuclides(parent, false);
	}

	public List<INuclide> getDaughterNuclides(INuclide parent, boolean includeDisabled) {
		List<INuclide> result = new ArrayList<INuclide>();
		for (NuclideDecayPair p : this) {
			if (Objects.equals(p.getParentNuclide(), parent) && follow(p, includeDisabled) && !result.contains(p.getDaughterNuclide())) {
				result.add(p.getDaughterNuclide());
			}
		}
		return result;
	}

	/**
	 * @return the direct parents of the nuclide along enabled pairs
	 */
	public List<INuclide> getParentNuclides(INuclide daughter) {
		return getParentNuclides(daughter, false);
	}

	public List<INuclide> getParentNuclides(INuclide daughter, boolean includeDisabled) {
		List<INuclide> result = new ArrayList<INuclide>();
		for (NuclideDecayPair p : this) {
			if (Objects.equals(p.getDaughterNuclide(), daughter) && follow(p, includeDisabled) && !result.contains(p.getParentNuclide())) {
				result.add(p.getParentNuclide());
			}
		}
		return result;
	}

	/**
	 * @return all nuclides that the nuclide decays into, directly or further down the chain,
	 *         nearest first; the nuclide itself only if the chain is cyclic
	 */
	public Set<INuclide> getChainDaughters(INuclide parent) {
		return getChainDaughters(parent, false);
	}

	public Set<INuclide> getChainDaughters(INuclide parent, boolean includeDisabled) {
		Set<INuclide> result = new LinkedHashSet<INuclide>();
		Deque<INuclide> todo = new ArrayDeque<INuclide>();
		todo.add(parent);
		while (!todo.isEmpty()) {
			for (INuclide d : getDaughterNuclides(todo.poll(), includeDisabled)) {
				if (result.add(d)) {
					todo.add(d);
				}
			}
		}
		return result;
	}

	/**
	 * @return the first nuclides of the chains that lead to the nuclide: its ancestors without
	 *         parents, or the nuclide itself when it has no parents
	 */
	public Set<INuclide> getRootParentNuclides(INuclide nuclide) {
		Set<INuclide> roots = new LinkedHashSet<INuclide>();
		Set<INuclide> seen = new LinkedHashSet<INuclide>();
		Deque<INuclide> todo = new ArrayDeque<INuclide>();
		todo.add(nuclide);
		seen.add(nuclide);
		while (!todo.isEmpty()) {
			INuclide n = todo.poll();
			List<INuclide> parents = getParentNuclides(n);
			if (parents.isEmpty()) {
				roots.add(n);
			}
			for (INuclide p : parents) {
				if (seen.add(p)) {
					todo.add(p);
				}
			}
		}
		return roots;
	}

	/**
	 * @return true when the second nuclide is the first one or is reached from it along the
	 *         pairs, that is when a pair from the second to the first closes a cycle
	 */
	public boolean isCyclic(INuclide from, INuclide to) {
		return from != null && (from.equals(to) || getChainDaughters(from, true).contains(to));
	}

	/**
	 * @return the groups of nuclides joined by enabled pairs, each with at least two nuclides,
	 *         parents before daughters where the order allows
	 */
	public List<Set<INuclide>> getDecayChains() {
		List<Set<INuclide>> chains = new ArrayList<Set<INuclide>>();
		Set<INuclide> done = new LinkedHashSet<INuclide>();
		for (NuclideDecayPair pair : this) {
			if (!follow(pair, false) || done.contains(pair.getParentNuclide())) {
				continue;
			}
			Set<INuclide> chain = new LinkedHashSet<INuclide>();
			Deque<INuclide> todo = new ArrayDeque<INuclide>();
			todo.add(pair.getParentNuclide());
			chain.add(pair.getParentNuclide());
			while (!todo.isEmpty()) {
				INuclide n = todo.poll();
				List<INuclide> linked = new ArrayList<INuclide>(getDaughterNuclides(n));
				linked.addAll(getParentNuclides(n));
				for (INuclide l : linked) {
					if (chain.add(l)) {
						todo.add(l);
					}
				}
			}
			done.addAll(chain);
			chains.add(chain);
		}
		return chains;
	}
}
