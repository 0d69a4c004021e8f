/*
 * Gives the text shown for a value: a unit's name, any other object's toString, and an empty
 * string for null.
 */
package se.belbezo.facilialib.gui.component;

import org.jdesktop.swingx.renderer.StringValue;

import se.belbezo.facilialib.domain.common.IUnit;

/**
 * The name of a unit.
 */
public class UnitStringValue implements StringValue {
	private static final long serialVersionUID = 1L;

	public String getString(Object value) {
		if (value instanceof IUnit) {
			return ((IUnit) value).getName();
		}
		return value != null ? value.toString() : "";
	}
}
