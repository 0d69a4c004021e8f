/*
 * Turns a time series inventory into the single XY series that a JFreeChart plot reads, with x
 * values in milliseconds and y values taken from the series' lookup values. The nested computer
 * places each stored time point of the current mode inside a fixed reference window and adds one
 * padding point before the first and one after the last. For step interpolation it doubles the
 * points so the line is drawn as steps. generate recomputes on a SwingWorker and runs again
 * whenever the series fires an interpolation, index-list or lookup-value change, while generateNow
 * computes on the calling thread.
 */
package se.belbezo.ecolego.ui.workbench.editors;

import com.google.common.collect.ImmutableMap;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.SwingWorker;

import org.jfree.data.xy.AbstractXYDataset;

import se.belbezo.ecolego.domain.TimeSeries;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.ui.workbench.views.info.WorkerScheduler;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.time.ETimePointMode;
import se.belbezo.facilialib.domain.time.TimeUtil;
import se.belbezo.facilialib.util.ArrayUtil;

public class TimeSeriesDatasetAdapter extends AbstractXYDataset implements PropertyChangeListener {

    private static final long SECONDS_PER_DAY = 86400;
    private static final long SECONDS_PER_HOUR = 3600;
    private static final long SECONDS_PER_MINUTE = 60;
    

    /**
     * Start of the fixed window, in seconds, that each periodic mode is drawn in; YEAR and DATE
     * have no entry, so the lookup returns null for them.
     */
    private static final Map<ETimePointMode, Long> lowerBounds;

    /**
     * End of each window, one period after its lower bound, e.g. one minute later for SECOND and
     * one hour later for MINUTE.
     */
    private static final Map<ETimePointMode, Long> upperBounds;
    

    static {

        lowerBounds = ImmutableMap.<ETimePointMode, Long> builder().put(ETimePointMode.DAY_OF_YEAR, TimeUtil.seconds(2000, 1, 1)).put(ETimePointMode.DAY_OF_MONTH, TimeUtil.seconds(2000, 4, 1))
                .put(ETimePointMode.DAY_OF_WEEK, TimeUtil.seconds(2017, 10, 16)).put(ETimePointMode.HOUR, TimeUtil.seconds(2000, 1, 1)).put(ETimePointMode.MINUTE, TimeUtil.seconds(2000, 1, 1))
                .put(ETimePointMode.SECOND, TimeUtil.seconds(2000, 1, 1)).put(ETimePointMode.MONTH, TimeUtil.seconds(2000, 1, 1)).build();
        upperBounds = ImmutableMap.<ETimePointMode, Long> builder().put(ETimePointMode.DAY_OF_YEAR, TimeUtil.seconds(2001, 1, 1)).put(ETimePointMode.DAY_OF_MONTH, TimeUtil.seconds(2000, 5, 1))
                .put(ETimePointMode.DAY_OF_WEEK, TimeUtil.seconds(2017, 10, 23)).put(ETimePointMode.HOUR, TimeUtil.seconds(2000, 1, 2, 0, 0, 0)).put(ETimePointMode.MINUTE, TimeUtil.seconds(2000, 1, 1, 1, 0, 0))
                .put(ETimePointMode.SECOND, TimeUtil.seconds(2000, 1, 1, 0, 1, 0)).put(ETimePointMode.MONTH, TimeUtil.seconds(2001, 1, 1)).build();
    }

    /**
     * Returns null for a mode without a window, and the editing tool then lets the axis
     * auto-range.
     */
    public static Long getLowerBound(ETimePointMode mode) {
        return lowerBounds.get(mode);
    }

    public static Long getUpperBound(ETimePointMode mode) {
        return upperBounds.get(mode);
    }

    /**
     * Series and index selection that the background worker reads when it runs; set by generate
     * and generateNow.
     */
    TimeSeries timeSeries;
    Object[] indices;
    /**
     * X values in milliseconds, parallel to interpLookupData; both arrays come from the same
     * computer run.
     */
    private double[] interpTimeData;
    private double[] interpLookupData;
    /**
     * The factory returns a new worker on each call, because a SwingWorker can execute only once.
     */
    private final WorkerScheduler dataScheduler = new WorkerScheduler(() -> {
        return new CreateChartDataWorker();
    });

    @Override
    public int getSeriesCount() {
        // One series once lookup data has been computed; zero before that and after
        // generate(null).
        return interpLookupData != null ? 1 : 0;
    }

    @Override
    public Comparable<?> getSeriesKey(int series) {
        return "Series";
    }

    /**
     * Set only by generateNow; generate leaves it unchanged.
     */
    private ETimePointMode mode;

    @Override
    public int getItemCount(int series) {
        return (interpTimeData != null) ? interpTimeData.length : 0;
    }

    @Override
    public Number getX(int col, int row) {
        // Out-of-range rows give NaN instead of throwing, unlike getXValue.
        if (row < 0 || row >= interpTimeData.length) {
            return Double.NaN;
        } else {
            return interpTimeData[row];
        }
    }

    @Override
    public double getXValue(int col, int row) {
        return interpTimeData[row];
    }

    @Override
    public Number getY(int col, int row) {
        if (row < 0 || interpLookupData == null || row >= interpLookupData.length) {
            return Double.NaN;
        } else {
            return interpLookupData[row];
        }
    }

    @Override
    public double getYValue(int col, int row) {
        // The row wraps modulo the time array length, so with 5 time points row 7 reads index 2.
        row = row % interpTimeData.length;
        return (interpLookupData != null) ? interpLookupData[row] : Double.NaN;

    }

    /**
     * Computes synchronously without registering as a listener, so later edits to the series do
     * not refresh this dataset; this is the only path that records the mode.
     */
    public void generateNow(InventoryReference ref) {

        this.timeSeries = (TimeSeries) ref.getInventory();
        this.mode = timeSeries.getTimePointMode();
        this.indices = ref.getIndices();

        TimeSeriesDataComputer computer = new TimeSeriesDataComputer(timeSeries, indices);
        computer.calculate();
        interpLookupData = computer.interpLookupData;
        interpTimeData = computer.interpTimeData;

        fireDatasetChanged();
    }

    /**
     * Detaches from the previous series and cancels pending work before attaching to the new one,
     * so an old series cannot trigger a recompute; a null reference just clears both arrays.
     */
    public void generate(InventoryReference ref) {
        if (timeSeries != null) {
            timeSeries.removePropertyChangeListener(this);
        }
        dataScheduler.cancel();
        if (ref != null) {
            timeSeries = (TimeSeries) ref.getInventory();
            indices = ref.getIndices();
            this.timeSeries.addPropertyChangeListener(this);
            dataScheduler.schedule();
        } else {
            interpLookupData = null;
            interpTimeData = null;
        }

    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        // Only these three properties change the plotted points; other events are ignored.
        if ("interpolation".equals(e.getPropertyName()) || "index-lists".equals(e.getPropertyName()) || "lookupValues".equals(e.getPropertyName())) {
            dataScheduler.schedule();
        }
    }

    /**
     * Computes off the event thread and publishes in done, which SwingWorker runs on the event
     * dispatch thread where the chart reads the arrays.
     */
    private class CreateChartDataWorker extends SwingWorker<Void, Void> {
        TimeSeriesDataComputer computer;

        @Override
        protected Void doInBackground() throws Exception {
            this.computer = new TimeSeriesDataComputer(timeSeries, indices);
            computer.calculate();

            return null;
        }

        @Override
        protected void done() {
            try {
                get();
                interpLookupData = computer.interpLookupData;
                interpTimeData = computer.interpTimeData;
                computer = null;
                fireDatasetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.done();
        }

    }

    /**
     * Captures the series and indices at construction, so a run depends only on what it was
     * created with.
     */
    private static class TimeSeriesDataComputer {

        private double[] interpTimeData;
        private double[] interpLookupData;
        private final TimeSeries timeSeries;
        private final Object[] indices;

        public TimeSeriesDataComputer(TimeSeries timeSeries, Object[] indices) {
            this.timeSeries = timeSeries;
            // Null indices become an empty array so the DomainUtil calls always receive an array.
            if (indices == null) {
                this.indices = new Object[0];
            } else {
                this.indices = ArrayUtil.trim(indices);
            }
        }

        /**
         * Time data must come first: calculateLookupData checks it and empties both arrays if
         * either is empty.
         */
        public void calculate() {
            calculateTimeData();
            calculateLookupData();
        }

        public void calculateTimeData() {
            long[] data = DomainUtil.getTimes(timeSeries, indices);
            if (ArrayUtil.isEmpty(data)) {
                interpTimeData = new double[0];
            } else {
                ETimePointMode mode = timeSeries.getTimePointMode();
                // The two extra slots hold a padding point before the first time point and one
                // after the last.
                interpTimeData = new double[data.length + 2];
                long first = data[0];
                long last = data[data.length - 1];

                switch (mode) {
                // Seconds sit within one minute after the reference start; the first slot repeats
                // the last point one minute earlier and the final slot repeats the first point one
                // minute later, e.g. data {10, 40} gives base-20, base+10, base+40, base+70, and
                // all are then scaled to milliseconds.
                case SECOND: {
                    final long minute = TimeUtil.seconds(2000, 1, 1);
                    interpTimeData[0] = minute - SECONDS_PER_MINUTE + last;
                    for (int i = 0; i < data.length; i++) {
                        interpTimeData[i + 1] = minute + data[i];
                    }
                    interpTimeData[data.length + 1] = minute + SECONDS_PER_MINUTE + first;
                    interpTimeData = ArrayUtil.scalarMultiply(interpTimeData, 1000);
                    break;
                }

                // Same layout as SECOND with minutes inside one hour: each value is multiplied by
                // sixty seconds and the wrap points move by one hour.
                case MINUTE: {

                    final long hour = TimeUtil.seconds(2000, 1, 1);
                    interpTimeData[0] = hour - SECONDS_PER_HOUR + last * SECONDS_PER_MINUTE;
                    for (int i = 0; i < data.length; i++) {
                        interpTimeData[i + 1] = hour + data[i] * SECONDS_PER_MINUTE;
                    }
                    interpTimeData[data.length + 1] = hour + SECONDS_PER_HOUR + first * SECONDS_PER_MINUTE;
                    interpTimeData = ArrayUtil.scalarMultiply(interpTimeData, 1000);
                    SimpleDateFormat format = new SimpleDateFormat();
                    format.setTimeZone(TimeZone.getTimeZone("UTF"));
                    System.out.println();
                    for (double time : interpTimeData) {
                        System.out.println(format.format(new Date((long) time)));
                    }
                    break;
                }

                // Hours inside one day, with wrap points one day before and one day after.
                case HOUR: {

                    final long day = TimeUtil.seconds(2000, 1, 1);
                    interpTimeData[0] = day - SECONDS_PER_DAY + last * SECONDS_PER_HOUR;
                    for (int i = 0; i < data.length; i++) {
                        interpTimeData[i + 1] = day + data[i] * SECONDS_PER_HOUR;
                    }
                    interpTimeData[data.length + 1] = day + SECONDS_PER_DAY + first * SECONDS_PER_HOUR;
                    interpTimeData = ArrayUtil.scalarMultiply(interpTimeData, 1000);
                    break;
                }

                // TimeUtil already returns milliseconds here, so no scaling; the last month
                // repeats in the year before and the first month in the year after.
                case MONTH: {
                    interpTimeData[0] = TimeUtil.milliseconds(1999, (int) last, 1);
                    for (int i = 0; i < data.length; i++) {
                        interpTimeData[i + 1] = TimeUtil.milliseconds(2000, (int) data[i], 1);
                    }
                    interpTimeData[data.length + 1] = TimeUtil.milliseconds(2001, (int) first, 1);
                    break;
                }

                // Not periodic: padding is one year before the first year and one after the last,
                // e.g. years {10, 20} become 9, 10, 20, 21.
                case YEAR: {
                    interpTimeData[0] = TimeUtil.milliseconds((int) first - 1, 1, 1);
                    for (int i = 0; i < data.length; i++) {
                        interpTimeData[i + 1] = TimeUtil.milliseconds((int) data[i], 1, 1);
                    }
                    interpTimeData[data.length + 1] = TimeUtil.milliseconds((int) last + 1, 1, 1);
                    break;
                }

                // Not periodic: the span grows by five percent on each side, e.g. first 0 and last
                // 100 seconds give -5000 and 105000 milliseconds; with a single point the range is
                // zero and both pads equal that point.
                case DATE: {
                    final long range = last - first;
                    interpTimeData[0] = 1000 * (first - range * 0.05);
                    for (int i = 0; i < data.length; i++) {
                        interpTimeData[i + 1] = 1000.0 * data[i];
                    }
                    interpTimeData[data.length + 1] = 1000 * (last + range * 0.05);
                    break;
                }

                // Day 1 falls on the reference day held in monday; the last day repeats a week
                // earlier and the first a week later, e.g. last 7 gives -1 day and first 1 gives
                // +7 days.
                case DAY_OF_WEEK: {
                    LocalDateTime monday = LocalDateTime.of(2017, 10, 16, 0, 0);
                    final long mondaySeconds = TimeUtil.seconds(monday);
                    interpTimeData[0] = mondaySeconds + (last - 8) * SECONDS_PER_DAY;
                    for (int i = 0; i < data.length; i++) {
                        interpTimeData[i + 1] = mondaySeconds + (data[i] - 1) * SECONDS_PER_DAY;
                    }
                    interpTimeData[data.length + 1] = mondaySeconds + (first + 6) * SECONDS_PER_DAY;
                    interpTimeData = ArrayUtil.scalarMultiply(interpTimeData, 1000);

                    for (double time : interpTimeData) {
                        System.out.println(new Date((long) time));
                    }
                    break;
                }

                case DAY_OF_MONTH: {
                    final long april1st = TimeUtil.seconds(2000, 4, 1);
                    // The wrap point before the window is built from the last day number, so 31 is
                    // reduced to 30 first.
                    if (last == 31) {
                        last = 30;
                    }
                    // Days run from april1st onward; the wrap points reuse the last day in the
                    // month before and the first day in the month after.
                    interpTimeData[0] = TimeUtil.seconds(2000, 3, (int) last);
                    for (int i = 0; i < data.length; i++) {
                        interpTimeData[i + 1] = april1st + (data[i] - 1) * SECONDS_PER_DAY;
                    }
                    interpTimeData[data.length + 1] = TimeUtil.seconds(2000, 5, (int) first);
                    interpTimeData = ArrayUtil.scalarMultiply(interpTimeData, 1000);
                    break;
                }

                case DAY_OF_YEAR: {
                    final long year2000 = TimeUtil.seconds(2000, 1, 1);
                    if (last > 60) {
                        // Days after day 60 are shifted back by one; day 60
                        // itself is replaced by its neighbour.
                        last = last - 1;
                    } else if (last == 60 && data.length > 1) {
                        last = data[data.length - 2];
                    }
                    if (first > 60) {
                        first = first - 1;
                    } else if (first == 60 && data.length > 1) {
                        first = data[1];
                    }

                    // Using the adjusted numbers, the last day repeats in the year before and the
                    // first day in the year after.
                    interpTimeData[0] = TimeUtil.seconds(1999, 1, 1) + (last - 1) * SECONDS_PER_DAY;
                    for (int i = 0; i < data.length; i++) {
                        interpTimeData[i + 1] = year2000 + (data[i] - 1) * SECONDS_PER_DAY;
                    }
                    interpTimeData[data.length + 1] = TimeUtil.seconds(2001, 1, 1) + (first - 1) * SECONDS_PER_DAY;
                    interpTimeData = ArrayUtil.scalarMultiply(interpTimeData, 1000);
                    break;
                }

                default:

                }
                // Step interpolation doubles every point after the first, so t0, t1, t2 becomes
                // t0, t1, t1, t2, t2 and n+2 points become 2n+3; calculateLookupData builds a
                // value array of the same length.
                if (timeSeries.getInterpolation() == TimeSeries.Interpolation.NONE) {
                    double[] tmp = new double[interpTimeData.length * 2 - 1];
                    tmp[0] = interpTimeData[0];
                    int j = 0;
                    for (int i = 1; i < interpTimeData.length; i++) {
                        tmp[++j] = interpTimeData[i];
                        tmp[++j] = interpTimeData[i];
                    }
                    interpTimeData = tmp;
                }
            }

        }

        /**
         * DATE and YEAR are absolute; every other mode repeats, so its padding points take values
         * from the opposite end.
         */
        private boolean isPeriodic() {
            ETimePointMode mode = timeSeries.getTimePointMode();
            return mode != ETimePointMode.DATE && mode != ETimePointMode.YEAR;
        }

        public void calculateLookupData() {

            double[] lookupData = DomainUtil.getValues(timeSeries, indices);
            // If either side is empty, both arrays are emptied so they keep the same length.
            if (ArrayUtil.isEmpty(interpTimeData) || ArrayUtil.isEmpty(lookupData)) {
                interpTimeData = new double[0];
                interpLookupData = new double[0];
            } else {
                final int length = lookupData.length;
                switch (timeSeries.getInterpolation()) {

                case NONE:
                    // For n values the time array grew from n+2 to 2n+3 entries, so the value
                    // array gets the same size.
                    interpLookupData = new double[length * 2 - 1 + 4];
                    // Periodic series start with the last value and end with the first, so the
                    // line continues across the wrap; otherwise the end values are held.
                    if (isPeriodic()) {
                        interpLookupData[0] = lookupData[length - 1];
                        interpLookupData[1] = lookupData[length - 1];
                        interpLookupData[length * 2 - 1 + 2] = lookupData[0];
                        interpLookupData[length * 2 - 1 + 3] = lookupData[0];
                    } else {
                        interpLookupData[0] = lookupData[0];
                        interpLookupData[1] = lookupData[0];
                        interpLookupData[length * 2 - 1 + 2] = lookupData[length - 1];
                        interpLookupData[length * 2 - 1 + 3] = lookupData[length - 1];
                    }
                    // Each value fills a pair from index 2 on, so against the doubled times it
                    // stays flat from its own time to the next, e.g. v0 holds from t1 until the
                    // jump at t2.
                    int j = 2;
                    for (int k = 0; k < length; k++) {
                        interpLookupData[j] = lookupData[k];
                        interpLookupData[j + 1] = lookupData[k];
                        j = j + 2;
                    }
                    break;
                case LINEAR:
                    // One value per time point plus the two padding values, matching the n+2 time
                    // array.
                    interpLookupData = new double[length + 2];
                    for (int k = 1; k < length + 1; k++) {
                        interpLookupData[k] = lookupData[k - 1];
                    }
                    if (isPeriodic()) {
                        interpLookupData[0] = lookupData[length - 1];
                        interpLookupData[length + 1] = lookupData[0];
                    } else {
                        interpLookupData[0] = lookupData[0];
                        interpLookupData[length + 1] = lookupData[length - 1];
                    }

                    break;
                default:
                }
            }

        }
    }
    
    /**
     * Null until generateNow has run.
     */
    public ETimePointMode getMode() {
        return mode;
    }

}
