package se.belbezo.facilialib.domain.validation;

/**
 * The severity of a validation message, matching that of JGoodies Validation.
 */
public enum Severity {
	ERROR(com.jgoodies.validation.Severity.ERROR), WARNING(com.jgoodies.validation.Severity.WARNING), OK(
			com.jgoodies.validation.Severity.OK);

	private final com.jgoodies.validation.Severity severity;

	Severity(com.jgoodies.validation.Severity severity) {
		this.severity = severity;
	}

	public com.jgoodies.validation.Severity toJGoodies() {
		return severity;
	}
}
