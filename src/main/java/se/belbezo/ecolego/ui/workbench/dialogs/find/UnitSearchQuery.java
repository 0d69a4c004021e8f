/*
 * Criterion matching the name of the object's unit; objects with no unit yield null text and so
 * never match.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.find;

import java.util.regex.Pattern;

import se.belbezo.facilialib.domain.common.IDataObject;

class UnitSearchQuery extends StringQuery {

	public UnitSearchQuery(Pattern pattern) {
		super(IDataObject.UNIT.getName(), pattern, (d) -> { return
				d.getUnit() != null ? d.getUnit().getName(): null;
		});
	}
}
