package se.belbezo.ecolego.domain.model;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.facilialib.domain.parser.InventoryReference;

/**
 * Settings with a selection of parameters.
 */
public abstract class ParameterSelectionSettings extends Settings {
	
	public ParameterSelectionSettings(){
		super();
	}
	
	public ParameterSelectionSettings(Settings parentSettings){
		super(parentSettings);
	}
	
	public ParameterSelectionSettings(String parentGuid){
		super(parentGuid);
	}

	/**
	 * Retrieves all parameters that are selected.
	 *
	 * @return the selected parameters.
	 */
    public abstract Collection<InventoryReference> getSelectedParameters();
    
    /**
     * Sets the selected parameters.
     * 
     * @param refs
     *            the new set.
     */
    public abstract void setSelectedParameters(Collection<InventoryReference> refs);
    
    /**
     * Called when the inventory is removed.
     * 
     * @param p
     *            the inventory that was removed.
     */
    public void inventoryRemoved(EntryDataObject<?> p) {
        // The copy is made lazily on the first match. When nothing matches, the selection is not
        // replaced and no setter runs. Iteration stays on the original collection, so removing
        // from the copy is allowed.
        Set<InventoryReference> newReferences = null;
        Collection<InventoryReference> selected = getSelectedParameters();
        for (InventoryReference ref : selected) {
            // Every selected reference must have a non-null inventory.
            if (ref.getInventory().equals(p)) {
                if (newReferences == null) {
                    newReferences = new HashSet<InventoryReference>(selected);
                }
                newReferences.remove(ref);
            }
        }
        if (newReferences != null) {
            setSelectedParameters(newReferences);
        }
    }

}
