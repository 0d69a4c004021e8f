package se.belbezo.ecolego.scripts;

/**
 * Simple adapter to data used by the scripting framework.
 */
public interface ITimeSeries {

	/**
	 * Time points; the value at the same position in getValues belongs to each one.
	 */
	double[] getTime();
	
	/**
	 * Values paired position by position with getTime.
	 */
	double[] getValues();
}
