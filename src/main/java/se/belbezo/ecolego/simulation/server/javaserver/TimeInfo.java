package se.belbezo.ecolego.simulation.server.javaserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;

/**
 * The calendar date and time that the simulation time stands for, read by the date based lookups
 * (day of year, day of month, year, month, ...) of generated model code. The simulation time is
 * given in seconds from the start date.
 */
public class TimeInfo {
	private final LocalDateTime startDate;
	private LocalDateTime dateTime;
	private LocalDate localDate;

	public TimeInfo(LocalDateTime startDate) {
		this.startDate = startDate;
		setTime(0);
	}

	/**
	 * Moves to the given number of seconds after the start date (whole milliseconds).
	 */
	public void setTime(double seconds) {
		dateTime = startDate.plus(Math.round(seconds * 1000.0), ChronoUnit.MILLIS);
		localDate = dateTime.toLocalDate();
	}

	public LocalDateTime getDateTime() {
		return dateTime;
	}

	public LocalDate getLocalDate() {
		return localDate;
	}

	public long getEpochSecond() {
		return dateTime.toEpochSecond(ZoneOffset.UTC);
	}

	public int getYear() {
		return dateTime.getYear();
	}

	/** Month of year, 1 to 12. */
	public int getMonth() {
		return dateTime.getMonthValue();
	}

	public int getDayOfYear() {
		return dateTime.getDayOfYear();
	}

	public int getDaysOfMonth() {
		return localDate.lengthOfMonth();
	}

	/** Day of week, 1 (Monday) to 7 (Sunday). */
	public int getDayOfWeek() {
		return dateTime.getDayOfWeek().getValue();
	}

	public int getHour() {
		return dateTime.getHour();
	}

	public int getMinute() {
		return dateTime.getMinute();
	}

	public int getSecond() {
		return dateTime.getSecond();
	}

	public boolean isLeapYear() {
		return localDate.isLeapYear();
	}
}
