/*
 * Compares a target project with a source project and builds a tree of merge deltas that can then
 * be accepted into the target or rejected one at a time. Throughout, the "a" side is the target
 * and the "b" side is the source. The constructor diffs the two block models, matching blocks by
 * GUID and going down into each shared block's properties and, for entry blocks, into the value
 * entries at each index. Every delta below the project-level root is registered in the deltas map
 * under its resource, and removal and prerequisite links rely on that map. Accepting a delta
 * commits its prerequisites and children before the delta itself. Both accepting and rejecting
 * remove the delta and prune emptied changed parents, and listeners hear of each addition and
 * removal.
 */
package se.belbezo.ecolego.domain.compare;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.CompartmentEntry;
import se.belbezo.ecolego.domain.DelayEntry;
import se.belbezo.ecolego.domain.DiscreteEventEntry;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.ExpressionEntry;
import se.belbezo.ecolego.domain.IndexOperation;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.LookupTableEntry;
import se.belbezo.ecolego.domain.MinMax;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.domain.RecorderEntry;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.block.AbstractEntryBlock;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.model.BlockModel;
import se.belbezo.ecolego.domain.model.ChangeTrackerUtil;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.facilialib.domain.common.DomainUtil;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.util.StringUtil;

public class MergeModel {

	/**
	 * Maps each delta's resource to the delta, filled only through addDelta; put replaces an
	 * earlier delta with the same resource. The root project delta is never added here.
	 */
	Map<Object, IMergeDelta> deltas = new HashMap<Object, IMergeDelta>();
	/**
	 * Null when the constructor found no difference at all.
	 */
	IMergeDelta rootDelta = null;
	EcolegoProject targetProject;
	EcolegoProject sourceProject;
	/**
	 * Stays null until the first addMergeListener call, so no listener can hear the deltas added
	 * while the constructor runs.
	 */
	List<IMergeListener> listeners;

	/**
	 * Chooses how the block lists are gathered for comparison; the string is the label that
	 * toString returns.
	 */
	enum CompareMode {
		BY_NAME_LOCATION("Name and location"), BY_IDENTITY("Identity");
		String name;
		CompareMode(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}
	/**
	 * Field initializers run before the constructor body, so the diff that the constructor starts
	 * always sees BY_IDENTITY.
	 */
	CompareMode mode = CompareMode.BY_IDENTITY;


	public EcolegoProject getTargetProject() {
		return targetProject;
	}

	public EcolegoProject getSourceProject() {
		return sourceProject;
	}

	/**
	 * All diffing happens here, so the model is complete when construction returns; later calls
	 * only accept or reject the deltas it holds.
	 */
	public MergeModel(EcolegoProject target, EcolegoProject source) {
		this.targetProject = target;
		this.sourceProject = source;
		ObjectChangedDelta projectDelta = new ObjectChangedDelta(target, source);
		IMergeDelta blockModelDelta = diff(target.getDataModel().getBlockModel(), source.getDataModel().getBlockModel());
		if (blockModelDelta != null) {
			this.addDelta(projectDelta, blockModelDelta);
		}
		// A project delta with no children means the block models match, and then getRootDelta
		// returns null.
		rootDelta = projectDelta.getChildDeltas().size() > 0 ? projectDelta : null;
	}



	/**
	 * BY_NAME_LOCATION compares the objects found under each project's root subsystem; otherwise
	 * the block model is compared directly as a list of blocks.
	 */
	private IMergeDelta diff(BlockModel aList, BlockModel bList) {
		if (mode == CompareMode.BY_NAME_LOCATION) {
			ISubSystem aRoot = aList.getParent().getRootSubSystem();
			ISubSystem bRoot = bList.getParent().getRootSubSystem();
			return diff(aRoot, bRoot);
		}
		return diff((List)aList, (List)bList);
	}

	/**
	 * Each side is looked up with its own project's finder, since a GUID resolves only within the
	 * project that owns it.
	 */
	private IMergeDelta diff(ISubSystem aRoot, ISubSystem bRoot) {
		DataObjectFinder aFinder = ((BlockModel)aRoot.getParent()).getParent().getFinder();
		DataObjectFinder bFinder = ((BlockModel)bRoot.getParent()).getParent().getFinder();

		List<IDataObject> aList = aFinder.getBySubSystem(aRoot);
		List<IDataObject> bList = bFinder.getBySubSystem(bRoot);

		return diff(aList, bList);
	}

	/**
	 * Returns a CHANGED delta over the two lists holding the added, removed and changed blocks, or
	 * null when none were found; a and b must contain only IBlock instances.
	 */
	private IMergeDelta diff(List<? extends IDataObject> aList, List<? extends IDataObject> bList) {
		if (aList == null && bList== null) {
			return null;
		}
		IMergeDelta listDelta = new ObjectChangedDelta(aList, bList);
		// Added blocks are recorded before any shared block is compared, so that a reference diff
		// in the second loop can find the added delta of a block present only in the source.
		for (int i = 0; i < bList.size(); i++) {
			IBlock bBlock = (IBlock) bList.get(i);
			// A source block counts as added only if no target block has its GUID and its parent
			// is this very list, which skips blocks held elsewhere.
			if (mode == CompareMode.BY_IDENTITY && DomainUtil.getByGUID(bBlock.getGUID(), aList) == null &&
					bBlock.getParent() == bList) {
				ObjectAddedDelta delta = new ObjectAddedDelta(bBlock);
				addDelta(listDelta, delta);
			}
		}

		// Each target block is either missing from the source (removed), of the same class
		// (compared property by property), or of another class (replaced).
		for (int i = 0; i < aList.size(); i++) {
			IBlock aBlock = (IBlock) aList.get(i);
			IBlock bBlock = (IBlock) DomainUtil.getByGUID(aBlock.getGUID(), bList);
			if (bBlock == null) {
				ObjectRemovedDelta delta = new ObjectRemovedDelta(aBlock);
				addDelta(listDelta, delta);
			} else if (aBlock.getClass().equals(bBlock.getClass())) {
				IMergeDelta delta = diff(aBlock, bBlock);
				if (delta != null) {
					addDelta(listDelta, delta);
				}
			} else {
				// a block whose type changed is replaced: added from source, removed from target
				ObjectAddedDelta addDelta = new ObjectAddedDelta(bBlock);
				addDelta(listDelta, addDelta);
				ObjectRemovedDelta removeDelta = new ObjectRemovedDelta(aBlock);
				addDelta(listDelta, removeDelta);
			}
		}
		// Returning null for an empty delta keeps CHANGED nodes without children out of the tree.
		return listDelta.getChildDeltas().size() > 0 ? listDelta : null;
	}

	/**
	 * Links delta to the delta already recorded for preReq when the target project lacks preReq's
	 * GUID; getDelta yields null if nothing was recorded for that object.
	 */
	private void addPreRequisiteDelta(IDataObject preReq, ObjectAddedDelta delta) {
		if (preReq != null) {
			GUID bSubGUID = preReq.getGUID();
			if (targetProject.getDataModel().getFinder().getByGUID(bSubGUID) == null) {
				IMergeDelta addedSubSystemDelta = getDelta(preReq);
				delta.addPreRequisiteDelta(addedSubSystemDelta);
			}
		}
	}

	/**
	 * bBlock must be of aBlock's class, because every type-specific getter casts both blocks to
	 * aBlock's type; diff(List) checks this before calling. Returns null when no property or value
	 * differs.
	 */
	public IMergeDelta diff(IBlock aBlock, IBlock bBlock) {
		IMergeDelta blockDelta = new ObjectChangedDelta(aBlock, bBlock);
		if (aBlock instanceof IConnection) {
			addPropertyReferenceDiff(blockDelta, aBlock, bBlock, "source-component", ((IConnection)aBlock).getSource(), ((IConnection)bBlock).getSource());
			addPropertyReferenceDiff(blockDelta, aBlock, bBlock, "target-component", ((IConnection)aBlock).getTarget(), ((IConnection)bBlock).getTarget());
		} else {
			addPropertyReferenceDiff(blockDelta, aBlock, bBlock, "sub-system", aBlock.getSubSystem(), bBlock.getSubSystem());
		}
		addPropertyDiff(blockDelta, aBlock, bBlock, "author", aBlock.getAuthor(), bBlock.getAuthor());
		addPropertyDiff(blockDelta, aBlock, bBlock, "category", aBlock.getCategory(), bBlock.getCategory());
		addPropertyDiff(blockDelta, aBlock, bBlock, "comment", aBlock.getDescription(), bBlock.getDescription());
		addPropertyDiff(blockDelta, aBlock, bBlock, "editable", aBlock.isEditable(), bBlock.isEditable());
		addPropertyDiff(blockDelta, aBlock, bBlock, "enabled", aBlock.isEnabled(), bBlock.isEnabled());
		addPropertyDiff(blockDelta, aBlock, bBlock, "full-name", aBlock.getFullName(), bBlock.getFullName());
		addPropertyDiff(blockDelta, aBlock, bBlock, "name", aBlock.getName(), bBlock.getName());
		addPropertyDiff(blockDelta, aBlock, bBlock, "symbol", aBlock.getSymbol(), bBlock.getSymbol());
		addPropertyDiff(blockDelta, aBlock, bBlock, "unit", aBlock.getUnit(), bBlock.getUnit());
		addPropertyDiff(blockDelta, aBlock, bBlock, "url", aBlock.getURL(), bBlock.getURL());
		addPropertyDiff(blockDelta, aBlock, bBlock, "visible", aBlock.isVisible(), bBlock.isVisible());
		addPropertyDiff(blockDelta, aBlock, bBlock, "color-visible", aBlock.isColorVisible(), bBlock.isColorVisible());
		addPropertyDiff(blockDelta, aBlock, bBlock, "color", aBlock.getColor(), bBlock.getColor());
		addPropertyDiff(blockDelta, aBlock, bBlock, "name-visible", aBlock.isNameVisible(), bBlock.isNameVisible());
		addPropertyDiff(blockDelta, aBlock, bBlock, "font", aBlock.getFont(), bBlock.getFont());
		addPropertyDiff(blockDelta, aBlock, bBlock, "image-visible", aBlock.isImageVisible(), bBlock.isImageVisible());
		addPropertyDiff(blockDelta, aBlock, bBlock, "image.filename", aBlock.getImageFileName(), bBlock.getImageFileName());
		addPropertyDiff(blockDelta, aBlock, bBlock, "display-name", aBlock.getDisplayName(), bBlock.getDisplayName());
		// Only entry blocks carry per-index values; at most one type-specific property branch
		// applies, and then all entries are compared.
		if (aBlock instanceof AbstractEntryBlock) {
			if (aBlock instanceof Compartment) {
				addPropertyDiff(blockDelta, aBlock, bBlock, "handle-decay", ((Compartment)aBlock).isHandleDecay(), ((Compartment)bBlock).isHandleDecay());
			} else if (aBlock instanceof Expression) {
				addPropertyDiff(blockDelta, aBlock, bBlock, "evaluation-mode", ((Expression)aBlock).getEvaluationMode(), ((Expression)bBlock).getEvaluationMode());
			} else if (aBlock instanceof IndexOperation) {
				addPropertyDiff(blockDelta, aBlock, bBlock, "operation", ((IndexOperation)aBlock).getOperation(), ((IndexOperation)bBlock).getOperation());
			} else if (aBlock instanceof LookupTable) {
				addPropertyDiff(blockDelta, aBlock, bBlock, "lookup-cyclic", ((LookupTable)aBlock).isCyclic(), ((LookupTable)bBlock).isCyclic());
				addPropertyDiff(blockDelta, aBlock, bBlock, "lookup-option", ((LookupTable)aBlock).getOption(), ((LookupTable)bBlock).getOption());
			} else if (aBlock instanceof MinMax) {
				addPropertyDiff(blockDelta, aBlock, bBlock, "record-operation", ((MinMax)aBlock).getOperation(), ((MinMax)bBlock).getOperation());
			}
			addValuesDelta(blockDelta, (AbstractEntryBlock<?>) aBlock, (AbstractEntryBlock<?>) bBlock);
		}
		return blockDelta.getChildDeltas().size() > 0 ? blockDelta: null;
	}

	/**
	 * Adds to blockDelta one value delta per index present on only one side where an entry exists,
	 * and one CHANGED delta per shared index whose entry fields differ.
	 */
	@SuppressWarnings("unchecked")
	private void addValuesDelta(IMergeDelta blockDelta,
			AbstractEntryBlock<?> aBlock, AbstractEntryBlock<?> bBlock) {
		// Index lists are compared by GUID because each project holds its own index objects.
		if (!ChangeTrackerUtil.compareGUIDs(aBlock.getIndexLists(), bBlock.getIndexLists())) {
			addPropertyDiff(blockDelta, aBlock, bBlock, "index-lists", aBlock.getIndexLists(), bBlock.getIndexLists());
		}
		// Both iterators are copied into lists so that contains can scan each side many times.
		List<Object[]> aIndices = new ArrayList<Object[]>();
		Iterator<Object[]> it = aBlock.iterateIndices();
		while (it.hasNext()) {
			aIndices.add(it.next());
		}
		List<Object[]> bIndices = new ArrayList<Object[]>();
		it = bBlock.iterateIndices();
		while (it.hasNext()) {
			bIndices.add(it.next());
		}
		// Example: target indices [x],[y] and source [y],[z] by GUID give added [z], removed [x],
		// and shared [] and [y]; the empty index is always seeded into shared.
		List<Object[]> addedIndices = new ArrayList<Object[]>();
		List<Object[]> removedIndices = new ArrayList<Object[]>();
		List<Object[]> sharedIndices = new ArrayList<Object[]>();
		// the entry at the empty index is always compared
		sharedIndices.add(new Object[0]);	
		for (int i = 0; i < bIndices.size(); i++) {
			Object[] bIndex = bIndices.get(i);
			if (!contains(bIndex, aIndices)) {
				addedIndices.add(bIndex);
			}
		}
		for (int i = 0; i < aIndices.size(); i++) {
			Object[] aIndex = aIndices.get(i);
			if (!contains(aIndex, bIndices)) {
				removedIndices.add(aIndex);
			} else {
				sharedIndices.add(aIndex);
			}
		}
		// An index with no stored entry yields no delta.
		for (int i = 0; i < addedIndices.size(); i++) {
			Object[] bI = addedIndices.get(i);
			ValueContainerEntry bEntry = bBlock.get(bI);
			if (bEntry != null) {
				ValueAddedDelta added = new ValueAddedDelta(new InventoryReference((IEntryDataObject)bBlock, addedIndices.get(i)));
				addDelta(blockDelta, added);
			}
		}
		for (int i = 0; i < removedIndices.size(); i++) {
			Object[] aI = removedIndices.get(i);
			ValueContainerEntry aEntry = aBlock.get(aI);
			if (aEntry != null) {
				ValueRemovedDelta removed = new ValueRemovedDelta(new InventoryReference((IEntryDataObject)aBlock, removedIndices.get(i)));
				addDelta(blockDelta, removed);
			}
		}
		// A shared index is taken from the target side, turned into GUIDs and resolved back to the
		// source block's own index objects before both entries are fetched.
		for (int i = 0; i < sharedIndices.size(); i++) {
			Object[] aI = sharedIndices.get(i);
			GUID[] ids = ChangeTrackerUtil.getGUIDs(aI);
			Object[] bI = ChangeTrackerUtil.getIndices(bBlock, ids);
			ValueContainerEntry aEntry = aBlock.get(aI);
			ValueContainerEntry bEntry = bBlock.get(bI);
			InventoryReference aRef = new InventoryReference((IEntryDataObject)aBlock, aI);
			InventoryReference bRef = new InventoryReference((IEntryDataObject)bBlock, bI);
			// An entry on only one side is reported as added or removed even though both blocks
			// share the index.
			if (aEntry == null && bEntry == null) {
				continue;
			} else if (aEntry == null) {
				ValueAddedDelta added = new ValueAddedDelta(bRef);
				addDelta(blockDelta, added);
			} else if (bEntry == null) {
				ValueRemovedDelta removed = new ValueRemovedDelta(aRef);
				addDelta(blockDelta, removed);
			} else {
				// Per-entry differences are collected under their own node and attached only when
				// at least one field differs.
				ObjectChangedDelta valuesDelta = new ObjectChangedDelta(aRef, bRef);
				addValuePropertyDiff(valuesDelta, aRef, bRef, "valueAuthor", aEntry.getValueAuthor(), bEntry.getValueAuthor());
				addValuePropertyDiff(valuesDelta, aRef, bRef, "reference", aEntry.getReference(), bEntry.getReference());
				addValuePropertyDiff(valuesDelta, aRef, bRef, "valueComment", aEntry.getValueComment(), bEntry.getValueComment());
				addValuePropertyDiff(valuesDelta, aRef, bRef, "valueUnit", aEntry.getValueUnit(), bEntry.getValueUnit());
				if (aEntry instanceof ParameterEntry) {
					addValuePropertyDiff(valuesDelta, aRef, bRef, "value", ((ParameterEntry)aEntry).getValue(), ((ParameterEntry)bEntry).getValue());
					addValuePropertyDiff(valuesDelta, aRef, bRef, "min", ((ParameterEntry)aEntry).getMin(), ((ParameterEntry)bEntry).getMin());
					addValuePropertyDiff(valuesDelta, aRef, bRef, "max", ((ParameterEntry)aEntry).getMax(), ((ParameterEntry)bEntry).getMax());
					addValuePropertyDiff(valuesDelta, aRef, bRef, "pdf", ((ParameterEntry)aEntry).getPdf(), ((ParameterEntry)bEntry).getPdf());
				} else if (aEntry instanceof ExpressionEntry) {
					addValuePropertyDiff(valuesDelta, aRef, bRef, "equation", ((ExpressionEntry)aEntry).getEquation(), ((ExpressionEntry)bEntry).getEquation());
				} else if (aEntry instanceof CompartmentEntry) {
					addValuePropertyDiff(valuesDelta, aRef, bRef, "absTol", ((CompartmentEntry)aEntry).getAbsTol(), ((CompartmentEntry)bEntry).getAbsTol());
					addValuePropertyDiff(valuesDelta, aRef, bRef, "differentialEquation", ((CompartmentEntry)aEntry).getDifferentialEquation(), ((CompartmentEntry)bEntry).getDifferentialEquation());
					addValuePropertyDiff(valuesDelta, aRef, bRef, "initialCondition", ((CompartmentEntry)aEntry).getInitialCondition(), ((CompartmentEntry)bEntry).getInitialCondition());
					addValuePropertyDiff(valuesDelta, aRef, bRef, "lowerSaturation", ((CompartmentEntry)aEntry).getLowerSaturation(), ((CompartmentEntry)bEntry).getLowerSaturation());
					addValuePropertyDiff(valuesDelta, aRef, bRef, "upperSaturation", ((CompartmentEntry)aEntry).getUpperSaturation(), ((CompartmentEntry)bEntry).getUpperSaturation());
					addValuePropertyDiff(valuesDelta, aRef, bRef, "nonNegative", ((CompartmentEntry)aEntry).isNonNegative(), ((CompartmentEntry)bEntry).isNonNegative());
				} else if (aEntry instanceof DelayEntry) {
					addValuePropertyDiff(valuesDelta, aRef, bRef, "delayTime", ((DelayEntry)aEntry).getDelayTime(), ((DelayEntry)bEntry).getDelayTime());
					addValuePropertyDiff(valuesDelta, aRef, bRef, "target", ((DelayEntry)aEntry).getTarget(), ((DelayEntry)bEntry).getTarget());
				} else if (aEntry instanceof DiscreteEventEntry) {
					addValuePropertyDiff(valuesDelta, aRef, bRef, "firstExpression", ((DiscreteEventEntry)aEntry).getFirstExpression(), ((DiscreteEventEntry)bEntry).getFirstExpression());
					addValuePropertyDiff(valuesDelta, aRef, bRef, "secondExpression", ((DiscreteEventEntry)aEntry).getSecondExpression(), ((DiscreteEventEntry)bEntry).getSecondExpression());
					addValuePropertyDiff(valuesDelta, aRef, bRef, "direction", ((DiscreteEventEntry)aEntry).getDirection(), ((DiscreteEventEntry)bEntry).getDirection());
				} else if (aEntry instanceof LookupTableEntry) {
					addValuePropertyDiff(valuesDelta, aRef, bRef, "lookupValue", ((LookupTableEntry)aEntry).getLookupValues(), ((LookupTableEntry)bEntry).getLookupValues());
				} else if (aEntry instanceof RecorderEntry) {
					addValuePropertyDiff(valuesDelta, aRef, bRef, "targetExpression", ((RecorderEntry)aEntry).getTargetExpression(), ((RecorderEntry)bEntry).getTargetExpression());
					addValuePropertyDiff(valuesDelta, aRef, bRef, "resetEvent", ((RecorderEntry)aEntry).getResetEvent(), ((RecorderEntry)bEntry).getResetEvent());
					addValuePropertyDiff(valuesDelta, aRef, bRef, "startRecordingEvent", ((RecorderEntry)aEntry).getStartRecordingEvent(), ((RecorderEntry)bEntry).getStartRecordingEvent());
				}
				if (valuesDelta.getChildDeltas().size() > 0) {
					addDelta(blockDelta, valuesDelta);
				}
			}
		}
	}

	/**
	 * Linear scan comparing index arrays by GUID, so index matching costs the product of the two
	 * index counts.
	 */
	private boolean contains(Object[] aIndex, List<Object[]> bIndices) {
		for (int j = 0 ; j < bIndices.size(); j++) {
			Object[] bIndex = bIndices.get(j);
			if (ChangeTrackerUtil.compareGUIDs(aIndex, bIndex)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Order-sensitive comparison by GUID: [A,B] against [B,A] differs at position 0 and records
	 * both GUID lists, not the objects.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void addPropertyDiff(IMergeDelta blockDelta, IBlock aBlock,
			IBlock bBlock, String property, List<? extends IDataObject> a,
			List<? extends IDataObject> b) {
		// A null list on either side yields no delta at all.
		if (a == null || b == null) {
			return;
		}
		boolean same = a.size() == b.size();
		for (int i = 0; i < b.size() && same; i++) {
			same &= a.get(i).getGUID().equals(b.get(i).getGUID());
		}
		if (!same) {
			List<GUID> aGuids = DomainUtil.getGUIDs(a);
			List<GUID> bGuids = DomainUtil.getGUIDs(b);
			IMergeDelta listDelta = new PropertyReferenceListMergeDelta(property, aBlock, aGuids, bGuids);
			addDelta(blockDelta, listDelta);
		}
	}

	/**
	 * Compares two single references by GUID; if either side is null, nothing is recorded.
	 */
	private void addPropertyReferenceDiff(IMergeDelta blockDelta,
			IBlock aBlock, IBlock bBlock, String propertyName, IDataObject aProp, IDataObject bProp) {
		if (aProp != null && bProp != null) {
			GUID aGUID = aProp.getGUID();
			GUID bGUID = bProp.getGUID();
			if (!aGUID.equals(bGUID)) {
				PropertyReferenceMergeDelta subDelta = new PropertyReferenceMergeDelta(propertyName, aBlock, aProp, bProp);
				if (targetProject.getDataModel().getFinder().getByGUID(bGUID) == null) {
					// the referenced object must be added to the target first
					IMergeDelta addedSubSystemDelta = getDelta(bProp);
					subDelta.addPreRequisiteDelta(addedSubSystemDelta);
				}
				addDelta(blockDelta, subDelta);
			}
		}
	}

	/**
	 * Records a PropertyMergeDelta holding the original values when the normalised values differ
	 * according to DomainUtil.equals.
	 */
	private void addPropertyDiff(IMergeDelta blockDelta, IBlock aBlock,
			IBlock bBlock, String property, Object a,
			Object b) {
		// The identity check ends early for identical references, including both null and equal
		// booleans, since boxing true or false always gives the same Boolean object.
		if (a != b) {
			Object aComp;
			Object bComp;
			// Model nodes from two projects are different objects, so they are compared by GUID.
			if (a instanceof IModelNode || b instanceof IModelNode) {
				aComp = a != null ?((IModelNode)a).getGUID() : null;
				bComp = b != null ? ((IModelNode)b).getGUID() : null;
			} else if (a instanceof String || b instanceof String) {
				// empty strings count as null
				aComp = !StringUtil.isEmpty(a) ? a : null;
				bComp = !StringUtil.isEmpty(b) ? b : null;
			} else  {
				aComp = a;
				bComp = b;
			}
			if (!DomainUtil.equals(aComp, bComp)) {
				IMergeDelta propDelta = new PropertyMergeDelta(property, aBlock, a, b);
				addDelta(blockDelta, propDelta);
			}
		}
	}

	private void addValuePropertyDiff(IMergeDelta blockDelta,
			InventoryReference aRef, InventoryReference bRef, String property, Object a,
			Object b) {
		// Values are compared as they are, with no empty-string normalisation. Equations found
		// different are compared again with the model nodes their tokens name keyed by GUID.
		if (!DomainUtil.equals(a, b) && !(a instanceof Equation && b instanceof Equation
				&& getGUIDKeys((Equation) a).equals(getGUIDKeys((Equation) b)))) {
			IMergeDelta propDelta = new ValuePropertyMergeDelta(property, aRef, a, b);
			addDelta(blockDelta, propDelta);
		}
	}

	/**
	 * The text and tokens of the equation, as Equation.equals compares them, with each
	 * block and index a token names keyed by GUID: model nodes from the two projects are
	 * different objects, and a block reference compares them by identity.
	 */
	private static List<Object> getGUIDKeys(Equation e) {
		List<Object> keys = new ArrayList<Object>();
		keys.add(e.getUnparsedString());
		if (e.getTokens() != null) {
			for (Object token : e.getTokens()) {
				keys.add(getGUIDKey(token));
			}
		}
		return keys;
	}

	/**
	 * Turns a block reference into a list of the inventory's key followed by each index's key. For
	 * example, a reference to block X at index i becomes [guid(X), guid(i)], so list equality
	 * matches across projects.
	 */
	private static Object getGUIDKey(Object token) {
		if (token instanceof InventoryReference) {
			InventoryReference ref = (InventoryReference) token;
			List<Object> key = new ArrayList<Object>();
			key.add(getGUIDKey(ref.getInventory()));
			for (Object index : ref.getIndices()) {
				key.add(getGUIDKey(index));
			}
			return key;
		}
		return token instanceof IModelNode ? ((IModelNode) token).getGUID() : token;
	}




	/**
	 * Returns null for any object with no recorded delta.
	 */
	public IMergeDelta getDelta(Object resource) {
		return deltas.get(resource);
	}

	/**
	 * Attaches the delta to its parent, registers it by resource and notifies listeners, in that
	 * order.
	 */
	private void addDelta(IMergeDelta parent, IMergeDelta delta) {
		parent.addChildDelta(delta);
		deltas.put(delta.getResource(), delta);
		fireDeltaAdded(delta);
	}

	/**
	 * Does nothing for a delta that is not in the map, which includes the root. Otherwise it
	 * removes the whole subtree, drops the delta from the prerequisites of every delta that
	 * depends on it, and detaches it from its parent.
	 */
	private void removeDelta(IMergeDelta delta) {
		if (deltas.containsValue(delta)) {
			// The child list is copied because each recursive call removes that child from this
			// delta's live list.
			List<IMergeDelta> children = new ArrayList<IMergeDelta>(delta.getChildDeltas());
			for (IMergeDelta dep : children) {
				removeDelta(dep);
			}
			List<IMergeDelta> dependent = getDependingDeltas(delta);
			if (dependent != null) {
				for (IMergeDelta dep : dependent) {
					dep.removePreRequisiteDelta(delta);
				}
			}
			IMergeDelta parent = delta.getParentDelta();
			if (parent != null) {
				parent.removeChildDelta(delta);
			}
			deltas.remove(delta.getResource());
			fireDeltaRemoved(delta);
			// A CHANGED parent left without children has nothing to apply, so it is removed as
			// well; the cascade stops at the root because the root is not in the map.
			if (parent != null && parent.getType() == IMergeDelta.Type.CHANGED &&
					parent.getChildDeltas().size() == 0) {
				removeDelta(parent);
			}
		}
	}



	/**
	 * Scans every registered delta and returns null rather than an empty list when none depends on
	 * the given one.
	 */
	private List<IMergeDelta> getDependingDeltas(IMergeDelta delta) {
		List<IMergeDelta> deps = null;
		for (IMergeDelta d : deltas.values()) {
			if (d.getPreRequisiteDeltas().contains(delta)) {
				if (deps == null) {
					deps = new ArrayList<IMergeDelta>();
				}
				deps.add(d);
			}
		}
		return deps;
	}

	/**
	 * Listeners are called in registration order on the calling thread.
	 */
	private void fireDeltaAdded(IMergeDelta delta) {
		if (listeners != null) {
			for (IMergeListener l : listeners) {
				l.deltaAdded(delta);
			}
		}
	}

	private void fireDeltaRemoved(IMergeDelta delta) {
		if (listeners != null) {
			for (IMergeListener l : listeners) {
				l.deltaRemoved(delta);
			}
		}
	}




	/**
	 * Opens two project files from fixed paths, the first as target and the second as source, and
	 * builds the merge model from them.
	 */
	public static void main(String[] args) throws Throwable {
		Initializer.init(false);
		EcolegoProject p1 = (EcolegoProject) Workspace.getWorkspace().openProject(new File("C:\\mergetest.con"));
		EcolegoProject p2 = (EcolegoProject) Workspace.getWorkspace().openProject(new File("C:\\mergetest2.con"));
		MergeModel model = new MergeModel(p1, p2);
		model.getRootDelta();
	}

	public IMergeDelta getRootDelta() {
		return rootDelta;
	}

	/**
	 * Applies the delta and everything it needs, then drops it from the model.
	 */
	public void acceptChange(IMergeDelta delta) {
		commit(delta);
	}

	/**
	 * Prerequisites are committed first, then children, then the delta itself, so referenced
	 * objects exist in the target before anything points at them.
	 */
	private void commit(IMergeDelta delta) {
		List<IMergeDelta> preReqs = delta.getPreRequisiteDeltas();
		// The loop reads the live list, and it shrinks because removing a committed prerequisite
		// detaches it from every delta that depends on it.
		while (preReqs.size() > 0) {
			IMergeDelta pre = preReqs.get(0);
			commit(pre);
		}
		List<IMergeDelta> children = delta.getChildDeltas();
		while (children.size() > 0) {
			IMergeDelta child = children.get(0);
			commit(child);
		}
		// For a CHANGED delta, removing its last child already cascades into removing the delta
		// from the map, so the removeDelta call that follows finds nothing left to do.
		delta.commit();
		removeDelta(delta);
	}

	public void rejectChange(IMergeDelta delta) {
		reject(delta);
	}

	/**
	 * Discards the delta and its subtree without applying anything; dependents simply lose the
	 * prerequisite link.
	 */
	public void reject(IMergeDelta delta) {
		removeDelta(delta);
	}

	/**
	 * Duplicates are kept, so a listener added twice is called twice, and removeMergeListener
	 * drops one occurrence per call.
	 */
	public void addMergeListener(IMergeListener l) {
		if (listeners == null) {
			listeners = new ArrayList<IMergeListener>();
		}
		listeners.add(l);
	}

	public void removeMergeListener(IMergeListener l) {
		if (listeners != null) {
			listeners.remove(l);
		}
	}

}
