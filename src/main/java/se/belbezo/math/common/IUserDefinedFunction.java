package se.belbezo.math.common;

/**
 * A function the user wrote in Java, called by a generated model. The model forwards its life
 * cycle to it.
 */
public interface IUserDefinedFunction {

	/**
	 * The function's value for the arguments of its call.
	 */
	double function(double... params);

	void setModel(IJavaModel2 model);

	void setIteration(int iteration);

	void setProbabilistic(boolean probabilistic);

	void simulationStarted();

	void simulationEnded();
}
