/*
 * Merges the points of several ITimeSeriesGenerators into one sorted list without duplicates, and
 * adds the window ends unless told not to. The list is itself a generator, so lists can be nested.
 */
package se.belbezo.ecolego.domain.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class TimeSeriesList extends ArrayList<ITimeSeriesGenerator> implements ITimeSeriesGenerator {
    
    public TimeSeriesList() {
    }
    
    public TimeSeriesList(ITimeSeriesGenerator ... series) {
        for (ITimeSeriesGenerator s : series) {
            add(s);
        }
    }
    
    @Override
    public int getSize(double startTime, double endTime) {        
        // Sums the member sizes, so a point shared by several members is counted more than once
        // and the added window ends are not counted.
        int c = 0;
        for (ITimeSeriesGenerator s : this) {
            c += s.getSize(startTime, endTime);
        }
        return c;
    }

    @Override
    public List<Double> generateValues(double startTime, double endTime) {
        return generateValues(startTime, endTime, true);
    }
    
    public List<Double> generateValues(double startTime, double endTime, boolean includeEndPoints) {
        // A TreeSet sorts ascending and drops equal values, so member outputs 10, 20 and 20, 30
        // with window 0 to 40 give [0, 10, 20, 30, 40].
        Set<Double> values = new TreeSet<Double>();
        for (ITimeSeriesGenerator s : this) {
            values.addAll(s.generateValues(startTime, endTime));
        }
        if (includeEndPoints) {
            values.add(startTime);
            values.add(endTime);
        }
        return new ArrayList<Double>(values);
    }

    @Override
    public TimeSeriesList clone() {
        // Builds the copy from each member's clone() rather than from the members themselves.
        TimeSeriesList list = new TimeSeriesList();
        for (ITimeSeriesGenerator t : this) {
            list.add(t.clone());
        }
        return list;
    }
    
}
