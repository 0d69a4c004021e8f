package se.belbezo.math.ode.solvers;

import se.belbezo.math.ode.IJavaODEModel2;
import se.belbezo.math.ode.ODEWriter;

/**
 * "Solver" for models without differential states: time advances through tspan, the model is
 * told each accepted time, outputs are written and events are located and performed like in the
 * other solvers.
 */
public class NOTODE extends StepSolver {
	private static final long serialVersionUID = 1L;

	public NOTODE(final IJavaODEModel2 model, final ODEWriter writer, final double[] tspan, final double[] y0,
			final double[] abstol, final double rtol) {
		super(model, writer, tspan, y0, abstol, rtol);
	}

	@Override
	protected int getOrder() {
		return 1;
	}

	@Override
	protected double step(final double t, final double[] y, final double[] f, final double h, final double[] ynew,
			final double[] fnew) {
		return 0;
	}
}
