/*
 * Kinds of simulation server, each paired with the display name that toString returns.
 */
package se.belbezo.ecolego.simulation.server;

public enum EServerType {

    INTERNAL("Internal"), 
    SIMULINK("Simulink"), 
    MATLAB("Matlab");

    private String name;

    private EServerType(String name) {
        this.name = name;
    }
    
    @Override
    public String toString() {
        return name;
    }
    
}
