package se.belbezo.math.ode;

/**
 * This utility class can be used to write data directly into RAM.
 * 
 */
public class ODEMemoryWriter implements ODEWriter {
    /**
     * buffer[0] holds the times, and buffer[i + 1] holds column i of the written data.
     */
    private final FixedSizeDoubleArray[] buffer;

    private final int saveFrequency;
    private int saveCounter;

    /**
     * Constructor for the ODEMemoryWriter.
     * 
     * @param bufferSize
     *            Number of time points that is to be stored in memory
     * @param columns
     *            Length of each time point
     */
    public ODEMemoryWriter(int bufferSize, int columns) {
        this(bufferSize, 1, columns);
    }

    /**
     * Constructor for the ODEMemoryWriter.
     * 
     * @param bufferSize
     *            Number of time points that is to be stored in memory
     * @param saveFrequency
     *            Frequency in which data should be saved. A value of 1 means
     *            that all data is saved.
     * @param columns
     *            Length of each time point
     */
    public ODEMemoryWriter(int bufferSize, int saveFrequency, int columns) {
        this.saveFrequency = saveFrequency;
        // One extra array is allocated for the time column.
        buffer = new FixedSizeDoubleArray[columns + 1];
        for (int i = 0; i < columns + 1; i++) {
            buffer[i] = new FixedSizeDoubleArray(bufferSize);
        }
    }

    @Override
    public void write(double time, double... data) {
        // saveCounter cycles from 0 to saveFrequency - 1, and a row is stored only at 0. With
        // saveFrequency 3, calls 1, 4, 7 and so on are stored. With saveFrequency 1 or less the
        // counter stays 0, so every call is stored.
        if (saveCounter == 0) {
            buffer[0].add(time);
            // If data is longer than columns, the loop runs past the end of buffer and throws. If
            // data is shorter, the later columns get no value for this time and end up shorter
            // than the time column.
            for (int i = 0; i < data.length; i++) {
                buffer[i + 1].add(data[i]);
            }
        }
        if (saveFrequency > 1) {
            saveCounter++;
            saveCounter %= saveFrequency;
        }
    }

    @Override
    public void set(double time, double... data) {
        // At counter 0 this is a plain write, which also advances the counter. Otherwise the
        // values go to each column's set instead of adding a row, and the counter is left
        // unchanged.
        if (saveCounter == 0) {
            write(time, data);
        }
        else {
            buffer[0].set(time);
            for (int i = 0; i < data.length; i++) {
                buffer[i + 1].set(data[i]);
            }
        }
    }

    /**
     * Get the last time point added to the buffer.
     * 
     * @return Returns the last time point added to the buffer.
     */
    public double getLastTime() {
        // Throws if nothing has been added yet.
        int n = buffer[0].getNumberOfAddedValues();
        if (n == 0) {
            throw new IllegalArgumentException("No values have been added");
        }
        return buffer[0].get(n - 1);
    }

    /**
     * Get the time series from the buffer.
     * 
     * @return Returns the time series stored in the buffer.
     */
    @Override
    public double[] getTime() {
        return getColumn(0);
    }

    /**
     * Clear the arrays.
     */
    public void clear() {
        for (int i = 0; i < buffer.length; i++) {
            buffer[i].clear();
        }
    }

    /**
     * Get the value at the specified location in the buffer.
     * 
     * @param row
     *            index of time point in buffer
     * @param column
     *            index of time series
     * @return Returns the value at the specified location in the buffer.
     */
    public double getValueAt(int row, int column) {
        return buffer[column].get(row);
    }

    /**
     * Get an entire column from the buffer.
     * 
     * @param column
     *            index of time series
     * @return Returns an entire column from the buffer
     */
    public double[] getColumn(int column) {
        return buffer[column].toArray();
    }

    /**
     * Get the number of rows in the buffer.
     * 
     * @return Returns the number of rows in the buffer.
     */
    public int getRowCount() {
        if (buffer == null) {
            return 0;
        }
        // The row count is taken from the time column only.
        return buffer[0].size();
    }

    /**
     * Get the number of columns in the buffer, including the time column.
     * 
     * @return int
     */
    public int getColumnCount() {
        if (buffer == null) {
            return 0;
        }
        return buffer.length;
    }

    /**
     * Get a row from the buffer.
     * 
     * @param r
     *            Index of time point in buffer
     * @return double[]
     */
    public double[] getRow(int r) {
        // Index 0 of the returned row is the time.
        double[] row = new double[buffer.length];
        for (int i = 0; i < buffer.length; i++) {
            row[i] = buffer[i].get(r);
        }
        return row;
    }

    /**
     * Get last row from the buffer. If the buffer is empty, an exception is
     * thrown.
     * 
     * @return Returns the last row from the buffer
     */
    public double[] getLastRow() {
        int n = buffer[0].getNumberOfAddedValues();
        if (n == 0) {
            throw new IllegalArgumentException("No values have been added");
        }
        return getRow(n - 1);
    }

    /**
     * Removes the last row of the buffer.
     */
    public void removeLastRow() {
        for (int i = 0; i < buffer.length; i++) {
            // Empty columns are skipped, so a column that is shorter than the others is not
            // touched.
            if (buffer[i].size() > 0) {
                buffer[i].removeLastValue();
            }
        }
    }

    /**
     * Close the writer. Data in buffer is to remain
     */
    @Override
    public void close() {
    }

    /**
     * Open the writer. Does nothing for the memory writer.
     */
    @Override
    public void open() {
    }

    /**
     * Get all values in this buffer.
     * 
     * @return double[][]
     */
    public double[][] toArray() {
        double[][] array = new double[buffer.length][];
        for (int i = 0; i < buffer.length; i++) {
            array[i] = buffer[i].toArray();
        }
        return array;
    }

    @Override
    public double[] getStates(int i) {
        return null;
    }

    @Override
    public int getNumberOfStates() {
        return 0;
    }

    @Override
    public int getNumberOfTimePoints() {
        return 0;
    }

    @Override
    public int getCapacity() {
        return 0;
    }
}
