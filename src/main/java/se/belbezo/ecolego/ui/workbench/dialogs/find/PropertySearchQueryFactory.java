/*
 * Builds queries for one fixed property; SearchEngine uses it for full name, description, tags and
 * category.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.find;

import java.util.regex.Pattern;

import se.belbezo.math.common.PropertyInfo;

public class PropertySearchQueryFactory extends AbstractSearchQueryFactory {
	/**
	 * The property that every query made by this factory reads.
	 */
	PropertyInfo<?> info;
	
	public PropertySearchQueryFactory(PropertyInfo<?> info) {
		super(info.getName());
		this.info = info;
	}

	@Override
	public SearchQuery apply(Pattern pattern) {
		return new PropertySearchQuery(info, pattern);
	}
	
}
