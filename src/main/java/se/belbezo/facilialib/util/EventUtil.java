package se.belbezo.facilialib.util;

import java.beans.PropertyChangeEvent;

import javax.swing.event.TableModelEvent;

/**
 * Classifies the change events of the data object models. An element added to a model is fired
 * under the property name {@link #PROPERTY_ELEMENTS} with old value null, a removed one with new
 * value null, a replaced one with both values, and a swap of two elements with both values under
 * the property name {@link #PROPERTY_SWAP}. Events of any other name (a model's own properties,
 * or those relayed from its elements) are none of these.
 */
public class EventUtil
{
	public static final String PROPERTY_SWAP = "swap";
	public static final String PROPERTY_ELEMENTS = "elements";

	private EventUtil()
	{
	}

	public static boolean isAdded(PropertyChangeEvent evt)
	{
		return PROPERTY_ELEMENTS.equals(evt.getPropertyName()) && evt.getOldValue() == null && evt.getNewValue() != null;
	}

	public static boolean isRemoved(PropertyChangeEvent evt)
	{
		return PROPERTY_ELEMENTS.equals(evt.getPropertyName()) && evt.getOldValue() != null && evt.getNewValue() == null;
	}

	public static boolean isSwap(PropertyChangeEvent evt)
	{
		return PROPERTY_SWAP.equals(evt.getPropertyName()) && evt.getOldValue() != null && evt.getNewValue() != null;
	}

	public static boolean isReplace(PropertyChangeEvent evt)
	{
		return PROPERTY_ELEMENTS.equals(evt.getPropertyName()) && evt.getOldValue() != null && evt.getNewValue() != null;
	}

	/**
	 * True for the event JTable fires when its columns (the header row) changed.
	 */
	public static boolean isStructureChanged(TableModelEvent e)
	{
		return e.getFirstRow() == TableModelEvent.HEADER_ROW;
	}

	/**
	 * Whether a property going from oldValue to newValue is a change worth an event.
	 */
	public static boolean hasChanged(Object oldValue, Object newValue)
	{
		return !Util.safeEquals(oldValue, newValue);
	}
}
