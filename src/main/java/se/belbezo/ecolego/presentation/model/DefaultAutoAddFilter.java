/*
 * Accepts any value for automatic adding except expressions, lookup tables, index operations,
 * aggregates and parameters; null is accepted too, since instanceof is false for it.
 */
package se.belbezo.ecolego.presentation.model;

import se.belbezo.ecolego.domain.Aggregate;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.IndexOperation;
import se.belbezo.ecolego.domain.LookupTable;

public class DefaultAutoAddFilter implements IAutoAddFilter {

	/**
	 * Shared stateless instance; the filter holds no fields.
	 */
	public final static IAutoAddFilter INSTANCE = new DefaultAutoAddFilter();

	@Override
	public boolean shouldAutoAdd(Object value) {
		return !(value instanceof Expression) &&
		       !(value instanceof LookupTable) && 
		       !(value instanceof IndexOperation) &&
		       !(value instanceof Aggregate) && 
		       !(value instanceof EcolegoParameter);
	}

}
