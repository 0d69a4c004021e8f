/*
 * Gets a value from a value container for a given list of indices.
 */
package se.belbezo.ecolego.ui.component.valuecontainer;

import se.belbezo.facilialib.domain.valuecontainer.IValueContainer;

public interface IValueMapper<T extends IValueContainer<?, ?>> {
	Object getValue(T edo, Object... indices);
}
