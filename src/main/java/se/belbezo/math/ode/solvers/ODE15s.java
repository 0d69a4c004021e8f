package se.belbezo.math.ode.solvers;

import se.belbezo.math.ode.IJavaODEModel2;
import se.belbezo.math.ode.ODEWriter;

/**
 * Stiff solver built on the second-order backward differentiation formula: each step is a
 * trapezoidal stage followed by a BDF2 stage (the TR-BDF2 core of {@link ODE23tb}), which is
 * L-stable. The BDF flag and maximum order are kept; the method runs at order 2.
 */
public class ODE15s extends DiagonallyImplicitSolver {
	private static final long serialVersionUID = 1L;

	private boolean bdf;
	private int maxOrder = 5;

	public ODE15s(final IJavaODEModel2 model, final ODEWriter writer, final double[] tspan, final double[] y0,
			final double[] abstol, final double rtol) {
		super(model, writer, tspan, y0, abstol, rtol, 2, ODE23tb.A, ODE23tb.B, ODE23tb.BHAT, ODE23tb.C);
	}

	public boolean isBDF() {
		return bdf;
	}

	public void setBDF(final boolean bdf) {
		this.bdf = bdf;
	}

	public int getMaxOrder() {
		return maxOrder;
	}

	/** Null keeps the current value. */
	public void setMaxOrder(final Integer maxOrder) {
		if (maxOrder != null) {
			this.maxOrder = maxOrder;
		}
	}
}
