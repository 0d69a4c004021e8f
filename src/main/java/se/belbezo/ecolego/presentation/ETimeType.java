/*
 * Chooses a column value: at a time point, an extreme, or its time.
 */
package se.belbezo.ecolego.presentation;

public enum ETimeType {
	TIME_POINT, MIN, MAX, TIME_FOR_MAX,TIME_FOR_MIN
}
