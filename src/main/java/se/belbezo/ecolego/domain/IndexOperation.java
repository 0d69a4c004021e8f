/*
 * Block that applies one aggregate operation over one index list of a target data object and
 * reports the target's unit; the operation is sum by default, or product, min, max or mean. The
 * target is stored as the block's entry, an expression whose equation holds the target id, and is
 * read back through PropertyHelper. A TargetHandler listening on this block watches equation and
 * element changes, and moves a single DimensionHandler from the old target's "index-lists"
 * property to the new one. When the target's index lists change, the block rebuilds its own lists
 * to keep one list fewer than the target; the list it lacks is the one operated over.
 */
package se.belbezo.ecolego.domain;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.belbezo.ecolego.domain.block.AbstractEntryBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.gui.component.Labels;

public class IndexOperation extends AbstractEntryBlock<ExpressionEntry> implements
		IComponent {

	public enum Operation {
		SUM(Labels.SUM),
	    PRODUCT(Labels.PRODUCT),
	    MIN(Labels.MIN),
	    MAX(Labels.MAX),
	    MEAN(Labels.MEAN);
	    
	    String name;
	    
	    Operation(String name) {
	    	this.name = name;
	    }
	    
    	@Override
    	public String toString() {
    		return name;
    	}

	}
	public static final Color DEFAULT_COLOR = new Color(192, 224, 192);

	public static final String DEFAULT_IMAGE_FILE_NAME = "IndexOperation.gif";
	public static final String PROPERTY_OPERATION = "operation";
	
	private Operation operation;
	/**
	 * Created lazily and reused, so the instance removed from an old target is the same one that
	 * was added to it.
	 */
	private PropertyChangeListener dimensionHandler;

	public IndexOperation(IndexOperation block) {
		super(block);
	}
	
	public IndexOperation(String name,ISubSystem subSystem,EcolegoIndexList... indices) {
		this(null,name,subSystem,indices);
	}
	
	public IndexOperation(GUID guid, String name,ISubSystem subSystem,EcolegoIndexList ...indices) {
		super(guid, name,subSystem,indices);
		operation = Operation.SUM;
		addPropertyChangeListener(new TargetHandler());
	}
	
	public Operation getOperation() {
		return operation;
	}
	
	public void setOperation(Operation operation) {
		Operation old = this.operation;
		this.operation = operation;
		invalidate();
		firePropertyChange(PROPERTY_OPERATION, old, operation);
	}
	
	public EntryDataObject<?> getTarget() {
		return PropertyHelper.getTarget(this);
	}
	
	public void setTarget(EntryDataObject<?> target) {
		if (target != null) {
			put(new ExpressionEntry(new Equation(target.getId())));
		} else {
			put(null);
		}
	}
	
	/**
	 * @return the target's index list that the operation runs over: the first one (by identity)
	 *         that this block does not have, or null
	 */
	public EcolegoIndexList getOperationTargetIndexList() {
		EntryDataObject<?> target = getTarget();
		if (target == null) {
			return null;
		}
		List<EcolegoIndexList> own = Arrays.asList(getIndexLists());
		for (EcolegoIndexList list : target.getIndexLists()) {
			boolean found = false;
			for (EcolegoIndexList o : own) {
				// Lists are matched by identity, not equality. Example: target lists [A, B, C] and
				// own lists [A, C] give B.
				found |= o == list;
			}
			if (!found) {
				return list;
			}
		}
		return null;
	}

	@Override
	public IUnit getUnit() {
		EntryDataObject<?> target = getTarget();
		return target != null ? target.getUnit() : null;
	}

	private PropertyChangeListener getDimensionHandler() {
		if (dimensionHandler == null) {
			dimensionHandler = new DimensionHandler();
		}
		return dimensionHandler;
	}
	
	private class DimensionHandler implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			targetDimensionChanged();
		}
		
	}
	
	private void targetDimensionChanged() {
		EcolegoIndexList[] targetLists = getTarget().getIndexLists();
		
		// With no target lists nothing changes; with one, the block keeps no lists because that
		// single list is the one operated over.
		if (targetLists.length == 0) {
			return;
		} else if (targetLists.length == 1) {
			setIndexLists();
		} else {
			//need to remove removed index lists and add new
			EcolegoIndexList[] currentLists = getIndexLists();
			List<EcolegoIndexList> newLists = new ArrayList<EcolegoIndexList>();
			for (EcolegoIndexList current : currentLists) {
				for (int i = 0; i < targetLists.length; i++) {
					if (targetLists[i] == current) {
						newLists.add(current);
						break;
					}
				}
			}
			// If fewer than n-1 own lists survive, fall back to the target's first n-1. Example:
			// target [A, B, C] and own [A, D] keep only [A]; size 1 < 2, so the block takes [A, B]
			// and C becomes the operation list.
			if (newLists.size() < targetLists.length-1) {
				newLists = Arrays.asList(targetLists).subList(0, targetLists.length-1);
			}
			setIndexLists(newLists.toArray(new EcolegoIndexList[newLists.size()]));
		}
	}
	
	@Override
	public void update(Object src) throws PropertyVetoException {
		super.update(src);
    	// Precondition: src must be an IndexOperation, otherwise the cast throws
    	// ClassCastException after the base update has run.
    	IndexOperation io = (IndexOperation)src;
    	setOperation(io.getOperation());
	}
	
	@Override
	public Color getDefaultBlockColor() {
		return DEFAULT_COLOR;
	}

	@Override
	public String getDefaultImageFileName() {
		return DEFAULT_IMAGE_FILE_NAME;
	}
	
	private class TargetHandler implements PropertyChangeListener {

		/**
		 * Weak so this handler does not keep a replaced target reachable.
		 */
		private WeakReference<EntryDataObject<?>> targetRef;
		private boolean loopCheck;
		
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Guards against re-entry for events fired on this block while listeners are being
			// moved.
			if (loopCheck) {
				return;
			}
			if ("equation".equals(evt.getPropertyName()) || "elements".equals(evt.getPropertyName())) {
				loopCheck = true;
				EntryDataObject<?> target = PropertyHelper.getTarget(IndexOperation.this);
				// Same target as before: the dimension handler is already attached.
				if (targetRef != null && target == targetRef.get()) {
					//do nothing
				} else {
					if (targetRef != null && targetRef.get() != null) {
						//remove dim handler
						EntryDataObject<?> old = targetRef.get();
						old.removePropertyChangeListener("index-lists",getDimensionHandler());
						targetRef = null;
					}
					if (target != null) {
						targetRef = new WeakReference<EntryDataObject<?>>(target);
						target.addPropertyChangeListener("index-lists",getDimensionHandler());
					}
				}
				loopCheck = false;
			}
		}
		
	}
	
	@Override
	public ExpressionEntry createDefaultEntry() {
		return new ExpressionEntry();
	}
}
