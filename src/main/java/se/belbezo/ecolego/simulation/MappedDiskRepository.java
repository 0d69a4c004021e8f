package se.belbezo.ecolego.simulation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.belbezo.facilialib.collections.MultiDimensionalDoubleArray;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.resources.Resources;

/**
 * Class representing a Files on which the output from Simulations are stored. The data is accessed via (fast) Java
 * NIO Buffers. The data for each output parameter contain a number of simulations times a number of time points (if
 * the outputs are time dependent).
 * The data is stored in an internal (placed after the header) ordered so that calls to the buffers can be as sequential
 * as possible.
 */
public class MappedDiskRepository {

    static final int SIZE_OF_DOUBLE = 8;
    static final int MAX_BUFFER_BITS = 30;
    /**
     * 2^30 bytes (1 GiB) is the largest single mapping. Outputs above it are split into several
     * mappings of at most this size.
     */
    static final int MAX_BUFFER_SIZE = 1 << MAX_BUFFER_BITS; // 1G
    static final int MAX_BUFFER_AND = MAX_BUFFER_SIZE-1;
    /**
     * 30 - 3, because a double is 2^3 bytes.
     */
    static final int MAX_BUFFER_BITS_DOUBLE = MAX_BUFFER_BITS-3; // Each double is 8 bytes
    /**
     * The same limit counted in doubles: 2^27 = 134,217,728.
     */
    static final int MAX_BUFFER_SIZE_DOUBLE = 1 << MAX_BUFFER_BITS_DOUBLE;
    static final int MAX_BUFFER_AND_DOUBLE = MAX_BUFFER_SIZE_DOUBLE-1;
    /**
     * The file header holds numberOfSimulations as an int at byte 0 and numberOfTimePoints as an
     * int at byte 4. The rest of the 1024 bytes is zero.
     */
    static final int HEADER_SIZE = 1024; //Bytes
    /**
     * Each output record starts with 64 bytes: long low, long high, long size in bytes and a
     * reserved long, followed by four more longs left as zero. The data of size bytes follows
     * directly after these 64 bytes.
     */
    static final int OUTPUT_HEADER_SIZE = 8 * SIZE_OF_DOUBLE; //Bytes

    private static final long HEADER_NO_SIMULATIONS = 0;
    /**
     * Byte offset 4, right after the int at offset 0.
     */
    private static final long HEADER_NO_TIME_POINTS = SIZE_OF_DOUBLE / 2;
    int numberOfSimulations;
    int numberOfTimePoints;

    /**
     * Class that contains positions and size information for a data output.
     */
    class OutputDiskInfo {
        private final long position;
        private final long size;
        private final boolean supersized;

        public OutputDiskInfo(long position, long size) {
            if (position < 0 || size < 0) {
                throw new IllegalArgumentException("Size or position is negative");
            }
            this.position = position;
            this.size = size;
            // An output of exactly MAX_BUFFER_SIZE bytes still fits one mapping. Only larger
            // outputs go through the chunked code paths.
            if (size > MAX_BUFFER_SIZE) {
                supersized = true;
            }else{
                supersized = false;
            }
        }

        /**
         * Equality and hash use position and size only. supersized follows from size.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + (int) (position ^ (position >>> 32));
            result = prime * result + (int) (size ^ (size >>> 32));
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            OutputDiskInfo other = (OutputDiskInfo) obj;
            if (position != other.position) return false;
            if (size != other.size) return false;
            return true;
        }

        @Override
        public String toString() {
            return "pos:" + position + " size:" + size;
        }
    }

    //Map from output id -> Position in repository file for the output header
    Map<GUID, OutputDiskInfo> outputPositions;

    //Map from output id to buffers
    Map<GUID, MappedByteBuffer> outputBuffers;

    //Map from output id to lists of buffers for large outputs
    Map<GUID, MappedByteBuffer[]> superOutputBuffers;

    File repositoryFile;
    RandomAccessFile file;

    /**
     * Constructs a new repository.
     *
     * @param file the File to use
     * @throws IOException if something is wrong with the file
     */
    public MappedDiskRepository(File file) throws IOException {
        setFile(file);
    }

    /**
     * Sets the file to be used by this repository.
     *
     * @param file file to set
     * @throws IOException if something is wrong with the file
     */
    public void setFile(File file) throws IOException {
        // Releases the previous file's mappings first. init() must be called before use, since
        // only init opens the file and builds the maps.
        close();
        if (!file.exists()) {
            file.createNewFile();
        }
        this.repositoryFile = file;
    }

    /**
     * Gets the file used by this repository.
     *
     * @return the file
     */
    public File getFile() {
        return repositoryFile;
    }

    /**
     * Gets the size of the file in bytes.
     *
     * @return the size of the file
     */
    public long getFileSize() {
        if (repositoryFile != null) {
            return repositoryFile.length();
        }
        return 0;
    }

    private void open() throws IOException {
        // Opens lazily and only when closed, so repeated calls are harmless.
        if (file == null) {
            file = new RandomAccessFile(repositoryFile, "rw");
        }
    }

    /**
     * Closes the IO of the repository. Uses the force command, i.e., a close(true).
     *
     * @throws IOException if a in error occurs during close
     */
    public void close() throws IOException {
        close(true);
    }

    /**
     * Closes the IO of the repository
     *
     * @param force if true will force the MappedByteBuffers to be written to disk
     * @throws IOException if a in error occurs during close
     */
    public void close(boolean force) throws IOException {
        // Java offers no public way to unmap a MappedByteBuffer, so the mapping and its hold on
        // the file end only when the buffer is garbage collected. Each buffer is registered with a
        // weak reference and queue before its strong references are dropped, so the loop below can
        // wait for every one to be collected.
        if (file != null) {
            //Try to force buffer writes
            try {
                //test if garbage collector does it job.
                ReferenceQueue<MappedByteBuffer> queue = new ReferenceQueue<MappedByteBuffer>();
                int queueSize = 0;
                List<WeakReference<MappedByteBuffer>> refs = new ArrayList<WeakReference<MappedByteBuffer>>();

                for (MappedByteBuffer buffer : outputBuffers.values()) {
                    refs.add(new WeakReference<MappedByteBuffer>(buffer, queue));
                    queueSize++;
                }

                for (MappedByteBuffer[] buffers : superOutputBuffers.values()) {
                    for (MappedByteBuffer buffer : buffers) {
                        refs.add(new WeakReference<MappedByteBuffer>(buffer, queue));
                        queueSize++;
                    }
                }
                // This only needs to be used if we have been writing
                if (force) {
                    //Flush buffer contents to disk
                    for (MappedByteBuffer buffer : outputBuffers.values()) {
                        buffer.force();
                    }
                }
                //Dereference buffers - otherwise the MappedByteBuffers will hold on to the file
                for (GUID guid : superOutputBuffers.keySet()) {
                    MappedByteBuffer[] buffers = superOutputBuffers.get(guid);
                    for (int i = 0; i < buffers.length; i++) {
                        if (force && buffers[i] != null) {
                            buffers[i].force();
                        }
                        buffers[i] = null;
                    }
                }
                //Clear buffers
                outputBuffers.clear();
                superOutputBuffers.clear();

                file.close();
                //Suggest garbage collection and finilization
                System.gc();
                System.gc();
                // Waits for each registered buffer in turn, up to 60 seconds per call, and expects
                // queueSize references to be enqueued in total. An exception while waiting is
                // rethrown as an IOException.
                for (int i = 0; i < queueSize; i++) {
                    try {
                        queue.remove(60000);
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new IOException("Timed out waiting to remove byte buffers");
                    }
                }
            } catch (IOException e) {
                // A failed non-forced close is retried once as a forced close, and any failure
                // there is thrown. file is set to null only when no exception escapes.
                if (force) {
                    throw e;
                } else {
                    //Just force close - try again
                    close(true);
                }
            }
            file = null;
        }
    }

    /**
     * Determine if this MappedDiskRepository is closed.
     *
     * @return true if the repository is closed
     * @see #close()
     * @see #close(boolean)
     */
    public boolean isClosed() {
        return file == null;
    }

    /**
     * Constructs the repository from a file. If the file is empty it will be set up, otherwise the file will be
     * read in to find outputs and buffer positions.
     *
     * @throws IOException if something is wrong with the file
     */
    public void init() throws IOException {
        // Caches and counts are reset before the file is read, so a repeated init starts from the
        // file contents only.
        outputPositions = new HashMap<GUID, OutputDiskInfo>();
        outputBuffers = new HashMap<GUID, MappedByteBuffer>();
        superOutputBuffers = new HashMap<GUID, MappedByteBuffer[]>();
        numberOfSimulations = 0;
        numberOfTimePoints = 0;
        open();
        // An empty file gets a zeroed header. Otherwise the counts and output positions are read
        // back from disk.
        if (repositoryFile.length() == 0) {
            writeHeader();
        } else {
            readHeader();
            readOutputPositions();
        }
    }

    /**
     * Removes the data for the specified outputs from the repository. Will truncate the file and reorganize
     * the data to re-establish positions.
     *
     * @param infos outputs to remove
     * @throws IOException if something is wrong with the file
     */
    public void remove(List<OutputInfo> infos) throws IOException {
        //Copy the retained outputs to a temp file that then replaces this file
        Set<GUID> guidsToRetain = new HashSet<GUID>(outputPositions.keySet());
        boolean timeRemoved = false;
        for (OutputInfo info : infos) {
            guidsToRetain.remove(info.getGUID());
            if (info.getId().equals("time")) {
                timeRemoved = true;
            }
        }
        File temp = Resources.createTempFile("simulation", "data");


        FileChannel sourceChannel = file.getChannel();
        FileOutputStream fos = new FileOutputStream(temp);

        FileChannel targetChannel = fos.getChannel();
        //Copy the header to the new file
        sourceChannel.transferTo(0, HEADER_SIZE, targetChannel);
        HashMap<GUID, OutputDiskInfo> newPositions = new HashMap<GUID, OutputDiskInfo>();

        //Should perhaps design the partitioning to the buffers in order to prevent supersizing
        long newPos = HEADER_SIZE;
        targetChannel.position(HEADER_SIZE);

        // Retained outputs are packed contiguously in HashSet iteration order, so their order in
        // the file may change. New positions are recorded for each.
        for (GUID guid : guidsToRetain) {
            OutputDiskInfo info = outputPositions.get(guid);
            long sizeIncludingHeader = OUTPUT_HEADER_SIZE + info.size;
            sourceChannel.transferTo(info.position, sizeIncludingHeader, targetChannel);
            newPositions.put(guid, new OutputDiskInfo(newPos, info.size));
            newPos += (sizeIncludingHeader);

        }
        sourceChannel.close();
        targetChannel.close();
        fos.close();
        //Close the original file. This is where problem arises on windows. We must count on that one or two extra GC
        //calls are enough to release the mapped byte buffers, if not the file wont be deleted properly
        close();
        //Delete the original repository file
        boolean ok = repositoryFile.delete();
        //Rename temp as the new repository file
        if (ok) {
            temp.renameTo(repositoryFile);
            outputPositions = newPositions;
            open();
            // With the time output gone, the stored time point count is reset to 0 so a new length
            // can be accepted.
            if (timeRemoved) {
                setNumberOfTimePoints(0);
            }
        }
        // Reopens whichever file now sits at repositoryFile.
        open();
    }


    /**
     * Reads the repository header and initializes the repository.
     *
     * @throws IOException if something is wrong
     */
    public void readHeader() throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_SIZE);
        FileChannel channel = file.getChannel();
        // Reads from the channel's current position, which is 0 right after open.
        channel.read(buffer);
        buffer.rewind();
        IntBuffer intBuffer = buffer.asIntBuffer();
        numberOfSimulations = intBuffer.get();
        numberOfTimePoints = intBuffer.get();
    }

    /**
     * Reads all the outputs stored in this repository.
     *
     * @throws IOException if something is wrong with the file
     */
    public void readOutputPositions() throws IOException {
        //Populate the GUID->position map
        long cursor = HEADER_SIZE;
        long size = file.length();
        ByteBuffer buffer = ByteBuffer.allocate(OUTPUT_HEADER_SIZE);
        LongBuffer longBuffer = buffer.asLongBuffer();
        FileChannel channel = file.getChannel();
        // Records are assumed to lie back to back from HEADER_SIZE to the end of the file. Each
        // step advances by the 64-byte header plus the stored size.
        while (cursor < size) {
            channel.read(buffer, cursor);
            // The channel read advanced the byte buffer, so it is rewound before the long view is
            // read.
            buffer.rewind();
            long high = longBuffer.get();
            long low = longBuffer.get();
            GUID guid = GUID.create(low, high);
            long sizeOfOutput = longBuffer.get();
            outputPositions.put(guid, new OutputDiskInfo(cursor, sizeOfOutput));

            cursor += OUTPUT_HEADER_SIZE;
            cursor += sizeOfOutput;
            // The long view shares the byte buffer's content but has its own position, so both are
            // rewound for the next record.
            longBuffer.rewind();
        }
    }

    /**
     * gets the number of simulations stored in this repository.
     *
     * @return the number of simulations
     */
    public int getNumberOfSimulations() {
        return numberOfSimulations;
    }

    /**
     * Gets the number of time points stored in this repository.
     *
     * @return the number of time points
     */
    public int getNumberOfTimePoints() {
        return numberOfTimePoints;
    }

    /**
     * Will set the number of simulations to simulate with this repository.
     *
     * @param noSimulations number of simulation to set. An exception will be thrown if the number is larger
     *                      than an already set number of simulations; a smaller number truncates the stored data.
     * @throws IOException if something is wrong with the file
     */
    public void setNumberOfSimulations(int noSimulations) throws IOException {
        //Check if we need to set the number, or if equals return
        if (numberOfSimulations == noSimulations) {
            return;
        }
        // The first nonzero count is accepted as is. After that, only a smaller count is allowed,
        // and it truncates every stored output.
        if (numberOfSimulations == 0) {
            numberOfSimulations = noSimulations;
            writeNumberOfSimulationsInfo();
        } else if (numberOfSimulations > noSimulations) {
            truncateSimulations(noSimulations);
            numberOfSimulations = noSimulations;
            writeNumberOfSimulationsInfo();
        } else {
            throw new IllegalArgumentException("The number of simulations cannot be changed");
        }
    }

    /** Shrinks every output to the given number of simulations by copying the data to a new file. */
    private void truncateSimulations(int newNoSimulations) throws IOException {
        int currentNoSimulations = numberOfSimulations;

        File temp = Resources.createTempFile("simulation", "data");

        FileChannel sourceChannel = file.getChannel();
        RandomAccessFile fos = new RandomAccessFile(temp, "rw");
        FileChannel targetChannel = fos.getChannel();
        //Copy the header to the new file
        sourceChannel.transferTo(0, HEADER_SIZE, targetChannel);
        HashMap<GUID, OutputDiskInfo> newPositions = new HashMap<GUID, OutputDiskInfo>();

        long newPos = HEADER_SIZE;
        targetChannel.position(HEADER_SIZE);

        ByteBuffer outputHeaderBuffer = ByteBuffer.allocate(OUTPUT_HEADER_SIZE);
        LongBuffer longBuffer = outputHeaderBuffer.asLongBuffer();

        for (GUID guid : outputPositions.keySet()) {
            OutputDiskInfo info = outputPositions.get(guid);
            // Per-simulation size times the new count. For example, 120,000 bytes over 100
            // simulations is 1,200 bytes each, so keeping 40 gives 48,000. Simulations are stored
            // one after another, so the leading bytes hold the simulations kept.
            long newSize = (info.size / currentNoSimulations) * newNoSimulations;
            long newSizeIncludingHeader = OUTPUT_HEADER_SIZE + newSize;
            //Transfer the output header
            sourceChannel.position(info.position);
            //Read the old header
            sourceChannel.read(outputHeaderBuffer);
            //Set the correct size
            longBuffer.put(2, newSize);
            //Write the header
            outputHeaderBuffer.rewind();
            targetChannel.write(outputHeaderBuffer);
            outputHeaderBuffer.rewind();

            //Just use the old positions to transfere data from
            sourceChannel.transferTo(info.position + OUTPUT_HEADER_SIZE, newSize, targetChannel);
            newPositions.put(guid, new OutputDiskInfo(newPos, newSize));
            newPos += (newSizeIncludingHeader);

        }
        sourceChannel.close();
        targetChannel.close();
        fos.close();

        //Close the original file. This is where problem arises on windows. We must count on that one gc.gc() call
        //is enough to release the buffers in order for the file.delete() to work properly
        close();
        //Delete the original repository file
        boolean ok = repositoryFile.delete();
        //Rename temp as the new repository file
        if (ok) {
            temp.renameTo(repositoryFile);
            outputPositions = newPositions;
        }
        open();
    }

    private void writeNumberOfSimulationsInfo() throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.asIntBuffer().put(numberOfSimulations);
        file.getChannel().write(buffer, HEADER_NO_SIMULATIONS);
    }

    /**
     * Sets the number of time points to stimulate with this repository.
     *
     * @param noTimePoints number of time points. If this method is called more than once, or if data has been written to
     *                     the file, the call will only succeed if the same number of time points is given.
     * @throws IOException if anything is wrong with the file
     */
    public void setNumberOfTimePoints(int noTimePoints) throws IOException {
        // A count is accepted when none is set yet. Passing 0 always resets it. Any other change
        // is rejected.
        if (numberOfTimePoints == 0 || noTimePoints == 0) {
            numberOfTimePoints = noTimePoints;
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.asIntBuffer().put(noTimePoints);
            file.getChannel().write(buffer, HEADER_NO_TIME_POINTS);
        } else if (numberOfTimePoints != noTimePoints) {
            throw new IllegalArgumentException("The number of time points cannot be changed");
        }
    }

    /**
     * Fills the first HEADER_SIZE bytes of the file with zeroes.
     *
     * @throws IOException if something is wrong
     */
    public void writeHeader() throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_SIZE);
        FileChannel channel = file.getChannel();
        channel.write(buffer, 0);
    }

    /**
     * Writes the header for an output. Will reserve enough space for all simulations and time points
     * and store it in the repository data with appropriate positions and size.
     * The data will be initialized to zero.
     *
     * @param info the output to write the header for
     * @return the position and size information of the output
     * @throws IOException if something is wrong with the file
     */
    private OutputDiskInfo writeOutputHeader(OutputInfo info) throws IOException {
        // The space reserved is fixed by the current simulation and time point counts, so both
        // must be set before the first data for an output is written.
        long sizeOfOutput = getTotalSize(info);
        ByteBuffer buffer = ByteBuffer.allocate(OUTPUT_HEADER_SIZE);
        LongBuffer longBuffer = buffer.asLongBuffer();
        GUID guid = info.getGUID();
        longBuffer.put(guid.getLow());
        longBuffer.put(guid.getHigh());
        longBuffer.put(sizeOfOutput);
        // Reserved field, written as 0.
        longBuffer.put(0); //Just for future use
        buffer.rewind();
        // New outputs are always appended at the current end of the file.
        long position = file.length();
        OutputDiskInfo diskInfo = new OutputDiskInfo(position, sizeOfOutput);
        outputPositions.put(guid, diskInfo);
        FileChannel channel = file.getChannel();
        channel.write(buffer, position);
        position = file.length();

        //Initialize the channel with 0 values. We do it in blocks of 2^20 bytes to avoid
        //allocating one buffer as large as the whole output
        int maximumSize = 1048576;
        int remainder = (int) (sizeOfOutput % maximumSize);
        if (sizeOfOutput > maximumSize) {
            long n = sizeOfOutput / maximumSize;
            buffer = ByteBuffer.allocate(maximumSize);
            for (int i = 0; i < n; i++) {
                channel.write(buffer, position);
                buffer.rewind();
                position += maximumSize;
            }
            buffer = null;
        }
        buffer = ByteBuffer.allocate(remainder);
        channel.write(buffer, position);
        return diskInfo;
    }

    /**
     * Gets the MappedByteBuffer for a specific output sa a DoubleBuffer.
     *
     * @param guid GUID of the output to get the buffer from.
     * @return the output data as a DoubleBuffer
     * @throws IOException if something is wrong with the file
     */
    public DoubleBuffer getChannel(GUID guid) throws IOException {
        MappedByteBuffer buffer = outputBuffers.get(guid);
        if (buffer == null) {
            OutputDiskInfo diskInfo = outputPositions.get(guid);
            // The mapping covers only the data, skipping the 64-byte output header. It is cached
            // per GUID until close.
            buffer = file.getChannel().map(FileChannel.MapMode.READ_WRITE, diskInfo.position + OUTPUT_HEADER_SIZE, diskInfo.size);
            outputBuffers.put(guid, buffer);
        }
        // Each call returns a new double view with its own position over the same mapped bytes.
        return buffer.asDoubleBuffer();
    }

    /**
     * Gets a array of MappedBytebuffers for a specific output. Only used for outputs >MAX_BUFFER_SIZE
     *
     * @param guid GUID of the output to get the buffers from.
     * @return the output data as DoubleBuffers of at most MAX_BUFFER_SIZE bytes each
     * @throws IOException if something is wrong with the file
     */
    public DoubleBuffer[] getChannels(GUID guid) throws IOException {
        MappedByteBuffer[] buffer = superOutputBuffers.get(guid);
        if (buffer == null) {
            OutputDiskInfo diskInfo = outputPositions.get(guid);
            long position = diskInfo.position + OUTPUT_HEADER_SIZE;
            long size = diskInfo.size;
            List<MappedByteBuffer> buffers = new ArrayList<MappedByteBuffer>();
            // The loop uses >, so an output that is an exact multiple of 1 GiB ends with a full
            // final piece. For example, 2.5 GiB maps as 1, 1 and 0.5 GiB.
            while (size > MAX_BUFFER_SIZE) {
                MappedByteBuffer channel = file.getChannel().map(FileChannel.MapMode.READ_WRITE, position, MAX_BUFFER_SIZE);
                buffers.add(channel);
                size -= MAX_BUFFER_SIZE;
                position += MAX_BUFFER_SIZE;
            }
            MappedByteBuffer channel = file.getChannel().map(FileChannel.MapMode.READ_WRITE, position, size);
            buffers.add(channel);
            buffer = buffers.toArray(new MappedByteBuffer[]{});
            superOutputBuffers.put(guid, buffer);
        }

        DoubleBuffer[] dBuffers = new DoubleBuffer[buffer.length];
        for (int i = 0; i < dBuffers.length; i++) {
            dBuffers[i] = buffer[i].asDoubleBuffer();
        }

        return dBuffers;
    }

    /**
     * Stores the data for a single simulation and time point.
     *
     * @param info       OutputInfo to put data for
     * @param timePoint  time point to set
     * @param simulation simulation to set
     * @param data       data to use
     */
    public void putData(OutputInfo info, int timePoint, int simulation, MultiDimensionalDoubleArray data) throws IOException{
        open();
        OutputDiskInfo diskInfo = getDiskInfo(info);
        // If the output is new, getDiskInfo appends its header and zeroed data first.
        long position = getBufferDataPosition(info, timePoint, simulation);
        if (diskInfo.supersized) {
            double[] array = data.getArray();
            DoubleBuffer[] channels = getChannels(info.getGUID());
            // Positions are counted in doubles. A chunk holds 2^27 = 134,217,728 doubles, so the
            // shift gives the chunk index and the mask gives the offset inside it. For example,
            // position 200,000,000 maps to chunk 1 at offset 65,782,272.
            int startChannel = (int) (position >> MAX_BUFFER_BITS_DOUBLE);
            int totalSize = array.length;
            int localPosition = (int) (position & MAX_BUFFER_AND_DOUBLE);
            // The first put fills up to the end of the starting chunk. Full chunks follow, and
            // then any remainder goes at the start of the next chunk.
            int nToRead = Math.min(totalSize, MAX_BUFFER_SIZE_DOUBLE - localPosition);
            channels[startChannel].position(localPosition);
            channels[startChannel].put(array, 0, nToRead);
            startChannel++;
            //Chunk read
            int nRead = nToRead;
            while ((totalSize - nRead) > MAX_BUFFER_SIZE_DOUBLE) {
                channels[startChannel].position(0);
                channels[startChannel].put(array, nRead, MAX_BUFFER_SIZE_DOUBLE);
                nRead += MAX_BUFFER_SIZE_DOUBLE;
                startChannel++;
            }
            if ((totalSize - nRead) > 0) {
                channels[startChannel].position(0);
                channels[startChannel].put(array, nRead, (totalSize - nRead));
            }
        } else {
            DoubleBuffer channel = getChannel(info.getGUID());
            channel.position((int) position);
            channel.put(data.getArray());
        }
    }

    /**
     * Stores the data for all time points and a single simulation. Will use the length of the array of
     * MultiDimensionalDoubleArrays as the number of time points.
     *
     * @param info       OutputInfo to put data for
     * @param simulation simulation to set
     * @param data       array of MultiDimensionalDoubleArrays to store
     */
    public void putTimeDependentData(OutputInfo info, int simulation, MultiDimensionalDoubleArray[] data) throws IOException {
        open();
        OutputDiskInfo diskInfo = getDiskInfo(info);
        long position = getBufferDataPosition(info, 0, simulation);
        if (diskInfo.supersized) {
            DoubleBuffer[] channels = getChannels(info.getGUID());
            int totalSize = info.getTotalSize();
            for (int i = 0; i < data.length; i++) {
                double[] array = data[i].getArray();
                // Each time point occupies totalSize doubles right after the previous one within a
                // simulation, so position advances by totalSize per array. The chunk and offset
                // are recomputed each time because an array may start in a later chunk.
                int c = (int) (position >> MAX_BUFFER_BITS_DOUBLE);
                int localPosition = (int) (position & MAX_BUFFER_AND_DOUBLE);
                int nToRead = Math.min(totalSize, MAX_BUFFER_SIZE_DOUBLE - localPosition);
                channels[c].position(localPosition);
                channels[c].put(array, 0, nToRead);
                //Chunk read
                int nRead = nToRead;
                while ((totalSize - nRead) > MAX_BUFFER_SIZE_DOUBLE) {
                    c++;
                    channels[c].position(0);
                    channels[c].put(array, nRead, MAX_BUFFER_SIZE_DOUBLE);
                    nRead += MAX_BUFFER_SIZE_DOUBLE;
                }
                if ((totalSize - nRead) > 0) {
                    c++;
                    channels[c].position(0);
                    channels[c].put(array, nRead, (totalSize - nRead));
                }
                position += totalSize;
            }
        } else {
            DoubleBuffer channel = getChannel(info.getGUID());
            channel.position((int) position);
            for (int i = 0; i < data.length; i++) {
                channel.put(data[i].getArray());
            }
        }
    }

    /**
     * Gets the DiskInfo for a Output. Simple private utility method.
     *
     * @param info information about the Output to be read
     * @return the DiskInfo instance
     * @throws IOException if something is wrong
     */
    private OutputDiskInfo getDiskInfo(OutputInfo info) throws IOException {
        OutputDiskInfo diskInfo = outputPositions.get(info.getGUID());
        if (diskInfo == null) {
            diskInfo = writeOutputHeader(info);
        }
        return diskInfo;
    }

    /**
     * Builds a ByteBuffer containing the doubles of all the data contained in the array
     * of MultiDimensionalDoubleArrays.
     *
     * @param data the arrays to wrap
     * @return a buffer holding all the data
     */
    private ByteBuffer wrapTimeDependentData(MultiDimensionalDoubleArray[] data) {
        // Every array is assumed to have data[0]'s size. data must not be empty.
        int size = (data[0].getSize());
        int segmentSize = SIZE_OF_DOUBLE * size;
        ByteBuffer buffer = allocateDirect(segmentSize * data.length);
        DoubleBuffer doubleBuffer = buffer.asDoubleBuffer();
        for (int i = 0; i < data.length; i++) {
            doubleBuffer.put(data[i].getArray());
        }
        return buffer;
    }

    /**
     * Wraps a MultiDimensionalDoubleArray into a ByteBuffer.
     *
     * @param data the array to wrap
     * @return a buffer holding the data
     */
    private ByteBuffer wrap(MultiDimensionalDoubleArray data) {
        double[] array = data.getArray();
        ByteBuffer buffer = allocateDirect(SIZE_OF_DOUBLE * array.length);
        DoubleBuffer doubleBuffer = buffer.asDoubleBuffer();
        doubleBuffer.put(array);
        return buffer;
    }


    /**
     * Sets a time array. This is of course only valid for time dependent outputs. Stores the same array for each
     * simulation.
     *
     * @param info OutputInfo to update
     * @param time the time points
     * @throws IOException if anything is wrong with the disk file.
     */
    public void setTime(OutputInfo info, double[] time) throws IOException {
        open();
        // Fixes the time point count from the array length before the header is written, because
        // the reserved size depends on it.
        setNumberOfTimePoints(time.length);
        if(!outputPositions.containsKey(info.getGUID())){
            writeOutputHeader(info);
        }
        int position = (int) getBufferDataPosition(info, 0, 0);
        DoubleBuffer channel = getChannel(info.getGUID());
        channel.position(position);
        // The same time array is written once per simulation, so numberOfSimulations must be set
        // first. This path maps the output as a single buffer.
        for (int i = 0; i < numberOfSimulations; i++) {
            channel.put(time);
        }
    }

    /**
     * Loads the data for a specified output and a single point in time and simulation.
     *
     * @param info       information about the output to read
     * @param timePoint  the time point to read
     * @param simulation the simulation to read
     * @return the data
     * @throws IOException if anything is wrong with the disk file.
     */
    public MultiDimensionalDoubleArray readData(OutputInfo info, int timePoint, int simulation) throws IOException {
        open();
        OutputDiskInfo diskInfo = getDiskInfo(info);
        long position = getBufferDataPosition(info, timePoint, simulation);
        // Sizes come from info, so the array length equals info's total size.
        MultiDimensionalDoubleArray data = new MultiDimensionalDoubleArray(info.getSizes());
        if (diskInfo.supersized) {
            double[] array = data.getArray();
            DoubleBuffer[] channels = getChannels(info.getGUID());
            int c = (int) (position >> MAX_BUFFER_BITS_DOUBLE);
            int totalSize = array.length;
            int localPosition = (int) (position & MAX_BUFFER_AND_DOUBLE);
            int nToRead = Math.min(totalSize, MAX_BUFFER_SIZE_DOUBLE - localPosition);
            channels[c].position(localPosition);
            channels[c].get(array, 0, nToRead);
            c++;
            //Chunk read
            int nRead = nToRead;
            while ((totalSize - nRead) > MAX_BUFFER_SIZE_DOUBLE) {
                channels[c].position(0);
                channels[c].get(array, nRead, MAX_BUFFER_SIZE_DOUBLE);
                nRead += MAX_BUFFER_SIZE_DOUBLE;
                c++;
            }
            if ((totalSize - nRead) > 0) {
                channels[c].position(0);
                channels[c].get(array, nRead, (totalSize - nRead));
            }
        } else {
            DoubleBuffer channel = getChannel(info.getGUID());
            channel.position((int) getBufferDataPosition(info, timePoint, simulation));
            channel.get(data.getArray());
        }
        return data;
    }

    /**
     * Gets an array of MultiDimensionalDoubleArrays for a time dependent Output over all time points
     * in the database.
     *
     * @param info       OutputInfo to read data for
     * @param simulation the simulation to read
     * @return an array of MultiDimensionalDoubleArrays
     * @throws IOException if anything is wrong with the disk file.
     */
    public MultiDimensionalDoubleArray[] readDataForAllTimePoints(OutputInfo info, int simulation) throws IOException {
        open();
        if (!info.isTimeDependent()) {
            throw new IllegalArgumentException("Not time dependent");
        }
        OutputDiskInfo diskInfo = getDiskInfo(info);
        long position = getBufferDataPosition(info, 0, simulation);
        // One array is built per stored time point, regardless of how many were written.
        MultiDimensionalDoubleArray[] data = new MultiDimensionalDoubleArray[numberOfTimePoints];
        if (diskInfo.supersized) {
            DoubleBuffer[] channels = getChannels(info.getGUID());
            int totalSize = info.getTotalSize();
            for (int i = 0; i < data.length; i++) {
                data[i] = new MultiDimensionalDoubleArray(info.getSizes());
                double[] array = data[i].getArray();
                int c = (int) (position >> MAX_BUFFER_BITS_DOUBLE);
                int localPosition = (int) (position & MAX_BUFFER_AND_DOUBLE);
                int nToRead = Math.min(totalSize, MAX_BUFFER_SIZE_DOUBLE - localPosition);
                channels[c].position(localPosition);
                channels[c].get(array, 0, nToRead);
                //Chunk read
                int nRead = nToRead;
                while ((totalSize - nRead) > MAX_BUFFER_SIZE_DOUBLE) {
                    c++;
                    channels[c].position(0);
                    channels[c].get(array, nRead, MAX_BUFFER_SIZE_DOUBLE);
                    nRead += MAX_BUFFER_SIZE_DOUBLE;
                }
                if ((totalSize - nRead) > 0) {
                    c++;
                    channels[c].position(0);
                    channels[c].get(array, nRead, (totalSize - nRead));
                }
                position += totalSize;
            }
        } else {
            DoubleBuffer channel = getChannel(info.getGUID());
            for (int t = 0; t < numberOfTimePoints; t++) {
                data[t] = new MultiDimensionalDoubleArray(info.getSizes());
                channel.position((int) position);
                channel.get(data[t].getArray());
                // Steps to the next time point of the same simulation.
                position += info.getTotalSize();
            }
        }
        return data;
    }

    private final Map<Integer, ByteBuffer> buffers = new HashMap<Integer, ByteBuffer>();

    /**
     * Convenience method for reusing a direct allocated buffer with a specified capacity
     * @param i capacity of the buffer in bytes
     * @return a cleared direct buffer with the given capacity
     */
    private ByteBuffer allocateDirect(int i) {
        // Buffers are cached by capacity and reused. A returned buffer is cleared and overwritten
        // by the next request of the same size.
        ByteBuffer buffer = buffers.get(i);
        if (buffer == null) {
            buffer = ByteBuffer.allocateDirect(i);
            buffers.put(i, buffer);
        } else {
            buffer.clear();
        }
        return buffer;
    }

    /**
     * Gets an array of data for a specific output and time point, and array of coordinates and over all simulations.
     *
     * @param info OutputInfo to read data for
     * @param timePoint time point to read
     * @param indices coordinates to read data for
     * @return an array of doubles.
     * @throws IOException if anything is wrong with the disk file.
     */
    public double[] readDataForAllSimulations(OutputInfo info, int timePoint, int[] indices) throws IOException {
        open();
        OutputDiskInfo diskInfo = getDiskInfo(info);
        double[] data = new double[numberOfSimulations];
        long position = getBufferDataPosition(info, timePoint, 0, indices);
        // This is the stride between consecutive simulations in doubles. For example, 3 values and
        // 50 time points give 150, and 3 values with no time dependency give 3.
        int increment = info.getTotalSize() * (info.isTimeDependent() ? numberOfTimePoints : 1);
        if (diskInfo.supersized) {
            DoubleBuffer[] channels = getChannels(info.getGUID());
            for (int i = 0; i < numberOfSimulations; i++) {
                int c = (int) (position >> MAX_BUFFER_BITS_DOUBLE);
                int localPosition = (int) (position & MAX_BUFFER_AND_DOUBLE);
                // An absolute get reads one value and leaves the buffer position unchanged.
                data[i] = (channels[c].get(localPosition));
                position += increment;
            }
        } else {
            DoubleBuffer channel = getChannel(info.getGUID());
            for (int i = 0; i < numberOfSimulations; i++) {
                data[i] = (channel.get((int) position));
                position += increment;
            }
        }
        return data;
    }
    
    /**
     * Gets an array of data for a time dependent output and single simulation and data a specific simulations over
     * all time points.
     *
     * @param info OutputInfo to read data for
     * @param simulation simulation to read data for
     * @param indices coordinates to read data for
     * @return an array of doubles.
     * @throws IOException if anything is wrong with the disk file.
     */
    public double[] readDataForAllTimePoints(OutputInfo info, int simulation, int[] indices) throws IOException {
        if (!info.isTimeDependent()) {
            throw new IOException("Not time dependent");
        }
        open();
        OutputDiskInfo diskInfo = getDiskInfo(info);
        double[] data = new double[numberOfTimePoints];
        long position = getBufferDataPosition(info, 0, simulation, indices);
        if (diskInfo.supersized) {
            DoubleBuffer[] channels = getChannels(info.getGUID());
            int increment = info.getTotalSize();
            for (int i = 0; i < numberOfTimePoints; i++) {
                int c = (int) (position >> MAX_BUFFER_BITS_DOUBLE);
                int localPosition = (int) (position & MAX_BUFFER_AND_DOUBLE);
                data[i] = (channels[c].get(localPosition));
                position += increment;
            }
        } else {
            DoubleBuffer channel = getChannel(info.getGUID());
            // A scalar output has one value per time point, stored next to each other, so one bulk
            // get reads them all.
            if (info.getDimension() == 0) {
                channel.position((int) position);
                channel.get(data);
            } else {
                int increment = info.getTotalSize();
                for (int i = 0; i < numberOfTimePoints; i++) {
                    data[i] = (channel.get((int) position));
                    position += increment;
                }
            }
        }
        return data;
    }




    /**
     * Returns an offset in doubles from the start of the output's data. Within one simulation, all
     * time points lie next to each other. For example, with 3 values, 50 time points, simulation 2
     * and time point 5, the offset is (5 + 100) * 3 = 315.
     */
    private long getBufferDataPosition(OutputInfo info, int timePoint, int simulation) {
        if (info.isTimeDependent()) {
            return (timePoint + ((long) simulation * numberOfTimePoints)) * info.getTotalSize();
        }
        return simulation * info.getTotalSize();
    }

    private long getBufferDataPosition(OutputInfo info, int timePoint, int simulation, int[] indices) {
        int localPos = info.getOffset(indices);
        return getBufferDataPosition(info, timePoint, simulation) + localPos;
    }

    /**
     * Returns an absolute byte offset in the file: the record position, plus the 64-byte output
     * header, plus the double offset times 8.
     */
    private long getDataPosition(OutputInfo info, int timePoint, int simulation) {
        long position = outputPositions.get(info.getGUID()).position;
        if (info.isTimeDependent()) {
            return OUTPUT_HEADER_SIZE+position + (timePoint + (simulation * numberOfTimePoints)) * info.getTotalSize() * SIZE_OF_DOUBLE;
        }
        return OUTPUT_HEADER_SIZE +position+ (simulation * info.getTotalSize() * (long) SIZE_OF_DOUBLE);
    }

    private long getDataPosition(OutputInfo info, int timePoint, int simulation, int[] indices) {
        int localPos = info.getOffset(indices) * SIZE_OF_DOUBLE;
        return getDataPosition(info, timePoint, simulation) + localPos;
    }

    /**
     * Calculates the total size that will be reserved in the file for a specific output.
     *
     * @param info OutputInfo to calculate size for
     * @return the size in bytes.
     */
    private long getTotalSize(OutputInfo info) {
        if (numberOfSimulations == 0) {
            throw new IllegalArgumentException("Number of simulations has not been set");
        }
        // Size in bytes. For example, 3 values per entry, 100 simulations and 50 time points give
        // 3 * 100 * 8 * 50 = 120,000 bytes.
        long size = (long) info.getTotalSize() * numberOfSimulations * SIZE_OF_DOUBLE;
        if (info.isTimeDependent()) {
            if (numberOfTimePoints == 0) {
                throw new IllegalArgumentException("Number of time points has not been set");
            }
            return size * numberOfTimePoints;
        }
        return size;
    }

    /**
     * Determine if a specific OutputInfo is contained in this repository.
     *
     * @param info OutputInfo to check for.
     * @return true if data for this OutputInfo is stored in the repository.
     */
    public boolean contains(OutputInfo info) {
        return outputPositions.containsKey(info.getGUID());
    }



    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        try {
            // Skips the header by reading 128 doubles, then lists every remaining 8-byte slot as a
            // double with its row and byte offset.
            file.seek(0);
            for (long i = 0; i < HEADER_SIZE; i += SIZE_OF_DOUBLE) {
                file.readDouble();
            }
            long i = HEADER_SIZE;
            int row = 0;
            while (file.getFilePointer() < file.length()) {
                buffer.append(row + "\t" + i + "\t" + file.readDouble()).append("\n");
                i += SIZE_OF_DOUBLE;
                row++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }

    /**
     * Prints a raw dump of the file to System.out.
     * For testing/debugging purposes.
     *
     * @param file the file to dump
     * @throws IOException if something is wrong
     */
    public void print(RandomAccessFile file) throws IOException {
        System.out.println("Size:" + file.length());
        // Starts from the given file's current pointer rather than seeking to 0.
        for (long i = 0; i < HEADER_SIZE; i += SIZE_OF_DOUBLE) {
            file.readDouble();
        }
        long i = HEADER_SIZE;
        while (file.getFilePointer() < file.length()) {
            System.out.println(i + "\t" + file.readDouble());
            i += SIZE_OF_DOUBLE;
        }
    }
}
