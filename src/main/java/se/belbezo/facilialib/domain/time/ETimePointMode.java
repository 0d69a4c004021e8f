package se.belbezo.facilialib.domain.time;

/**
 * How the value of a time point is read: a date, or a recurring point in time such as a month of
 * the year.
 */
public enum ETimePointMode {
	DATE, YEAR, MONTH, DAY_OF_MONTH, DAY_OF_WEEK, DAY_OF_YEAR, HOUR, MINUTE, SECOND
}
