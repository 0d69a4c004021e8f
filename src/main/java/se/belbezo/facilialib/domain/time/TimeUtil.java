package se.belbezo.facilialib.domain.time;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.UnitFactory;

/**
 * Dates as seconds since 1970-01-01 00:00 UTC, and their conversion to simulation time.
 */
public final class TimeUtil {

	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

	private TimeUtil() {
	}

	public static TimeZone getTimeZone() {
		return TimeZone.getTimeZone("UTC");
	}

	/**
	 * @return a new format of dates as yyyy-MM-dd in UTC
	 */
	public static DateFormat getIsoShortFormat() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setTimeZone(getTimeZone());
		return f;
	}

	public static long seconds(int year, int month, int day) {
		return seconds(year, month, day, 0, 0, 0);
	}

	public static long seconds(int year, int month, int day, int hour, int minute, int second) {
		return seconds(LocalDateTime.of(year, month, day, hour, minute, second));
	}

	public static long seconds(LocalDateTime dateTime) {
		return dateTime.toEpochSecond(ZoneOffset.UTC);
	}

	public static long milliseconds(int year, int month, int day) {
		return seconds(year, month, day) * 1000L;
	}

	public static LocalDateTime toDateTime(long seconds) {
		return LocalDateTime.ofEpochSecond(seconds, 0, ZoneOffset.UTC);
	}

	public static int getDaysOfMonth(int year, int month) {
		return YearMonth.of(year, month).lengthOfMonth();
	}

	/**
	 * @return the date as yyyy-MM-dd, with the time of day when it is not midnight
	 */
	public static String format(long seconds) {
		LocalDateTime t = toDateTime(seconds);
		return t.toLocalTime().toSecondOfDay() == 0 ? t.format(DATE) : t.format(DATE_TIME);
	}

	public static String format(Long seconds) {
		return seconds == null ? null : format(seconds.longValue());
	}

	/**
	 * Reads a date written as yyyy-MM-dd or yyyy-MM-dd HH:mm[:ss].
	 * 
	 * @throws java.time.format.DateTimeParseException if the text is no such date
	 */
	public static long parse(String text) {
		String s = text.trim().replace('T', ' ');
		if (s.length() <= 10) {
			return seconds(LocalDate.parse(s, DATE).atStartOfDay());
		}
		if (s.length() == 16) {
			s = s + ":00";
		}
		return seconds(LocalDateTime.parse(s, DATE_TIME));
	}

	/**
	 * @param date the date in seconds
	 * @param startTime the simulation time at the start date
	 * @param startDate the date of the start of the simulation, in seconds
	 * @param timeUnit the unit of simulation time
	 * @return the simulation time of the date
	 */
	public static double convertSecondsToTime(long date, double startTime, long startDate, IUnit timeUnit) {
		return startTime + UnitFactory.convertFromStandard(date - startDate, timeUnit);
	}

	public static List<Double> convertSecondsToTime(List<Long> dates, double startTime, long startDate, IUnit timeUnit) {
		List<Double> times = new ArrayList<Double>(dates.size());
		for (Long d : dates) {
			times.add(convertSecondsToTime(d, startTime, startDate, timeUnit));
		}
		return times;
	}

	/**
	 * @return the date, in seconds, of a simulation time
	 */
	public static long convertTimeToSeconds(double time, double startTime, long startDate, IUnit timeUnit) {
		return startDate + Math.round(UnitFactory.convertToStandard(time - startTime, timeUnit));
	}
}
