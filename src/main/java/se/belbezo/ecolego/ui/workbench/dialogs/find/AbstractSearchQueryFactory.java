package se.belbezo.ecolego.ui.workbench.dialogs.find;

import java.text.Collator;

/**
 * Base of the search criteria: a factory named after the property it searches, which is also the
 * text shown for the criterion. Criteria sort by name.
 */
public abstract class AbstractSearchQueryFactory implements SearchQueryFactory {
	private final String name;

	protected AbstractSearchQueryFactory(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int compareTo(SearchQueryFactory other) {
		return Collator.getInstance().compare(name, other.getName());
	}

	@Override
	public String toString() {
		return name;
	}
}
