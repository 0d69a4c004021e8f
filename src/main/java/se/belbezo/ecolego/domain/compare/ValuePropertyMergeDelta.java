/*
 * Delta for one named property of an inventory reference. It mirrors PropertyMergeDelta: the
 * reference and the property name form the resource, and the type is derived from the old and new
 * values through Type.getType. Its commit does nothing.
 */
package se.belbezo.ecolego.domain.compare;

import se.belbezo.facilialib.domain.parser.InventoryReference;

public class ValuePropertyMergeDelta extends DefaultMergeDelta implements IMergeDelta {

	/**
	 * Pairs an inventory reference with a property name and prints as "reference.property".
	 */
	public static class PropertyResource  {
		
		String property;
		InventoryReference block;
		
		public PropertyResource(InventoryReference block, String property) {
			this.block = block;
			this.property = property;
		}

		public String getProperty() {
			return property;
		}

		public InventoryReference getBlock() {
			return block;
		}
		
		@Override
		public String toString() {
			return block + "." + property;
		}
		
	}
	
	public ValuePropertyMergeDelta(String property, InventoryReference block, Object oldValue, Object newValue) {
		super(new PropertyResource(block, property), oldValue, newValue, Type.getType(oldValue, newValue));
	}

	@Override
	public PropertyResource getResource() {
		return (PropertyResource) super.getResource();
	}

	@Override
	public void commit() {
	}

}
