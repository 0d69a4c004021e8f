package se.belbezo.math.ode;

import org.la4j.matrix.sparse.CCSMatrix;

/**
 * Sparse Jacobian estimate when no sparsity pattern is known: every column is perturbed on its
 * own (as {@link ODENumjac} does), and the nonzero entries are kept in compressed-column form.
 */
public class ODENumjacSparseNoPattern extends AbstractNumjac<CCSMatrix> {
	private final ODENumjac dense;

	public ODENumjacSparseNoPattern(final ODE ode, final int ny, final int nF) {
		super(ode, ny, nF);
		dense = new ODENumjac(ode, ny, nF);
		// both share the adaptive perturbation factors
		dense.setFac(getFac());
	}

	@Override
	public int dFdy(final double t, final double[] y, final double[] f, final double[] thresh) {
		dense.setOde(getOde());
		dense.setFac(getFac());
		final int nf = dense.dFdy(t, y, f, thresh);
		setJacobian(new CCSMatrix(dense.getJacobian()));
		return nf;
	}
}
