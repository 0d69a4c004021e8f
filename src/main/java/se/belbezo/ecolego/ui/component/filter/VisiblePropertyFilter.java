/*
 * Filters rows on an IDataObject's implicit visibility rather than a stored property.
 */
package se.belbezo.ecolego.ui.component.filter;

import se.belbezo.facilialib.domain.common.IDataObject;

/**
 * 
 * Filters rows on the value of {@link IDataObject#isImplicitlyVisible()}.
 *
 */
public class VisiblePropertyFilter extends BooleanPropertyFilter {

	/**
	 * Starts inactive unless an active flag is given.
	 */
	public VisiblePropertyFilter(int col) {
		this(col, false);
	}

	public VisiblePropertyFilter(int col, boolean active) {
		super(IDataObject.VISIBLE, col, false, active);
	}

	@Override
	protected Object getProperty(IDataObject o) {
		return o.isImplicitlyVisible();
	}
}
