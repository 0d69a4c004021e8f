/*
 * Generates dates spaced by a fixed count of calendar units between a start and an end date, both
 * held as epoch seconds. A bound set to the auto marker takes the simulation's own start or end;
 * any other bound is clipped to the simulation window. generateValues walks the dates in UTC and
 * maps them back to simulation time, while getSize derives a count from the same bounds without
 * building a list.
 */
package se.belbezo.ecolego.domain.util;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.TemporalUnit;
import java.util.ArrayList;
import java.util.List;

import se.belbezo.ecolego.domain.TemporalValidatableUnit;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.domain.time.TimeUtil;
import se.belbezo.math.common.IMetadataConstants;

public class IncrementingLinearDateSeries implements ITimeSeriesGenerator, Cloneable {
    
    /**
     * Epoch-second bounds, or the auto marker from IMetadataConstants; increment counts timeUnit
     * steps and must be positive when values are computed.
     */
    long startDate;
    long endDate;
    int increment;
    IUnit timeUnit;
    
    /**
     * Defaults to the whole simulation window in one-day steps.
     */
    public IncrementingLinearDateSeries() {
        this(IMetadataConstants.L_AUTO, IMetadataConstants.L_AUTO, 1, UnitFactory.DAY());
    }
    
    public IncrementingLinearDateSeries(long startDate, long endDate, int increment, IUnit timeUnit) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.increment = increment;
        this.timeUnit = timeUnit;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long end) {
        this.endDate = end;
    }

    public int getIncrement() {
        return increment;
    }

    public void setIncrement(int increment) {
        this.increment = increment;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long start) {
        this.startDate = start;
    }
    
    public IUnit getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(IUnit timeUnit) {
        this.timeUnit = timeUnit;
    }

    @Override
    public String toString() {
        String start = IMetadataConstants.L_AUTO.equals(startDate) ? "start" : ""+TimeUtil.format(startDate);
        String end = IMetadataConstants.L_AUTO.equals(endDate) ? "end" : ""+TimeUtil.format(endDate);
        return String.format("Dates: from %s to %s with a %d %s unit increment",start,end,increment, timeUnit.getFullName().toLowerCase());
    }

    @Override
    public List<Double> generateValues(final double simulationStart, final double simulationEnd, final long simulationStartDate, final IUnit simulationTimeUnit) {
        long simulationEndDate = TimeUtil.convertTimeToSeconds(simulationEnd, simulationStart, simulationStartDate, simulationTimeUnit);
        // A zero step would never pass until and a negative one would walk backwards, so the loop
        // needs a positive increment.
        if(increment <= 0) {
            throw new IllegalArgumentException();
        }
        // The later of the two start dates wins; for example, a series start before the simulation
        // start is moved up to the simulation start.
        long start = IMetadataConstants.isAuto(startDate) ? simulationStartDate : (simulationStartDate > startDate ? simulationStartDate : startDate);
        // Likewise the earlier end wins, and an auto end means the simulation end date.
        long end = IMetadataConstants.isAuto(endDate) || simulationEndDate < endDate ? simulationEndDate : endDate;
        LocalDateTime from = LocalDateTime.ofEpochSecond(start, 0, ZoneOffset.UTC);
        LocalDateTime until = LocalDateTime.ofEpochSecond(end, 0, ZoneOffset.UTC);
        List<Long> values = new ArrayList<>(100);
        // timeUnit must be a TemporalValidatableUnit, otherwise this cast throws
        // ClassCastException.
        TemporalUnit temporalUnit = ((TemporalValidatableUnit)timeUnit).getTemporalUnit();
        // The loop includes until: from the 1st to the 10th with an increment of 3 days gives the
        // 1st, 4th, 7th and 10th.
        for(LocalDateTime timePoint = from; !timePoint.isAfter(until); timePoint = timePoint.plus(increment, temporalUnit)) {
            values.add(timePoint.toEpochSecond(ZoneOffset.UTC));
        }
        // The collected epoch seconds are mapped back into the simulation's time unit relative to
        // its start.
        return TimeUtil.convertSecondsToTime(values, simulationStart, simulationStartDate, simulationTimeUnit);
    }

    @Override
    public int getSize(double simulationStart, double simulationEnd, long simulationStartDate, IUnit simulationTimeUnit) {
        long simulationEndDate = TimeUtil.convertTimeToSeconds(simulationEnd, simulationStart, simulationStartDate, simulationTimeUnit);
        if(increment <= 0) {
            throw new IllegalArgumentException();
        }
        long start = IMetadataConstants.isAuto(startDate) ? simulationStartDate : (simulationStartDate > startDate ? simulationStartDate : startDate);
        long end = IMetadataConstants.isAuto(endDate) || simulationEndDate < endDate ? simulationEndDate : endDate;
        LocalDateTime from = LocalDateTime.ofEpochSecond(start, 0, ZoneOffset.UTC);
        LocalDateTime until = LocalDateTime.ofEpochSecond(end, 0, ZoneOffset.UTC);
        TemporalUnit temporalUnit = ((TemporalValidatableUnit)timeUnit).getTemporalUnit();
        // Whole units between the bounds are divided by the increment and rounded down; 9 days
        // with an increment of 3 gives 3.
        long count =  temporalUnit.between(from, until);
        return (int)(count / increment);
    }

    @Override
    public ITimeSeriesGenerator clone() {
        // The copy shares the same timeUnit reference; the other fields are primitives.
        return new IncrementingLinearDateSeries(startDate, endDate, increment, timeUnit);
    }
    
}
