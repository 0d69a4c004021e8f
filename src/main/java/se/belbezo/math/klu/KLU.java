package se.belbezo.math.klu;

import se.belbezo.math.ode.SolverException;
import se.belbezo.math.umfpack.AbstractLinearSystemSolver;
import se.belbezo.math.umfpack.SparseLU;

/**
 * Sparse direct solver for very sparse Newton matrices, e.g. those of large compartment chains.
 */
public class KLU extends AbstractLinearSystemSolver {
	private final SparseLU lu = new SparseLU();

	@Override
	public void factorize(final int n, final int[] Ap, final int[] Ai, final double[] Ax) throws SolverException {
		lu.factorize(n, Ap, Ai, Ax);
	}

	@Override
	public double[] solve(final double[] b) {
		final double[] x = lu.solve(b);
		System.arraycopy(x, 0, b, 0, x.length);
		return b;
	}

	@Override
	public void free() {
		lu.free();
	}
}
