package se.belbezo.facilialib.domain.time;

import java.time.DayOfWeek;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.Locale;

/**
 * The value of a time point. In {@link ETimePointMode#DATE} mode it is a date in seconds (see
 * {@link TimeUtil}); in the other modes the number itself: a year, a month 1-12, a day of the
 * week 1-7 from Monday, a day of the month or year, an hour, minute or second.
 */
public class TimePointValue implements Comparable<TimePointValue> {

	private final Long value;

	public TimePointValue(long value) {
		this.value = value;
	}

	public TimePointValue(Long value) {
		this.value = value;
	}

	public Long getValue() {
		return value;
	}

	/**
	 * Reads a value as written by {@link #toString(ETimePointMode, Long)}; months and days of the
	 * week may also be given by number.
	 * 
	 * @return the value, or null for an empty text
	 * @throws IllegalArgumentException if the text is no value of the mode
	 */
	public static TimePointValue parse(ETimePointMode mode, String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		String s = text.trim();
		try {
			if (mode == ETimePointMode.DATE) {
				return new TimePointValue(TimeUtil.parse(s));
			}
			if (mode == ETimePointMode.MONTH && !Character.isDigit(s.charAt(0))) {
				for (Month m : Month.values()) {
					if (matches(s, m.getDisplayName(TextStyle.FULL, Locale.ENGLISH))) {
						return new TimePointValue((long) m.getValue());
					}
				}
			}
			if (mode == ETimePointMode.DAY_OF_WEEK && !Character.isDigit(s.charAt(0))) {
				for (DayOfWeek d : DayOfWeek.values()) {
					if (matches(s, d.getDisplayName(TextStyle.FULL, Locale.ENGLISH))) {
						return new TimePointValue((long) d.getValue());
					}
				}
			}
			return new TimePointValue(Long.parseLong(s));
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("Not a " + mode + " value: " + text, e);
		}
	}

	/**
	 * The full name or its first three letters, ignoring case.
	 */
	private static boolean matches(String text, String name) {
		return text.equalsIgnoreCase(name) || (text.length() == 3 && name.toLowerCase().startsWith(text.toLowerCase()));
	}

	/**
	 * @return the value as shown in the mode: a date, the English name of a month or day of the
	 *         week, or the number
	 */
	public static String toString(ETimePointMode mode, Long value) {
		if (value == null) {
			return "";
		}
		if (mode == ETimePointMode.DATE) {
			return TimeUtil.format(value.longValue());
		}
		if (mode == ETimePointMode.MONTH && value >= 1 && value <= 12) {
			return Month.of(value.intValue()).getDisplayName(TextStyle.FULL, Locale.ENGLISH);
		}
		if (mode == ETimePointMode.DAY_OF_WEEK && value >= 1 && value <= 7) {
			return DayOfWeek.of(value.intValue()).getDisplayName(TextStyle.FULL, Locale.ENGLISH);
		}
		return value.toString();
	}

	@Override
	public int compareTo(TimePointValue o) {
		if (value == null) {
			return o.value == null ? 0 : -1;
		}
		return o.value == null ? 1 : value.compareTo(o.value);
	}

	@Override
	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TimePointValue)) {
			return false;
		}
		Long o = ((TimePointValue) obj).value;
		return value == null ? o == null : value.equals(o);
	}

	@Override
	public String toString() {
		return value == null ? "" : value.toString();
	}
}
