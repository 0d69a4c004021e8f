/*
 * Generates n time points evenly spaced on a log10 scale between start and end. Either bound may
 * be the D_AUTO marker, which means the simulation's own start or end. Only points inside the
 * simulation window are returned.
 */
package se.belbezo.ecolego.domain.util;

import java.util.ArrayList;
import java.util.List;

import se.belbezo.math.common.IMetadataConstants;

public class GeometricTimeSeries implements ITimeSeriesGenerator, Cloneable {

	double start;
	double end;
	int n;


	public GeometricTimeSeries() {
		this(IMetadataConstants.D_AUTO.doubleValue(), IMetadataConstants.D_AUTO.doubleValue(), 100);
	}

	public GeometricTimeSeries(double start, double end, int n) {
		super();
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
	
	public String toString() {
		return "Geometric (" + ((IMetadataConstants.D_AUTO.equals(start)) ? "start" : ("" + start)) 
							 + "," + ((IMetadataConstants.D_AUTO.equals(end)) ? "end" : ("" + end)) + "," + n + ")";
	}

	/**
	 * dv is the log10 step. For start 10, end 1000, n 3 it is (3 - 1) / 2 = 1, giving 10, 100 and
	 * 1000 when the window covers them. Each point is recomputed as logStart + dv * c rather than
	 * added onto the last one, so rounding error does not pile up.
	 */
	@Override
	public List<Double> generateValues(double simulationStart,
			double simulationEnd) {
		List<Double> values;
		double startTime;
		double endTime;
		double logStart;
		double logEnd;
		double dv;
		double log;
		int c;


		values = new ArrayList<Double>(n);

		startTime = (IMetadataConstants.D_AUTO.equals(start)) ? simulationStart : start;
		endTime = (IMetadataConstants.D_AUTO.equals(end)) ? simulationEnd : end;
		// log10 needs a positive argument, so a start at or below zero is moved to 1.
		if (startTime <= 0) {
			startTime = 1;
		}
		dv = (Math.log10(endTime) - Math.log10(startTime)) / (n - 1);
		// An end at or below the start gives a step of zero or less, and an empty list is returned
		// before any loop could run.
		if (dv <= 0) {
			return values;
		}
		logStart = Math.log10(startTime);
		log = logStart;
		c = 1;
		// Skips grid points below simulationStart while keeping c in step, so the remaining points
		// stay on the same grid.
		while (Math.pow(10,log) < simulationStart) {// values == 0
			log = logStart + dv * c++;
		}
		logEnd = Math.log10(Math.min(simulationEnd, endTime));
		while (log <= logEnd) {
			values.add(Double.valueOf(Math.pow(10,log)));
			log =  logStart + dv * c++;
		}
		return values;
	}

	@Override
	public ITimeSeriesGenerator clone() {
		return new GeometricTimeSeries(this.start, this.end, this.n);
	}

	public static void main(String[] args) {
		System.out.println(new GeometricTimeSeries(23, 78, 10).generateValues(10, 90));
		System.out.println(new GeometricTimeSeries(10, 90, 10).generateValues(10, 90));
		System.out.println(new GeometricTimeSeries(-1, -1, 10).generateValues(10, 90));
	}

	/**
	 * Reports the configured count n without looking at the window.
	 */
	@Override
	public int getSize(double startTime, double endTime) {
		return n;
	}
}
