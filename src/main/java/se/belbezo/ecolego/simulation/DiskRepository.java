/*
 * Stores simulation outputs as doubles in one random-access file. The file begins with a 1024-byte
 * header that holds the simulation count and the time-point count, followed by one block per
 * output. Each block is a 64-byte header (GUID as two longs, data size in bytes, a zero) and then
 * the data. init() loads the counts and rebuilds the in-memory GUID-to-block map, so it must run
 * before any put, read or remove. Both counts must be set before a block is created, because block
 * sizes derive from them. The file handle opens lazily for reading or writing, and all reads and
 * writes share one cache of direct buffers.
 */
package se.belbezo.ecolego.simulation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.collections.MultiDimensionalDoubleArray;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.resources.Resources;

public class DiskRepository {
	static final int SIZE_OF_DOUBLE = 8;
	/**
	 * Bytes reserved at the start of the file; only the first eight hold the two counts, the rest
	 * stay zero.
	 */
	static final int HEADER_SIZE = 1024;
	/**
	 * Four longs fill 32 of these bytes; the rest of each block header is zero.
	 */
	static final int OUTPUT_HEADER_SIZE = 64;
	static final int FILE_MODE_CLOSED = 0;
	static final int FILE_MODE_READ = 1;
	static final int FILE_MODE_READ_WRITE = 2;
	/**
	 * Byte offsets of the two int counts inside the header.
	 */
	private static final long HEADER_NO_SIMULATIONS = 0L;
	private static final long HEADER_NO_TIME_POINTS = 4L;
	
	int numberOfSimulations;
	int numberOfTimePoints;
	/**
	 * Maps each output GUID to the file offset of its block header and the byte size of its data,
	 * not counting the 64-byte block header.
	 */
	Map<GUID, OutputDiskInfo> outputPositions; 
	File repositoryFile;

	/**
	 * Open handle whose mode is tracked by fileMode; null while closed.
	 */
	RandomAccessFile file;

	/**
	 * Location of one output block; negative values are rejected, and equality compares both
	 * position and size.
	 */
	static class OutputDiskInfo {
		long position;
		long size;
		public OutputDiskInfo(long position, long size) {
			if(position<0 || size<0)
				throw new IllegalArgumentException(EcolegoMessages.getString("DiskRepository.SizeOrPositionNegativeErrorMessage")); //$NON-NLS-1$

			this.position = position;
			this.size = size;
		}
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
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final OutputDiskInfo other = (OutputDiskInfo) obj;
			if (position != other.position)
				return false;
			if (size != other.size)
				return false;
			return true;
		}

		@Override
		public String toString() {
			String s = "pos:"+position+" size:"+size; //$NON-NLS-1$ //$NON-NLS-2$
			return s;
		}
		
	}

	private int fileMode = FILE_MODE_CLOSED;


	public DiskRepository(File file) throws IOException {
		setFile(file);
	}

	/**
	 * Closes any handle on the previous file first; a missing file is created empty, so init()
	 * will later give it a zeroed header. Counts and the map are reset only by init().
	 */
	public void setFile(File file) throws IOException {
		close();
		if (!file.exists()) {
			file.createNewFile();
		}
		this.repositoryFile = file;
	}

	public File getFile() {
		return repositoryFile;
	}

	public long getFileSize() {
		if(repositoryFile!=null)
			return repositoryFile.length();
		else
			return 0L;
	}

	/**
	 * Opens read-only only from the closed state; an existing read-write handle is kept, since it
	 * can read too.
	 */
	private void openForReading() throws IOException {
		if(fileMode==FILE_MODE_CLOSED) {
			file = new RandomAccessFile(repositoryFile, "r"); //$NON-NLS-1$
			fileMode=FILE_MODE_READ;		
		}
	}

	/**
	 * A read-only handle is closed before reopening in read-write mode.
	 */
	private void openForWriting() throws IOException {
		if(fileMode!=FILE_MODE_READ_WRITE) {
			close();
			file = new RandomAccessFile(repositoryFile, "rw"); //$NON-NLS-1$
			fileMode=FILE_MODE_READ_WRITE;		
		}
	}

	public void close() throws IOException {
		if(fileMode!=FILE_MODE_CLOSED) {
			file.close();
			fileMode=FILE_MODE_CLOSED;
			file=null;
		}
	}

	public boolean isClosed(){
		return fileMode == FILE_MODE_CLOSED;
	}

	public void init()throws IOException {
		// Will init the disk repository with info from the file
		outputPositions = new HashMap<GUID, OutputDiskInfo>();
		numberOfSimulations = 0;
		numberOfTimePoints = 0;
		// An empty file gets a zeroed header; otherwise the counts come from the header and the
		// map from a scan of the block headers.
		if(repositoryFile.length()==0)
			writeHeader();
		else {
			readHeader();
			readOutputPositions();
		}
	}

	/**
	 * Rewrites the file without the given outputs: the header and each retained block are copied
	 * unchanged into a temporary file, packed one after another from byte 1024, and that file then
	 * replaces the original. E.g. retained blocks with data sizes 800 and 1600 land at 1024 and
	 * 1024+64+800 = 1888.
	 */
	public void remove(List<OutputInfo> infos) throws IOException {
		// Removing data is a bit hairy
		Set<GUID> guidsToRetain = new HashSet<GUID>(outputPositions.keySet());
		boolean timeRemoved = false;
		for (OutputInfo info : infos) {
			guidsToRetain.remove(info.getGUID());
			if(info.getId().equals("time")) timeRemoved=true; //$NON-NLS-1$
		}

		// Copy only the time and outputs to retain to a tmp file
		File temp = Resources.createTempFile("simulation", "data"); //$NON-NLS-1$ //$NON-NLS-2$
		openForReading();
		FileChannel sourceChannel = file.getChannel();
		@SuppressWarnings("resource") //$NON-NLS-1$
		FileOutputStream fos = new FileOutputStream(temp);
		FileChannel targetChannel = fos.getChannel();
		// The header is copied as is, so the simulation count carries over.
		sourceChannel.transferTo(0, HEADER_SIZE, targetChannel);

		HashMap<GUID, OutputDiskInfo> newPositions = new HashMap<GUID,OutputDiskInfo>();
		long newPos = HEADER_SIZE;
		targetChannel.position(HEADER_SIZE);
		for(GUID guid : guidsToRetain) {
			OutputDiskInfo diskInfo = outputPositions.get(guid);
			// The stored size in the copied block header stays valid because the data is not
			// changed.
			long sizeIncludingHeader =  OUTPUT_HEADER_SIZE + diskInfo.size;
			sourceChannel.transferTo(diskInfo.position, sizeIncludingHeader, targetChannel);
			newPositions.put(guid, new OutputDiskInfo(newPos, diskInfo.size));
			newPos += sizeIncludingHeader;
		}
		sourceChannel.close();
		targetChannel.close();

		// Replace the original file
		close();
		boolean ok = repositoryFile.delete();
		if(ok) {
			temp.renameTo(repositoryFile);
			outputPositions = newPositions;
			// Zero is always accepted by setNumberOfTimePoints, which reopens the file read-write
			// and writes it to the header.
			if(timeRemoved) {
				// Reset the number of time points (all time has been discarded)
				setNumberOfTimePoints(0);
			}
		}
	}



	private void readHeader() throws IOException {
		if(fileMode!=FILE_MODE_READ)
			openForReading();

		ByteBuffer buffer = ByteBuffer.allocate(HEADER_SIZE);
		FileChannel channel = file.getChannel();
		// Reads from the channel's current position into the 1024-byte buffer; the counts are
		// big-endian ints at bytes 0 and 4.
		channel.read(buffer);
		buffer.rewind();
		IntBuffer intBuffer = buffer.asIntBuffer();
		numberOfSimulations = intBuffer.get();
		numberOfTimePoints = intBuffer.get();		

	}

	/**
	 * Walks the blocks from byte 1024, taking each block's data size from its header; the next
	 * block starts 64 + size bytes later, e.g. a block at 1024 with size 800 puts the next at
	 * 1888.
	 */
	private void readOutputPositions()throws IOException  {
		long cursor;
		cursor = HEADER_SIZE;
		long size = file.length();
		ByteBuffer buffer = ByteBuffer.allocate(OUTPUT_HEADER_SIZE);
		LongBuffer longBuffer = buffer.asLongBuffer();
		FileChannel channel = file.getChannel();
		while(cursor<size) {
			channel.read(buffer, cursor);
			buffer.rewind();
			long high = longBuffer.get();
			long low = longBuffer.get();
			GUID guid = GUID.create(low, high);
			long sizeOfOutput = longBuffer.get();
			outputPositions.put(guid,new OutputDiskInfo(cursor, sizeOfOutput));
			cursor += OUTPUT_HEADER_SIZE;
			cursor += sizeOfOutput;			
			// The long view has its own position and must be rewound too; the byte buffer was
			// rewound above, so the next read fills it from the start.
			longBuffer.rewind();
		}		
	}



	public int getNumberOfSimulations()  {
		return numberOfSimulations;
	}

	public int getNumberOfTimePoints() {
		return numberOfTimePoints;
	}

	/**
	 * The count may be set once from zero, or lowered, which first shrinks every block. Raising a
	 * nonzero count throws, and an equal value does nothing.
	 */
	public void setNumberOfSimulations(int noSimulations) throws IOException  {
		if(numberOfSimulations!=noSimulations) {
			if(numberOfSimulations==0) {
				numberOfSimulations=noSimulations;
				writeNumberOfSimulationsInfo();
			} else if (numberOfSimulations>noSimulations){
				// Must run while numberOfSimulations still holds the old count, which
				// truncateSimulations uses to scale sizes.
				truncateSimulations(noSimulations);
				numberOfSimulations=noSimulations;
				writeNumberOfSimulationsInfo();
			} else
				throw new IllegalArgumentException("The number of simulations cannot be changed"); //$NON-NLS-1$
		}
	}

	/**
	 * Builds a shrunken copy in which each block keeps its header, with the size field replaced,
	 * and only the leading part of its data. That part holds the lowest-numbered simulations,
	 * since simulation is the outermost axis of the layout.
	 */
	private void truncateSimulations(int newNoSimulations) throws IOException {
		int currentNoSimulations = numberOfSimulations;
		// Copy all outputs, truncated to the new number of simulations, to a tmp file
		File temp = Resources.createTempFile("simulation", "data");                     //$NON-NLS-1$ //$NON-NLS-2$
		openForReading();
		FileChannel sourceChannel = file.getChannel();
		@SuppressWarnings("resource") //$NON-NLS-1$
		RandomAccessFile fos = new RandomAccessFile(temp,"rw"); //$NON-NLS-1$
		FileChannel targetChannel = fos.getChannel();
		// Copy header
		sourceChannel.transferTo(0, HEADER_SIZE, targetChannel);
		HashMap<GUID, OutputDiskInfo> newPositions = new HashMap<GUID,OutputDiskInfo>();
		long newPos = HEADER_SIZE;
		targetChannel.position(HEADER_SIZE);

		// Add all output with truncated size
		ByteBuffer outputHeaderBuffer = ByteBuffer.allocate(OUTPUT_HEADER_SIZE);
		LongBuffer longBuffer = outputHeaderBuffer.asLongBuffer();
		for(GUID guid : outputPositions.keySet()) {
			OutputDiskInfo diskInfo = outputPositions.get(guid);
			// Per-simulation size times the new count, e.g. 4800 bytes for 3 simulations cut to 2
			// gives 4800/3*2 = 3200.
			long newSize = diskInfo.size/currentNoSimulations*newNoSimulations;
			long newSizeIncludingHeader =  OUTPUT_HEADER_SIZE + newSize;

			// Copy the header (3rd long changed and buffer rewind)
			sourceChannel.position(diskInfo.position);
			sourceChannel.read(outputHeaderBuffer);
			// Index 2 of the long view is the data size in bytes.
			longBuffer.put(2,newSize);
			outputHeaderBuffer.rewind();
			targetChannel.write(outputHeaderBuffer);
			// Rewound again so the next block's header is read into the buffer from its start.
			outputHeaderBuffer.rewind();
			// Copy the data (using the new size)
			sourceChannel.transferTo(diskInfo.position+OUTPUT_HEADER_SIZE, newSize, targetChannel);			
			newPositions.put(guid, new OutputDiskInfo(newPos, newSize));
			newPos += newSizeIncludingHeader;
		}
		sourceChannel.close();
		targetChannel.close();

		// Replace the original file
		close();
		boolean ok = repositoryFile.delete();
		if(ok) {
			temp.renameTo(repositoryFile);
			outputPositions = newPositions;
		}


	}

	/**
	 * Writes the count as a 4-byte big-endian int at byte 0, opening read-write if needed.
	 */
	private void writeNumberOfSimulationsInfo()throws IOException {
		if(fileMode!=FILE_MODE_READ_WRITE)
			openForWriting();

		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.asIntBuffer().put(numberOfSimulations);
		file.getChannel().write(buffer,HEADER_NO_SIMULATIONS);

	}

	public void setNumberOfTimePoints(int noTimePoints) throws IOException{
		// Any value is accepted when the current count or the new value is zero; otherwise only
		// the same value is allowed, and a different one throws.
		if(numberOfTimePoints==0 || noTimePoints==0) {
			numberOfTimePoints=noTimePoints;

			if(fileMode!=FILE_MODE_READ_WRITE)
				openForWriting();

			ByteBuffer buffer = ByteBuffer.allocate(4);
			buffer.asIntBuffer().put(noTimePoints);
			file.getChannel().write(buffer,HEADER_NO_TIME_POINTS);

		} else if(numberOfTimePoints!=noTimePoints) {
			throw new IllegalArgumentException("The number of time points cannot be changed"); //$NON-NLS-1$
		}
		// Otherwise, do nothing
	}



	/**
	 * 1024 zero bytes at offset 0, so both counts read back as zero.
	 */
	private void writeHeader() throws IOException {
		if(fileMode!=FILE_MODE_READ_WRITE)
			openForWriting();

		ByteBuffer buffer = ByteBuffer.allocate(HEADER_SIZE);
		FileChannel channel = file.getChannel();
		channel.write(buffer, 0);
	}

	/**
	 * Appends a new block at end of file, records it in the map and fills its data with zeros. The
	 * caller must already hold a read-write handle, and getTotalSize throws if a needed count is
	 * unset.
	 */
	private void writeOutputHeader(OutputInfo info)throws IOException {
		long sizeOfOutput = getTotalSize(info);
		ByteBuffer buffer = ByteBuffer.allocate(OUTPUT_HEADER_SIZE);
		LongBuffer longBuffer = buffer.asLongBuffer();
		GUID guid = info.getGUID();
		longBuffer.put(guid.getLow());
		longBuffer.put(guid.getHigh());
		longBuffer.put(sizeOfOutput);
		longBuffer.put(0L);
		buffer.rewind();
		long position = file.length();
		outputPositions.put(guid, new OutputDiskInfo(position, sizeOfOutput));
		FileChannel channel = file.getChannel();

		channel.write(buffer, position);
		// Write size number of zeros
		position = file.length();
		// Zeros are written in 1 MiB chunks to bound buffer size, e.g. 2.5 MiB gives two full
		// chunks and a 0.5 MiB remainder.
		int maximumSize=1024*1024;
		int remainder = (int) (sizeOfOutput%maximumSize);
		if(sizeOfOutput>maximumSize) {
			long n = sizeOfOutput/maximumSize;
			buffer = ByteBuffer.allocate(maximumSize);
			for(int i=0;i<n;i++) {
				channel.write(buffer, position);
				// Rewinding lets the same zero buffer be written again.
				buffer.rewind();
				position+=maximumSize;
			}
			buffer=null;
		}
		buffer = ByteBuffer.allocate(remainder);
		channel.write(buffer, position);
	}

	public void putData(OutputInfo info, int timePoint,int simulation,
			MultiDimensionalDoubleArray data) throws IOException {
		// Opening first is required because writeOutputHeader writes through the handle without
		// opening it.
		openForWriting();
		if(!outputPositions.containsKey(info.getGUID()))
			writeOutputHeader(info);

		ByteBuffer buffer = wrap(data);		
		FileChannel channel = file.getChannel();
		long position = getDataPosition(info,timePoint,simulation);
		channel.write(buffer, position);
	}

	/**
	 * Writes all time points of one simulation in one call from time point 0; this works because a
	 * simulation's time points are contiguous in the block.
	 */
	public void putTimeDependentData(OutputInfo info, int simulation, MultiDimensionalDoubleArray[] data) throws IOException {
		openForWriting();
		if(!outputPositions.containsKey(info.getGUID()))
			writeOutputHeader(info);

		FileChannel channel = file.getChannel();
		long position = getDataPosition(info,0,simulation);

		ByteBuffer buffer = wrapTimeDependentData(data);
		channel.write(buffer, position);            
	}

	public void setTime(OutputInfo info, double[] time) throws IOException {
		openForWriting();
		// Must precede writeOutputHeader, since a time-dependent block's size includes the
		// time-point count; throws if a different nonzero count is already set.
		setNumberOfTimePoints(time.length);

		// Update the positions and write the initial values
		if(!outputPositions.containsKey(info.getGUID())) 
			writeOutputHeader(info);

		ByteBuffer buffer = ByteBuffer.allocate(SIZE_OF_DOUBLE*time.length);
		buffer.asDoubleBuffer().put(time);

		// And store it in the file

		FileChannel channel = file.getChannel();
		long position = getDataPosition(info,0,0);
		// One copy per simulation, each advancing by the array's byte length; that matches the
		// simulation slot from getDataPosition when the output holds one value per time point.
		for(int i=0;i<numberOfSimulations;i++) {
			channel.write(buffer, position);
			buffer.rewind();
			// Increment to next entry
			position += buffer.capacity();            
		}
	}


	private ByteBuffer wrap(MultiDimensionalDoubleArray data) {
		double[] array = data.getArray();

		ByteBuffer buffer = allocateDirect(SIZE_OF_DOUBLE*array.length);
		DoubleBuffer doubleBuffer = buffer.asDoubleBuffer();
		doubleBuffer.put(array);
		return buffer;
	}

	/**
	 * The buffer is sized from the first array's size times the number of arrays, so every array
	 * must have that size to fit.
	 */
	private ByteBuffer wrapTimeDependentData(MultiDimensionalDoubleArray[] data) {
		int size = data[0].getSize();
		int segmentSize = size*SIZE_OF_DOUBLE;
		ByteBuffer buffer = allocateDirect(segmentSize*data.length);
		DoubleBuffer doubleBuffer = buffer.asDoubleBuffer();
		for(int i=0;i<data.length;i++) {
			doubleBuffer.put(data[i].getArray());
		}
		return buffer;
	}

	/**
	 * The cached buffer is cleared by allocateDirect, and the double view reads from its start
	 * regardless of the byte position left by the channel read.
	 */
	public MultiDimensionalDoubleArray readData(OutputInfo info, int timePoint, int simulation)
	throws IOException{
		openForReading();
		ByteBuffer buffer = allocateDirect(SIZE_OF_DOUBLE*info.getTotalSize());
		DoubleBuffer doubleBuffer = buffer.asDoubleBuffer();
		FileChannel channel = file.getChannel();
		long position = getDataPosition(info, timePoint, simulation);
		channel.read(buffer, position);
		MultiDimensionalDoubleArray data = new MultiDimensionalDoubleArray(info.getSizes());
		doubleBuffer.get(data.getArray());
		return data;
	}

	public MultiDimensionalDoubleArray[] readDataForAllTimePoints(
			OutputInfo info, int simulation) throws IOException {
		openForReading();
		ByteBuffer buffer = allocateDirect(SIZE_OF_DOUBLE*info.getTotalSize());
		DoubleBuffer doubleBuffer = buffer.asDoubleBuffer();
		FileChannel channel = file.getChannel();
		MultiDimensionalDoubleArray[] forAll = new MultiDimensionalDoubleArray[numberOfTimePoints];
		for(int t=0;t<numberOfTimePoints;t++) {
			long position = getDataPosition(info, t, simulation);
			forAll[t]=new MultiDimensionalDoubleArray(info.getSizes());
			channel.read(buffer, position);
			// Flipping resets the byte position so the next channel read fills from the start.
			buffer.flip();
			doubleBuffer.get(forAll[t].getArray());
			// Resets the double view to position 0, with its limit at the count just read, so the
			// next time point fills the same range.
			doubleBuffer.flip();
		}
		return forAll;
	}


	/**
	 * Direct buffers keyed by byte size and shared by reads and writes; a returned buffer is only
	 * valid until the next request of the same size.
	 */
	private final Map<Integer,ByteBuffer> buffers =
		new HashMap<Integer,ByteBuffer>();


	/**
	 * clear() resets position and limit but not content.
	 */
	private ByteBuffer allocateDirect(int i) {
		ByteBuffer buffer = buffers.get(i);
		if(buffer==null) {
			buffer = ByteBuffer.allocateDirect(i);
			buffers.put(i, buffer);
		} else
			buffer.clear();
		return buffer;
	}

	/**
	 * Reads one element at one time point for every simulation, stepping by one simulation's data
	 * size. That step is totalSize × time points × 8 bytes for time-dependent outputs and
	 * totalSize × 8 otherwise, e.g. 3 × 10 × 8 = 240.
	 */
	public double[] readDataForAllSimulations(OutputInfo info,
			int timePoint, int[] indices)
	throws IOException {
		openForReading();
		ByteBuffer buffer = allocateDirect(SIZE_OF_DOUBLE);
		FileChannel channel = file.getChannel();
		double[] data = new double[numberOfSimulations];
		long position = getDataPosition(info, timePoint, 0, indices);
		int increment = info.getTotalSize()*
		(info.isTimeDependent()?numberOfTimePoints:1)*SIZE_OF_DOUBLE; 
		for(int i=0;i<numberOfSimulations;i++) {
			channel.read(buffer, position);
			position += increment;
			// An absolute get, so the buffer position does not matter; the rewind prepares the
			// next channel read.
			data[i]=buffer.getDouble(0);
			buffer.rewind();
		}
		return data;
	}


	/**
	 * Reads one element for each time point of one simulation; non-time-dependent outputs raise
	 * IOException.
	 */
	public double[] readDataForAllTimePoints(OutputInfo info, int simulation,int[] indices) throws IOException {
		if(!info.isTimeDependent())
			throw new IOException("Not time dependent"); //$NON-NLS-1$
		openForReading();
		FileChannel channel = file.getChannel();
		double[] data = new double[numberOfTimePoints];
		long position = getDataPosition(info, 0, simulation, indices);
		// Dimension 0 reads all values as one contiguous run of doubles; otherwise one 8-byte read
		// per time point, stepping totalSize × 8 bytes.
		if(info.getDimension()==0) {
			// get all data
			ByteBuffer buffer = allocateDirect(SIZE_OF_DOUBLE*numberOfTimePoints);
			channel.read(buffer, position);
			buffer.flip();
			DoubleBuffer doubleBuffer = buffer.asDoubleBuffer();
			doubleBuffer.get(data);
		} else {
			ByteBuffer buffer = allocateDirect(SIZE_OF_DOUBLE);
			int increment = info.getTotalSize() * SIZE_OF_DOUBLE;
			for(int i=0;i<numberOfTimePoints;i++) {
				channel.read(buffer, position);
				position+=increment;
				data[i] = buffer.getDouble(0);
				buffer.rewind();
			}
		}
		return data;
	}



	/**
	 * Offset = block position + 64 + (t + s × T) × totalSize × 8 for time-dependent outputs, e.g.
	 * T 10, totalSize 3, t 2, s 1 gives (2+10) × 24 = 288 past the block header. An output with no
	 * block makes the map lookup return null and this line throws NullPointerException.
	 */
	private long getDataPosition(OutputInfo info, int timePoint,int simulation) {
		long position = outputPositions.get(info.getGUID()).position;
		if (info.isTimeDependent()) {
			return OUTPUT_HEADER_SIZE+position+(
					(long)timePoint + simulation*numberOfTimePoints)*info.getTotalSize()*SIZE_OF_DOUBLE;
		} else {
			// Non-time-dependent outputs ignore timePoint and have one array per simulation.
			return OUTPUT_HEADER_SIZE+position+simulation*info.getTotalSize()*(long)SIZE_OF_DOUBLE;		
		}
	}

	private long getDataPosition(OutputInfo info, int timePoint,int simulation, int[] indices) {
		// Adds the byte offset of one element within the value array.
		int localPos = info.getOffset(indices)*SIZE_OF_DOUBLE;			
		return getDataPosition(info, timePoint, simulation)+localPos;
	}


	/**
	 * totalSize × simulations × 8, times time points if time dependent, e.g. 3 values, 5
	 * simulations, 10 time points gives 1200 bytes.
	 */
	private long getTotalSize(OutputInfo info) {
		if(numberOfSimulations==0)
			throw new IllegalArgumentException("Number of simulations has not been set");			 //$NON-NLS-1$
		long size = info.getTotalSize() * numberOfSimulations * SIZE_OF_DOUBLE;
		if (info.isTimeDependent()) {
			if(numberOfTimePoints==0)
				throw new IllegalArgumentException("Number of time points has not been set");			 //$NON-NLS-1$
			size *= numberOfTimePoints;
		}
		return size;
	}

	public boolean contains(OutputInfo info) {
		return outputPositions.containsKey(info.getGUID());
	}

	public void printRepository() throws IOException {
		openForReading();
		// Skips 1024 bytes from the current file pointer, then prints each later 8 bytes, block
		// headers included, as a double with its byte offset.
		for(long i=0;i<HEADER_SIZE;i+=SIZE_OF_DOUBLE) {
			file.readDouble();			
		}
		long i = HEADER_SIZE;
		while(file.getFilePointer()<file.length()) {
			System.out.println(i+"\t"+file.readDouble()); //$NON-NLS-1$
			i+=SIZE_OF_DOUBLE;
		}

	}

	/**
	 * Same dump as printRepository, for a given file and from its current pointer.
	 */
	public void print(RandomAccessFile file) throws IOException {
		System.out.println("Size:" + file.length()); //$NON-NLS-1$
		for(long i=0;i<HEADER_SIZE;i+=SIZE_OF_DOUBLE) {
			file.readDouble();			
		}
		long i = HEADER_SIZE;
		while(file.getFilePointer()<file.length()) {
			System.out.println(i+"\t"+file.readDouble()); //$NON-NLS-1$
			i+=SIZE_OF_DOUBLE;
		}		
	}


}
