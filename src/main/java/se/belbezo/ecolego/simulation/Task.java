/*
 * Base unit of simulation work with three phases, setUp, execute and done, plus an abort flag that
 * TaskService checks between phases; subclasses must supply execute.
 */
package se.belbezo.ecolego.simulation;

import se.belbezo.ecolego.simulation.client.Client;
import se.belbezo.facilialib.domain.common.DefaultNamedObject;

public abstract class Task extends DefaultNamedObject {

    private boolean aborted;
    private final Client client;
    
    public Task(String name, Client client) {
        super(name);
        this.client = client;
    }
    
    public Client getClient() {
        return client;
    }
    
    /**
     * The default abort only records the request; a phase already running is not interrupted.
     */
    public void abort() {
        aborted = true;
    }
    
    public boolean isAborted() {
        return aborted;
    }
    
    public void setUp() throws Exception {
        
    }
    
    public abstract void execute() throws Exception;
    
    public void done() throws Exception {
        
    }
}
