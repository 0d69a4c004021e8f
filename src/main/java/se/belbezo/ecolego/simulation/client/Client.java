package se.belbezo.ecolego.simulation.client;

import java.rmi.RemoteException;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.simulation.server.IServerProxy;
import se.belbezo.facilialib.gui.event.ISimulationListener;
import se.belbezo.facilialib.gui.event.SimulationEvent;
import se.belbezo.facilialib.simulation.ESimState;

/**
 * Implementation of the simulation client.
 * 
 */
public final class Client implements IClientProxy {
    /* Reference to the server. */
    private IServerProxy server;

    /* Reference to the listener. */
    private final ISimulationListener listener;

    /**
     * Constructor.
     * 
     * @param listener The simulation listener.
     */
    public Client(ISimulationListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the server.
     * 
     * @param s The server proxy reference.
     */
    public synchronized void setServer(final IServerProxy s) {
        this.server = s;
    }
    
    public IServerProxy getServer() {
    	return this.server;
    }

    /**
     * Disconnects the client.
     * 
     * @throws RemoteException If a remote exception occurs.
     */
    public synchronized void disconnect() throws RemoteException {
        // Unregister before dropping the reference; if unregister throws, the server stays set and
        // the client still counts as connected.
        if (server != null) {
            server.unregister(this);
            server = null;
        }
    }

    /**
     * Returns true if the client is connected.
     * 
     * @return True if the client is connected.
     */
    public synchronized boolean isConnected() {
        return server != null;
    }

    /**
     * Sets the project.
     * 
     * @param project The project to use.
     */
    public synchronized void setProject(EcolegoProject project) {
        if (server == null) {
            throw new RuntimeException("Not connected");
        }
        // The Not idle exception is not a RemoteException, so it leaves the method; a
        // RemoteException is only printed and the call returns normally.
        try {
            if (server.getState() != ESimState.IDLE) {
                throw new RuntimeException("Not idle");
            }
            // Only the project name is sent to the server.
            server.setProject(project.getName());
        } catch (RemoteException rme) {
            rme.printStackTrace();
        }
    }
    
    public synchronized void exportModel(String outputDirectory) {
        if (server == null) {
            throw new RuntimeException("Not connected");
        }
        try {
            if (server.getState() != ESimState.IDLE) {
                throw new RuntimeException("Not idle");
            }
            server.exportModel(outputDirectory);
        } catch (RemoteException rme) {
            rme.printStackTrace();
        }
    }

    /**
     * Starts the simulation.
     */
    public synchronized void startSimulation() {
        if (server == null) {
            throw new RuntimeException("Not connected");
        }
        try {
            if (server.getState() != ESimState.IDLE) {
                throw new RuntimeException("Not idle");
            }
            server.startSimulation();
        } catch (RemoteException rme) {
            rme.printStackTrace();
        }

    }

    /**
     * Evaluates the <code>expression</code> in the current context on the server.
     * 
     * @param expression The expression to evaluate.
     */
    public synchronized void evaluate(final String expression) {
        try {
            // Unlike the other calls, evaluation does not check that the server is idle.
            if (server == null) {
                throw new RuntimeException("Not connected");
            }
            server.evaluate(expression);

        } catch (RemoteException rme) {
            rme.printStackTrace();
        }
    }

    /**
     * Stops the simulation.
     */
    public void stopSimulation() {
        // Not synchronized, so a stop does not wait for another synchronized call on this client
        // to finish; a missing server is ignored rather than reported.
        try {
            final IServerProxy s = server;
            if (s != null) {
                s.stopSimulation();
            }
        } catch (RemoteException rme) {
            rme.printStackTrace();
        }
    }

    public synchronized void optimizeParameters() {
        if (server == null) {
            throw new RuntimeException("Not connected");
        }
        try {
            if (server.getState() != ESimState.IDLE) {
                throw new RuntimeException("Not idle");
            }
            server.optimizeParameters();
        } catch (RemoteException rme) {
            rme.printStackTrace();
        }

    }

    /**
     * Callbacks from the server lock this object rather than the client, so a synchronized method
     * waiting on a remote call does not hold them up, and listener calls never overlap.
     */
    Object eventLock = new Object();
    
    /**
     * Called by the server when an error occurs in the simulation.
     * 
     * @param event The {@link SimulationEvent}.
     */
    @Override
    public void simulationError(final SimulationEvent event) throws RemoteException {
    	synchronized(eventLock) {
    		listener.simulationError(event);
    	}
    }

    /**
     * Called by the server when the state of the simulation changes.
     * 
     * @param event The {@link SimulationEvent}.
     */
    @Override
    public void simulationStateChange(final SimulationEvent event) throws RemoteException {
    	synchronized(eventLock) {
    		listener.simulationStateChange(event);
    	}
    }
}
