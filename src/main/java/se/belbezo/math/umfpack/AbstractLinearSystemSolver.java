/*
 * Routes convenience calls to the subclass's own operations: dense matrices are factorized as
 * compressed-column sparse copies, and two-array solves call the one-array solve.
 */
package se.belbezo.math.umfpack;

import org.la4j.matrix.sparse.CCSMatrix;

import se.belbezo.math.ode.SolverException;

public abstract class AbstractLinearSystemSolver implements ILinearSystemSolver {
	public void solve(double []b, double []x) {
		solve(b);
		// Copies all of b into x, so x must be at least as long as b.
		System.arraycopy(b, 0, x, 0, b.length);
	}
	@Override
	public void factorize(double [][]A) throws SolverException {
		factorize(new CCSMatrix(A));
	}
}
