/*
 * Solves a 4×4 sparse system with a known solution through both UMF and KLU, each used as an
 * ILinearSystemSolver.
 */
package se.belbezo.math.umfpack;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.la4j.matrix.sparse.CCSMatrix;

import se.belbezo.math.klu.KLU;

public class UMFTest {

	@Test
	public void solvesSparseSystemNeedingPivoting() {
		// the zero at (0,0) forces a row exchange
		final double[][] a = { { 0, 2, 0, 0 }, { 1, 0, 0, 3 }, { 0, 0, 4, 0 }, { 5, 0, 1, 1 } };
		// b = A x works out to (-4, 2.5, 12, 8.5).
		final double[] x = { 1, -2, 3, 0.5 };
		final double[] b = new double[4];
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				b[i] += a[i][j] * x[j];
			}
		}
		for (final ILinearSystemSolver solver : new ILinearSystemSolver[] { new UMF(), new KLU() }) {
			solver.factorize(new CCSMatrix(a));
			// Each solver gets its own copy of b.
			assertArrayEquals(x, solver.solve(b.clone()), 1e-12);
		}
	}
}
