/*
 * Keeps a ring of saved state rows in a temporary file that is memory-mapped in chunks of 2^30
 * bytes, because one mapped buffer cannot be larger than an int can index. The constructor creates
 * and maps the whole file up front. write stores a row, or single batch states, starting at cursor
 * times noRequiredStates doubles, and getStates reads a row back and decompresses it. A byte
 * position splits into a chunk index (the bits above 30) and an offset in that chunk (the low 30
 * bits).
 */
package se.belbezo.ecolego.simulation.server;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class ODELargeDiskWriter extends AbstractODEWriter {

    private static final int BITS = 30;
    private static final int CHUNK_SIZE = (1 << BITS);

    private RandomAccessFile file;
    private ByteBuffer[] channels;
    private File realFile;
    private int numberOfChunks;
    /**
     * Byte length of the last chunk, which is size mod CHUNK_SIZE and so lies between 0 and
     * CHUNK_SIZE - 1.
     */
    private long remainder;

    public ODELargeDiskWriter(File home, int maxTimePoints, int noStates)
            throws FileNotFoundException, IOException {
        this(home, maxTimePoints, 1, noStates, null);
    }

    public ODELargeDiskWriter(File home, int maxTimePoints, int[] requiredStates)
            throws FileNotFoundException, IOException {
        this(home, maxTimePoints, 1, requiredStates.length, requiredStates);
    }

    public ODELargeDiskWriter(File home, int maxTimePoints, int saveFrequency, int noStates,
            int[] requiredStates) throws FileNotFoundException, IOException {
        super(maxTimePoints, saveFrequency, noStates, requiredStates);
        open(home);
    }

    private void open(File home) throws FileNotFoundException, IOException {
        // The file is created under home and is also marked for removal at JVM exit, in case
        // dispose is never called or cannot delete it.
        realFile = File.createTempFile("hehe", "haha", home);
        realFile.deleteOnExit();
        file = new RandomAccessFile(realFile, "rw");
        // Each value takes eight bytes, and the file holds capacity rows of noRequiredStates
        // values; the long literal keeps the product from overflowing int.
        long size = 8l * noRequiredStates * capacity;
        System.out.println("Size:" + size);
        // Integer division plus one: a size of 3,000,000,000 gives 2 full chunks and a third chunk
        // of 852,516,352 bytes. A size that is an exact multiple of CHUNK_SIZE leaves a last chunk
        // of zero bytes.
        numberOfChunks = (int) (size / CHUNK_SIZE + 1);
        remainder = size - (numberOfChunks - 1L) * CHUNK_SIZE;
        System.out.println("Number of chunks: " + numberOfChunks);
        channels = new ByteBuffer[numberOfChunks];
        // The offset is cast to long before multiplying, so chunks that start past 2 GiB are
        // mapped at the right place.
        for (int i = 0; i < numberOfChunks - 1; i++)
            channels[i] = file.getChannel().map(FileChannel.MapMode.READ_WRITE, (long) CHUNK_SIZE * i,
                    CHUNK_SIZE);
        channels[numberOfChunks - 1] = file.getChannel().map(FileChannel.MapMode.READ_WRITE,
                CHUNK_SIZE * (numberOfChunks - 1L), remainder);
    }

    /**
     * Drops the times list and every buffer reference so they can be collected, then closes the
     * file. The delete is retried up to five times, about 200 ms apart, ignoring interrupts, and
     * an IOException is thrown if it still fails.
     */
    @Override
    public void dispose() throws IOException {
        times = null;
        for (int i = 0; i < channels.length; i++)
            channels[i] = null;
        channels = null;
        file.close();
        boolean delete = realFile.delete();
        int count = 0;
        // The mapped buffers are only released once garbage collected, so retry the delete.
        while (!delete && count < 5) {
            System.gc();
            System.gc();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            delete = realFile.delete();
            count++;
        }
        if (!delete) {
            throw new IOException("Failed to delete temp file ");
        }
    }

    @Override
    public void write(int cursor, double[] data) {
        int[] mapping = getBatchRequiredStateToRequiredState();
        if (mapping != null) {
            int[] batchRequiredStates = super.getBatchRequiredStates();
            for (int i = 0; i < batchRequiredStates.length; i++) {
                int requiredBatchState = batchRequiredStates[i];
                double value = data[requiredBatchState];
                // Example: noRequiredStates 10, cursor 20,000,000 and mapping[i] 3 give position
                // 1,600,000,024, which is chunk 1 at offset 526,258,200.
                long position = 8l * ((long) cursor * noRequiredStates + mapping[i]);
                int chunk = (int) (position >> BITS);
                int offset = (int) (position & (CHUNK_SIZE - 1));
                channels[chunk].putDouble(offset, value);
            }
        } else {
            // Compress the data
            double[] compressed = compress(data);
            long position = 8l * cursor * noRequiredStates;
            int chunk = (int) (position >> BITS);
            int offset = (int) (position & (CHUNK_SIZE - 1));
            // A positive overflow means the row runs past this chunk. The (CHUNK_SIZE - offset) /
            // 8 doubles that fit go at offset, and the rest go at the start of the next chunk.
            // Offsets are multiples of 8, so the split always falls between two doubles.
            int overflow = offset + compressed.length * 8 - CHUNK_SIZE;
            if (overflow <= 0) {
                // asDoubleBuffer starts its view at the byte buffer's current position, so the
                // position has to be set before the view is taken.
                channels[chunk].position(offset);
                channels[chunk].asDoubleBuffer().put(compressed);
            } else {
                int left = (CHUNK_SIZE - offset) / 8;
                channels[chunk].position(offset);
                channels[chunk].asDoubleBuffer().put(compressed, 0, left);
                channels[chunk + 1].position(0);
                channels[chunk + 1].asDoubleBuffer().put(compressed, left, compressed.length - left);
            }
        }
    }

    /**
     * The slot is (time + getSize() - times.size()) mod capacity. For example, capacity 100,
     * getSize() 150, times.size() 100 and time 0 give slot 50.
     */
    @Override
    public double[] getStates(int time) {
        int index = (time + getSize() - times.size()) % capacity;
        double[] states = new double[noRequiredStates];
        long position = 8l * index * noRequiredStates;
        int chunk = (int) (position >> BITS);
        int offset = (int) (position & (CHUNK_SIZE - 1));
        int overflow = offset + states.length * 8 - CHUNK_SIZE;
        if (overflow <= 0) {
            channels[chunk].position(offset);
            channels[chunk].asDoubleBuffer().get(states);
        } else {
            int left = (CHUNK_SIZE - offset) / 8;
            channels[chunk].position(offset);
            channels[chunk].asDoubleBuffer().get(states, 0, left);
            channels[chunk + 1].position(0);
            channels[chunk + 1].asDoubleBuffer().get(states, left, states.length - left);
        }
        // decompress
        return decompress(states);
    }

    /**
     * Writes go straight into the buffers mapped by the constructor, so open and close have
     * nothing to do.
     */
    @Override
    public void close() {

    }

    @Override
    public void open() {

    }

    @Override
    public int getNumberOfTimePoints() {
        return times.size();
    }

    @Override
    public int getCapacity() {
        return capacity;
    }

}
