/*
 * Generates time points from start in fixed increments up to end, keeping those inside the
 * simulation window. Either bound may be D_AUTO, which means the simulation's start or end.
 * getSize gives the whole-step count over the resolved range, without clipping to the window.
 */
package se.belbezo.ecolego.domain.util;

import java.util.ArrayList;
import java.util.List;

import se.belbezo.facilialib.util.Util;
import se.belbezo.math.common.IMetadataConstants;

public class IncrementingLinearTimeSeries implements ITimeSeriesGenerator, Cloneable {
	double start;
	double end;
	double increment;

	public IncrementingLinearTimeSeries() {
		this(IMetadataConstants.D_AUTO.doubleValue(), IMetadataConstants.D_AUTO.doubleValue(), 1);
	}

	public IncrementingLinearTimeSeries(double start, double end, double increment) {
		super();
		this.start = start;
		this.end = end;
		this.increment = increment;
	}

	public double getEnd() {
		return end;
	}

	public void setEnd(double end) {
		this.end = end;
	}

	public double getIncrement() {
		return increment;
	}

	public void setIncrement(double n) {
		this.increment = n;
	}

	public double getStart() {
		return start;
	}

	public void setStart(double start) {
		this.start = start;
	}
	
	public String toString() {
		return "Linear Increment(" + ((IMetadataConstants.D_AUTO.equals(start)) ? "start" : ("" + start)) 
							 + "," + ((IMetadataConstants.D_AUTO.equals(end)) ? "end" : ("" + end)) + "," + increment + ")";
	}

	/**
	 * For start 10, end 100, increment 8 and window 23..89, the first loop steps 10, 18 and 26.
	 * The second loop adds 26, 34 and so on through 82, then stops at 90 > 89, which gives eight
	 * values.
	 */
	@Override
	public List<Double> generateValues(double simulationStart,
			double simulationEnd) {
		List<Double> values;
		double startTime;
		double endTime;
		double v;
		double vEnd;
		int n;
		int totalNumber;

		startTime = (IMetadataConstants.D_AUTO.equals(start)) ? simulationStart : start;
		endTime = (IMetadataConstants.D_AUTO.equals(end)) ? simulationEnd : end;
		// A zero or negative increment would never move v forward and the loops would not end, so
		// it is rejected.
		if (increment <= 0) {
			throw new IllegalArgumentException();
		}
		totalNumber = (int) ((endTime - startTime) / increment);
		// totalNumber is only a capacity hint. Math.max guards the negative count that comes when
		// end lies before start.
		values = new ArrayList<Double>(Math.max(0, totalNumber));
		n = 1;
		v = startTime;
		while (v < simulationStart) {// values == 0
			v = startTime + increment * n++;
		}
		vEnd = Math.min(simulationEnd, endTime);
		while (v <= vEnd) {
			values.add(Double.valueOf(v));
			// Each point is computed from startTime instead of added onto the last one, and it
			// passes through Util.removeLastDecimalDigits before being compared with vEnd, which
			// can decide whether the last point is kept.
			v = startTime + increment * n++;
			v = Util.removeLastDecimalDigits(v);
		}
		return values;
	}

	@Override
	public int getSize(double simulationStart, double simulationEnd) {
		double startTime;
		double endTime;

		startTime = (IMetadataConstants.D_AUTO.equals(start)) ? simulationStart : start;
		endTime = (IMetadataConstants.D_AUTO.equals(end)) ? simulationEnd : end;
		if (increment <= 0) {
			throw new IllegalArgumentException();
		}
		// For 10, 100, 8 this gives (int)(90 / 8) = 11, whatever the window.
		return (int) ((endTime - startTime) / increment);
	}

	@Override
	public ITimeSeriesGenerator clone() {
		return new IncrementingLinearTimeSeries(this.start, this.end, this.increment);
	}

	public static void main(String[] args) {
		System.out.println(new IncrementingLinearTimeSeries(-3.1415, 3.1415, 100).generateValues(-3.1415, 3.1415));
		System.out.println(new IncrementingLinearTimeSeries(20, 30, 5).generateValues(10, 110));
		System.out.println(new IncrementingLinearTimeSeries(10, 110, 11).generateValues(10, 110));
		System.out.println(new IncrementingLinearTimeSeries(10, 100, 8).generateValues(23, 89));
		System.out.println(new IncrementingLinearTimeSeries(10, 100, 8).generateValues(10, 100));
		System.out.println(new IncrementingLinearTimeSeries(10, 100, 8).generateValues(0, 100));
	}
}
