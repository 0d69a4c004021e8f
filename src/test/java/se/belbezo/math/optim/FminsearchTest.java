/*
 * Runs Fminsearch from (0.5, 0.5) on a quadratic with its minimum at (1, -2) in three cases:
 * unbounded, with bounds that exclude the minimum, and with upper bounds on the start point.
 */
package se.belbezo.math.optim;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FminsearchTest {

	private static final AbstractFun QUADRATIC = new AbstractFun() {
		@Override
		public double feval(final double[] x) {
			return (x[0] - 1) * (x[0] - 1) + 10 * (x[1] + 2) * (x[1] + 2);
		}
	};

	private static Fminsearch run(final double[] lb, final double[] ub) {
		final Fminsearch search = new Fminsearch(QUADRATIC, new double[] { 0.5, 0.5 }, lb, ub);
		search.setTolX(1e-8);
		search.setTolFun(1e-10);
		search.prepareSolve();
		// Steps until solveIteration reports that the search is done.
		while (!search.solveIteration()) {
		}
		return search;
	}

	@Test
	public void findsMinimumOfQuadratic() {
		final double inf = Double.POSITIVE_INFINITY;
		final Fminsearch search = run(new double[] { -inf, -inf }, new double[] { inf, inf });
		assertEquals(1, search.finalizeSolve());
		assertEquals(1, search.getX()[0], 1e-4);
		assertEquals(-2, search.getX()[1], 1e-4);
	}

	@Test
	public void keepsWithinBounds() {
		final Fminsearch search = run(new double[] { 0, -1 }, new double[] { 5, 3 });
		assertEquals(1, search.getX()[0], 1e-4);
		// x1 is kept in [-1, 3], so its best value is the bound -1.
		assertEquals(-1, search.getX()[1], 1e-3);
	}

	@Test
	public void leavesBoundItStartsOn() {
		final Fminsearch search = run(new double[] { -5, -5 }, new double[] { 0.5, 0.5 });
		assertEquals(0.5, search.getX()[0], 1e-4);
		// x0 stays at its upper bound 0.5, short of 1, while x1 leaves the bound it started on and
		// moves to -2.
		assertEquals(-2, search.getX()[1], 1e-4);
	}
}
