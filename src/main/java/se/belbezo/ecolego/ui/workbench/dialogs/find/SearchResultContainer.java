/*
 * Gathers every query result for one data object, keyed by query, plus a flag telling whether any
 * of them matched.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.find;

import java.util.HashMap;
import java.util.Map;

import se.belbezo.facilialib.domain.common.IDataObject;

class SearchResultContainer {
	IDataObject object;
	/**
	 * A second result from the same query replaces the first.
	 */
	Map<SearchQuery, SearchResult> results;

	boolean hasMatch;

	public SearchResultContainer(IDataObject object) {
		this.object = object;
		this.results = new HashMap<>();
	}

	public void addResult(SearchResult result) {
		this.results.put(result.getQuery(), result);
		// OR-accumulated: once any result matches the flag stays true, even if a later result for
		// that query replaces it.
		this.hasMatch |= result.isMatch();
	}

	public SearchResult getResult(SearchQuery query) {
		return results.get(query);
	}

	public boolean hasMatches() {
		return hasMatch;
	}

	public IDataObject getObject() {
		return object;
	}

}
