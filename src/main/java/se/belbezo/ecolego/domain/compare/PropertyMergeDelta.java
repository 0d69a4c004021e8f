/*
 * Delta for one named display or metadata property of a block. The block and the property name are
 * paired in a PropertyResource. The type is derived from the old and new values. Commit writes the
 * new value back to the block through the setter matching the property name.
 */
package se.belbezo.ecolego.domain.compare;

import java.awt.Color;
import java.awt.Font;

import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.IUnit;

public class PropertyMergeDelta extends DefaultMergeDelta implements IMergeDelta {

	/**
	 * Resource key for a single property of a single block. It prints as "block.property".
	 */
	public static class PropertyResource  {
		
		String property;
		IBlock block;
		
		public PropertyResource(IBlock block, String property) {
			this.block = block;
			this.property = property;
		}

		public String getProperty() {
			return property;
		}

		public IBlock getBlock() {
			return block;
		}
		
		@Override
		public String toString() {
			return block + "." + property;
		}
		
	}
	
	public PropertyMergeDelta(String property, IBlock block, Object oldValue, Object newValue) {
		// The type follows from the values, e.g. old null with new red gives ADDED, red then blue
		// gives REPLACED, and both null gives a null type.
		super(new PropertyResource(block, property), oldValue, newValue, Type.getType(oldValue, newValue));
	}

	@Override
	public PropertyResource getResource() {
		return (PropertyResource) super.getResource();
	}

	@Override
	public void commit() {
		IBlock block = getResource().getBlock();
		String property = getResource().getProperty();

		// Each branch casts the new value to the setter's type, so a value of the wrong class
		// throws ClassCastException. A property name not listed here leaves the block unchanged.
		if("color".equals(property)) {
			block.setColor((Color)getNewValue());
		} else if("color-visible".equals(property)) {
			block.setColorVisible((Boolean)getNewValue());
		} else if("display-name".equals(property)) {
			block.setDisplayName((String)getNewValue());
		} else if("font".equals(property)) {
			block.setFont((Font)getNewValue());
		} else if("image.filename".equals(property)) {
			block.setImageFileName((String)getNewValue());
		} else if("image-visible".equals(property)) {
			block.setImageVisible((Boolean)getNewValue());
		} else if("name-visible".equals(property)) {
			block.setNameVisible((Boolean)getNewValue());
		} else if("author".equals(property)) {
			block.setAuthor((String)getNewValue());
		} else if("category".equals(property)) {
			block.setCategory((ICategory)getNewValue());
		} else if("comment".equals(property)) {
			// The "comment" property is stored through setDescription.
			block.setDescription((String)getNewValue());
		} else if("enabled".equals(property)) {
			block.setEnabled((Boolean)getNewValue());
		} else if("full-name".equals(property)) {
			block.setFullName((String)getNewValue());
		} else if("unit".equals(property)) {
			block.setUnit((IUnit)getNewValue());
		} else if("url".equals(property)) {
			block.setURL((String)getNewValue());
		}
	}


	
}
