/*
 * Criterion matching the name of the object's sub system; objects without one yield null text and
 * never match.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.find;

import java.util.regex.Pattern;

import se.belbezo.facilialib.domain.common.IDataObject;

class SubSystemSearchQuery extends StringQuery {

	public SubSystemSearchQuery(Pattern pattern) {
		super(IDataObject.SUB_SYSTEM.getName(), pattern, (d) -> { return
				d.getSubSystem() != null ? d.getSubSystem().getName() : null; });
	}

}
