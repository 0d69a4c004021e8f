/*
 * Lists the sampling schemes of a probabilistic run; toString gives each scheme's display label.
 */
package se.belbezo.math.common;

/**
 * Sampling scheme of a probabilistic run.
 */
public enum ESamplingType {
	MC("Monte Carlo"), LHS("Latin Hypercube"), LPTAU("LP-tau");

	private final String label;

	private ESamplingType(final String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
