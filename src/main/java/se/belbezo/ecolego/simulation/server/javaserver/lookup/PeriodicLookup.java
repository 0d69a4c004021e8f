/*
 * Returns a value for an integer key from a table of keys and values that repeats every period,
 * either holding each key's value until the next key or interpolating linearly. Keys between the
 * first and last key are found by walking a cursor from the previous lookup's interval. Keys
 * outside that range take the last value in step mode; in interpolation mode they use the segment
 * joining the last key to the first key shifted by one period. The result for the most recent key
 * is kept and returned again when the same key repeats.
 */
package se.belbezo.ecolego.simulation.server.javaserver.lookup;

import org.javatuples.Pair;

import se.belbezo.facilialib.util.ArrayUtil;

/**
 * This class provides a lookup table with periodic boundary conditions. If k is
 * not in the dataset, it is fetched from the end of the list by adding or
 * subtracting a period from k.
 */
public class PeriodicLookup {

    private final int[] keys;
    private final double[] values;
    private int cachedKey;
    private double cachedValue;
    private final int firstKey;
    private final int lastKey;
    private final double firstValue;
    private final double lastValue;
    private int cursor;
    private final boolean interpolated;
    private final int period;

    public PeriodicLookup(long[] keys, double[] values, boolean interpolated, int period) {
        this(ArrayUtil.convertToInt(keys), values, interpolated, period);
    }

    public PeriodicLookup(int[] keys, double[] values, boolean interpolated,
            int period) {

        Pair<int[], double[]> reduced = ArrayUtil.reduce(keys, values);
        this.keys = reduced.getValue0();
        this.values = reduced.getValue1();
        this.interpolated = interpolated;
        this.period = period;
        this.firstKey = this.keys[0];
        this.lastKey = this.keys[this.keys.length - 1];
        this.firstValue = this.values[0];
        this.lastValue = this.values[this.values.length - 1];
        // Starting the cache at the first key gives the correct result, because both modes return
        // values[0] there.
        cachedKey = firstKey;
        cachedValue = firstValue;
        cursor = 0;
    }

    public final double get(int k) {
        if (k == cachedKey) {
            return cachedValue;
        }

        if (k < firstKey) {
            if (interpolated) {
                // The last key moved back one period is the first key's left neighbour; for keys
                // {0, 10}, values {0, 10} and period 20, get(-5) interpolates from (-10, 10) to
                // (0, 0), giving 5.
                int k0 = lastKey - period;
                double v0 = lastValue;
                int k1 = firstKey;
                double v1 = firstValue;
                cursor = 0;
                // k1 - k0 equals the period minus (lastKey - firstKey), so the period must exceed
                // the key span for this ratio to be finite.
                cachedValue = v0 + (k - k0) * (v1 - v0) / (k1 - k0);
            } else {
                cachedValue = lastValue;
            }
        } else if (k >= lastKey) {
            if (interpolated) {
                int k0 = lastKey;
                double v0 = lastValue;
                // With the same data, get(15) interpolates from (10, 10) to (20, 0), also giving
                // 5.
                int k1 = firstKey + period;
                double v1 = firstValue;
                cursor = keys.length - 1;
                cachedValue = v0 + (k - k0) * (v1 - v0) / (k1 - k0);
            } else {
                cachedValue = lastValue;
            }
        } else {
            // Here firstKey <= k < lastKey, so both walks stop inside the array; a cursor left at
            // the last index by the branch above always takes the downward walk.
            int c = cursor;
            if (k < keys[c]) {
                while (k < keys[c]) {
                    --c;
                }
            } else {
                while (k >= keys[c + 1]) {
                    ++c;
                }
            }
            if (interpolated) {
                int k0 = keys[c];
                double v0 = values[c];
                int k1 = keys[c + 1];
                double v1 = values[c + 1];
                cachedValue = v0 + (k - k0) * (v1 - v0) / (k1 - k0);
            } else {
                cachedValue = values[c];
            }
            cursor = c;
        }
        cachedKey = k;
        return cachedValue;
    }
}
