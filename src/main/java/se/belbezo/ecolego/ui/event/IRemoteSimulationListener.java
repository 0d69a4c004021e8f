package se.belbezo.ecolego.ui.event;

import java.rmi.Remote;
import java.rmi.RemoteException;

import se.belbezo.facilialib.gui.event.SimulationEvent;

/**
 * Remote callback for simulation events. Every call can fail with RemoteException when the
 * listener cannot be reached.
 */
public interface IRemoteSimulationListener extends Remote {

   /**
    * Notifies the listeners of a simulation state change.
    *
    * @param  event  the simulation event.
    */
   public void simulationStateChange( SimulationEvent event ) throws RemoteException;

   /**
    * Notifies the listeners of a simulation error.
    *
    * @param  event  the simulation event.
    */
   public void simulationError( SimulationEvent event ) throws RemoteException;

}
