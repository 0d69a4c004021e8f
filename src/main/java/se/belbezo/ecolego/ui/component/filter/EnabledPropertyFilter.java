/*
 * Filter on the ENABLED property whose value counts only if the object is implicitly enabled and
 * is neither a project nor the root subsystem. Because inverse is false, the active filter keeps
 * exactly those objects.
 */
package se.belbezo.ecolego.ui.component.filter;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.RootSubSystem;
import se.belbezo.facilialib.domain.common.IDataObject;

public class EnabledPropertyFilter extends BooleanPropertyFilter {

	public EnabledPropertyFilter(int col) {
		this(col, false);
	}

	public EnabledPropertyFilter(int col, boolean active) {
		super(IDataObject.ENABLED, col, false, active);
	}

	@Override
	protected Object getProperty(IDataObject o) {
		return !(o instanceof EcolegoProject) && !(o instanceof RootSubSystem) && o.isImplicitlyEnabled();
	}

}
