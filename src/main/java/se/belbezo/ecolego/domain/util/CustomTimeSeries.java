/*
 * Supplies a fixed, user-given list of time points. generateValues and getSize both keep only
 * points inside the inclusive [start, end] window, in stored order and with duplicates kept. For
 * series [0, 5, 10] and window 5..10 the result is [5, 10] and the size is 2.
 */
package se.belbezo.ecolego.domain.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.facilialib.util.StringUtil;

public class CustomTimeSeries implements ITimeSeriesGenerator, Cloneable {
	List<Double> series;

	public CustomTimeSeries() {
		this(new Double[] {});
	}
	public CustomTimeSeries(Double []values) {
		List<Double> series = new ArrayList<Double>();
		CollectionUtil.addArray(values, series);
		setSeries(series);
	}
	public CustomTimeSeries(double ... values) {
		List<Double> series = new ArrayList<Double>();
		CollectionUtil.addArray(values, series);
		setSeries(series);
	}

	public List<Double> getSeries() {
		return series;
	}

	/**
	 * Stores the given list itself, and getSeries returns it live, so outside edits change this
	 * series.
	 */
	public void setSeries(List<Double> series) {
		this.series = series;
	}

	@Override
	public int hashCode() {
		return series.hashCode();
	}

	/**
	 * Filters a copy, so the stored series is never shortened by a narrow window.
	 */
	public List<Double> generateValues(double startTime, double endTime) {
		List<Double> result;

		result = new ArrayList<Double>(series);
		for (Iterator<Double> i = result.iterator(); i.hasNext(); ) {
			Double d = i.next();
			if (d < startTime || d > endTime) i.remove();
		}
		return result;
	}

	public String toString() {
		return "Custom:" + StringUtil.toString(series);
	}

	/**
	 * The clone gets its own list copy, so adding or removing points on one does not affect the
	 * other.
	 */
	@Override
	public ITimeSeriesGenerator clone() {
		CustomTimeSeries list;

		list = new CustomTimeSeries();
		list.series = new ArrayList<Double>(series);
		return list;
	}

	@Override
	public int getSize(double startTime, double endTime) {
		int c;

		c = 0;
		for (Double d : series) {
			if (d >= startTime && d <= endTime) c++;
		}
		return c;
	}
}
