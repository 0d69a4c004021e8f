package se.belbezo.facilialib.domain;

/**
 * Listens to the validation state of an {@link IValidateable}.
 */
public interface IValidationListener {

	void validated(IValidateable source);

	void invalidated(IValidateable source);
}
