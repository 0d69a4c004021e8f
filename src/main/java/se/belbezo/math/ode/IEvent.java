package se.belbezo.math.ode;

/**
 * Event functions of a model. An event i occurs where value(t, y)[i] crosses zero in the
 * direction direction()[i] (1 rising, -1 falling, 0 either). A solver reports the events that
 * occurred with eventOccured, then takes the new states from performEvents; a terminal event
 * ends the current solve call there.
 */
public interface IEvent {

	double[] value(double t, double[] y);

	/** Null means no event is terminal. */
	boolean[] isTerminal();

	/** Null means every direction counts. */
	int[] direction();

	void eventOccured(boolean[] events);

	/** States after the events reported last; an empty array when there are no states. */
	double[] performEvents();
}
