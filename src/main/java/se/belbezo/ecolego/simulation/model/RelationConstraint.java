/*
 * Adds a comparison operator to the inherited entry and value; the operator joins them in equals
 * and hashCode, and a null operator equals only another null one.
 */
package se.belbezo.ecolego.simulation.model;

import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.parser.Operator;

/**
 * A relation that an entry must hold during optimization: entry &lt;operator&gt; value, e.g. x &gt;= 0.
 */
public class RelationConstraint extends Constraint {

	private Operator operator;

	public RelationConstraint() {
	}

	public RelationConstraint(InventoryReference input, Double value, Operator operator) {
		super(input, value);
		this.operator = operator;
	}

	public Operator getOperator() {
		return operator;
	}

	public void setOperator(Operator operator) {
		this.operator = operator;
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + (operator == null ? 0 : operator.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		// The cast holds because super.equals returns false unless obj has exactly this class.
		return super.equals(obj) && (operator == null ? ((RelationConstraint) obj).operator == null
				: operator.equals(((RelationConstraint) obj).operator));
	}
}
