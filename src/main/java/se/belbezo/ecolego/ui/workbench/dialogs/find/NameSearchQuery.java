/*
 * Search criterion that tests the pattern against the object's plain name, obtained from getName.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.find;

import java.util.regex.Pattern;

import se.belbezo.facilialib.domain.common.IDataObject;

class NameSearchQuery extends StringQuery {

	public NameSearchQuery(Pattern pattern) {
		super(IDataObject.NAME.getName(), pattern, (d) -> d.getName());
	}

}
