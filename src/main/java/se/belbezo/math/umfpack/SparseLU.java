/*
 * Factors a square matrix, given as compressed-column arrays, into L and U. The factors are stored
 * row by row in hash maps, with a row permutation from partial pivoting. solve then runs forward
 * and back substitution on the stored factors. factorize must run before solve, each factorize
 * replaces the previous factors, and free drops them.
 */
package se.belbezo.math.umfpack;

import java.util.HashMap;
import java.util.Map;

import se.belbezo.math.ode.SolverException;

/**
 * Sparse LU factorization P A = L U by Gaussian elimination with partial pivoting, keeping only
 * the nonzero entries of each row (fill-in included).
 */
public class SparseLU {
	private int n;
	/** rows[i] maps column to value: L below the diagonal (multipliers), U on and above it. */
	private Map<Integer, Double>[] rows;
	/**
	 * perm[i] is the original row that became row i of the factors; solve reads b through it.
	 */
	private int[] perm;

	@SuppressWarnings("unchecked")
	public void factorize(final int n, final int[] Ap, final int[] Ai, final double[] Ax) throws SolverException {
		this.n = n;
		final Map<Integer, Double>[] a = new Map[n];
		for (int i = 0; i < n; i++) {
			a[i] = new HashMap<Integer, Double>();
		}
		for (int j = 0; j < n; j++) {
			for (int k = Ap[j]; k < Ap[j + 1]; k++) {
				// Explicit zeros are never stored, so a missing key means zero in the pivot
				// search, the elimination and both substitutions.
				if (Ax[k] != 0.0) {
					a[Ai[k]].put(j, Ax[k]);
				}
			}
		}
		perm = new int[n];
		for (int i = 0; i < n; i++) {
			perm[i] = i;
		}
		for (int k = 0; k < n; k++) {
			int p = -1;
			double max = 0;
			for (int i = k; i < n; i++) {
				final Double v = a[i].get(k);
				if (v != null && Math.abs(v) > max) {
					max = Math.abs(v);
					p = i;
				}
			}
			// No stored nonzero is left in column k at or below row k. Example: for [[0,1],[2,3]]
			// the search picks row 1 (value 2) as the pivot for column 0, giving perm [1,0].
			if (p < 0) {
				throw new SolverException("Matrix is singular", "Singular");
			}
			final Map<Integer, Double> pr = a[p];
			a[p] = a[k];
			a[k] = pr;
			final int pi = perm[p];
			perm[p] = perm[k];
			perm[k] = pi;
			final double pivot = pr.get(k);
			for (int i = k + 1; i < n; i++) {
				final Double v = a[i].get(k);
				if (v != null) {
					final double m = v / pivot;
					a[i].put(k, m);
					for (final Map.Entry<Integer, Double> e : pr.entrySet()) {
						final int j = e.getKey();
						// Columns before k of the pivot row hold its multipliers and column k
						// holds the pivot, so only the U entries right of the pivot update row i.
						if (j > k) {
							final Double old = a[i].get(j);
							a[i].put(j, (old != null ? old : 0.0) - m * e.getValue());
						}
					}
				}
			}
		}
		rows = a;
	}

	public double[] solve(final double[] b) {
		final double[] x = new double[n];
		for (int i = 0; i < n; i++) {
			double s = b[perm[i]];
			for (final Map.Entry<Integer, Double> e : rows[i].entrySet()) {
				if (e.getKey() < i) {
					s -= e.getValue() * x[e.getKey()];
				}
			}
			x[i] = s;
		}
		for (int i = n - 1; i >= 0; i--) {
			double s = x[i];
			for (final Map.Entry<Integer, Double> e : rows[i].entrySet()) {
				if (e.getKey() > i) {
					s -= e.getValue() * x[e.getKey()];
				}
			}
			x[i] = s / rows[i].get(i);
		}
		return x;
	}

	public void free() {
		rows = null;
	}
}
