/*
 * Named function that turns a compiled pattern into a fresh query; comparable so the options list
 * can be sorted.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.find;

import java.util.function.Function;
import java.util.regex.Pattern;

import se.belbezo.facilialib.domain.common.INamedObject;

interface SearchQueryFactory extends Function<Pattern, SearchQuery>,
	INamedObject, Comparable<SearchQueryFactory> {

	}
