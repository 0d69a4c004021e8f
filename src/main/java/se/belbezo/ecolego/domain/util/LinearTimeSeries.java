/*
 * Produces n evenly spaced time points from start to end and clips them to a simulation window. A
 * start or end equal to IMetadataConstants.D_AUTO is replaced by the simulation start or end each
 * time values are generated, so one instance can follow any window it is given.
 */
package se.belbezo.ecolego.domain.util;

import java.util.ArrayList;
import java.util.List;

import se.belbezo.math.common.IMetadataConstants;

public class LinearTimeSeries implements ITimeSeriesGenerator, Cloneable {

    double start;
    double end;
    int n;

    /**
     * Defaults to D_AUTO for both bounds and 100 points, which covers the whole simulation window.
     */
    public LinearTimeSeries() {
        this(IMetadataConstants.D_AUTO, IMetadataConstants.D_AUTO, 100);
    }

    public LinearTimeSeries(double start, double end, int n) {
        this.start = start;
        this.end = end;
        this.n = n;
    }

    public double getEnd() {
        return end;
    }

    public void setEnd(double end) {
        this.end = end;
    }

    public int getN() {
        return n;
    }

    public void setN(int n) {
        this.n = n;
    }

    public double getStart() {
        return start;
    }

    public void setStart(double start) {
        this.start = start;
    }

    @Override
    public String toString() {
        // Shows the word start or end in place of a D_AUTO bound, e.g. Linear (start,30.0,5).
        return "Linear (" + (IMetadataConstants.D_AUTO.equals(start)? "start" : "" + start) + "," + (IMetadataConstants.D_AUTO.equals(end)? "end" : "" + end) + "," + n + ")";
    }

    @Override
    public List<Double> generateValues(double simulationStart, double simulationEnd) {
        List<Double> values = new ArrayList<Double>(n);
        double startTime = IMetadataConstants.D_AUTO.equals(start)? simulationStart : start;
        double endTime = IMetadataConstants.D_AUTO.equals(end)? simulationEnd : end;

        // Step between the n points; when n is above 1 and end is not after start, the step is
        // zero or negative and the list is empty.
        double dv = (endTime - startTime) / (n - 1);
        if (dv <= 0.0d) {
            return values;
        }

        // Shadows the field n and counts steps. Each point before the last is computed as
        // startTime + dv * step rather than by repeated addition, so rounding error does not build
        // up. The last point (step this.n - 1) is endTime exactly.
        int n = 1;
        double v = startTime;
        // Skips points before the window. Example: start 10, end 100, n 8 and window 23 to 89 give
        // dv 90/7 ≈ 12.857; 10 and 22.857 are skipped, 35.714 through 87.143 are kept, and 100
        // ends the second loop because vEnd is 89.
        while (v < simulationStart) {
            v = n == this.n - 1? endTime : startTime + dv * n;
            n++;
        }
        double vEnd = Math.min(simulationEnd, endTime);
        while (v <= vEnd) {
            values.add(v);
            v = n == this.n - 1? endTime : startTime + dv * n;
            n++;
        }
        return values;
    }

    @Override
    public ITimeSeriesGenerator clone() {
        return new LinearTimeSeries(start, end, n);
    }

    public static void main(String [] args) {
        System.out.println(new LinearTimeSeries(-3.1415, 3.1415, 100).generateValues(-3.1415, 3.1415));
        System.out.println(new LinearTimeSeries(20, 30, 5).generateValues(10, 110));
        System.out.println(new LinearTimeSeries(10, 110, 11).generateValues(10, 110));
        System.out.println(new LinearTimeSeries(10, 100, 8).generateValues(23, 89));
        System.out.println(new LinearTimeSeries(10, 100, 8).generateValues(10, 100));
        System.out.println(new LinearTimeSeries(10, 100, 8).generateValues(0, 100));
    }

    /**
     * Returns the configured point count without regard to the window, so it need not equal the
     * length of the list generateValues returns.
     */
    @Override
    public int getSize(double startTime, double endTime) {
        return n;
    }


}
