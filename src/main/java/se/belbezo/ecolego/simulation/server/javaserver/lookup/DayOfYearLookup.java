/*
 * Maps a date to a value from a table of (day of year, value) points given on the leap-year
 * calendar. In step mode the value of a point holds until the next point. In interpolation mode
 * the value is linear in time between points. The constructor keeps the leap-year table and
 * derives a normal-year table in which the February 29 point is dropped and later days move back
 * one. Interpolation picks the table matching each year's leap status, while step mode searches
 * only the leap table and maps normal-year days onto it. Both modes fall back to the previous or
 * next year's points outside the table's range. A cursor remembers the last interval, so nearby
 * dates need only a short walk, and init resets it.
 */
package se.belbezo.ecolego.simulation.server.javaserver.lookup;

import com.google.common.base.Preconditions;

import java.time.LocalDate;
import java.time.Year;
import java.util.Arrays;

import org.javatuples.Pair;

import se.belbezo.ecolego.simulation.server.javaserver.TimeInfo;
import se.belbezo.facilialib.util.ArrayUtil;

/**
 * This class provides a lookup mechanism for functions where function value
 * depends on day of year. Days are given for a leap year and are shifted for
 * normal years.
 */
public class DayOfYearLookup {

    public static final int MODE_NO_INTERPOLATION = 0;
    public static final int MODE_LINEAR_INTERPOLATION = 1;
    /**
     * Day-of-year number of February 29 in a leap year (31 + 29); in a normal year the same number
     * is March 1.
     */
    private static final int feb29th = 60;
    private final int[] daysForLeapYear;
    private final double[] valuesForLeapYear;
    private final int[] daysForNormalYear;
    private final double[] valuesForNormalYear;
    /**
     * Date and, for interpolation, epoch second of the last computed result; a lookup matching
     * them returns cachedValue without searching.
     */
    private LocalDate cachedDate;
    private double cachedValue;
    private long cachedEpochSecond;
    private final int firstDay;
    private final int lastDay;
    private final double firstValue;
    private final double lastValue;
    private final boolean interpolation;
    /**
     * Index of the table entry that starts the interval found by the previous lookup; searches
     * start here and walk down or up from it.
     */
    private int cursor;


    /**
     * Accepts days as longs and narrows them to int before delegating.
     */
    public DayOfYearLookup(long[] times, double[] values, boolean interpolation) {
        this(ArrayUtil.convertToInt(times), values, interpolation);
    }

    public DayOfYearLookup(int[] leapYearTimes, double[] leapYearValues,
            boolean interpolation) {
        // Days are 1-based and must lie in 1..366, but only the first and last entries are
        // checked; the binarySearch in convertToNormalYear relies on the days being ascending.
        Preconditions.checkArgument(leapYearTimes.length > 0, "No data given");
        Preconditions.checkArgument(leapYearTimes[0] > 0,
                "The first day of the year must be greater or equal to 1");
        Preconditions.checkArgument(
                leapYearTimes[leapYearTimes.length - 1] <= 366,
                "The last day of the year must be less or equal to 366");

        Pair<int[], double[]> reduced = ArrayUtil.reduce(leapYearTimes,
                leapYearValues);
        this.daysForLeapYear = reduced.getValue0();
        this.valuesForLeapYear = reduced.getValue1();
        Pair<int[], double[]> result = convertToNormalYear(
                leapYearTimes, leapYearValues);
        this.daysForNormalYear = result.getValue0();
        this.valuesForNormalYear = result.getValue1();
        this.interpolation = interpolation;
        this.firstDay = daysForLeapYear[0];
        this.lastDay = daysForLeapYear[daysForLeapYear.length - 1];
        this.firstValue = valuesForLeapYear[0];
        this.lastValue = valuesForLeapYear[valuesForLeapYear.length - 1];
        cachedDate = LocalDate.MIN;
        init();
    }

    /**
     * Derives the normal-year table from an ascending leap-year table by removing a point on day
     * 60 and moving every later point back one day, so each point keeps its month and day. For
     * example, days {1, 60, 100} become {1, 99}, and {1, 59, 100} become {1, 59, 99}. When the
     * last day is before 60, the input arrays themselves are returned rather than copies.
     */
    public static Pair<int[], double[]> convertToNormalYear(
            int[] daysForLeapYear, double[] valuesForLeapYear) {
        final int[] daysForNormalYear;
        final double[] valuesForNormalYear;
        if (daysForLeapYear[daysForLeapYear.length - 1] >= feb29th) {
            int index = Arrays.binarySearch(daysForLeapYear, feb29th);
            int posAfter28th;
            if (index >= 0) {
                posAfter28th = index;
                daysForNormalYear = new int[daysForLeapYear.length - 1];
                valuesForNormalYear = new double[daysForLeapYear.length - 1];
                System.arraycopy(daysForLeapYear, 0, daysForNormalYear, 0,
                        index);
                System.arraycopy(valuesForLeapYear, 0, valuesForNormalYear, 0,
                        index);
                // Copies the entries after day 60 one slot to the left, closing the gap left by
                // the removed point.
                System.arraycopy(daysForLeapYear, index + 1, daysForNormalYear,
                        index, daysForNormalYear.length - index);
                System.arraycopy(valuesForLeapYear, index + 1,
                        valuesForNormalYear, index,
                        valuesForNormalYear.length - index);
            } else {
                // When 60 is absent, binarySearch returns -(insertion point) - 1, so this is the
                // index of the first day after 60; for {1, 59, 100} index is -3 and the shift
                // starts at 2.
                posAfter28th = -index - 1;// first element above feb29th day
                daysForNormalYear = daysForLeapYear.clone();
                valuesForNormalYear = valuesForLeapYear.clone();
            }
            // In both branches the entries from posAfter28th on fall after February 29, so each
            // loses one day.
            for (int i = posAfter28th; i < daysForNormalYear.length; i++) {
                daysForNormalYear[i]--;
            }
        } else {
            daysForNormalYear = daysForLeapYear;
            valuesForNormalYear = valuesForLeapYear;
        }

        return new Pair<>(daysForNormalYear, valuesForNormalYear);
    }

    /**
     * Puts the cursor back on the first entry and sets cachedDate to LocalDate.MIN so the next
     * lookup recomputes instead of reusing a stored value.
     */
    public final void init() {
        cursor = 0;
        cachedDate = LocalDate.MIN;
    }

    public final double get(TimeInfo info) {
        if (interpolation) {
            return getInterpolate(info);
        } else {
            return getNoInterpolate(info);
        }
    }

    /**
     * Step lookup returning the value of the last table point on or before the date; before the
     * first point it uses the last point in force in the previous year. All searching runs on the
     * leap-year table.
     */
    private double getNoInterpolate(TimeInfo info) {
        LocalDate date = info.getLocalDate();
        if (date.equals(cachedDate)) {
            return cachedValue;
        }

        int dayOfYear = date.getDayOfYear();
        int year = date.getYear();
        int cursor = this.cursor;
        final int[] daysInLeapYear = this.daysForLeapYear;

        //find the interval [days1,days2) containing the day
        if (Year.isLeap(year)) {
            // Before the first point the value carries over from the previous year, which is a
            // normal year when this one is leap, so a final day-60 point does not apply and the
            // entry before it is used.
            if (dayOfYear < firstDay) { // the array does not cover the year
                if (lastDay == feb29th) {
                    cursor = daysInLeapYear.length - 2;
                } else {
                    cursor = daysInLeapYear.length - 1;
                }
            } else if (dayOfYear >= lastDay) {
                // after end of array
                cursor = daysInLeapYear.length - 1;
            } else {
                // search for the day interval
                while (cursor >= 0 && dayOfYear <= daysInLeapYear[cursor]) {
                    // Steps down until the entry is below the day (possibly to -1), then up until
                    // the next entry is above it, leaving days[cursor] <= day < days[cursor + 1];
                    // the range checks above keep cursor + 1 inside the array.
                    cursor--;
                }
                while (cursor < daysInLeapYear.length
                        && dayOfYear >= daysInLeapYear[cursor + 1]) {
                    cursor++;
                }
            }
        } else {
            if (dayOfYear >= feb29th) {
                // Shifting by one maps a normal-year date to the same month and day on the leap
                // calendar, e.g. March 1 (day 60) becomes 61, so a shifted day never equals 60.
                dayOfYear++; // now dayOfYear always is on the corresponding leap year
            }
            if (dayOfYear < firstDay) { // the array does not cover the whole year
                // Before the first point the value comes from the previous year's last point, and
                // that year's day-60 point counts only if it was a leap year.
                if (Year.isLeap(year - 1)) {
                    cursor = daysInLeapYear.length - 1;
                } else if (lastDay == feb29th) {
                    cursor = daysInLeapYear.length - 2;
                } else {
                    cursor = daysInLeapYear.length - 1;
                }
            } else if (dayOfYear >= lastDay) {
                // after last given day
                if (lastDay == feb29th) {
                    // A day-60 point never applies in a normal year, so the entry before it is the
                    // last one in force.
                    cursor = daysInLeapYear.length - 2;
                } else {
                    cursor = daysInLeapYear.length - 1;
                }
            } else {
                // search for the day interval
                if (dayOfYear < daysInLeapYear[cursor]) {
                    // Walks down past entries after the day and past any day-60 entry, ending on
                    // the last point before the day that exists in a normal year.
                    while (daysInLeapYear[cursor] == feb29th
                            || dayOfYear < daysInLeapYear[cursor]) {
                        cursor--;
                    }
                    cachedValue = valuesForLeapYear[cursor];
                    this.cursor = cursor;
                    return cachedValue;
                } else {
                    while (dayOfYear >= daysInLeapYear[cursor + 1]) {
                        cursor++;
                    }
                    // Landing on the day-60 entry means the day is March 1 or later in a normal
                    // year, so the entry before it holds the value instead.
                    if (daysInLeapYear[cursor] == feb29th) {
                        cursor--;
                    }
                }
            }
        }
        cachedValue = valuesForLeapYear[cursor];
        this.cursor = cursor;
        return cachedValue;
    }

    /**
     * Interpolates linearly in time between the table points surrounding the instant, using the
     * table that matches the year's leap status. Outside the year's first and last points, the
     * interval joins this year's end point to the neighbouring year's nearest point, taken from
     * that year's own table.
     */
    private double getInterpolate(TimeInfo info) {
        LocalDate date = info.getLocalDate();
        // The epoch second is compared as well because the interpolated value changes within a
        // day.
        if (date.equals(cachedDate) && info.getEpochSecond() == cachedEpochSecond) {
            return cachedValue;
        }
        int dayOfYear = info.getDayOfYear();
        int year = info.getYear();

        final int[] daysForThisYear;
        final int[] daysForPreviousYear;
        final int[] daysForNextYear;
        final double[] valuesForThisYear;
        final double[] valuesForPreviousYear;
        final double[] valuesForNextYear;
        // A leap year's neighbours are both normal years; a normal year takes the leap table for
        // whichever neighbour is leap, and since leap years are at least four years apart, at most
        // one is.
        if (Year.isLeap(year)) {
            daysForThisYear = daysForLeapYear;
            valuesForThisYear = valuesForLeapYear;
            daysForPreviousYear = daysForNormalYear;
            daysForNextYear = daysForNormalYear;
            valuesForPreviousYear = valuesForNormalYear;
            valuesForNextYear = valuesForNormalYear;
        } else {
            daysForThisYear = daysForNormalYear;
            valuesForThisYear = valuesForNormalYear;
            if (Year.isLeap(year + 1)) {
                daysForNextYear = daysForLeapYear;
                valuesForNextYear = valuesForLeapYear;
                daysForPreviousYear = daysForNormalYear;
                valuesForPreviousYear = valuesForNormalYear;
            } else {
                if (Year.isLeap(year - 1)) {
                    daysForNextYear = daysForNormalYear;
                    valuesForNextYear = valuesForNormalYear;
                    daysForPreviousYear = daysForLeapYear;
                    valuesForPreviousYear = valuesForLeapYear;
                } else {
                    daysForNextYear = daysForNormalYear;
                    valuesForNextYear = valuesForNormalYear;
                    daysForPreviousYear = daysForNormalYear;
                    valuesForPreviousYear = valuesForNormalYear;
                }
            }
        }

        final int yearLeft;
        final int dayLeft;
        final double valueLeft;
        final int yearRight;
        final int dayRight;
        final double valueRight;
        // With a single point, both ends of the interval are that same point in consecutive years,
        // so the value stays constant.
        if (dayOfYear < daysForThisYear[0]) {
            // interval begins in previous year
            yearLeft = year - 1;
            dayLeft = daysForPreviousYear[daysForPreviousYear.length - 1];
            valueLeft = valuesForPreviousYear[valuesForPreviousYear.length - 1];
            yearRight = year;
            dayRight = daysForThisYear[0];
            valueRight = valuesForThisYear[0];
        } else if (dayOfYear >= daysForThisYear[daysForThisYear.length - 1]) {
            // interval ends in next year
            yearLeft = year;
            dayLeft = daysForThisYear[daysForThisYear.length - 1];
            valueLeft = valuesForThisYear[valuesForThisYear.length - 1];
            yearRight = year + 1;
            dayRight = daysForNextYear[0];
            valueRight = valuesForNextYear[0];
        } else {
            // the interval is in this year

            //find the interval [days1,days2) and interpolate on it
            int cursor = this.cursor;

            // search for the day interval
            while (cursor >= 0 && dayOfYear <= daysForThisYear[cursor]) {
                cursor--;
            }
            while (cursor < daysForThisYear.length
                    && dayOfYear >= daysForThisYear[cursor + 1]) {
                cursor++;
            }
            // Stores the cursor so the next search starts from this interval.
            this.cursor = cursor;

            yearLeft = year;
            dayLeft = daysForThisYear[cursor];
            valueLeft = valuesForThisYear[cursor];
            yearRight = year;
            dayRight = daysForThisYear[cursor + 1];
            valueRight = valuesForThisYear[cursor + 1];

        }

        // Each end becomes the epoch second of the midnight starting its day (epoch day of January
        // 1 plus day - 1, times 86400), so intervals crossing a year end get their true length.
        long secondsLeft = (LocalDate.of(yearLeft, 1, 1).toEpochDay()
                + dayLeft - 1) * 24 * 60 * 60;
        long secondsRight = (LocalDate.of(yearRight, 1, 1).toEpochDay()
                + dayRight - 1) * 24 * 60 * 60;
        long s = info.getEpochSecond();
        // For days {1, 183} and values {0, 10} in normal year 2021, the table is {1, 182}; at the
        // start of day 92, 91 of the 181 days have passed, giving 10 * 91 / 181, about 5.03.
        cachedValue = (valueLeft + (valueRight - valueLeft) * (s - secondsLeft)
                / (secondsRight
                - secondsLeft));

        cachedDate = date;
        cachedEpochSecond = s;
        return cachedValue;
    }

    /**
     * Exposes the search position within the package.
     */
    int getCursor() {
        return cursor;
    }

    public static void main(String[] args) {
        int a = 1;
        for (int i = 0; i > 10; i++, a++) {

        }
        System.out.println(a);

    }
}
