package se.belbezo.ecolego.simulation.server;

import java.io.IOException;

/**
 * Stores state vectors by position, together with the time points.
 */
public interface IStateCache {

    /**
     * Parallel arrays: positions[i] gives the position under which states[i] is stored.
     */
    void add(int[] positions, double[][] states) throws IOException;

    double[] getStates(int position) throws IOException;

    void dispose() throws IOException;

    void setTime(double[] time) throws IOException;

    double[] getTime() throws IOException;
    
}
