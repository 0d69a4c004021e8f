package se.belbezo.math.common;

/**
 * Sentinel values meaning "automatic": a setting holding one of these is computed by the program
 * rather than taken as given.
 */
public interface IMetadataConstants {
	Double D_AUTO = Double.valueOf(Double.NaN);
	Integer I_AUTO = Integer.valueOf(Integer.MIN_VALUE);
	Long L_AUTO = Long.valueOf(Long.MIN_VALUE);

	/** True for any of the sentinels, compared by value; false for null. */
	static boolean isAuto(final Number value) {
		return value != null && (D_AUTO.equals(value) || I_AUTO.equals(value) || L_AUTO.equals(value));
	}

	static boolean isAuto(final long value) {
		return value == L_AUTO.longValue();
	}
}
