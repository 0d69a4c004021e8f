/*
 * Generates code for a time series object, choosing one of three strategies in init from the data
 * size. When every series holds one point, the strategy is a single constant. When the most points
 * times the index count stays under 100, lookup objects are filled from array literals in the
 * generated code. Otherwise lookup objects are read at run time from a binary .dta file written to
 * the target directory. init must run first, because writeVariables and writeMethods switch on the
 * level it picks. The generated calculate method reads the current time from _Model._timeInfo, or
 * from an argument, and asks the lookup for its value.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import se.belbezo.ecolego.domain.TimeSeries;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.facilialib.domain.time.ETimePointMode;

public class TimeSeriesClassWriter extends EntryDataObjectClassWriter<TimeSeries> {

    /**
     * Optimization levels set by init and read by writeVariables and writeMethods.
     */
    private static final int ONE_TIME_POINT = 0;
    private static final int NORMAL = 1;
    private static final int HUGE = 2;

    private int optimizationLevel;
    private int numberOfIterationsInLinks;

    @Override
    public boolean addCache() {
        return false;
    }

    @Override
    public void init() {
        TimeSeries table = getObject();

        int n = getTotalSize();
        int noTimePoints;
        boolean allTimeSeriesSameSize = true;
        numberOfIterationsInLinks = 1;

        // select optimization method from the number of time points
        int size;
        // Walks every index combination without scenario; the data file, the embedded lengths and
        // the lookup array positions all follow this same order, which keeps them aligned.
        Iterator<Object[]> i = DomainUtil.iterator(table).noScenario().build();
        int maxNoPoints = -1;
        size = 0;
        for (; i.hasNext();) {
            Object[] indices = i.next();
            Object[] wrappedIndices = wrap(indices);
            Map<Long, Double> values = PropertyHelper.getValues(table, wrappedIndices);
            size = values.size();
            // The first series only sets the maximum; each later size is compared with the running
            // maximum, so any two differing sizes clear allTimeSeriesSameSize (sizes 3 then 5, or
            // 5 then 3).
            if (maxNoPoints != -1) {
                // check whether all timeseries are the same size
                if (size != maxNoPoints) {
                    allTimeSeriesSameSize = false;
                }
            }
            maxNoPoints = Math.max(maxNoPoints, size);
        }
        noTimePoints = maxNoPoints;

        // Example: n = 4 with at most 20 points gives 80 < 100, so NORMAL; n = 5 with 20 points
        // gives 100, so HUGE. With no series maxNoPoints stays -1, and for a non-negative n the
        // product is below 100, so NORMAL is chosen.
        if (noTimePoints == 1 && allTimeSeriesSameSize) {
            optimizationLevel = ONE_TIME_POINT;
        } else if (noTimePoints * n < 100) {
            optimizationLevel = NORMAL;
        } else {
            optimizationLevel = HUGE;
        }
        // Only HUGE needs the data file, and it is written during init.
        if (optimizationLevel == HUGE) {
            writeInputFile();
        }
    }

    public ResultModel getResultModel() {
        return getProject().getSimulationModel().getResultModel();
    }

    /**
     * write lookup tables to file
     */
    private void writeInputFile() {
        TimeSeries table = getObject();
        File file = getDataFile();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(fos));
            // Layout per series, in init's iteration order: all times as 8-byte longs, then all
            // values as 8-byte doubles, in DataOutputStream's big-endian form; the generated
            // loader reads them back in exactly this order using the lengths it embeds.
            Iterator<Object[]> i = DomainUtil.iterator(table).noScenario().build();
            while (i.hasNext()) {
                Object[] wrappedIndices = wrap(i.next());

                long[] time = DomainUtil.getTimes(table, wrappedIndices);
                double[] value = DomainUtil.getValues(table, wrappedIndices);
                writeArrayToFile(dos, time);
                writeArrayToFile(dos, value);
            }
            // Flushing moves the buffered bytes into fos before the finally block closes only fos;
            // without it the tail of the data would stay in the BufferedOutputStream.
            dos.flush();
        } catch (IOException e) {
            // I/O errors stop init, since the generated code needs the complete file.
            throw new RuntimeException("Could not write data file " + file, e);
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    private File getDataFile() {
        // The name joins the class name, the object name and .dta; the generated loader opens a
        // file of this name under _Model.modelHome.
        return new File(getTargetDir(), getClass(getObject()) + getName(getObject()) + ".dta");
    }

    /**
     * Each element takes eight bytes, matching the 8*n byte buffers the generated loader reads per
     * series.
     */
    private void writeArrayToFile(DataOutputStream dos, double[] doubleArray) throws IOException {
        for (double d : doubleArray) {
            dos.writeDouble(d);
        }

    }

    private void writeArrayToFile(DataOutputStream dos, long[] doubleArray) throws IOException {
        for (long d : doubleArray) {
            dos.writeLong(d);
        }

    }

    @Override
    public void writeVariables() {

        // NORMAL and HUGE share the same lookup field; they differ only in how _initTable fills
        // it.
        switch (optimizationLevel) {
        case ONE_TIME_POINT:
            writeVariablesLevelOneTimePoint();
            break;
        case NORMAL:
        case HUGE:
            writeVariablesLevelNormal();
            break;
        }
        super.writeVariables();
    }

    /**
     * Lookup table variable
     */
    private void writeVariablesLevelNormal() {
        int n = getTotalSize();
        String lookupType = getLookupType();
        if (getDimension() == 0) {
            // One lookup object for a scalar series, an array of n lookups otherwise.
            writeArrayVariable(getSuffixedName("lookup"), lookupType, "private static ", true, false);
        } else {
            writeArrayVariable(getSuffixedName("lookup"), lookupType, "private static ", true, false, n);
        }
    }

    /**
     * Just a constant value
     */
    private void writeVariablesLevelOneTimePoint() {
        TimeSeries table = getObject();
        if (getDimension() == 0) {

            // The single stored value becomes a static final constant, so this level needs no
            // lookup and no loading at run time.
            Double value = DomainUtil.getValue(table, wrap());
            print("private static final double " + getSuffixedName("v") + "=");
            print(value);
            print(";");
        } else {
            List<Double> v = new ArrayList<Double>();
            Iterator<Object[]> i = iterator();
            while (i.hasNext()) {
                v.add(DomainUtil.getValue(table, wrap(i.next())));
            }
            print("private static final double[] " + getSuffixedName("v") + "=");
            writeCurlyBraces(v);
            print(";");
        }

    }

    private void writeInitalizeMethodLevelSmall() {
        // This level's _initTable is written with an empty body.
        writeMethodOpen(getSuffixedName("_initTable"), 0, "void", "public static final");
        writeMethodClose();
    }

    private void writeInitalizeMethodLevelNormal() {
        TimeSeries table = getObject();
        writeMethodOpen(getSuffixedName("_initTable"), 0, "void", "public static final");
        // addCache() returns false in this class, so this fill is not emitted unless a subclass
        // overrides it.
        if (addCache() && getDimension() > 0) {
            print("java.util.Arrays.fill( " + getSuffixedName("_cacheFlag") + ",-1);");
        }

        int n = getTotalSize();
        // Any interpolation setting other than NONE enables interpolation in the generated lookup.
        String interpolate = table.getInterpolation() == TimeSeries.Interpolation.NONE ? "false" : "true";
        String lookupType = getLookupType();
        if (getDimension() == 0) {

            double[] values = null;
            long[] time = null;

            time = DomainUtil.getTimes(table, wrap());
            values = DomainUtil.getValues(table, 0, wrap());

            // Times and values are embedded as array literals, which is why this level is kept for
            // small tables.
            print("final long[] timeSeries=");
            writeCurlyBraces(time);
            print(";");
            print("final double[] values=");
            writeCurlyBraces(values);
            print(";");
            // Periodic modes wrap with a period of 60 for seconds and minutes, 24 for hours, 7 for
            // weekdays and 12 for months; YEAR and DATE use DateLookup, and any other mode writes
            // no assignment.
            switch (getObject().getTimePointMode()) {
            case DAY_OF_YEAR:
                printf("%s=new DayOfYearLookup( timeSeries, values, %s );", getSuffixedName("lookup"), interpolate);
                break;
            case DAY_OF_MONTH:
                printf("%s=new DayOfMonthLookup( timeSeries, values, %s );", getSuffixedName("lookup"), interpolate);
                break;
            case YEAR:
            case DATE:
                printf("%s=new DateLookup( timeSeries, values, %s );", getSuffixedName("lookup"), interpolate);
                break;
            case SECOND:
            case MINUTE:
                printf("%s=new PeriodicLookup( timeSeries, values, %s, 60 );", getSuffixedName("lookup"), interpolate);
                break;
            case HOUR:
                printf("%s=new PeriodicLookup( timeSeries, values, %s, 24 );", getSuffixedName("lookup"), interpolate);
                break;
            case DAY_OF_WEEK:
                printf("%s=new PeriodicLookup( timeSeries, values, %s, 7 );", getSuffixedName("lookup"), interpolate);
                break;
            case MONTH:
                printf("%s=new PeriodicLookup( timeSeries, values, %s, 12 );", getSuffixedName("lookup"), interpolate);
                break;
            default:
                break;
            }

        } else {
            // Entry x of the lookup array holds the series at position x of the iteration, the
            // same order init uses.
            printf("%s=new %s[%d];", getSuffixedName("lookup"), lookupType, n);

            print("long[] timeSeries;");
            print("double[] values;");
            Iterator<Object[]> i = DomainUtil.iterator(table).noScenario().build();
            int x = 0;
            for (; i.hasNext(); x++) {
                Object[] indices = i.next();
                Object[] wrappedIndices = wrap(indices);
                long[] time = DomainUtil.getTimes(table, wrappedIndices);
                double[] values = DomainUtil.getValues(table, 0, wrappedIndices);
                print("timeSeries=new long[]");
                writeCurlyBraces(time);
                print(";");
                print("values=new double[]");
                writeCurlyBraces(values);
                print(";");
                switch (getObject().getTimePointMode()) {
                case DAY_OF_YEAR:
                    printf("%s[%d]=new DayOfYearLookup( timeSeries, values, %s );", getSuffixedName("lookup"), x,
                            interpolate);
                    break;
                case DAY_OF_MONTH:
                    printf("%s[%d]=new DayOfMonthLookup( timeSeries, values, %s );", getSuffixedName("lookup"), x,
                            interpolate);
                    break;
                case YEAR:
                case DATE:
                    printf("%s[%d]=new DateLookup( timeSeries, values, %s );", getSuffixedName("lookup"), x,
                            interpolate);
                    break;
                case SECOND:
                case MINUTE:
                    printf("%s[%d]=new PeriodicLookup( timeSeries, values, %s, 60 );", getSuffixedName("lookup"), x,
                            interpolate);
                    break;
                case HOUR:
                    printf("%s[%d]=new PeriodicLookup( timeSeries, values, %s, 24 );", getSuffixedName("lookup"), x,
                            interpolate);
                    break;
                case DAY_OF_WEEK:
                    printf("%s[%d]=new PeriodicLookup( timeSeries, values, %s, 7 );", getSuffixedName("lookup"), x,
                            interpolate);
                    break;
                case MONTH:
                    printf("%s[%d]=new PeriodicLookup( timeSeries, values, %s, 12 );", getSuffixedName("lookup"), x,
                            interpolate);
                    break;
                default:
                    break;
                }

            }

        }
        writeMethodClose();
    }

    private String getLookupType() {
        String lookupType;
        // Must name the class the init methods construct for each mode, since the field is
        // declared with this type; unlisted modes fall back to DateLookup.
        switch (getObject().getTimePointMode()) {
        case DAY_OF_YEAR:
            lookupType = "DayOfYearLookup";
            break;
        case DAY_OF_MONTH:
            lookupType = "DayOfMonthLookup";
            break;
        case YEAR:
        case DATE:
            lookupType = "DateLookup";
            break;
        case SECOND:
        case MINUTE:
        case HOUR:
        case DAY_OF_WEEK:
        case MONTH:
            lookupType = "PeriodicLookup";
            break;
        default:
            lookupType = "DateLookup";
            break;
        }
        return lookupType;
    }

    private String getMode(TimeSeries table) {
        return "TimePointValue.EMode." + table.getTimePointMode().name();
    }

    private void writeInitalizeMethodLevelHuge() {
        TimeSeries table = getObject();
        writeMethodOpen(getSuffixedName("_initTable"), 0, "void", "public static final");
        if (addCache() && getDimension() > 0) {
            print("java.util.Arrays.fill( " + getSuffixedName("_cacheFlag") + ",-1);");
        }

        int n = getTotalSize();
        // Records each series' point count in file order; the generated code embeds these as nTime
        // to know how many bytes each series takes.
        int[] lengths = new int[n];
        Iterator<Object[]> i = DomainUtil.iterator(table).noScenario().build();
        int x = 0;
        for (; i.hasNext();) {
            Object[] wrappedIndices = wrap(i.next());
            long[] time = DomainUtil.getTimes(table, wrappedIndices);
            lengths[x++] = time.length;
        }
        String lookupType = getLookupType();
        if (getDimension() == 0) {
            printf("%s tempLookup=null;", lookupType);

        } else {
            printf("%s[] tempLookup=new %s[%d];", lookupType, lookupType, n);
            writeArrayVariable("nTime", false, lengths);
        }

        // The generated loader runs only while the lookup is still null; tempLookup is copied into
        // it after the try block, even when an IOException was caught.
        printf("if( %s== null ) {", getSuffixedName("lookup"));
        print("long position = 0; ");
        print("RandomAccessFile dataFile = null;");
        print("try {");
        String fileName = getDataFile().getName();

        print("dataFile = new RandomAccessFile( ");

        print("new File(_Model.modelHome, \"" + fileName + "\"),\"r\" );");

        print("position %= dataFile.length();");
        print("dataFile.seek( position );");
        print("FileChannel channel = dataFile.getChannel();");
        if (getDimension() == 0) {
            // A scalar series reads exactly lengths[0] points; other dimensions loop over nTime,
            // one series per pass.
            printf("int n=%d;", lengths[0]);
        } else {
            print("for( int x=0; x<nTime.length; x++ ) {");
            print("int n=nTime[x];");
        }

        // Each pass allocates 8*n bytes, enough for n longs or n doubles; the long and double
        // views share the buffer's content, so they see what each read puts there.
        print("ByteBuffer buffer = ByteBuffer.allocateDirect( 8*n );");
        print("LongBuffer longBuffer = buffer.asLongBuffer();");

        print("channel.read(buffer);");
        print("long[] timeSeries=new long[n];");
        print("longBuffer.get( timeSeries );");
        // flip sets the position back to zero, with the limit at the bytes read, so the next read
        // overwrites the same buffer with the values that follow the times in the file.
        print("buffer.flip();");
        print("DoubleBuffer doubleBuffer = buffer.asDoubleBuffer();");

        print("channel.read(buffer);");
        print("double[] values=new double[n];");
        print("doubleBuffer.get( values );");
        String interpolate = table.getInterpolation() == TimeSeries.Interpolation.NONE ? "false" : "true";
        String index = getDimension() == 0 ? "" : "[x]";
        switch (getObject().getTimePointMode()) {
        case DAY_OF_YEAR:
            printf("tempLookup%s=new DayOfYearLookup( timeSeries, values, %s );", index, interpolate);
            break;
        case DAY_OF_MONTH:
            printf("tempLookup%s=new DayOfMonthLookup( timeSeries, values, %s );", index, interpolate);
            break;
        case YEAR:
        case DATE:
            printf("tempLookup%s=new DateLookup( timeSeries, values, %s );", index, interpolate);
            break;
        case SECOND:
        case MINUTE:
            printf("tempLookup%s=new PeriodicLookup( timeSeries, values, %s, 60 );", index, interpolate);
            break;
        case HOUR:
            printf("tempLookup%s=new PeriodicLookup( timeSeries, values, %s, 24 );", index, interpolate);
            break;
        case DAY_OF_WEEK:
            printf("tempLookup%s=new PeriodicLookup( timeSeries, values, %s, 7 );", index, interpolate);
            break;
        case MONTH:
            printf("tempLookup%s=new PeriodicLookup( timeSeries, values, %s, 12 );", index, interpolate);
            break;
        default:
            break;
        }
        if (getDimension() > 0) {
            // Closes the per-series loop, which is opened only when the dimension is above zero.
            print("} ");
        }
        print("} catch( IOException e ) {");
        print("e.printStackTrace();");
        print("} finally {");
        print("try {");
        print("dataFile.close();");
        print("} catch( Exception e ){}");
        print("}");
        print(getSuffixedName("lookup") + "=tempLookup;");
        print("}");
        writeInitializerClose();
    }

    @Override
    public void writeMethods() {
        // NORMAL reuses the lookup-based calculate method named for HUGE; only ONE_TIME_POINT
        // returns a constant, and HUGE writes its calculate method before the initializer.
        switch (optimizationLevel) {
        case ONE_TIME_POINT:
            writeInitalizeMethodLevelSmall();
            writeCalculateMethodLevelOneTimePoint();
            break;
        case NORMAL:

            writeInitalizeMethodLevelNormal();
            writeCalculateMethodLevelHuge();
            break;
        case HUGE:

            writeCalculateMethodLevelHuge();
            writeInitalizeMethodLevelHuge();
            break;
        }

        // The result method is written only when the object does not support arguments.
        if (!getObject().getSupportsArguments()) {
            writeGetResultMethod();
        }
    }

    private void writeCalculateMethodLevelOneTimePoint() {
        TimeSeries table = getObject();
        if (table.isUseArgumentAsLookup()) {
            writeMethodOpen(getName(table), getDimension(), 1);
        } else {
            writeMethodOpen(getName(table), getDimension());
        }
        // The constant is returned whatever the current time, with getPositionReference() appended
        // after v as it is after the lookup name in the other levels.
        print("return " + getSuffixedName("v"));
        print(getPositionReference());
        print(";");
        writeMethodClose();
    }

    private void printTimeLookupVariable() {
        TimeSeries table = getObject();
        // With the argument used as key, arg0 is cast to long; otherwise the key comes from
        // _Model._timeInfo in the unit matching the mode, such as the hour for HOUR, which
        // PeriodicLookup wraps at 24.
        if (table.isUseArgumentAsLookup()) {
            print("final long time = (long) arg0;");
        } else {
            ETimePointMode mode = table.getTimePointMode();
            switch (mode) {
            case DAY_OF_YEAR:
            case DAY_OF_MONTH:
                // Day-of-year and day-of-month lookups receive the whole TimeInfo rather than a
                // number.
                printf("final TimeInfo time=%s._timeInfo;", "_Model");
                break;
            case YEAR:
                printf("final long time=%s._timeInfo.getYear();", "_Model");
                break;
            case DATE:
                printf("final long time=%s._timeInfo.getEpochSecond();", "_Model");
                break;
            case SECOND:
                printf("final int time=%s._timeInfo.getSecond();", "_Model");
                break;
            case MINUTE:
                printf("final int time=%s._timeInfo.getMinute();", "_Model");
                break;
            case HOUR:
                printf("final int time=%s._timeInfo.getHour();", "_Model");
                break;
            case DAY_OF_WEEK:
                printf("final int time=%s._timeInfo.getDayOfWeek();", "_Model");
                break;
            case MONTH:
                printf("final int time=%s._timeInfo.getMonth();", "_Model");
                break;
            // Other modes declare no time variable.
            default:
                break;
            }
        }
    }

    private void writeCalculateMethodLevelHuge() {
        TimeSeries table = getObject();
        // The argument form of writeMethodOpen is used exactly when printTimeLookupVariable reads
        // the key from arg0.
        if (table.isUseArgumentAsLookup()) {
            writeMethodOpen(getName(table), getDimension(), 1);
        } else {
            writeMethodOpen(getName(table), getDimension());
        }
        printTimeLookupVariable();
        // The time variable declared above is passed to get on the lookup field, followed by
        // getPositionReference().
        printf("return %s%s.get(time);", getSuffixedName("lookup"), getPositionReference());
        writeMethodClose();
    }

}
