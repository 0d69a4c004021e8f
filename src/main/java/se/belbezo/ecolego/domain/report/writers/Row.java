package se.belbezo.ecolego.domain.report.writers;

import se.belbezo.ecolego.domain.Equation;

/**
 * An equation of a report together with the index combination it holds for; no indices for the
 * default equation.
 */
public class Row {
	private final Equation equation;
	private final Object[] indices;

	public Row(Equation equation) {
		this(equation, null);
	}

	public Row(Equation equation, Object[] indices) {
		this.equation = equation;
		this.indices = indices;
	}

	public Equation getEquation() {
		return equation;
	}

	public Object[] getIndices() {
		return indices;
	}
}
