package se.belbezo.math.ode;

import se.belbezo.math.common.IJavaModel2;

/**
 * A generated model with differential states. The solvers call feval for derivatives,
 * acceptedFcn after each accepted step.
 */
public interface IJavaODEModel2 extends IJavaModel2, ODE {

	double[] getInitialConditions();

	void init();

	void setTime(double time);

	void setStates(double[] states);

	void acceptedFcn(double t, double[] y);
}
