/*
 * Keeps required-state rows for an ODE run in a heap array, one row of noRequiredStates doubles
 * per time point, with the same write and getStates indexing as the disk-backed writer; open and
 * close do nothing and dispose drops the arrays.
 */
package se.belbezo.ecolego.simulation.server;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ODEMemoryWriter extends AbstractODEWriter {

  double[][] states;

  public ODEMemoryWriter(int maxTimePoints, int noStates) throws FileNotFoundException, IOException {
    this(maxTimePoints, 1, noStates, null);
  }
  
  public ODEMemoryWriter(int maxTimePoints, int saveFrequency, int noStates, int[] requiredStates) throws FileNotFoundException, IOException {
    super(maxTimePoints, saveFrequency, noStates, requiredStates);
    states = new double[maxTimePoints][noRequiredStates];
  }
  

  public void dispose() throws IOException {
    times = null;
    states = null;
  }


  public void write(int cursor, double[] data) {
    int[] mapping = getBatchRequiredStateToRequiredState();
    if (mapping != null) {
      int[] batchRequiredStates = super.getBatchRequiredStates();
      double[] row = states[cursor];
      for (int i = 0; i < batchRequiredStates.length; i++) {
        int requiredBatchState = batchRequiredStates[i];
        // Fills only the batch's columns of the existing row, leaving the other columns as they
        // were.
        row[mapping[i]] = data[requiredBatchState];
      }
    } else {
      // Replaces the whole row with the array compress returns instead of copying into the old
      // row.
      states[cursor] = compress(data);
    }
  }

  public double[] getStates(int time) {
    int index = (time + getSize() - times.size()) % capacity;
    return decompress(states[index]);
  }



  public void close() {
    // do nothing
  }

  public void open() {
    // do nothing
  }

  public int getNumberOfTimePoints() {
    return times.size();
  }

  public int getCapacity() {
    return capacity;
  }

}
