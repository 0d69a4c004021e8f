/*
 * Defines a block whose entry at each index combination selects one EntryDataObject. The selection
 * is stored as an equation made from that object's id, and it is read back by checking that the
 * equation's first token refers to an EntryDataObject. The block also keeps a list of available
 * objects. This list is never edited in place: each add or remove builds a new list and passes it
 * through setAvailableObjects, which stores a copy and fires a property change. notifyRemoved
 * drops an object from that list.
 */
package se.belbezo.ecolego.domain;

import java.awt.Color;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.belbezo.ecolego.domain.block.AbstractEntryBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.util.StringUtil;

@SuppressWarnings("serial")
public class GeneralVariable extends AbstractEntryBlock<ExpressionEntry> implements IComponent {

	public static final Color DEFAULT_COLOR = new Color(0xC0, 0xE0, 0xFF);
	
	public static final String DEFAULT_IMAGE_FILE_NAME = "GeneralVariable.png";

	public static final String PROPERTY_AVAILABLE_OBJECTS_GUIDS = "available-objects-guids";
	
	private List<EntryDataObject<?>> availableObjects;

	private boolean loopCheck;
	
	public GeneralVariable(GeneralVariable block) {
		super(block);		
	}
	
	public GeneralVariable(String name, ISubSystem subSystem, EcolegoIndexList ... indices) {
		this (null, name, subSystem, indices);		
	}
	
	public GeneralVariable(GUID guid, String name, ISubSystem subSystem, EcolegoIndexList ... indices) {
		super(guid, name, subSystem, indices);
	}

	/**
	 * A null object removes the entry at these indices. Otherwise an existing entry is reused, or
	 * a new one is created and stored, and its equation is replaced with one holding the object's
	 * id.
	 */
	public void setSelectedObject(final EntryDataObject<?> edo, final Object ... indices) {
		if (edo == null) {
			put(null, indices);
		} else {
			ExpressionEntry entry = get(indices);
			if (entry == null) {
				entry = new ExpressionEntry();
				put(entry, indices);
			}

			entry.setEquation(new Equation(edo.getId()));
		}
	}
	
	public EntryDataObject<?> getSelectedObject(Object ... indices) {
		final ExpressionEntry entry = get(indices);
		
		return getSelectedObject(entry);
	}

	/**
	 * Returns null for a null entry, an empty equation, or an equation whose first token is not an
	 * InventoryReference to an EntryDataObject.
	 */
	public static EntryDataObject<?> getSelectedObject(final ExpressionEntry entry) {
		if (entry != null && !StringUtil.isEmpty((entry.getEquation()))) {
			@SuppressWarnings("rawtypes")
			List tokens = entry.getEquation().getTokens();
			if (tokens.get(0) instanceof InventoryReference) {
				InventoryReference ref = (InventoryReference)tokens.get(0);
				
				if (ref.getInventory() instanceof EntryDataObject<?>) {
					return (EntryDataObject<?>) ref.getInventory();
				}
			}
		}
		
		return null;		
	}

	public void setAvailableObjects(final List<EntryDataObject<? extends ValueContainerEntry>> availableObjects) {
		final List<EntryDataObject<?>> old = this.availableObjects;
		// Stores a copy, so later changes to the caller's list do not change this block. Listeners
		// receive the previously stored list and the argument list.
		this.availableObjects = (availableObjects != null ? new ArrayList<EntryDataObject<?>>(availableObjects) : null);
		firePropertyChange(PROPERTY_AVAILABLE_OBJECTS_GUIDS, old, availableObjects);		
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void addAvailableObject(final EntryDataObject<?> edo) {
		// Adds only objects that are not yet in the list, so duplicates are not added. The new
		// list goes through setAvailableObjects so the change event fires.
		if (availableObjects == null || !availableObjects.contains(edo)) {
			List<EntryDataObject<?>> old = getAvailableObjects();
			List<EntryDataObject<?>> availableObjects = new ArrayList<EntryDataObject<?>>();
			if (old != null) {
				availableObjects.addAll(old);
			}
			
			availableObjects.add(edo);
			
			setAvailableObjects((List) availableObjects);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void removeAvailableObject(final EntryDataObject<?> edo) {
		// Does nothing unless the object is present. Otherwise it builds a list without the object
		// and sets it, which fires the change event.
		if (availableObjects != null && availableObjects.contains(edo)) {
			List<EntryDataObject<?>> old = getAvailableObjects();
			List<EntryDataObject<?>> availableObjects = new ArrayList<EntryDataObject<?>>();
			availableObjects.addAll(old);
			availableObjects.remove(edo);
			
			setAvailableObjects((List) availableObjects);
		}
	}
	
	public List<EntryDataObject<?>> getAvailableObjects() {
		// Never returns null. When no list is set it returns an empty immutable list.
		return (availableObjects == null ? Collections.<EntryDataObject<?>>emptyList() : availableObjects);
	}
	
	@Override
	public IUnit getUnit() {
		
		if (loopCheck) {
			loopCheck = false;
			return null;
		}
		return null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void update(Object o) throws PropertyVetoException {
		super.update(o);

		// The source must be a GeneralVariable, because this cast is not guarded.
		GeneralVariable source = (GeneralVariable)o;

		// Goes through the setter, so this block gets its own copy of the source list and
		// listeners are notified.
		setAvailableObjects((List) source.getAvailableObjects());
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
	public ExpressionEntry createDefaultEntry() {
		return new ExpressionEntry();
	}

	/**
	 * Drops an object that has been removed elsewhere from the available list, firing a change
	 * only if the object was present.
	 */
	public void notifyRemoved(final EntryDataObject<?> edo) {
		removeAvailableObject(edo);
	}
}
