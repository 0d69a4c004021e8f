package se.belbezo.math.ode.integrators;

import se.belbezo.math.ode.IJavaODEModel2;
import se.belbezo.math.ode.solvers.ODE15s;

/**
 * Stiff integrator built on the BDF-based solver {@link ODE15s}.
 */
public class BDFIntegrator extends SolverIntegrator {

	private BDFIntegrator(final ODE15s solver, final double[] outputTimes) {
		super(solver, outputTimes);
	}

	public static BDFIntegratorBuilder create(final IJavaODEModel2 model, final int n) {
		return new BDFIntegratorBuilder(model, n);
	}

	public static class BDFIntegratorBuilder extends SolverIntegrator.Builder<BDFIntegratorBuilder> {

		BDFIntegratorBuilder(final IJavaODEModel2 model, final int n) {
			super(model, n);
		}

		@Override
		public IODEIntegrator build() {
			final ODE15s solver = new ODE15s(model, writer, outputTimes, new double[n], getAbsTol(), relTol);
			solver.setBDF(true);
			configure(solver);
			return new BDFIntegrator(solver, outputTimes);
		}
	}
}
