package se.belbezo.math.ode;

import org.la4j.matrix.functor.MatrixProcedure;
import org.la4j.matrix.sparse.CCSMatrix;
import org.la4j.matrix.sparse.SparseMatrix;

/**
 * Sparse Jacobian estimate by grouped finite differences: the columns of one group (see
 * {@link Colgroup}) share no nonzero row of the pattern, so they are perturbed together and cost
 * one function evaluation per group.
 */
public class ODENumjacSparse extends AbstractNumjac<CCSMatrix> {
	private final SparseMatrix pattern;
	private final int[] grouping;
	private final int numberOfGroups;

	/**
	 * @param grouping group number (from 1) of each column
	 */
	public ODENumjacSparse(final ODE ode, final int ny, final int nF, final SparseMatrix pattern, final int[] grouping) {
		super(ode, ny, nF);
		this.pattern = pattern;
		this.grouping = grouping;
		int max = 0;
		for (final int g : grouping) {
			max = Math.max(max, g);
		}
		numberOfGroups = max;
	}

	@Override
	public int dFdy(final double t, final double[] y, final double[] f, final double[] thresh) {
		final double[] fac = getFac();
		final int ny = getNumberOfStates();
		final double[] del = new double[ny];
		for (int j = 0; j < ny; j++) {
			final double yscale = Math.max(Math.abs(y[j]), thresh[j]);
			double d = y[j] + fac[j] * yscale - y[j];
			while (d == 0.0 && fac[j] < facmax) {
				fac[j] = Math.min(100.0 * fac[j], facmax);
				d = y[j] + fac[j] * yscale - y[j];
			}
			if (d == 0.0) {
				d = thresh[j];
			}
			del[j] = f[j] >= 0 ? Math.abs(d) : -Math.abs(d);
		}
		final CCSMatrix dfdy = new CCSMatrix(getNumberOfFunctionArguments(), ny);
		for (int g = 1; g <= numberOfGroups; g++) {
			final double[] ydel = y.clone();
			for (int j = 0; j < ny; j++) {
				if (grouping[j] == g) {
					ydel[j] += del[j];
				}
			}
			final double[] fdel = getOde().feval(t, ydel);
			for (int j = 0; j < ny; j++) {
				if (grouping[j] == g) {
					final int column = j;
					pattern.eachNonZeroInColumn(j, new MatrixProcedure() {
						@Override
						public void apply(final int i, final int k, final double value) {
							final double d = (fdel[i] - f[i]) / del[column];
							if (d != 0.0) {
								dfdy.set(i, column, d);
							}
						}
					});
				}
			}
		}
		setJacobian(dfdy);
		return numberOfGroups;
	}
}
