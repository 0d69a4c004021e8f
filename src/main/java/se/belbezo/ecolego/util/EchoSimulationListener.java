/*
 * Prints every simulation error and state change to standard output, each prefixed with its kind.
 */
package se.belbezo.ecolego.util;

import se.belbezo.facilialib.gui.event.ISimulationListener;
import se.belbezo.facilialib.gui.event.SimulationEvent;

public class EchoSimulationListener implements ISimulationListener{

    public void simulationError(SimulationEvent event) {
        System.out.println("Error:"+event);
    }
    
    public void simulationStateChange(SimulationEvent event) {
        System.out.println("State change:"+event);
    }
    
    
}
