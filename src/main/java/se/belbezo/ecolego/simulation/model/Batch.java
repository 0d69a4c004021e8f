package se.belbezo.ecolego.simulation.model;

import java.util.ArrayList;
import java.util.List;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.TransportEnd;
import se.belbezo.facilialib.domain.parser.InventoryReference;

/**
 * A set of functions that can be evaluated in parallel.
 */
public class Batch implements IBatch {
	
	/**
     * Returns References to the inventories calculated by this batch.
     * 
     * @return References to the inventories calculated by this batch.
     */
	public InventoryReference[] getReferences() {
		// Returns the array passed to the constructor, not a copy.
		return refs;
	}
	
    /**
     * Returns the references of this batch whose inventories are neither
     * transport begin nor transport end objects.
     *  
     * @return The fixed state references of this batch.
     */
	public InventoryReference[] getFixedStateReferences() {
		return fixedStateReferences;
	}
	
    /**
     * Returns the references of this batch whose inventories are
     * transport begin or transport end objects.
     *  
     * @return The dynamic state references of this batch.
     */
	public InventoryReference[] getDynamicStateReferences() {
		return dynamicStateReferences;
	}

	InventoryReference[] fixedStateReferences, dynamicStateReferences;
	
    InventoryReference[] refs;

    int index;

    public Batch(int index, InventoryReference[] refs) {
        this.refs = refs;
        this.index = index;
		// Both lists keep the order of refs.
		List<InventoryReference> dynamicStateReferences = new ArrayList<InventoryReference>();
		List<InventoryReference> fixedStateReferences = new ArrayList<InventoryReference>(refs.length);
		for(InventoryReference ref: refs) {
			EntryDataObject<?> dataObject = (EntryDataObject) ref.getInventory();
			// Exact class comparison: subclasses of TransportBegin or TransportEnd count as fixed
			// state. Each inventory must be an EntryDataObject.
			if (dataObject.getClass() == TransportBegin.class || dataObject.getClass() == TransportEnd.class) {
				dynamicStateReferences.add(ref);
			} else {
				fixedStateReferences.add(ref);
			}
		}
		this.dynamicStateReferences = dynamicStateReferences.toArray(new InventoryReference[dynamicStateReferences.size()]);
		this.fixedStateReferences = fixedStateReferences.toArray(new InventoryReference[fixedStateReferences.size()]);
    }

    /**
     * Returns the number of references in this batch.
     * 
     * @return The number of references in this batch.
     */
    public int size() {
        return refs.length;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        // Output is cut off once it reaches 1000 characters; with 10-character references this
        // happens after 91 of them, since 91 × 10 + 90 commas = 1000.
        for (int i = 0; i < refs.length && buffer.length() < 1000; i++) {
            if (i > 0) {
                buffer.append(",");
            }
            buffer.append(refs[i]);
        }
        // The marker is also added when the last reference happens to reach the limit.
        if (buffer.length() >= 1000) {
            buffer.append(", ... ");
        }
        return buffer.toString();
    }

    /**
     * Returns the index of this batch.
     * 
     * @return the index of this batch.
     */
    public int getIndex() {
        return index;
    }
}
