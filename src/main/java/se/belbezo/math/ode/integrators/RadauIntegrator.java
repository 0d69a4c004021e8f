package se.belbezo.math.ode.integrators;

import se.belbezo.math.ode.IJavaODEModel2;
import se.belbezo.math.ode.solvers.RADAU5;

/**
 * Stiff integrator built on the Radau IIA solver {@link RADAU5}.
 */
public class RadauIntegrator extends SolverIntegrator {

	private RadauIntegrator(final RADAU5 solver, final double[] outputTimes) {
		super(solver, outputTimes);
	}

	public static RadauIntegratorBuilder create(final IJavaODEModel2 model, final int n) {
		return new RadauIntegratorBuilder(model, n);
	}

	public static class RadauIntegratorBuilder extends SolverIntegrator.Builder<RadauIntegratorBuilder> {

		RadauIntegratorBuilder(final IJavaODEModel2 model, final int n) {
			super(model, n);
		}

		@Override
		public IODEIntegrator build() {
			final RADAU5 solver = new RADAU5(model, writer, outputTimes, new double[n], getAbsTol(), relTol);
			configure(solver);
			return new RadauIntegrator(solver, outputTimes);
		}
	}
}
