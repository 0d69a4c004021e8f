package se.belbezo.math.ode;

/**
 * Helpers shared by the solvers.
 */
public final class SolverUtil {

	private SolverUtil() {
	}

	public static boolean allTrue(final boolean[] b) {
		for (final boolean v : b) {
			if (!v) {
				return false;
			}
		}
		return true;
	}

	/** Indices of the true entries, or null when there is none. */
	public static int[] getIdxNonNegative(final boolean[] nonNegative) {
		int n = 0;
		for (final boolean v : nonNegative) {
			if (v) {
				n++;
			}
		}
		if (n == 0) {
			return null;
		}
		final int[] idx = new int[n];
		n = 0;
		for (int i = 0; i < nonNegative.length; i++) {
			if (nonNegative[i]) {
				idx[n++] = i;
			}
		}
		return idx;
	}

	/**
	 * Error norm relative to the tolerances: max_i |err_i| / max(rtol·max(|y_i|, |ynew_i|), abstol_i), or
	 * with normcontrol the 2-norm of err relative to rtol times the larger 2-norm of y and ynew.
	 */
	public static double errorNorm(final double[] err, final double[] y, final double[] ynew, final double[] abstol,
			final double rtol, final boolean normcontrol) {
		if (normcontrol) {
			double e = 0;
			double ny = 0;
			double nynew = 0;
			double atol = 0;
			for (int i = 0; i < err.length; i++) {
				e += err[i] * err[i];
				ny += y[i] * y[i];
				nynew += ynew[i] * ynew[i];
				atol = Math.max(atol, abstol[i]);
			}
			return Math.sqrt(e) / Math.max(rtol * Math.max(Math.sqrt(ny), Math.sqrt(nynew)), atol);
		}
		double norm = 0;
		for (int i = 0; i < err.length; i++) {
			final double scale = Math.max(rtol * Math.max(Math.abs(y[i]), Math.abs(ynew[i])), abstol[i]);
			norm = Math.max(norm, Math.abs(err[i]) / scale);
		}
		return norm;
	}
}
