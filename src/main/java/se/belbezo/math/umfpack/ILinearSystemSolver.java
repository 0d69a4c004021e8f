package se.belbezo.math.umfpack;

import org.la4j.matrix.functor.MatrixProcedure;
import org.la4j.matrix.sparse.CCSMatrix;

import se.belbezo.math.ode.SolverException;

/**
 * Factorizes a square matrix once and then solves A x = b for many right-hand sides.
 */
public interface ILinearSystemSolver {

	/**
	 * Factorizes the n x n matrix in compressed-column form: column j holds the entries Ax[k] at
	 * rows Ai[k] for Ap[j] &lt;= k &lt; Ap[j + 1].
	 */
	void factorize(int n, int[] Ap, int[] Ai, double[] Ax) throws SolverException;

	void factorize(double[][] A) throws SolverException;

	/** Factorizes a la4j compressed-column matrix. */
	default void factorize(final CCSMatrix A) throws SolverException {
		final int n = A.columns();
		final int[] Ap = new int[n + 1];
		final int[] Ai = new int[A.cardinality()];
		final double[] Ax = new double[Ai.length];
		for (int j = 0; j < n; j++) {
			Ap[j + 1] = Ap[j];
			A.eachNonZeroInColumn(j, new MatrixProcedure() {
				@Override
				public void apply(final int i, final int col, final double value) {
					Ai[Ap[col + 1]] = i;
					Ax[Ap[col + 1]++] = value;
				}
			});
		}
		factorize(n, Ap, Ai, Ax);
	}

	/** Solves A x = b with the last factorization; b may be overwritten, x is returned. */
	double[] solve(double[] b);

	void free();
}
