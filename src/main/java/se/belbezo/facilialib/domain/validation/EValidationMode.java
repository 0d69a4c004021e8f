package se.belbezo.facilialib.domain.validation;

/**
 * How much validation is done.
 */
public enum EValidationMode {
	/** Nothing is validated. */
	NONE,
	/** Validators may stop after the first errors of an object. */
	LIMITED,
	/** Every message is collected. */
	ALL
}
