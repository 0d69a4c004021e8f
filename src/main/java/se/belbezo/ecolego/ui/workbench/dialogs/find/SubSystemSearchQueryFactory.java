/*
 * Creates a new sub system query per pattern, passing the sub system property's name to the
 * superclass constructor.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.find;

import java.util.regex.Pattern;

import se.belbezo.facilialib.domain.common.IDataObject;

public class SubSystemSearchQueryFactory extends AbstractSearchQueryFactory {

	public SubSystemSearchQueryFactory() {
		super(IDataObject.SUB_SYSTEM.getName());
	}
	@Override
	public SearchQuery apply(Pattern t) {
		return new SubSystemSearchQuery(t);
	}

}
