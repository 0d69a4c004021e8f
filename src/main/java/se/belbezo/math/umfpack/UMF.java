/*
 * Hands factorization and solving to one SparseLU instance, so each factorize replaces the factors
 * that later solve calls use.
 */
package se.belbezo.math.umfpack;

import se.belbezo.math.ode.SolverException;

/**
 * Sparse direct solver for the Newton matrices of the stiff solvers.
 */
public class UMF extends AbstractLinearSystemSolver {
	private final SparseLU lu = new SparseLU();

	@Override
	public void factorize(final int n, final int[] Ap, final int[] Ai, final double[] Ax) throws SolverException {
		lu.factorize(n, Ap, Ai, Ax);
	}

	@Override
	public double[] solve(final double[] b) {
		final double[] x = lu.solve(b);
		// The solution overwrites b, and b itself is returned.
		System.arraycopy(x, 0, b, 0, x.length);
		return b;
	}

	@Override
	public void free() {
		lu.free();
	}
}
