package se.belbezo.ecolego.simulation.server.javaserver.lookup;

import org.javatuples.Pair;

import se.belbezo.facilialib.util.ArrayUtil;

/**
 * A class that interpolates between values based on the time in years,
 * e.g. [2009-07-25, 2010-07-25, 2011-07-25, ... ]
 *
 * Note that the lookup will always return the first value for any time points before
 * the first input point, and the last value for any time points after the last
 * input point.
 *
 */
public class DateLookup
{

  /**
   * Keys must be ascending, since get walks the cursor through them in order.
   */
  private final long[] keys;
  private final double[] values;
  private long cachedKey;
  private double cachedValue;
  private final long firstKey;
  private final long lastKey;
  private final double firstValue;
  private final double lastValue;
  private int cursor;
  private final boolean interpolated;

  public DateLookup(long[] keys, double[] values, boolean interpolated)
  {
    Pair<long[], double[]> reduced = ArrayUtil.reduce(keys, values);
    this.keys = reduced.getValue0();
    this.values = reduced.getValue1();
    this.interpolated = interpolated;
    // At least one key is required; an empty array fails here.
    firstKey = this.keys[0];
    lastKey = this.keys[this.keys.length - 1];
    firstValue = this.values[0];
    lastValue = this.values[this.values.length - 1];
    cachedKey = firstKey;
    cachedValue = firstValue;
    cursor = 0;
  }

  public final double get(long key)
  {
    // Repeated lookups of the same key skip the search; the cache starts at the first key and
    // first value.
    if (key == cachedKey)
    {
      return cachedValue;
    }
    if (key <= firstKey)
    {
      cachedValue = firstValue;
    }
    else if (key >= lastKey)
    {
      cachedValue = lastValue;
    }
    else
    {
      // Here firstKey < key < lastKey, so the downward walk stops at index 0 or above and the
      // upward walk stops before the last index. Starting from the previous cursor keeps lookups
      // at steadily increasing times cheap.
      int c = cursor;
      if (key < keys[c])
      {
        for (; key < keys[c]; --c);
      }
      else
      {
        for (; key >= keys[c + 1]; ++c);
      }

      if (interpolated)
      {
        long k0 = keys[c];
        double v0 = values[c];
        long k1 = keys[c + 1];
        double v1 = values[c + 1];
        // Linear in the key, for example keys 0 and 100 with values 1 and 3 give 1 + 25 * 2 / 100
        // = 1.5 at key 25.
        cachedValue = v0 + (key - k0) * (v1 - v0) / (k1 - k0);
      }
      else
      {
        // Step mode holds the value of the last key at or below the requested key.
        cachedValue = values[c];
      }

      cursor = c;
    }
    cachedKey = key;
    return cachedValue;
  }

}
