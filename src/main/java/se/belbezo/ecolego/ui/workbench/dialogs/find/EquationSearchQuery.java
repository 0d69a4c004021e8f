/*
 * Search criterion that tests the pattern against the equations attached to a data object, joined
 * into a single string.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.find;

import java.util.regex.Pattern;
import java.util.stream.Collectors;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.ExpressionEntry;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;

class EquationSearchQuery extends StringQuery {

	
	public EquationSearchQuery(Pattern pattern) {
		super(ExpressionEntry.EQUATION.getName(), pattern, (d) -> {
			if (d instanceof EntryDataObject) {
				// Looks up equations through the object's own model finder, takes each unparsed
				// text, drops exact repeats and joins the rest in stream order, e.g. "a*b", "a*b",
				// "c" gives "a*b, c".
				DataObjectFinder finder = DataModel.getDataModel(d).getFinder();
				return finder.getEquationsFor((EntryDataObject) d).stream().
						map(Equation::getUnparsedString).distinct().collect(Collectors.joining(", "));
			} else {
			// Objects that are not entry objects yield null text, which StringQuery never counts
			// as a match.
			return null;
				}

		});
	}
	
	@Override
	public String toString() {
		return ExpressionEntry.EQUATION.getName();
	}
	
	
}
