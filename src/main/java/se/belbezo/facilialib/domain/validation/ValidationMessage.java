package se.belbezo.facilialib.domain.validation;

/**
 * A validation message that names the object it is about.
 */
public interface ValidationMessage extends com.jgoodies.validation.ValidationMessage {

	Object getSource();
}
