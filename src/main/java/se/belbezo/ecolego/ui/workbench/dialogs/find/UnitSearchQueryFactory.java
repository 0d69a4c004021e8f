/*
 * Supplies a fresh unit query for each compiled pattern, passing the unit property's name to the
 * superclass constructor.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.find;

import java.util.regex.Pattern;

import se.belbezo.facilialib.domain.common.IDataObject;

public class UnitSearchQueryFactory extends AbstractSearchQueryFactory {

	public UnitSearchQueryFactory() {
		super(IDataObject.UNIT.getName());
	}
	@Override
	public SearchQuery apply(Pattern t) {
		return new UnitSearchQuery(t);
	}

}
