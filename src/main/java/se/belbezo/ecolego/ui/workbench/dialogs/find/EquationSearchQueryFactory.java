/*
 * Builds a new equation query for each compiled pattern, passing the equation entry's name to the
 * superclass constructor.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.find;

import java.util.regex.Pattern;

import se.belbezo.ecolego.domain.ExpressionEntry;

public class EquationSearchQueryFactory extends AbstractSearchQueryFactory {

	public EquationSearchQueryFactory() {
		super(ExpressionEntry.EQUATION.getName());
	}
	@Override
	public SearchQuery apply(Pattern t) {
		return new EquationSearchQuery(t);
	}

}
