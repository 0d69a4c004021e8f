/*
 * Builds materials as data objects; a material made by name starts in the generic category.
 */
package se.belbezo.facilialib.domain.common;

/**
 * A generic material.
 */
public class DefaultMaterial extends DefaultDataObject implements IMaterial {

	public DefaultMaterial(String name) {
		super(name);
		setCategory(CATEGORY_GENERIC);
	}

	public DefaultMaterial(DefaultMaterial other) {
		super(other);
	}
}
