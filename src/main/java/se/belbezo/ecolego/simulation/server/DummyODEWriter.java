package se.belbezo.ecolego.simulation.server;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * ODE writer that only holds the time points given on instantiation and discards all states.
 */
public class DummyODEWriter extends AbstractODEWriter {

    private final double[] time;

    public DummyODEWriter(double[] time) throws FileNotFoundException, IOException {
        // Declares zero states for the given number of time points.
        super(time.length, 0);
        this.time = time;
    }

    @Override
    public double[] getTime() {
        return time;
    }

	@Override
    public int getNumberOfTimePoints() {
        return time.length;
    }

    @Override
    public double[] getStates(int i) {
        // No states are kept, so every index yields null.
        return null;
    }

    @Override
    public void write(int position, double[] data) {
    }
}
