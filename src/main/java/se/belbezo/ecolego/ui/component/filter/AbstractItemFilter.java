/*
 * Holds one selected item to filter by, and turns the filter off whenever the selection is null,
 * empty or equal to the inactive item.
 */
package se.belbezo.ecolego.ui.component.filter;

import java.util.Collection;

public abstract class AbstractItemFilter extends AbstractGeneralFilter
{
	Object inactiveItem;
	Object filteredItem;
	
	public AbstractItemFilter(int col, Object inactiveItem)
	{
		super(col);
		this.inactiveItem = inactiveItem;
		this.filteredItem = inactiveItem;
	}
	
	@SuppressWarnings("unchecked")
	public void setFilteredItem(Object type)
	{
		// A null or empty collection means no selection, so it falls back to inactiveItem.
		if( type == null || (type instanceof Collection && ((Collection)type).size() == 0))
			type = inactiveItem;
		this.filteredItem = type;
		// Calls equals on inactiveItem, so the constructor must receive a non-null inactiveItem.
		setActive(!inactiveItem.equals(type));
	}
	
	public Object getFilteredItem()
	{
		return filteredItem;
	}
	
	public void release()
	{
		// Leaves the active flag unchanged.
		filteredItem = null;
	}
}
