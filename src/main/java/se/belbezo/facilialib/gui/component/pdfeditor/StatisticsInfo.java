package se.belbezo.facilialib.gui.component.pdfeditor;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A statistic of a sample, such as the mean or a percentile. Minimum, median and maximum are the
 * 0th, 50th and 100th percentiles. Two infos are equal when they have the same type and
 * percentile.
 * <p>
 * The key ({@link #getKey()}, also {@link #toString()}) is the stored form: the name for the named
 * statistics and the percentile followed by "%" for the other percentiles, e.g. "97.5%", which is
 * also their name.
 *
 * @param <T> the type of the statistic's parameter, Double for percentiles.
 */
public class StatisticsInfo<T> {

	public enum Type {
		MEAN, STD_DEV, VARIANCE, STD_ERROR, COEF_OF_VAR, SKEWNESS, KURTOSIS, RANGE, PERCENTILE, NO_ITERATIONS,
		TIME_POINT, TIME_FOR_MIN, TIME_FOR_MAX
	}

	public static final StatisticsInfo<Void> MEAN = new StatisticsInfo<Void>(Type.MEAN, "Mean");
	public static final StatisticsInfo<Void> STD_DEV = new StatisticsInfo<Void>(Type.STD_DEV, "Standard deviation");
	public static final StatisticsInfo<Void> VARIANCE = new StatisticsInfo<Void>(Type.VARIANCE, "Variance");
	public static final StatisticsInfo<Void> STD_ERR = new StatisticsInfo<Void>(Type.STD_ERROR, "Standard error");
	public static final StatisticsInfo<Void> COEF_OF_VAR = new StatisticsInfo<Void>(Type.COEF_OF_VAR, "Coefficient of variation");
	public static final StatisticsInfo<Void> SKEWNESS = new StatisticsInfo<Void>(Type.SKEWNESS, "Skewness");
	public static final StatisticsInfo<Void> KURTOSIS = new StatisticsInfo<Void>(Type.KURTOSIS, "Kurtosis");
	public static final StatisticsInfo<Void> RANGE = new StatisticsInfo<Void>(Type.RANGE, "Range");
	public static final StatisticsInfo<Void> NO_ITERATIONS = new StatisticsInfo<Void>(Type.NO_ITERATIONS, "Number of iterations");
	public static final StatisticsInfo<Void> TIME_POINT = new StatisticsInfo<Void>(Type.TIME_POINT, "Time point");
	public static final StatisticsInfo<Void> TIME_FOR_MIN = new StatisticsInfo<Void>(Type.TIME_FOR_MIN, "Time for min");
	public static final StatisticsInfo<Void> TIME_FOR_MAX = new StatisticsInfo<Void>(Type.TIME_FOR_MAX, "Time for max");
	public static final StatisticsInfo<Double> MIN = new StatisticsInfo<Double>(0.0, "0%", "Min");
	public static final StatisticsInfo<Double> PERCENTILE_5 = new StatisticsInfo<Double>(5.0);
	public static final StatisticsInfo<Double> PERCENTILE_25 = new StatisticsInfo<Double>(25.0);
	public static final StatisticsInfo<Double> MEDIAN = new StatisticsInfo<Double>(50.0, "Median", "Median");
	public static final StatisticsInfo<Double> PERCENTILE_75 = new StatisticsInfo<Double>(75.0);
	public static final StatisticsInfo<Double> PERCENTILE_95 = new StatisticsInfo<Double>(95.0);
	public static final StatisticsInfo<Double> MAX = new StatisticsInfo<Double>(100.0, "100%", "Max");

	private static final List<StatisticsInfo<?>> ALL = Collections.unmodifiableList(Arrays.<StatisticsInfo<?>>asList(
			MEAN, STD_DEV, VARIANCE, STD_ERR, COEF_OF_VAR, SKEWNESS, KURTOSIS, RANGE, NO_ITERATIONS, TIME_POINT,
			TIME_FOR_MIN, TIME_FOR_MAX, MIN, PERCENTILE_5, PERCENTILE_25, MEDIAN, PERCENTILE_75, PERCENTILE_95, MAX));

	private final Type type;
	private final Double percentile;
	private final String key;
	private final String name;

	private StatisticsInfo(Type type, String name) {
		this.type = type;
		this.percentile = null;
		this.key = name;
		this.name = name;
	}

	private StatisticsInfo(Double percentile, String key, String name) {
		this.type = Type.PERCENTILE;
		this.percentile = percentile;
		this.key = key;
		this.name = name;
	}

	/**
	 * A percentile, e.g. 97.5.
	 */
	public StatisticsInfo(Double percentile) {
		this(percentile, (percentile == Math.rint(percentile) ? String.valueOf(percentile.longValue())
				: percentile.toString()) + "%", null);
	}

	public Type getType() {
		return type;
	}

	/**
	 * @return the percentile (0-100), or null if this is not a percentile.
	 */
	public Double getPercentile() {
		return percentile;
	}

	/**
	 * @return the stored form.
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @return the name shown to the user.
	 */
	public String getName() {
		return name == null ? key : name;
	}

	/**
	 * @return the predefined statistics.
	 */
	public static List<StatisticsInfo<?>> getAll() {
		return ALL;
	}

	/**
	 * @return the statistic with the given name, including "x%" for any percentile x, or null.
	 */
	public static StatisticsInfo<?> getByName(String name) {
		for (StatisticsInfo<?> info : ALL) {
			if (info.getName().equals(name)) {
				return info;
			}
		}
		if (name != null && name.endsWith("%")) {
			try {
				return new StatisticsInfo<Double>(Double.valueOf(name.substring(0, name.length() - 1).trim()));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof StatisticsInfo)) {
			return false;
		}
		StatisticsInfo<?> other = (StatisticsInfo<?>) o;
		return type == other.type && (percentile == null ? other.percentile == null : percentile.equals(other.percentile));
	}

	@Override
	public int hashCode() {
		return type.hashCode() * 31 + (percentile == null ? 0 : percentile.hashCode());
	}

	@Override
	public String toString() {
		return key;
	}
}
