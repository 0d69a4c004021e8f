/*
 * Produces a new name query per compiled pattern, passing the name property's label to the
 * superclass constructor.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.find;

import java.util.regex.Pattern;

import se.belbezo.facilialib.domain.common.IDataObject;

public class NameSearchQueryFactory extends AbstractSearchQueryFactory {

	public NameSearchQueryFactory() {
		super(IDataObject.NAME.getName());
	}
	
	@Override
	public SearchQuery apply(Pattern t) {
		return new NameSearchQuery(t);
	}

}
