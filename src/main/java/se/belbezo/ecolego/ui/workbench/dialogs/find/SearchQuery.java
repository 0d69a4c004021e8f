/*
 * A search criterion: a named function from a data object to its result, comparable so queries can
 * be ordered.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.find;

import java.util.function.Function;

import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.INamedObject;

public interface SearchQuery extends Function<IDataObject, SearchResult>,
	INamedObject, Comparable<StringQuery> {

	}
