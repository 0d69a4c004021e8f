/*
 * RMI callback through which a simulation reports state changes and errors, each as a
 * SimulationEvent.
 */
package se.belbezo.ecolego.simulation.client;

import java.rmi.Remote;
import java.rmi.RemoteException;

import se.belbezo.facilialib.gui.event.SimulationEvent;

/**
 * Because it extends Remote, every method must declare RemoteException for failed remote calls.
 */
public interface IRemoteSimulationListener extends Remote {

	void simulationStateChange(SimulationEvent event) throws RemoteException;
	void simulationError(SimulationEvent event) throws RemoteException;
}
