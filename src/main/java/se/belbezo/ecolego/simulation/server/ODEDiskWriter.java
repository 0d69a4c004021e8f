/*
 * Keeps rows of required-state values for an ODE run in a temporary file that is memory-mapped as
 * one read/write buffer. Each row holds noRequiredStates doubles of 8 bytes, so row r starts at
 * byte 8 * r * noRequiredStates. The constructor creates and maps the file, write and getStates
 * move rows in and out, and dispose releases and deletes the file.
 */
package se.belbezo.ecolego.simulation.server;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class ODEDiskWriter extends AbstractODEWriter {

  RandomAccessFile file;
  MappedByteBuffer channel;
  
  private File realFile;


  public ODEDiskWriter(File home, int maxTimePoints, int noStates) throws FileNotFoundException, IOException {
    this(home, maxTimePoints, 1, noStates, null);
  }
  
  public ODEDiskWriter(File home, int maxTimePoints, int[] requiredStates) throws FileNotFoundException, IOException {
    this(home, maxTimePoints, 1, requiredStates.length, requiredStates);
  }
  
  public ODEDiskWriter(File home, int maxTimePoints, int saveFrequency, int noStates, int[] requiredStates) throws FileNotFoundException, IOException {
    super(maxTimePoints, saveFrequency, noStates, requiredStates);
    open(home);
  }

  private void open(File home) throws FileNotFoundException, IOException {
    realFile = File.createTempFile("hehe", "haha", home);
    realFile.deleteOnExit();
    file = new RandomAccessFile(realFile, "rw");
    // make sure that we don't run outside of integer positioning range because of cast
    long size = 8L * noRequiredStates * capacity;
    // Example: 1000 states times 1,000,000 rows is 8,000,000,000 bytes, which changes under the
    // int cast, so the file is closed and deleted before failing; passing this check keeps the int
    // offsets in write and getStates for rows below capacity from overflowing.
    if (size != (int)size) {
      file.close();
      realFile.delete();
      throw new IOException("Buffer too large");
    }
    channel = file.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, size);
  }

  public void dispose() throws IOException {
    // Dropping the buffer reference lets the mapping be garbage collected; a mapped file may not
    // be deletable until that happens, which is why the loop below runs the collector between
    // retries.
    times = null;
    channel = null;
    file.close();
    // retry deleting a few times, collecting garbage in between
    boolean delete = realFile.delete();
    int count = 0;
    while (!delete && count < 5) {
      System.gc();
      System.gc();
      try {Thread.sleep(200);}catch (InterruptedException e) {}
      delete = realFile.delete();
      count++;
    }
    if (!delete) {
      throw new IOException("Failed to delete temp file ");
    }
  }


  public void write(int cursor, double[] data) {
    int[] mapping = getBatchRequiredStateToRequiredState();
    if (mapping != null) {
      int[] batchRequiredStates = super.getBatchRequiredStates();
      for (int i = 0; i < batchRequiredStates.length; i++) {
        int requiredBatchState = batchRequiredStates[i];
        double value = data[requiredBatchState];
        // Only the batch's states are written, each into its own column: with 3 required states,
        // cursor 2 and mapping[i] 1, the value goes to position 7, byte offset 56.
        int position = cursor * noRequiredStates + mapping[i];
        int offset = position * 8;
        channel.putDouble(offset, value);
      }
    } else {
      int position = 8 * cursor * noRequiredStates;
      // asDoubleBuffer starts at the mapped buffer's current position, so the position must be set
      // before the row is put.
      channel.position(position);
      channel.asDoubleBuffer().put(compress(data));
    }
  }

  public double[] getStates(int time) {
    // The time index is shifted by getSize() - times.size() and wrapped modulo capacity before the
    // row is read.
    int index = (time + getSize() - times.size()) % capacity;
    double[] states = new double[noRequiredStates];
    int position = index * noRequiredStates * 8;
    channel.position(position);
    channel.asDoubleBuffer().get(states);
    return decompress(states);
  }



  public void close() {
    // do nothing
  }

  /**
   * The file is opened by the constructor and released by dispose, so this and close have nothing
   * to do.
   */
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
