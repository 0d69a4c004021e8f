package se.belbezo.ecolego.simulation.model;

import se.belbezo.facilialib.domain.parser.InventoryReference;

/**
 * A target of a parameter optimization: the value an output should reach at a time point (null
 * time point: the output taken as a whole).
 */
public class OutputConstraint extends Constraint {

	private Double timePoint;

	public OutputConstraint() {
	}

	public OutputConstraint(InventoryReference input) {
		super(input);
	}

	public Double getTimePoint() {
		return timePoint;
	}

	public void setTimePoint(Double timePoint) {
		this.timePoint = timePoint;
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + (timePoint == null ? 0 : timePoint.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && (timePoint == null ? ((OutputConstraint) obj).timePoint == null
				: timePoint.equals(((OutputConstraint) obj).timePoint));
	}
}
