/*
 * Callbacks for simulation events, with state changes and errors delivered separately.
 */
package se.belbezo.facilialib.gui.event;

import java.util.EventListener;

public interface ISimulationListener extends EventListener {
	void simulationStateChange(SimulationEvent event);

	void simulationError(SimulationEvent event);
}
