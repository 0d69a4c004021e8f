/*
 * Carries one query's outcome for one data object: the text the query extracted, the object it
 * came from, and whether the pattern was found in that text.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.find;

import se.belbezo.facilialib.domain.common.IDataObject;

public class DefaultSearchResult implements SearchResult {

	SearchQuery query;
	String text;
	IDataObject object;
	/**
	 * False whenever the extracted text was null.
	 */
	boolean match;

	public DefaultSearchResult(SearchQuery query, String text, IDataObject object, boolean match) {
		super();
		this.query = query;
		this.text = text;
		this.object = object;
		this.match = match;
	}

	@Override
	public SearchQuery getQuery() {
		return query;
	}
	@Override
	public String getText() {
		return text;
	}
	
	@Override
	public IDataObject getObject() {
		return object;
	}
	
	@Override
	public boolean isMatch() {
		return match;
	}

}
