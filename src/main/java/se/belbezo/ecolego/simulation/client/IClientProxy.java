package se.belbezo.ecolego.simulation.client;

import java.rmi.RemoteException;

import se.belbezo.ecolego.simulation.server.IServerProxy;
import se.belbezo.ecolego.ui.event.IRemoteSimulationListener;

/**
 * Client interface.
 * 
 */
public interface IClientProxy extends IRemoteSimulationListener {
    /**
     * Sets the server proxy.
     * 
     * @param server The server proxy.
     */
    public void setServer(IServerProxy server);

    /**
     * Returns true if the client is connected.
     * 
     * @return True if the client is connected.
     */
    public boolean isConnected();

    /**
     * Disconnects the client.
     * 
     * @throws RemoteException If a remote exception occurs.
     */
    public void disconnect() throws RemoteException;
}
