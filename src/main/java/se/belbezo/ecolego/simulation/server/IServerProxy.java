/*
 * Remote interface through which a client registers, selects a project by name, and starts, stops,
 * exports, evaluates or optimizes runs on a simulation server; every call may throw
 * RemoteException.
 */
package se.belbezo.ecolego.simulation.server;

import java.rmi.Remote;
import java.rmi.RemoteException;

import se.belbezo.ecolego.simulation.client.IClientProxy;
import se.belbezo.facilialib.simulation.ESimState;

public interface IServerProxy extends Remote {

	public void register(IClientProxy l) throws RemoteException;
		
	public void unregister(IClientProxy l) throws RemoteException;
	
	public IClientProxy getClient() throws RemoteException;
    
    public ESimState getState() throws RemoteException;
    
	/**
	 * Takes a project name; AbstractServer resolves it in the workspace, and null clears the
	 * project.
	 */
	public void setProject(String string) throws RemoteException;

    public void startSimulation() throws RemoteException;

    public void stopSimulation() throws RemoteException;

    public void exportModel(String string) throws RemoteException;

    public void evaluate(String string) throws RemoteException;

    public void optimizeParameters() throws RemoteException;
}
