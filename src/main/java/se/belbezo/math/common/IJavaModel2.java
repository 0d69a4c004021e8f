package se.belbezo.math.common;

/**
 * A model compiled at run time from generated Java code: it takes inputs, runs iteration by
 * iteration and is disposed at the end.
 */
public interface IJavaModel2 {

	void setInput(String name, Object value) throws Exception;

	void setIteration(int iteration);

	void setProbabilistic(boolean probabilistic);

	void simulationStarted();

	void simulationEnded();

	void dispose();
}
