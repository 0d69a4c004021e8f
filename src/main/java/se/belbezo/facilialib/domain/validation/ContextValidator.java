package se.belbezo.facilialib.domain.validation;

import com.jgoodies.validation.Validatable;

/**
 * Validates a target within a context, for example a name within the object that will carry it.
 */
public interface ContextValidator extends Validatable {

	void setTarget(Object target);

	Object getTarget();

	void setContext(Object context);

	Object getContext();
}
