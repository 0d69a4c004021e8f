package se.belbezo.ecolego.scripts;

/**
 * A time series over the given arrays. getValues returns the array itself, so a caller can fill
 * it in place.
 */
public class DefaultTimeSeries implements ITimeSeries {

	private final double[] time;

	private final double[] values;

	public DefaultTimeSeries(double[] time, double[] values) {
		this.time = time;
		this.values = values;
	}

	@Override
	public double[] getTime() {
		return time;
	}

	@Override
	public double[] getValues() {
		return values;
	}
}
