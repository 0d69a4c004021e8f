package se.belbezo.ecolego.simulation.server.javaserver;

/**
 * Records time points with their state values and interpolates between them. Time must be monotonically increasing.
 *
 */
public class BatchRecorder {

  private static final int INITIAL_CAPACITY = 500;

  private double[] times;

  private final double[][] values;

  private int size = 0;

  /**
   * Cursor is the next position in the table.
   * This is used to search for values a little faster when interpolating.
   */
  private int cursor;

  /** Threshhold that controls if a time point is recorded */
  private final double threshold;

  /** The last record time */
  private double lastTime;

  /**
   * Values are stored as [state][point]. States passed to add should have noStates entries, since
   * only that many rows are grown.
   */
  public BatchRecorder(int noStates, double threshold) {
    this.threshold = threshold;
    times = new double[INITIAL_CAPACITY];
    values = new double[noStates][INITIAL_CAPACITY];
    init();
  }

  /**
   * Reset's the cursor. The table must contain values.
   */
  public final void init() {
    // Starts the search between the first and second recorded points.
    cursor = 1;
  }

  /**
   * Get the current value for the state of a certain time. This is done through linear interpolation
   * in a table of the given times and values.
   * 
   * @param state, the current state
   * @param time, current time.
   * @return the interpolated value.
   */
  public final double get(int state, double time) {
    // search the position of the timepoint.
    int j = cursor;
    double[] value = values[state];
    double[] localTime = times;
    // search left
    while (j >= 1 && time < localTime[j - 1]) {
      j--;
    }
    // Before the first point the first value is returned, with no extrapolation.
    if (j == 0) {
      // value is on the very left -> return edge value
      // this assumes that time is monotonically increasing!
      return value[0];
    }
    // search right
    while (j < size && time > localTime[j]) {
      j++;
    }
    // After the last point the last value is returned.
    if (j == size) {
      // value is on the very right -> return edge value
      return value[size - 1];
    }
    double t0 = localTime[j - 1];
    double v0 = value[j - 1];
    double t1 = localTime[j];
    double v1 = value[j];

    // Remembering the position keeps the search short for increasing times.
    cursor = j;
    // For example, t0=1, v0=10, t1=3, v1=20 and time 2 give 15.
    return (time - t0) / (t1 - t0) * (v1 - v0) + v0;
  }

  /**
   * Add a new time and it's states. Note that the time has to be increasing!
   *
   * @param time, time.
   * @param states, the values for the current point in the table.
   */
  public final void add(double time, double[] states) {
    // A threshold of 0 records every point, and the first point is always recorded. Otherwise a
    // point is recorded only when it is more than threshold from the last recorded time.
    if (size == 0 || threshold == 0 || Math.abs(time - lastTime) > threshold) {
      if (size >= times.length) {
        // Grows by 1.5x plus one, so 500 becomes 751.
        final int newCapacity = (3 * size / 2 + 1);
        double[] newTimes = new double[newCapacity];
        System.arraycopy(times, 0, newTimes, 0, times.length);
        times = newTimes;

        double[][] newValues = new double[states.length][newCapacity];
        for (int i = 0; i < states.length; i++) {
          System.arraycopy(values[i], 0, newValues[i], 0, values[i].length);
          values[i] = newValues[i];
        }
      }
      times[size] = time;
      for (int i = 0; i < states.length; i++) {
        values[i][size] = states[i];
      }
      size++;
      // Updated only for recorded points, so the gap is measured from the last recorded point.
      lastTime = time;
    }
  }

  public final int getNumberOfTimePoints() {
    return size;
  }
}
