/*
 * Base for every criterion here: it turns an object into text with a supplied function and tests
 * the pattern with find, so a match anywhere in the text counts. Subclasses supply only the column
 * name and the extractor. Each apply wraps the text, the object and the match flag in a
 * DefaultSearchResult.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.find;

import java.text.Collator;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import se.belbezo.facilialib.domain.common.IDataObject;

public abstract class StringQuery implements SearchQuery {

	private final Matcher matcher;
	private final Function<IDataObject, String> stringValue;
	private final String name;

	public StringQuery(String name, Pattern pattern, Function<IDataObject, String> stringValue) {
		this.name = name;
		// A single matcher is created on an empty string and rebound to each new text by reset in
		// apply.
		this.matcher = pattern.matcher("");
		this.stringValue = stringValue;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public SearchResult apply(IDataObject t) {
		String text = stringValue.apply(t);
		// Null text never matches; find looks for a substring, e.g. pattern "flow" matches
		// "Outflow".
		boolean match = text != null && matcher.reset(text).find();
		return new DefaultSearchResult(this, text, t, match);
	}

	@Override
	public int compareTo(StringQuery query) {
		// Orders by name with the default locale's collator, so letters sort by locale rules
		// rather than by char code.
		return Collator.getInstance().compare(name, query.getName());
	}

}
