package se.belbezo.math.ode;

/**
 * Wraps an ODE so that chosen states cannot become negative: where such a state is at or below
 * zero, a negative derivative is replaced by zero.
 */
public class ODENonNegative implements ODE {
	private final ODE ode;
	private boolean allNonNegative;
	private int[] idxNonNegative;

	public ODENonNegative(final ODE ode, final boolean allNonNegative) {
		this.ode = ode;
		this.allNonNegative = allNonNegative;
	}

	public ODENonNegative(final ODE ode, final int[] idxNonNegative) {
		this.ode = ode;
		this.idxNonNegative = idxNonNegative;
	}

	public ODE getODE() {
		return ode;
	}

	public void setAllNonNegative(final boolean allNonNegative) {
		this.allNonNegative = allNonNegative;
	}

	public void setIdxNonNegative(final int[] idxNonNegative) {
		this.allNonNegative = false;
		this.idxNonNegative = idxNonNegative;
	}

	@Override
	public double[] feval(final double t, final double[] y) {
		final double[] f = ode.feval(t, y);
		if (allNonNegative) {
			for (int i = 0; i < f.length; i++) {
				if (y[i] <= 0 && f[i] < 0) {
					f[i] = 0;
				}
			}
		} else if (idxNonNegative != null) {
			for (final int i : idxNonNegative) {
				if (y[i] <= 0 && f[i] < 0) {
					f[i] = 0;
				}
			}
		}
		return f;
	}
}
