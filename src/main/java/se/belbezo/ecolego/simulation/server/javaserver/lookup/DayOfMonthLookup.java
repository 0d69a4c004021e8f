/*
 * Maps a date to a value from a table keyed by day of the month, and the same table repeats every
 * month. get picks one of two modes. Step mode returns the value of the latest key on or before
 * the day. Interpolated mode interpolates linearly in epoch seconds between the surrounding keys,
 * reaching into the previous or next month when the day falls outside this month's keys. Both
 * modes cache the last date and its result, and keep a cursor index so that dates close together
 * need only a short scan.
 */
package se.belbezo.ecolego.simulation.server.javaserver.lookup;

import com.google.common.base.Preconditions;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Month;
import java.time.Year;

import org.javatuples.Pair;

import se.belbezo.ecolego.simulation.server.javaserver.TimeInfo;
import se.belbezo.facilialib.domain.time.TimeUtil;
import se.belbezo.facilialib.util.ArrayUtil;

/**
 * A class that interpolates between values based on the day of the month,
 * e.g. [1, 15] would give the values the 1st and 15th of each month.
 *
 * Days before the first input point take their value from the previous month.
 *
 */
public class DayOfMonthLookup
{

  private final boolean interpolate;
  private final int[] keys;
  private final double[] values;
  private double cachedValue;
  private final int firstKey;
  private final int lastKey;
  private final double firstValue;
  private final double lastValue;
  /**
   * Index of the key segment found by the previous lookup. Scans start here and move up or down,
   * so they stay short when dates advance steadily.
   */
  private int cursor;
  /**
   * Step mode caches by calendar date. Interpolated mode caches by date and time in cachedDate,
   * because its result changes within a day.
   */
  private LocalDate cachedLocalDate;
  private LocalDateTime cachedDate;

  public DayOfMonthLookup(long[] times, double[] values, boolean interpolate)
  {
    this(ArrayUtil.convertToInt(times), values, interpolate);
  }

  public DayOfMonthLookup(int[] keys, double[] values, boolean interpolate)
  {
    Preconditions.checkArgument(keys.length > 0, "No data given");
    Preconditions.checkArgument(keys[0] > 0, "The first day of the month must be greater or equal to 1");
    Preconditions.checkArgument(keys[keys.length - 1] <= 31, "The last day of the month must be less or equal to 31");
    // Every month has at least 28 days, so a first key of 28 or less exists in every month. A day
    // before it can then always look back to the previous month, and the next month always has a
    // first key to reach.
    Preconditions.checkArgument(keys[0] <= 28, "The lookup must contain a value for day 1-28 in order to be able to provide values for all months.");
    Pair<int[], double[]> reduced = ArrayUtil.reduce(keys, values);
    this.keys = reduced.getValue0();
    this.values = reduced.getValue1();
    this.interpolate = interpolate;
    this.firstKey = keys[0];
    this.lastKey = keys[keys.length - 1];
    this.firstValue = this.values[0];
    this.lastValue = values[values.length - 1];
    this.cachedValue = values[0];
    this.cursor = 0;
    // The minimum date-time never equals a real date, so the first interpolated call always
    // computes a value.
    this.cachedDate = LocalDateTime.MIN;
  }

  public final double get(TimeInfo info)
  {
    if (interpolate)
    {
      return getInterpolate(info);
    }
    return getNoInterpolate(info);
  }

  private double getNoInterpolate(TimeInfo info)
  {
    LocalDate localDate = info.getLocalDate();
    if (localDate.equals(cachedLocalDate))
    {
      return cachedValue;
    }
    int key = localDate.getDayOfMonth();
    // A day before the first key takes the value of the last key that exists in the previous
    // month. Example: keys [5, 30] on 2 March. February has 28 or 29 days, so 30 is skipped and
    // the value of key 5 is used.
    if (key < firstKey)
    {
      if (lastKey > 28)
      {
        int currentMonth = localDate.getMonthValue();
        int lastMonth = currentMonth - 1;
        if (lastMonth == 0)
        {
          lastMonth = 12;
        }
        boolean leapYear = Year.isLeap(localDate.getYear());
        int noDaysOfLastMonth = Month.of(lastMonth).length(leapYear);
        for (int i = keys.length - 1; i >= 0; --i)
        {
          double d = keys[i];
          if (d <= noDaysOfLastMonth)
          {
            cursor = i;
            cachedValue = values[cursor];
            cachedLocalDate = localDate;
            return cachedValue;
          }
        }
        cachedValue = values[cursor];
        cachedLocalDate = localDate;
        return cachedValue;
      }
      // When the last key is 28 or less it exists in every month, so the last value applies
      // directly.
      cursor = keys.length - 1;
    }
    else if (key >= lastKey)
    {
      cursor = keys.length - 1;
    }
    else
    {
      // Finds the largest index whose key is at or below the day. The day is below the last key,
      // so c + 1 stays in range.
      int c = cursor;
      if (key < keys[c])
      {
        for (; key < keys[c]; --c);
      }
      else
      {
        for (; key >= keys[c + 1]; ++c);
      }
      cursor = c;
    }

    cachedValue = values[cursor];
    cachedLocalDate = localDate;
    return cachedValue;
  }

  private double getInterpolate(TimeInfo info)
  {
    LocalDateTime date = info.getDateTime();
    if (date.equals(cachedDate))
    {
      return cachedValue;
    }
    int year = info.getYear();
    int month = info.getMonth();
    int key = date.getDayOfMonth();
    long s0;
    double v0;
    long s1;
    double v1;

    // Before the first key, the value is interpolated from the latest key that exists in the
    // previous month to the first key of this month. Example: keys [10, 20, 31] on 5 March in a
    // non-leap year interpolates from 20 February to 10 March.
    if (key < firstKey)
    {
      s1 = LocalDate.of(year, month, firstKey).toEpochDay() * 24 * 60 * 60;
      v1 = firstValue;
      int lastMonth;
      int lastYear;
      if (month == 1)
      {
        lastMonth = 12;
        lastYear = year - 1;
      }
      else
      {
        lastMonth = month - 1;
        lastYear = year;
      }
      int noDaysOfLastMonth = TimeUtil.getDaysOfMonth(lastYear, lastMonth);
      if (lastKey > noDaysOfLastMonth)
      {
        int d = -1;
        double v = -1;
        for (int i = keys.length - 1; i >= 0; --i)
        {
          d = keys[i];
          if (d <= noDaysOfLastMonth)
          {
            v = values[i];
            break;
          }
        }
        s0 = LocalDate.of(lastYear, lastMonth, d).toEpochDay() * 24 * 60 * 60;
        v0 = v;
      }
      else
      {
        s0 = LocalDate.of(lastYear, lastMonth, lastKey).toEpochDay() * 24 * 60 * 60;
        v0 = lastValue;
      }
    }
    else
    {
      int c;
      int daysOfMonth = info.getDaysOfMonth();
      if (key < lastKey)
      {
        c = cursor;
        // Moves down until the current key is at or below the day, then up while the next key
        // exists in this month and is at or below the day.
        while (keys[c] > key)
        {
          --c;
        }
        while (keys[c + 1] <= daysOfMonth && keys[c + 1] <= key)
        {
          ++c;
        }
        cursor = c;
      }
      else
      {
        c = keys.length - 1;
      }
      s0 = LocalDate.of(year, month, keys[c]).toEpochDay() * 24 * 60 * 60;
      v0 = values[c];
      // If no later key exists in this month, the upper point is the first key of the next month.
      // Example: keys [10, 31] on 25 April, a 30-day month, interpolates from 10 April to 10 May.
      if (c == keys.length - 1 || keys[c + 1] > daysOfMonth)
      {
        int nextMonth;
        int nextYear;
        if (month == 12)
        {
          nextMonth = 1;
          nextYear = year + 1;
        }
        else
        {
          nextMonth = month + 1;
          nextYear = year;
        }
        s1 = LocalDate.of(nextYear, nextMonth, firstKey).toEpochDay() * 24 * 60 * 60;
        v1 = firstValue;
      }
      else
      {
        s1 = LocalDate.of(year, month, keys[c + 1]).toEpochDay() * 24 * 60 * 60;
        v1 = values[c + 1];
      }
    }
    long s = info.getEpochSecond();
    // Both points are midnight of their key day in epoch seconds, so the value changes linearly
    // through the day.
    cachedValue = v0 + (s - s0) * (v1 - v0) / (s1 - s0);
    cachedDate = date;
    return cachedValue;
  }

}
