/*
 * Adds the optional bounds of an optimized input to the entry and start value of Constraint; both
 * bounds take part in equality and hashing and are copied by the inherited clone.
 */
package se.belbezo.ecolego.simulation.model;

import se.belbezo.facilialib.domain.parser.InventoryReference;

/**
 * An optimized input parameter: its start value and the lower and upper bounds it may take.
 */
public class InputConstraint extends Constraint {

	private Double lb;
	private Double ub;

	public InputConstraint() {
	}

	public InputConstraint(InventoryReference input, Double value) {
		super(input, value);
	}

	public Double getLB() {
		return lb;
	}

	public void setLB(Double lb) {
		this.lb = lb;
	}

	public Double getUB() {
		return ub;
	}

	public void setUB(Double ub) {
		this.ub = ub;
	}

	@Override
	public int hashCode() {
		return 31 * (31 * super.hashCode() + (lb == null ? 0 : lb.hashCode())) + (ub == null ? 0 : ub.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		// The cast is safe because super.equals has already checked that both objects have the
		// same class.
		InputConstraint other = (InputConstraint) obj;
		return (lb == null ? other.lb == null : lb.equals(other.lb)) && (ub == null ? other.ub == null : ub.equals(other.ub));
	}
}
