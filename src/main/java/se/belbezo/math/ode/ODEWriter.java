package se.belbezo.math.ode;

/**
 * Receives the solution: one row of states per time point.
 */
public interface ODEWriter {

	/** Adds a row. */
	void write(double time, double... data);

	/** Replaces the last row where the writer allows it, otherwise adds one. */
	void set(double time, double... data);

	double[] getTime();

	double[] getStates(int i);

	int getNumberOfStates();

	default int getNumberOfRequiredStates() {
		return getNumberOfStates();
	}

	int getNumberOfTimePoints();

	int getCapacity();

	void open();

	void close();
}
