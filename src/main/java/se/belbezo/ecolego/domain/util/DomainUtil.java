/*
 * Static helpers for the domain model cover five jobs: resolving the unit of an entry object at
 * given indices, iterating index combinations, building a compartment's full differential equation
 * from its transfers, wiring model inputs to model outputs through connectors, and reading the
 * points of lookup tables and time series. Unit resolution starts in getUnit, which dispatches on
 * the object's type and recurses into targets. For compartments and transfers it hands off to the
 * material-based unit helpers, and a static identity set records objects already visited in the
 * current resolution. Index iteration goes through the five-argument iterateIndices, which either
 * yields one empty index array or builds per-dimension lists with getIndexLists for
 * IndexListIterator. Scenario helpers strip the scenario dimension from index lists and index
 * arrays, so values can be addressed without it.
 */
package se.belbezo.ecolego.domain.util;

import com.google.common.collect.Sets;

import java.beans.PropertyVetoException;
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
import java.util.TreeSet;

import se.belbezo.ecolego.domain.Aggregate;
import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.Connector;
import se.belbezo.ecolego.domain.Delay;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.EntryLink;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.ExternalModelResult;
import se.belbezo.ecolego.domain.ExternalSubSystem;
import se.belbezo.ecolego.domain.GeneralVariable;
import se.belbezo.ecolego.domain.IndexOperation;
import se.belbezo.ecolego.domain.Influence;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.LookupTableEntry;
import se.belbezo.ecolego.domain.ModelInput;
import se.belbezo.ecolego.domain.ModelOutput;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.TimeSeries;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.domain.ResultLink;
import se.belbezo.ecolego.domain.SourceSink;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.TransportElementCounter;
import se.belbezo.ecolego.domain.TransportEnd;
import se.belbezo.ecolego.domain.TransportNumber;
import se.belbezo.ecolego.domain.TransportOperation;
import se.belbezo.ecolego.domain.TransportSubSystem;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.block.IModelInterface;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoIndexListModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.MaterialModel;
import se.belbezo.ecolego.domain.model.ProbabilisticSettings;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.domain.model.Settings;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.Pair;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.parser.OperatorSource;
import se.belbezo.facilialib.domain.parser.UnidentifiedInventory;
import se.belbezo.facilialib.domain.valuecontainer.DefaultValueContainer;
import se.belbezo.facilialib.domain.valuecontainer.IIndexList;
import se.belbezo.facilialib.domain.valuecontainer.IndexListIterator;
import se.belbezo.facilialib.domain.valuecontainer.MultiDimUtil;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.CacheUtil;
import se.belbezo.facilialib.util.CollectionUtil;

/**
 * Extends the library DomainUtil, whose getByName, getByToString and isAncestor are called here
 * without qualification.
 */
public class DomainUtil extends se.belbezo.facilialib.domain.common.DomainUtil {

	/**
	 * Nulls sort last, equal units tie, and a unit named "unitless" sorts before every other unit;
	 * the rest compare by toString text. Example: {null, "m", "unitless"} sorts to unitless, m,
	 * null.
	 */
	public static final Comparator<? super IUnit> UNIT_COMPARATOR = new Comparator<IUnit>() {

		@Override
		public int compare(IUnit o1, IUnit o2) {
			if (o1 == null && o2 == null)
				return 0;
			if (o1 == null)
				return 1;
			if (o2 == null)
				return -1;
			if (o1.equals(o2))
				return 0;
			if ("unitless".equals(o1.getName()))
				return -1;
			if ("unitless".equals(o2.getName()))
				return 1;
			return o1.toString().compareTo(o2.toString());
		}
	};

	/**
	 * Scalar EntryDataObjects count as auto-managed only for the six types in the first test.
	 * Every other object goes to the second test, which adds Transfer, TransportOperation and
	 * Compartment. So a scalar compartment gives false, while an indexed one gives true.
	 */
	public static boolean isUnitAutoManaged(IDataObject dataObject) {
		boolean scalar = (dataObject instanceof EntryDataObject && ((EntryDataObject)dataObject).getDimension() == 0);
		if (scalar) {
			if (dataObject instanceof Delay || dataObject instanceof GeneralVariable || dataObject instanceof IndexOperation || dataObject instanceof Aggregate
					|| dataObject instanceof SourceSink || dataObject instanceof Influence)
				return true;
		}
		else {
			if (dataObject instanceof Transfer || dataObject instanceof TransportOperation || dataObject instanceof Compartment
					|| dataObject instanceof Delay || dataObject instanceof GeneralVariable || dataObject instanceof IndexOperation || dataObject instanceof Aggregate
					|| dataObject instanceof SourceSink || dataObject instanceof Influence)
				return true;
		}
		return false;
	}
	
	/**
	 * The comparison is by identity against the model's all-materials list, so a dimension whose
	 * list derives from that root means the unit varies per material.
	 */
	public static boolean isUnitResolvedFromMaterials(EntryDataObject<?> edo) {
		EcolegoIndexList allMaterials = getAllMaterials(edo);
		for (int i = 0; i < edo.getDimension(); i++) {
			if (edo.getIndexList(i).getRootIndexList() == allMaterials)
				return true;
		}
		return false;
	}

	private static EcolegoIndexList getAllMaterials(IModelNode edo) {
		return (DataModel.getDataModel(edo)).getIndexListModel().getAllMaterialIndexList();
	}

	/**
	 * Walks every enabled combination, including defaults and the scenario dimension. A null unit
	 * is skipped, and duplicates collapse in the hash set, so the order of the result is not
	 * defined.
	 */
	public static Collection<IUnit> getUnits(EntryDataObject<?> edo) {
		Set<IUnit> units = new HashSet<IUnit>();
		Iterator<Object[]> i = iterateIndices(edo, false, true, true);
		while (i.hasNext()) {
			IUnit unit = getUnit(edo, i.next());
			if (unit != null)
				units.add(unit);
		}
		return units;
	}
	
	// Guards against cyclic unit resolution between objects
	private static Set<EntryDataObject<?>> loopCheck = com.google.common.collect.Sets.newIdentityHashSet();

	/**
	 * With no indices, the unit is read for the object as a whole. A null edo returns null. Every
	 * exit passes through the finally block below, so loopCheck is empty whenever this method
	 * returns.
	 */
	public static IUnit getUnit(EntryDataObject<?> edo, Object... indices) {
		// Meeting an object that is already in the set means resolution came back to it, so the
		// walk stops with null instead of recursing without end.
		if (loopCheck.contains(edo)) {
			loopCheck.clear();
			return null;
		}
		IUnit c = null;
		try {
			if (edo != null) {
				// Recorded before dispatching, so a recursive call that reaches this same object
				// is caught by the check above.
				loopCheck.add(edo);
				if (edo instanceof Delay) {
					// A delay takes the unit of whatever it delays, at the same indices.
					return getUnit(((Delay)edo).getTarget(), indices);
				}
				else if (edo instanceof IndexOperation) {
					IndexOperation io = (IndexOperation) edo;
					EntryDataObject<?> target = ((IndexOperation) edo).getTarget();
					if (target == null)
						return null;
					// The operation's result lacks one of the target's dimensions. That missing
					// dimension is found here, and its first index is appended so the target is
					// addressed at full rank.
					EcolegoIndexList l = DomainUtil.getOperationTargetIndexList(io);
					if (l != null && l.size() > 0) {
						// Example: indices [a] and a target list starting with m give [a, m], one
						// index more than the operation itself has.
						Object[] injected = new Object[indices.length + 1];
						System.arraycopy(indices, 0, injected, 0, indices.length);
						injected[injected.length - 1] = l.get(0);
						return getUnit(target, injected);
					}
					else {
						return null;
					}
				}
				else if (edo instanceof GeneralVariable) {
					// The variable's unit is the unit of the object it selects at these indices.
					return getUnit(PropertyHelper.getSelectedObject((GeneralVariable)edo, indices), indices);
				}
				else if (edo instanceof Aggregate) {
					// The first target that yields a non-null unit wins. A target whose lookup
					// throws is skipped, not allowed to fail the whole aggregate.
					for (EntryDataObject<?> t : PropertyHelper.getTargets((Aggregate)edo)) {
						try {
							IUnit unit = getUnit(t, indices);
							if (unit != null)
								return unit;
						}
						catch(Exception e) {
						}
					}
					return null;
				}
				else if (edo instanceof Compartment || edo instanceof Transfer || edo instanceof TransportOperation) {
					// With no indices, the unit stored on the object is used. A read failure is
					// logged and gives null.
					if (indices.length == 0) {
						try {
							c = PropertyHelper.getUnit(edo, indices);
							return c;
						}
						catch (Exception e) {
							Resources.log("Failed read unit", e);
							e.printStackTrace();
							return null;
						}
					} else if (edo instanceof Compartment || edo instanceof TransportOperation) {
						// The object's grandparent is cast to DataModel. The unit then comes from
						// the first index that names a material.
						c = getCompartmentUnit((DataModel)edo.getParent().getParent(), indices);
					}
					else if (edo instanceof Transfer) {
						c = getTransferUnit((Transfer) edo, (DataModel)edo.getParent().getParent(), indices);
					}
					return c;
				}
				else if (edo instanceof Expression && ((Expression)edo).getSupportsArguments()) {
					c = UnitFactory.getUnit("unitless");
					return c;
				}
				try {
					// This fallback covers every remaining type. A failure is logged and leaves c
					// null.
					c = PropertyHelper.getUnit(edo, indices);
				}
				catch (Exception e) {
					Resources.log("Failed read unit", e);
					e.printStackTrace();
				}
			}
			return c;
		}
		finally {
			// Cleared on every return path, recursive calls included.
			loopCheck.clear();
		}
	}
	
	/**
	 * Scans the indices in order, looking each one up by its toString text in the material model,
	 * and returns the unit of the first material found. Example: [X, M], where only M names a
	 * material, gives M's unit. With no material index, the result is null.
	 */
	public static IUnit getCompartmentUnit(DataModel dataModel, Object... indices) {
		MaterialModel matModel = dataModel.getMaterialModel();
		for(int i = 0;  i < indices.length; i++) {
			IMaterial mat = matModel.getByName(indices[i].toString());
		
			if (mat != null) {
				return mat.getUnit();
			}
		}
		return null;
	}

	/**
	 * Picks one of four rules. With a transfer event and multiply-with-donor, the result is
	 * unitless; with an event alone, the bare material unit; with multiply-with-donor alone, per
	 * time; otherwise material per time. Boolean.TRUE.equals treats a null flag as false.
	 */
	public static IUnit getTransferUnit(Transfer edo, DataModel dataModel, Object... indices) {
		if (PropertyHelper.getTransferEvent(edo, indices) != null) {
			if (Boolean.TRUE.equals(PropertyHelper.isMultiplyWithDonor(edo, indices))) {
				return UnitFactory.getUnit("unitless");
			}
			else {
				return getDiscreteTransferUnit(dataModel, indices);
			}
		}
		else if (Boolean.TRUE.equals(PropertyHelper.isMultiplyWithDonor(edo, indices))) {
			return getTransferCoefficientUnit(dataModel, indices);
		}
		else {
			return getTransferUnit(dataModel, indices);
		}
	}

	public static IUnit getTransferUnit(DataModel dataModel, Object... indices) {
		MaterialModel matModel = dataModel.getMaterialModel();
		IUnit matUnit = null;
		// The first index that names a material fixes the material unit. Later material indices
		// are ignored.
		for(int i = 0;  i < indices.length; i++) {
			IMaterial mat = matModel.getByName(indices[i].toString());
		
			if (mat != null) {
				matUnit = mat.getUnit();
				break;
			}
		}
		
		IUnit timeUnit = dataModel.getSimulationSettings().getTimeUnit();
		IUnit c;
		// Example: material unit "Bq" and time unit "y" give "Bq y^-1". With no material index the
		// result is "y^-1".
		if (matUnit == null) {
			c = UnitFactory.getUnit(timeUnit.getName() + "^-1");
		} else {
			c = UnitFactory.getUnit(matUnit.getName() + " " + timeUnit.getName() + "^-1");
		}
		return c;
	}
	
	/**
	 * An event-driven transfer moves an amount, not a rate, so only the material unit applies. The
	 * result is null when no index names a material.
	 */
	public static IUnit getDiscreteTransferUnit(DataModel dataModel, Object... indices) {
		MaterialModel matModel = dataModel.getMaterialModel();
		for(int i = 0;  i < indices.length; i++) {
			IMaterial mat = matModel.getByName(indices[i].toString());
		
			if (mat != null) {
				return mat.getUnit();
			}
		}
		return null;
	}
	
	/**
	 * The indices are not used: the unit depends only on the time unit, e.g. "y^-1".
	 */
	public static IUnit getTransferCoefficientUnit(DataModel dataModel, Object... indices) {
		IUnit timeUnit = dataModel.getSimulationSettings().getTimeUnit();
		return UnitFactory.getUnit(timeUnit.getName() + "^-1");
	}

	/**
	 * A delay's unit follows the same material rule as a compartment.
	 */
	public static IUnit getDelayUnit(DataModel dataModel, Object... indices) {
		return getCompartmentUnit(dataModel, indices);
	}


	/**
	 * Every element must be an IIndex, otherwise the cast throws. An empty array counts as
	 * enabled.
	 */
	public static boolean isEnabled(Object[] indices) {
		for (Object i : indices) {
			if (!((IIndex)i).isImplicitlyEnabled())
				return false;
		}
		return true;
	}

	/**
	 * When the object belongs to a data model, the model's finder locates the equations; otherwise
	 * a static search is used. The unparsed text of each equation found is set to null.
	 */
	public static void clearOriginalStringForEquations(EntryDataObject<? extends ValueContainerEntry> v) {
		DataObjectFinder finder;
		Collection<Equation> s;
		DataModel dataModel = DataModel.getDataModel(v);
		if (dataModel != null) {
			finder = dataModel.getFinder();
			s = finder.getEquationsFor(v);
		}
		else {
			s = DataObjectFinder.getEquations(v);
		}
		
		for (Equation e : s) {
			e.setUnparsedString(null, false);
		}

	}
	
	/**
	 * Product of the enabled sizes of all dimensions, scenario dimension included. Example: 3 and
	 * 4 enabled indices give 12, and any empty enabled list gives 0.
	 */
	public static int countEnabledIndices(EntryDataObject<?> event) {
		if (event.isScalar())
			return 1;
		int count = 1;
		for (int i = 0; i < event.getDimension(); i++) {
			count *= event.getIndexList(i).getEnabled().size();
		}
		return count;
	}


	/**
	 * Each position is counted within the enabled subset only. Example: in [a, b, c] with b
	 * disabled, c is at 1. An index that is not enabled gives -1 from indexOf.
	 */
	public static int[] getEnabledIndexPositions(InventoryReference ref) {
		EntryDataObject<?> edo = (EntryDataObject<?>) ref.getInventory();
		int[] indices = new int[ref.getInventory().getDimension()];
		for (int i = 0; i < indices.length; i++) {
			indices[i] = edo.getIndexList(i).getEnabled().indexOf(ref.getIndex(i));
		}
		return indices;
	}

	/**
	 * Fills the sizes in dimension order, skipping the scenario list. The array length taken from
	 * getDimensionForScenario must equal the number of non-scenario lists.
	 */
	public static int[] getEnabledSizesForScenario(EntryDataObject<?> edo) {
		int[] dim = new int[edo.getDimensionForScenario()];
		int x = 0;
		for (int i = 0; i < edo.getDimension(); i++) {
			EcolegoIndexList list = edo.getIndexList(i);
			if (!isScenarioList(list)) {
				dim[x++] = list.getEnabled().size();
			}
		}
		return dim;
	}


	/**
	 * Iterates over the index combinations of the given object.
	 */
	public static Iterator<Object[]> iterateIndices(EntryDataObject<?> exp, boolean forScenario, boolean includeDefault, boolean onlyEnabled) {
		// Uses mode NONE: every combination is produced, with no shortcut and no pinning.
		return iterateIndices(exp, forScenario, includeDefault, onlyEnabled, false);
	}

	
	public static Iterator<Object[]> iterateIndices(EntryDataObject<?> exp, boolean forScenario, boolean includeDefault, boolean onlyEnabled, boolean optimize) {
		// The optimize flag selects EMPTY_INDEX, which collapses iteration to one empty index when
		// the object holds a single non-null value.
		return iterateIndices(exp, forScenario, includeDefault, onlyEnabled, 
				optimize ? EIterationMode.EMPTY_INDEX : EIterationMode.NONE);
	}
	
	/**
	 * Shared by every call that returns the default index, so callers must not write into it.
	 */
	private static final Object[] EMPTY_INDICES = new Object[0];
	
	/**
	 * Its iterator yields EMPTY_INDICES exactly once.
	 */
	private static final List<Object[]> DEFAULTS_LIST = Arrays.asList(new Object[][] {EMPTY_INDICES});
	
	public static Iterator<Object[]> iterateIndices(EntryDataObject<?> exp, boolean forScenario, boolean includeDefault, 
			boolean onlyEnabled, EIterationMode mode) {
		boolean returnDefaultIndex = false;
		// && binds tighter than ||, so the condition is (scenario-only and no non-scenario
		// dimension) or no dimension at all. Example: an object indexed only by scenario, iterated
		// with forScenario true, yields one empty index.
		if (forScenario && exp.getDimensionForScenario() == 0 || exp.getDimension() == 0) {
			returnDefaultIndex = true;
		}
		else if (mode == EIterationMode.EMPTY_INDEX) {
			// In EMPTY_INDEX mode a single non-null stored value stands for every combination, so
			// one empty index is enough.
			int size = exp.getValues().size();
			if (size == 1) {
				if (exp.get() != null)
					returnDefaultIndex = true;
			}
		}

		if (returnDefaultIndex) {
			return DEFAULTS_LIST.iterator();
		}

		List<IIndex>[] enabledIndexLists = getIndexLists(exp, forScenario, includeDefault, onlyEnabled, 
				mode == EIterationMode.FIX_NON_USED_DIMENSIONS);
		return IndexListIterator.create(exp, enabledIndexLists);
	}

	/**
	 * @return Enabled index lists
	 */
	public static List<IIndex>[] getIndexLists(EntryDataObject<?> edo, boolean removeScenarioIndexList, boolean includeDefault, boolean onlyEnabled, 
			boolean fixNonUsedDimensions) {
		// Builds one list per dimension. The scenario dimension is dropped when
		// removeScenarioIndexList is set.
		EcolegoIndexList[] indexLists = removeScenarioIndexList ? getIndexListsForScenario(edo) : edo.getIndexLists();

		Set<EcolegoIndexList> indexListsToInclude = null;
		// Collects, by identity, the index lists that appear in at least one non-empty entry. With
		// onlyEnabled, disabled indices are filtered one by one. Without it, an entry holding any
		// disabled index is skipped whole.
		if (fixNonUsedDimensions) {
			indexListsToInclude = Sets.newIdentityHashSet();
			for (Map.Entry<DefaultValueContainer.IndexKey, ? extends ValueContainerEntry> entry : edo.entrySet()) {
				Object[] indices = entry.getKey().getIndices();
				ValueContainerEntry value = entry.getValue();
				if (!isEmpty(value)) {
					if (onlyEnabled || isEnabled(indices)) {
						for (int i = 0; i < indices.length; i++) {
							IIndex index = (IIndex) indices[i];
							if (!onlyEnabled || index.isImplicitlyEnabled()) {
								indexListsToInclude.add((EcolegoIndexList) index.getParent());
							}
						}
						// Once every list has been seen, scanning further entries cannot change
						// the result.
						if (indexListsToInclude.size() == indexLists.length) {
							break;
						}
					}
				}
			}
		}
		
		// Generic array creation is unchecked here. Each slot is filled below.
		List<IIndex>[] enabledIndexLists = new List[indexLists.length];
		for (int i = 0; i < enabledIndexLists.length; i++) {
			EcolegoIndexList list = indexLists[i];
			// A list that no non-empty entry uses is pinned to its first index, or first enabled
			// index, so it adds one position instead of its full size. Example: lists of 3 and 5
			// where only the first is used give 3 combinations instead of 15. A list with no
			// enabled indices is never pinned.
			if (fixNonUsedDimensions && !indexListsToInclude.contains(list) && list.getEnabled().size() > 0) {
				if (onlyEnabled) {
					enabledIndexLists[i] = Arrays.asList(list.getEnabled().get(0));
				}
				else {
					enabledIndexLists[i] = Arrays.asList(list.get(0));
				}
			}
			else if (includeDefault) {
				if (onlyEnabled) {
					// With includeDefault, the list is wrapped in DefaultsList.
					enabledIndexLists[i] = new DefaultsList<IIndex>(list.getEnabled());
				}
				else {
					enabledIndexLists[i] = new DefaultsList<IIndex>(list);
				}
			}
			else {
				if (onlyEnabled)
					enabledIndexLists[i] = list.getEnabled();
				else
					enabledIndexLists[i] = list;
			}
		}
		return enabledIndexLists;
	}
	
	/**
	 * Scratch list reused by isEmpty. It is cleared after a hit and is already empty otherwise, so
	 * it is always empty between calls.
	 */
	private static List<Equation> dummyContainer = new ArrayList<Equation>();


	/**
	 * An entry counts as non-empty if it is linked, or, for a parameter entry, if it has a value
	 * or a pdf. Any other entry is non-empty when at least one equation is found for it.
	 */
	private static boolean isEmpty(ValueContainerEntry entry) {
		if (entry.isLinked())
			return false;
		
		if (entry instanceof ParameterEntry) {
			ParameterEntry pEntry = (ParameterEntry) entry;
			return pEntry.getValue() == null && pEntry.getPdf() == null;
		}
		
		// Fills the shared scratch list with the equations found for this entry.
		DataObjectFinder.getEquations(dummyContainer, entry);
		if (dummyContainer.size() > 0) {
			dummyContainer.clear();
			return false;
		}
		return true;
	}

	/**
	 * The position counts enabled indices only, so disabled ones before the match do not shift it.
	 */
	public static int getEnabledIndexOfByName(IIndexList<IIndex> indexList, String name) {
		List<IIndex> enabled = indexList.getEnabled();
		
		IIndex index = se.belbezo.facilialib.domain.common.DomainUtil.getByName(name, enabled);
		return enabled.indexOf(index);
	}
	
	/**
	 * Each dimension in turn is tried against the next unmatched name. A dimension lacking that
	 * name is skipped and the name stays pending. Example: lists [A, B, C] and names b1 (in B) and
	 * c1 (in C) give [b1, c1]. Names left unmatched leave null slots at the end.
	 */
	public static Object[] getIndicesByName(EntryDataObject<?> edo, String... names) {
		Object[] indices = new Object[names.length];

		for (int i = 0, c = 0; c < indices.length && i < edo.getDimension(); i++) {
			EcolegoIndexList list = edo.getIndexList(i);
			IIndex index = list.getByName(names[c]);
			if (index != null) {
				indices[c] = index;
				c++;
				if (c == names.length)
					return indices;
			}
			
		}
		
		return indices;
	}
	
	/**
	 * @param ref		Index reference
	 * @param refs		List
	 * @return			The found reference
	 */
	public static InventoryReference getInventoryReference(InventoryReference ref, List<InventoryReference> refs) {
		// The reference is matched by its toString text, so an equal-looking reference from refs
		// is returned.
		ref = getByToString(ref.toString(), refs);
		return ref;
	}

	/**
	 * Builds one reference per index combination, without defaults and without the scenario
	 * dimension. includeDisabledIndices simply inverts the onlyEnabled flag.
	 */
	public static List<InventoryReference> createInventoryReferences(EntryDataObject<?> dataObject, boolean includeDisabledIndices) {
		List<InventoryReference> refs = new ArrayList<InventoryReference>(dataObject.getSize());
		for (Iterator<Object[]> i = iterateIndices(dataObject, true, false, !includeDisabledIndices); i.hasNext();) {
			refs.add(new InventoryReference((IEntryDataObject) dataObject, i.next()));
		}
		return refs;
	}

	/**
	 * A plain prefix test on ids. A null ancestor matches any non-null descendant, and a null
	 * descendant never matches. It is purely textual: "ab" counts as a descendant of "a".
	 */
	public static boolean isDescendant(String descendentId, String ancestorId) {
		return descendentId != null && (ancestorId == null || descendentId.startsWith(ancestorId));
	}

	public static Equation generateFullDifferentialEquation(Compartment edo, Object[] indices) {
		// Includes disabled transfers and inserts donor multiplication.
		return generateFullDifferentialEquation(edo, indices, true, true);
	}

	/**
	 * Returns null for a compartment with no parent. Otherwise the grandparent's finder supplies
	 * the connected transfers.
	 */
	public static Equation generateFullDifferentialEquation(Compartment edo, Object[] indices, boolean includeDisabledTransfers, boolean insertMultiplication) {
		Equation e = null;
		if (edo.getParent() != null) {
			DataObjectFinder finder = edo.getParent().getParent().getFinder();
			List<Transfer> tin = DataObjectFinder.getTransfers(finder.getInputConnections(edo));
			List<Transfer> tout = DataObjectFinder.getTransfers(finder.getOutputConnections(edo));
			e = generateFullDifferentialEquation(edo, indices, includeDisabledTransfers, insertMultiplication, tin, tout);
		}
		return e;
	}

	
	/**
	 * Tokens are the compartment's own equation, then "+ [donor *] transfer" for each incoming
	 * transfer, then "- [donor *] transfer" for each outgoing one. Example: own tokens [k],
	 * incoming T1 with donor S and multiply-with-donor, outgoing T2 give k + S * T1 - T2.
	 */
	@SuppressWarnings("unchecked")
	public static Equation generateFullDifferentialEquation(Compartment edo, Object[] indices, boolean includeDisabledTransfers, 
			boolean insertMultiplication, List<Transfer> tin, List<Transfer> tout) {
		List<Object> tokens = new ArrayList<Object>();
		boolean addOperator = false;
			
		Equation dydt = PropertyHelper.getDifferentialEquation(edo, indices);
		if (dydt != null && dydt.getTokens() != null && dydt.getTokens().size() > 0) {
			tokens.addAll(dydt.getTokens());
			addOperator = true;
		}
		
		if (tin.size() > 0 || tout.size() > 0) {
			for (Iterator<Transfer> i = tin.iterator() ;i.hasNext(); ) {
				Transfer t = i.next();

				if (includeDisabledTransfers || includeInDifferentialEquation(t, indices)) {
					// A plus is added only when a term already precedes, so an incoming transfer
					// with nothing before it starts the sum without a leading operator.
					if (addOperator) {
						addOperator = false;
						tokens.add(OperatorSource.PLUS);
					}

					if (insertMultiplication && Boolean.TRUE.equals(PropertyHelper.isMultiplyWithDonor(t, indices))) {
						// A donor that is not an entry object is referenced by id through an
						// UnidentifiedInventory.
						if (t.getSource() instanceof EntryDataObject<?>) {
							tokens.add(new InventoryReference((EntryDataObject<? extends ValueContainerEntry>) t.getSource()));
						} else {
							tokens.add(new InventoryReference(new UnidentifiedInventory(t.getSource().getId())));
						}
						tokens.add(OperatorSource.MULT);
					}

					tokens.add(new InventoryReference(t));
					addOperator = true;
				}
			}
			
			for (Iterator<Transfer> i = tout.iterator() ;i.hasNext(); ) {
				Transfer t = i.next();
				if (includeDisabledTransfers || includeInDifferentialEquation(t, indices)) {
					// An outgoing term always gets a minus, even as the first token, which makes
					// it a unary minus.
					tokens.add(OperatorSource.MINUS);

					if (insertMultiplication && Boolean.TRUE.equals(PropertyHelper.isMultiplyWithDonor(t, indices))) {
						// The donor is cast to an entry object with no fallback, unlike the
						// incoming case.
						tokens.add(new InventoryReference((EntryDataObject<? extends ValueContainerEntry>) t.getSource()));
						tokens.add(OperatorSource.MULT);
					}

					tokens.add(new InventoryReference(t));
				}
			}
		}
		
		Equation e = new Equation("");
		if (tokens.size() == 0) {
			// With no terms at all, the equation is the constant 0.0.
			tokens.add(Double.valueOf(0.0));
		}
		e.setTokens(tokens);

		return e;
	}

	/**
	 * Included only if the transfer is implicitly enabled, every index name is found in at least
	 * one of its index lists, and it has no transfer event at these indices. Event transfers
	 * therefore stay out of the continuous equation. Example: an index naming a material the
	 * transfer is not indexed over excludes it.
	 */
	private static boolean includeInDifferentialEquation(Transfer tc, Object[] indices) {
		if (tc.isImplicitlyEnabled()) {
			boolean ok = true;
			EcolegoIndexList[] lists = tc.getIndexLists();
			for (int i = 0; ok && i < indices.length; i++) {
				boolean contains = false;
				for (int j = 0; j < lists.length && !contains; j++) {
						contains |= lists[j].getByName(indices[i].toString()) != null;
				}
				ok &= contains;
			}
			if (!ok) return false;
			return PropertyHelper.getTransferEvent(tc, indices) == null;
		}
		return false;
	}

	/**
	 * An identity check against the six built-in lists of the list's model. A null list, or one
	 * without a model, is not built-in.
	 */
	public static boolean isBuiltIn(EcolegoIndexList list) {
		if (list == null)
			return false;
		EcolegoIndexListModel model = list.getParent();
		if (model != null) {
			return list == model.getAllCompartmentsIndexList()
					||	list == model.getAllElementsIndexList()
					||	list == model.getAllMaterialIndexList()
					||	list == model.getAllRadionuclidesIndexList()
					||	list == model.getAllScenariosIndexList()
					||	list == model.getAllTransfersIndexList();
		}
		else {
			return false;
		}
	}
	
	/**
	 * True only for the three material-like predefined types. A list without a type gives false.
	 */
	public static boolean isForMaterials(EcolegoIndexList list) {
		if (list == null)
			return false;
		EcolegoIndexList.PredefinedType type = list.getType();
		if (type == null)
			return false;
		switch (type) {
		case RADIONUCLIDES:
		case ELEMENTS:
		case MATERIALS:
			return true;
		default:
			return false;
		}
	}

	/**
	 * A null or unparseable string yields null instead of an exception.
	 */
	public static Double getDouble(String value) {
		try {
			return new Double(value);
		}
		catch (Exception e) {
			return null;
		}
	}


	/**
	 * Connects this subsystem's input to every output of other subsystems, then its output to
	 * every input of other subsystems. Each connection pair is still filtered by name matching in
	 * autoConnect.
	 */
	public static void autoConnect(ISubSystem subSystem) {
		DataObjectFinder finder = DataModel.getDataModel(subSystem).getFinder();
		ModelInput input = finder.getModelInput(subSystem);
		if (input != null) {
			for (ModelOutput out : finder.getModelOutputs()) {
				if (out.getSubSystem() != subSystem)
					autoConnect(input, out);
			}
		}
		
		ModelOutput output = finder.getModelOutput(subSystem);
		if (output != null) {
			for (ModelInput in : finder.getModelInputs()) {
				if (in.getSubSystem() != subSystem)
					autoConnect(in, output);
			}
		}
	}

	/**
	 * Mirrors autoConnect without changing anything. Each loop stops at the first pair with a
	 * matching name.
	 */
	public static boolean canAutoConnect(ISubSystem subSystem) {
		DataObjectFinder finder = DataModel.getDataModel(subSystem).getFinder();
		boolean canAutoConnect = false;
		ModelInput input = finder.getModelInput(subSystem);
		if (input != null) {
			 List<ModelOutput> outputs = finder.getModelOutputs();
			 for (int i = 0; i < outputs.size() && !canAutoConnect; i++) {
				 if (outputs.get(i).getSubSystem() != subSystem) {
					 canAutoConnect |= getMatchingNames(input, outputs.get(i), finder).size() > 0;
				 }
			 }
		}
		
		ModelOutput output = finder.getModelOutput(subSystem);
		if (output != null) {
			List<ModelInput> inputs = finder.getModelInputs();
			for (int i = 0; i < inputs.size() && !canAutoConnect; i++) {
				if (inputs.get(i).getSubSystem() != subSystem) {
					canAutoConnect |= getMatchingNames(inputs.get(i), output, finder).size() > 0; 
				}
			}
		}
		
		return canAutoConnect;
	}

	/**
	 * Reuses the connector between this output and input if one exists, or creates one. It is
	 * added to the block model only if it ends up with at least one connection.
	 */
	public static void autoConnect(ModelInput input, ModelOutput output) {
		DataModel dataModel = DataModel.getDataModel(input);
		DataObjectFinder finder = dataModel.getFinder();
		List<Pair<EntryDataObject<?>>> matchingNames = getMatchingNames(input, output, finder);
		if (matchingNames.size() > 0) {
			DataObjectFactory factory = dataModel.getFactory();
			Connector con = finder.getConnector(input, output);
			if (con == null) {
				con = factory.createConnector(output, input);
			}
			createPairs(input, output, finder, matchingNames, con);
			if (con.getModelConnections().size() > 0) {
				dataModel.getBlockModel().add(con);
			}		
		}
	}

	/**
	 * The connector's existing pairs are copied and extended, never dropped. A pair is skipped
	 * when its target already receives from that source. Each stored pair is (source GUID, target
	 * GUID).
	 */
	public static void createPairs(ModelInput input,
			ModelOutput output, DataObjectFinder finder,
			List<Pair<EntryDataObject<?>>> matchingPairs, Connector con) {
		List<Pair<GUID>> guids = new ArrayList<Pair<GUID>>(con.getModelConnections());
		for (Pair<EntryDataObject<?>> matchingPair : matchingPairs) {
			EntryDataObject<?> target = matchingPair.getTarget();
			EntryDataObject<?> source = matchingPair.getSource();
			
			if (!finder.getOutputsForInput(target).contains(source)) {
				Pair<GUID> pair = new Pair<GUID>(source.getGUID(), target.getGUID());
				guids.add(pair);
			}
		}
		con.setModelConnections(guids);
	}

	/**
	 * An input object is eligible if it allows auto-connection and either allows multiple
	 * connections or has none yet. Output objects face the same test, and each is matched to an
	 * eligible input of the same name. Pairs are built as (output object, input object), i.e.
	 * (source, target).
	 */
	public static List<Pair<EntryDataObject<?>>> getMatchingNames(ModelInput input, ModelOutput output, DataObjectFinder finder) {
		List<EntryDataObject<?>> inputs = new ArrayList<EntryDataObject<?>>();
		for (GUID guid : input.getInterfaceObjects()) {
			if (input.isAllowAutoConnections(guid)) {
				EntryDataObject<?> i = (EntryDataObject<?>) finder.getByGUID(guid);
				int numberOfConnections = finder.getOutputsForInput(i).size();
				if (input.isAllowMultipleConnections(guid) || numberOfConnections == 0) {
					inputs.add(i);
				}
			}
		}
		List<Pair<EntryDataObject<?>>> matchingNames = new ArrayList<Pair<EntryDataObject<?>>>();
		for (GUID guid : output.getInterfaceObjects()) {
			if (output.isAllowAutoConnections(guid)) {
				EntryDataObject<?> matchingOutput = (EntryDataObject<?>) finder.getByGUID(guid);
				String name = matchingOutput.getName();
				// If several eligible inputs share the name, which one is matched depends on the
				// inherited getByName.
				EntryDataObject<?> matchingInput = (EntryDataObject<?>) getByName(name, inputs);
				
				if (matchingInput != null) {
					int numberOfConnections = finder.getInputsForOutput(matchingOutput).size();
					if (output.isAllowMultipleConnections(guid) || numberOfConnections == 0) {
						matchingNames.add(new Pair<EntryDataObject<?>>(matchingOutput, matchingInput));
					}
				}
			}
		}
		return matchingNames;
	}

	/**
	 * Units count as validated if either the warning or the error preference is on.
	 */
	public static boolean areUnitsValidated() {
		return Resources.getBooleanPreference("validation.units.warnings")
				|| Resources.getBooleanPreference("validation.units.errors");
	}

	/**
	 * Staying in the same subsystem is always valid. Model inputs, model outputs and transport
	 * markers never leave their subsystem. A subsystem may not move into a transport subsystem,
	 * into itself or into one of its own descendants.
	 */
	public static boolean isValidMove(IDataObject dataObject, ISubSystem targetSubSystem) {
		if (dataObject == null || targetSubSystem == null)
			return false;

		if (dataObject.getSubSystem() == targetSubSystem) {
			return true;
		}
		if (dataObject instanceof ModelInput || dataObject instanceof ModelOutput)
			return false;
		if (dataObject instanceof TransportBegin ||
				dataObject instanceof TransportEnd ||
				dataObject instanceof TransportNumber ||
				dataObject instanceof TransportElementCounter)
			return false;

		if (dataObject instanceof ISubSystem) {
			if (targetSubSystem instanceof TransportSubSystem) {
				return false;
			}

			if (dataObject == targetSubSystem)
				return false;
			if (isAncestor((ISubSystem) dataObject, targetSubSystem))
				return false;

		}
		return true;
	}

	/**
	 * A missing entry or parent counts as editable, so only a parent that refuses makes the entry
	 * read-only.
	 */
	public static boolean isEditable( ValueContainerEntry entry ) {
		return entry == null || entry.getParent() == null || entry.getParent().isEditable();
	}


	/**
	 * λ = ln 2 / half-life, with the half-life converted into the simulation time unit. Example: a
	 * half-life of 10 time units gives about 0.0693.
	 */
	public static double getLambda(DataModel dataModel, INuclide material) {
		IUnit unit = SimulationUtil.getSimulationSettings(dataModel.getParent()).getTimeUnit();
		return Math.log(2.0) / UnitFactory.convertFromStandard(material.getHalfLife(), unit);
	}

	/**
	 * Compartments, transfers and transport operations that sit in a model with materials take
	 * their unit at the first material. Other entry objects use getUnit with no indices, and
	 * non-entry objects report their own unit.
	 */
	public static IUnit getDefaultUnit(IDataObject dataObject) {
		if (dataObject instanceof EntryDataObject<?>) {
			EntryDataObject<?> edo = (EntryDataObject<?>) dataObject;
			if ((edo instanceof Transfer || edo instanceof Compartment || edo instanceof TransportOperation) && edo.getParent() != null) {
				EcolegoIndexList materials = DataModel.getDataModel(edo).getIndexListModel().getAllMaterialIndexList();
				if (materials.size() > 0)
					return getUnit(edo, materials.get(0));
			}
			IUnit unit = DomainUtil.getUnit(edo);
			if (unit != null)
				return unit;
		}
		else {
			return dataObject.getUnit();
		}

		return null;
	}

	/**
	 * Dimensions are removed when their root list is the all-scenarios list. The array is one
	 * shorter as soon as one is found, so this relies on at most one scenario dimension.
	 */
	public static List<IIndex>[] getEnabledIndexListsForScenario(EntryDataObject<?> p) {
		boolean noScenario = true;
		EcolegoIndexList allScenarios = DataModel.getDataModel(p).getIndexListModel().getAllScenariosIndexList();
		for (int i = 0; i < p.getDimension() && noScenario; i++) {
			if (allScenarios == p.getIndexList(i).getRootIndexList()) 
				noScenario = false;
		}
		List<IIndex>[] lists;
		if (noScenario) {
			lists = new List[p.getDimension()];
		}
		else {
			lists = new List[p.getDimension() - 1];
		}
		int j = 0;
		for (int i = 0; i < p.getDimension(); i++) {
			if (allScenarios != p.getIndexList(i).getRootIndexList()) {
				lists[j] = p.getIndexList(i).getEnabled();
				j++;
			}
		}
		return lists;
	}


	/**
	 * Product of the enabled sizes with the scenario dimension left out; an empty enabled list
	 * gives 0.
	 */
	public static int getEnabledSize(EntryDataObject<?> edo) {
		int size = 1;
		for (EcolegoIndexList list : getIndexListsForScenario(edo)) {
			size *= list.getEnabled().size();
		}
		return size;
	}
	
	/**
	 * Finds the scenario dimension by its SCENARIOS type, whereas isScenarioList compares root
	 * lists. With no scenario dimension, getIndexLists is returned as is.
	 */
	public static EcolegoIndexList[] getIndexListsForScenario(EntryDataObject<?> edo) {
		boolean noScenario = true;
		EcolegoIndexList allScenarios = null;
		int dim = edo.getDimension();
		for (int i = 0; i < dim && noScenario; i++) {
			EcolegoIndexList list = edo.getIndexList(i);
			if (list.getType() == EcolegoIndexList.PredefinedType.SCENARIOS)
				noScenario = false;
		}
		
		if (noScenario) {
			return edo.getIndexLists();
		}

		// Sized for exactly one scenario dimension.
		EcolegoIndexList[] lists = new EcolegoIndexList[dim - 1];
		int j = 0;
		for (int i = 0; i < dim; i++) {
			if (edo.getIndexList(i).getType() != EcolegoIndexList.PredefinedType.SCENARIOS) {
				lists[j] = edo.getIndexList(i);
				j++;
			}
		}
		return lists;
	}

	/**
	 * A list without a parent model is never a scenario list.
	 */
	public static boolean isScenarioList(EcolegoIndexList list) {
		if (list != null && list.getParent() != null) {
			return list.getRootIndexList() == list.getParent().getAllScenariosIndexList();
		}
		return false;
	}
	
	/**
	 * Returns null for objects that are not scenario dependent.
	 */
	public static EcolegoIndexList getScenarioIndexList(EntryDataObject<?> edo) {
		if (edo.isScenarioDependent()) {
			return edo.getIndexList(getScenarioIndexListPosition(edo));
		}
		return null;
	}

	public static int getScenarioIndexListPosition(EntryDataObject<?> edo) {
		if (edo.isScenarioDependent()) {
			for (int i = 0; i < edo.getDimension(); i++) {
				EcolegoIndexList list = edo.getIndexList(i);
				if (isScenarioList(list)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * For a full-length array, the scenario position comes from the object's index lists. A
	 * shorter array is scanned for an index whose parent list is a scenario list, and is returned
	 * unchanged if none is found. Example: [a, s1, b] with the scenario at 1 gives [a, b].
	 */
	public static Object[] removeScenarioIndex(EntryDataObject<?> container, Object[] indices) {
		if (container.isScenarioDependent()) {
			int pos = -1;

			if (indices.length == container.getDimension()) {
				pos = getScenarioIndexListPosition(container);
			}
			else {
				for (int i = 0; i < indices.length; i++) {
					if (isScenarioList((EcolegoIndexList) ((IIndex)indices[i]).getParent())) {
						pos = i;
						break;
					}
				}
				if (pos == -1) {
					return indices;
				}
			}
			
			Object[] newIndices = new Object[indices.length - 1];
			int j = 0;
			for (int i = 0; i < pos; i++) {
				newIndices[j++] = indices[i];
			}
			for (int i = pos + 1; i < indices.length; i++) {
				newIndices[j++] = indices[i];
			}
			return newIndices;
		}
		return indices;
	}

	/**
	 * Uses the scenario's own settings when the indices are full-length and name an existing
	 * scenario. Every other case falls back to the model's settings.
	 */
	public static ProbabilisticSettings getProbabilisticSettings(EntryDataObject<?> container, Object[] indices) {
		if (container.isScenarioDependent() && container.getParent() != null) {
			int scenarioPos = getScenarioIndexListPosition(container);
			if (scenarioPos != -1) {
				if (indices.length == container.getDimension()) {
					EcolegoIndexList scenarioIndexList = container.getIndexList(scenarioPos);
					IIndex index = (IIndex) indices[scenarioPos];
					if (index != null) {
						String scenarioName;
						// Root and subset lists are addressed by index name. Other scenario lists
						// are mapped, and the mapped nuclides' text is used as the scenario name.
						if (scenarioIndexList.isRootIndexList() || scenarioIndexList.isSubSet()) {
							scenarioName = index.getName();
						}
						else {
							scenarioName = scenarioIndexList.getMapping().getNuclides(index).toString();
						}
						Scenario scenario = DataModel.getDataModel(container).getScenarioModel().getByName(scenarioName);

						if (scenario !=null ) {
							return scenario.getProbabilisticSettings();
						}
					}
				}
			}
		}
		DataModel dataModel = DataModel.getDataModel(container);
		return dataModel.getProbabilisticSettings();
	}
	
	/**
	 * Settings owned by a scenario come from that scenario. Otherwise the parent is cast to
	 * DataModel.
	 */
	public static ProbabilisticSettings getProbabilisticSettings(SensitivityAnalysisSettings analSettings) {
		if (analSettings.getParent() instanceof Scenario)
			return ((Scenario)analSettings.getParent()).getProbabilisticSettings();
		return ((DataModel)analSettings.getParent()).getProbabilisticSettings();
	}
	
	/**
	 * Mirror of the method above, from probabilistic to sensitivity settings.
	 */
	public static SensitivityAnalysisSettings getSensitivityAnalysisSettings(ProbabilisticSettings probSettings) {
		if (probSettings.getParent() instanceof Scenario)
			return ((Scenario)probSettings.getParent()).getSensitivityAnalysisSettings();
		return ((DataModel)probSettings.getParent()).getSensitivityAnalysisSettings();
	}

	/**
	 * A null result means the settings are model-wide, or that settings was null.
	 */
	public static Scenario getScenarioForSettings(Settings settings) {
		if (settings != null) {
			if (settings.getParent() instanceof Scenario) {
				return (Scenario) settings.getParent();
			}
		}
		return null;
	}

	/**
	 * Collects the time points of every combination into a TreeSet, so the result is sorted
	 * ascending and free of duplicates. A given scenario removes the scenario dimension from
	 * iteration, and the wrapper supplies it back.
	 */
	public static Collection<? extends Double> getLookupTableTimePoints(LookupTable table, boolean onlyEnabledIndices, Scenario scenario) {
		Set<Double> time = new TreeSet<Double>();
		ScenarioIndexWrapper wrapper = new ScenarioIndexWrapper(scenario, DataModel.getDataModel(table));
		for (Iterator<Object[]> i = iterateIndices(table, scenario != null, false, onlyEnabledIndices, true); i.hasNext();) {
			Object[] wrappedIndices = wrapper.wrap(i.next());
			for (double t : getTimes(table, wrappedIndices)) {
				time.add(t);
			}
		}
		return time;
	}
	
	
	/**
	 * Null unless the entry's link is a result link.
	 */
	public static OutputReference getLinkReference(EntryDataObject<?> edo, Object[] wrappedIndices) {
		EntryLink link = PropertyHelper.getLink(edo, wrappedIndices);
		return link instanceof ResultLink ? ((ResultLink) link).getOutputReference() : null;
	}

	
	/**
	 * A null link flag counts as not linked.
	 */
	public static boolean isLinked(EntryDataObject<?> edo, Object[] wrappedIndices) {
		return Boolean.TRUE.equals(PropertyHelper.isLinked(edo, wrappedIndices));
	}
	
	/**
	 * For a linked entry, an unresolved or time-independent output gives the single simulation
	 * start time; otherwise the times stored for the link's context id. An unlinked entry gives
	 * the keys of its value map, in that map's iteration order, or an empty array.
	 */
	public static double[] getTimes(LookupTable table, Object[] wrappedIndices) {
		double[] time;
		if (isLinked(table, wrappedIndices)) {
			EcolegoProject project = EcolegoProject.getProject(table);
			ResultModel resultModel = project.getSimulationModel().getResultModel();

			OutputReference ref = getLinkReference(table, wrappedIndices);
			
			// The result model is addressed without the scenario index.
			Object[] indices = removeScenarioIndex(table, wrappedIndices);
			OutputReference resolved = resultModel.resolve(ref,indices );
			if (resolved == null || !resultModel.isTimeDependent(resolved)) {
				time = new double[]{SimulationUtil.getStartTime(project.getDataModel().getSimulationSettings())};
			}
			else {
				try {
					time = resultModel.getTime(ref.getContextId());
				}
				catch (RepositoryException e) {
					// Repository failures are rethrown unchecked.
					throw new RuntimeException(e);
				}
			}
		}
		else {
			Map<Double, Double> values = PropertyHelper.getValues(table, wrappedIndices);
			if (values != null) {
				time = new double[values.size()];
				int x = 0;
				for (Double t : values.keySet()) {
					time[x] = t;
					x++;
				}
			} 
			else {
				time = new double[0];
			}
		}
		return time;
	}
	
	/**
	 * Linked entries read from the result model, and an unresolved link gives an empty array. A
	 * probabilistic result is read at the given iteration. Unlinked entries list the map's values
	 * in key order, with NaN for a missing value, so positions line up with getTimes.
	 */
	public static double[] getValues(LookupTable table, int iteration, Object... wrappedIndices) {
		double[] values;
		if (isLinked(table, wrappedIndices)) {
			EcolegoProject project = EcolegoProject.getProject(table);
			ResultModel resultModel = project.getSimulationModel().getResultModel();

			OutputReference ref = getLinkReference(table, wrappedIndices);
			Object[] indices = removeScenarioIndex(table, wrappedIndices);
			OutputReference resolved = resultModel.resolve(ref,indices );

			if (resolved == null) {
				values = new double[0];
			}
			else {
				try {
					if (resultModel.isProbabilistic(resolved)) {
						values = resultModel.getLinkedValues(table, iteration, wrappedIndices);
					}
					else {
						values = resultModel.getLinkedValues(table, wrappedIndices);
					}
				}
				catch (RepositoryException e) {
					throw new RuntimeException(e);
				}
			}
		}
		else {
			Map<Double, Double> timeAndValues = PropertyHelper.getValues(table, wrappedIndices);
			if (timeAndValues != null) {
				values = new double[timeAndValues.size()];
				int x = 0;
				for (Double t : timeAndValues.keySet()) {
					Double v = timeAndValues.get(t);
					if (v != null)
						values[x] = v;
					else
						values[x] = Double.NaN;
					
					x++;
				}
			}
			else {
				values = new double[0];
			}
		}
		return values;
	}

	public static Double getValue(LookupTable table, Object... indices) {
		return getValue(table, 0, indices);
	}

	/**
	 * Linked entries index into the result values. Unlinked entries advance the key iterator pos
	 * times, so pos 2 returns the value of the third key. An out-of-range pos throws.
	 */
	public static Double getValue(LookupTable table, int pos, Object... indices) {
		if (isLinked(table, indices)) {
			EcolegoProject project = EcolegoProject.getProject(table);
			ResultModel resultModel = project.getSimulationModel().getResultModel();
			try {
				return resultModel.getLinkedValues(table, indices)[pos];
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		else {
			Map<Double, Double> values = PropertyHelper.getValues(table, indices);
			Iterator<Double> i = values.keySet().iterator();
			for (int p = 0; p < pos; p++) {
				i.next();
			}
			return values.get(i.next());
		}
	}


	/**
	 * @return the time points (dates in seconds) of a time series entry, in ascending order
	 */
	public static long[] getTimes(TimeSeries table, Object[] wrappedIndices) {
		Map<Long, Double> values = PropertyHelper.getValues(table, wrappedIndices);
		// A null map gives an empty array.
		long[] time = new long[values != null ? values.size() : 0];
		int x = 0;
		if (values != null) {
			for (Long t : values.keySet()) {
				time[x++] = t;
			}
		}
		return time;
	}

	/**
	 * @return the values of a time series entry in the order of {@link #getTimes(TimeSeries, Object[])},
	 *         NaN where a value is missing
	 */
	public static double[] getValues(TimeSeries table, Object... wrappedIndices) {
		// Values are read in the map's value order, which matches its key order in getTimes.
		Map<Long, Double> timeAndValues = PropertyHelper.getValues(table, wrappedIndices);
		double[] values = new double[timeAndValues != null ? timeAndValues.size() : 0];
		int x = 0;
		if (timeAndValues != null) {
			for (Double v : timeAndValues.values()) {
				values[x++] = v != null ? v : Double.NaN;
			}
		}
		return values;
	}

	/**
	 * Time series entries hold no links, so every iteration has the same values.
	 */
	public static double[] getValues(TimeSeries table, int iteration, Object... wrappedIndices) {
		// The iteration argument is ignored.
		return getValues(table, wrappedIndices);
	}

	/**
	 * @return the first value of a time series entry
	 */
	public static Double getValue(TimeSeries table, Object... indices) {
		// Returns the first value in the map's order.
		Map<Long, Double> values = PropertyHelper.getValues(table, indices);
		return values.values().iterator().next();
	}

	/**
	 * Time at position pos. Linked entries read the stored time array for the link's context id;
	 * unlinked entries step through the map's keys.
	 */
	public static Double getTime(LookupTable table, int pos, Object... wrappedIndices) {
		if (isLinked(table, wrappedIndices)) {
			EcolegoProject project = EcolegoProject.getProject(table);
			ResultModel resultModel = project.getSimulationModel().getResultModel();
			OutputReference ref = getLinkReference(table, wrappedIndices);
			try {
				return resultModel.getTime(ref.getContextId())[pos];
			}
			catch (RepositoryException e) {
				throw new RuntimeException(e);
			}
		}
		else {
			Map<Double, Double> values = PropertyHelper.getValues(table, wrappedIndices);
			Iterator<Double> i = values.keySet().iterator();
			for (int p = 0; p < pos; p++) {
				i.next();
			}
			return i.next();
		}
	}
	
	/**
	 * Clears value, author, pdf, bounds, reference and value unit on every entry. The DB GUID is
	 * cleared only when asked.
	 */
	public static void deleteValues(EcolegoParameter p, boolean deleteDBGUIDs) {
		for (ParameterEntry e : p.getValues()) {
			e.setValue(null);
			e.setValueAuthor(null);
			e.setPdf(null);
			e.setMin(null);
			e.setMax(null);
			e.setReference(null);
			e.setValueUnit(null);
			
			if (deleteDBGUIDs) {
				e.setDBGUID(null);
			}
		}
	}
	/**
	 * Same clearing for lookup-table entries, which hold a value map rather than a pdf or bounds.
	 */
	public static void deleteValues(LookupTable p, boolean deleteDBGUIDs) {
		for (LookupTableEntry e : p.getValues()) {
			e.setValues(null);
			e.setValueAuthor(null);
			e.setReference(null);
			e.setValueUnit(null);
			if (deleteDBGUIDs) {
				e.setDBGUID(null);
			}
		}
	}
	
	
	/**
	 * In an external subsystem, an input may expose lookup tables and parameters, and an output
	 * may expose external model results. Elsewhere, every entry object of the subsystem is
	 * offered, plus the interface objects of same-class interfaces in child subsystems.
	 */
	public static List<EntryDataObject<?>> getAvailableInterfaceObjects(IModelInterface editedObject) {
		DataModel dataModel = DataModel.getDataModel(editedObject);
		ISubSystem subSystem = editedObject.getSubSystem();
		List<IDataObject> objects = dataModel.getFinder().getBySubSystem(subSystem);
		List<EntryDataObject<?>> edos = new ArrayList<EntryDataObject<?>>();
		if (subSystem instanceof ExternalSubSystem) {
			for (IDataObject d : objects) {
				if (editedObject instanceof ModelInput) {
					if (d instanceof LookupTable || d instanceof EcolegoParameter) {
						edos.add((EntryDataObject<?>)d);
					}
				}
				else {
					if (d instanceof ExternalModelResult) {
						edos.add((EntryDataObject<?>)d);
					}
				}
			}
		}
		else {
			for (IDataObject d : objects) {
				if (d instanceof EntryDataObject<?>) {
					edos.add((EntryDataObject<?>)d);
				}
			}
			// The class of the edited object decides whether inputs or outputs are gathered.
			List<? extends IModelInterface> childInterfaces = dataModel.getFinder().getByType(editedObject.getClass());
			for (IModelInterface d : childInterfaces) {
				if (DataObjectFinder.isChildOf(d.getSubSystem(), subSystem)) {
					for (GUID guid : d.getInterfaceObjects()) {
						IDataObject i = (IDataObject) dataModel.getFinder().getByGUID(guid);
						if (i instanceof EntryDataObject<?>) {
							edos.add((EntryDataObject<?>) i);	
						}
					}
				}
			}
		}
		return edos;
	}

	/**
	 * pos[i] selects an index from list i, so both arrays must have the same length.
	 */
	public static Object[] getIndices(List<IIndex>[] indexLists, int[] pos) {
		Object[] indices = new Object[indexLists.length];
		for (int i = 0; i < indexLists.length; i++) {
			indices[i] = indexLists[i].get(pos[i]);
		}
		return indices;
	}
	
	/**
	 * Total count of enabled combinations without the scenario dimension.
	 */
	public static int getTotalEnabledSizeForScenario(EntryDataObject<?> edo) {
		return MultiDimUtil.getTotalSize(getEnabledSizesForScenario(edo));
	}
	
	/**
	 * Returns the first non-scenario list of the target that the operation does not itself carry.
	 * A scalar operation takes the target's first list, and a target that is scalar apart from
	 * scenario gives null.
	 */
	public static EcolegoIndexList getOperationTargetIndexList(IndexOperation iop) {
		EntryDataObject<?> target = PropertyHelper.getTarget(iop);
		EcolegoIndexList[] tLists = getIndexListsForScenario(target);
		if (target.getDimensionForScenario() == 0)
			return null;
		else if (iop.getDimension() == 0)
			return tLists[0];
		else {
			for (int t = 0; t < tLists.length; t++) {
					boolean contains = false;
					EcolegoIndexList tList = tLists[t];
					for (int i = 0; i < iop.getDimension(); i++) {
						if (tList == iop.getIndexList(i))
							contains = true;
					}
					if (!contains) 
						return tList;
				}
		}
		return null;
	}

	/**
	 * True if any dimension has no enabled index, which makes the combination count zero.
	 */
	public static boolean hasEmptyIndexList(EntryDataObject<?> edo) {
		for (int i = 0; i < edo.getDimension(); i++) {
			if (edo.getIndexList(i).getEnabled().size() == 0)
				return true;
		}
		return false;
	}

	public static Collection<EntryDataObject<?>> getEntryDataObjects(List<?> objects) {
		List<EntryDataObject<?>> lazyList = null;
		for (Object c : objects) {
			if (c instanceof EntryDataObject<?>) {
				lazyList = CollectionUtil.lazyAdd(lazyList, (EntryDataObject<?>) c);
			}
		}
		return CacheUtil.guaranteeNotNull(lazyList);
	}

	/**
	 * Moves a connector to a new output and remaps each old pair to the new output's object with
	 * the same id relative to its subsystem. Pairs with no counterpart are dropped, and so are
	 * pairs whose new object already has inputs but does not allow multiple connections.
	 */
	public static void moveConnector(Connector c, ModelOutput newOutput) {
		DataObjectFinder finder = DataModel.getDataModel(newOutput).getFinder();

		// Save old pairs
		List<Pair<GUID>> oldPairs = c.getModelConnections();
		// Taken from the connector before its source is changed.
		String oldSubSystemId = c.getSubSystem().getId();
		
		try {
			// A vetoed change is printed and ignored, and remapping continues.
			c.setSource(newOutput);
		}
		catch (PropertyVetoException ignored) {ignored.printStackTrace();}

		Map<String, EntryDataObject<?>> newOutputObjectsByName = new HashMap<String, EntryDataObject<?>>();
		String newSubSystemId = newOutput.getSubSystem().getId();
		for (GUID guid : newOutput.getInterfaceObjects()) {
			EntryDataObject<?> newOutputObject = (EntryDataObject<?>) finder.getByGUID(guid);
			String relId = DataObjectFinder.getRelativeId(newSubSystemId, newOutputObject.getId());
			newOutputObjectsByName.put(relId, newOutputObject);
		}

		// The connector holds no pairs while the connection counts below are taken.
		c.setModelConnections(Collections.<Pair<GUID>>emptyList());
		List<Pair<GUID>> newPairs = new ArrayList<Pair<GUID>>();
		for (Pair<GUID> pair : oldPairs) {
			EntryDataObject<?> oldOutputObject = (EntryDataObject<?>) finder.getByGUID(pair.source);
			String relId = DataObjectFinder.getRelativeId(oldSubSystemId, oldOutputObject.getId());
			EntryDataObject<?> newOutputObject = newOutputObjectsByName.get(relId);

			if (newOutputObject != null) {
				int numberOfConnections = finder.getInputsForOutput(newOutputObject).size();
				if (newOutput.isAllowMultipleConnections(newOutputObject.getGUID()) || numberOfConnections == 0) {
					// The target GUID is kept; only the source side is replaced.
					newPairs.add(new Pair<GUID>(newOutputObject.getGUID(), pair.target));
				}
			}
		}
		
		c.setModelConnections(newPairs);
	}

	/**
	 * Mirror of the output case: the target changes and the old pairs are remapped by relative id
	 * to the new input's objects.
	 */
	public static void moveConnector(Connector c, ModelInput newInput) {
		DataObjectFinder finder = DataModel.getDataModel(newInput).getFinder();

		// Save old pairs
		List<Pair<GUID>> oldPairs = c.getModelConnections();
		ModelInput oldInput = c.getTarget();
		String oldSubSystemId = oldInput.getSubSystem().getId();
		
		try {
			c.setTarget(newInput);
		}
		catch (PropertyVetoException ignored) {ignored.printStackTrace();}

		Map<String, EntryDataObject<?>> newInputObjectsByName = new HashMap<String, EntryDataObject<?>>();
		String newSubSystemId = newInput.getSubSystem().getId();
		for (GUID guid : newInput.getInterfaceObjects()) {
			EntryDataObject<?> newInputObject = (EntryDataObject<?>) finder.getByGUID(guid);
			String relId = DataObjectFinder.getRelativeId(newSubSystemId, newInputObject.getId());
			newInputObjectsByName.put(relId, newInputObject);
		}

		c.setModelConnections(Collections.<Pair<GUID>>emptyList());
		List<Pair<GUID>> newPairs = new ArrayList<Pair<GUID>>();
		for (Pair<GUID> pair : oldPairs) {
			EntryDataObject<?> oldInputObject = (EntryDataObject<?>) finder.getByGUID(pair.target);
			String relId = DataObjectFinder.getRelativeId(oldSubSystemId, oldInputObject.getId());
			EntryDataObject<?> newInputObject = newInputObjectsByName.get(relId);

			if (newInputObject != null) {
				int numberOfConnections = finder.getOutputsForInput(newInputObject).size();
				if (newInput.isAllowMultipleConnections(newInputObject.getGUID()) || numberOfConnections == 0) {
					// The source GUID is kept; only the target side is replaced.
					newPairs.add(new Pair<GUID>(pair.source, newInputObject.getGUID()));
				}
			}
		}
		
		c.setModelConnections(newPairs);
	}

	/**
	 * Keeps the lists whose predefined type equals the given type, in their original order. A null
	 * type selects untyped lists.
	 */
	public static List<EcolegoIndexList> getByType(List<EcolegoIndexList> indexListModel,
			EcolegoIndexList.PredefinedType type) {
		List<EcolegoIndexList> lists = new ArrayList<EcolegoIndexList>();
		for (EcolegoIndexList list : indexListModel) {
			if (list.getType() == type)
				lists.add(list);
		}
		return lists;
	}
}
