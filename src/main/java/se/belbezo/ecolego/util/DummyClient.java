/*
 * Stands in for a client proxy by collecting server callbacks in memory. State changes go to
 * messages and errors go to errors, in arrival order, and both lists can be read back through the
 * getters.
 */
package se.belbezo.ecolego.util;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import se.belbezo.ecolego.simulation.client.IClientProxy;
import se.belbezo.ecolego.simulation.server.IServerProxy;
import se.belbezo.facilialib.gui.event.SimulationEvent;

public class DummyClient implements IClientProxy{
    List<SimulationEvent> messages = new ArrayList<SimulationEvent>();
    List<SimulationEvent> errors = new ArrayList<SimulationEvent>();
    private IServerProxy server;

    public void disconnect() throws RemoteException {
    }

    public boolean isConnected() {
        // Reports a connection regardless of any server having been set.
        return true;
    }

    public void setServer(IServerProxy server) {
        this.server = server;
    }
    
    public IServerProxy getServer(){
    	return server;
    }
    
    public void simulationError(SimulationEvent event) throws RemoteException {
        errors.add(event);
    }

    public void simulationStateChange(SimulationEvent event) throws RemoteException {
        messages.add(event);
    }

    /**
     * Returns the live list, not a snapshot, so later callbacks show up in a list obtained
     * earlier.
     */
    public List<SimulationEvent> getMessages() {
        return messages;
    }
    
    public List<SimulationEvent> getErrors() {
        return errors;
    }

}
