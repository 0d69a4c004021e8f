/*
 * Shared marker values: negative codes select mean and standard deviation, and the deprecated time
 * markers reuse -1.0 and -2.0.
 */
package se.belbezo.ecolego.presentation;

public interface DataConstants {

	static final Double STATISTICS_MEAN = -1.0;
	static final Double STATISTICS_STD_DEV = -2.0;
	static final Double STATISTICS_MEDIAN = 50.0;

	@Deprecated
	static final Double TIME_MIN = -1.0;
	@Deprecated
	static final Double TIME_MAX = -2.0;
	@Deprecated
	static final Double TIME_FOR_MIN = -3.0;
	@Deprecated
	static final Double TIME_FOR_MAX = -4.0;
}
