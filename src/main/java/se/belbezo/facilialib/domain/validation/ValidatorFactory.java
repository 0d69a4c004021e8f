package se.belbezo.facilialib.domain.validation;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the validator of a class of objects: the one registered for the class or, failing that,
 * for its nearest superclass or one of its interfaces. Subclasses register their validators and
 * supply the name and id validators.
 */
public class ValidatorFactory {

	private final Map<Class<?>, ContextValidator> validators = new HashMap<Class<?>, ContextValidator>();
	private ContextValidator nameValidator;
	private ContextValidator idValidator;

	public void register(Class<?> c, ContextValidator validator) {
		validators.put(c, validator);
	}

	public void unregister(Class<?> c) {
		validators.remove(c);
	}

	/**
	 * @return the validator for the class, or null
	 */
	public ContextValidator getValidator(Class<?> c) {
		for (Class<?> k = c; k != null; k = k.getSuperclass()) {
			ContextValidator v = validators.get(k);
			if (v != null) {
				return v;
			}
			for (Class<?> i : k.getInterfaces()) {
				v = validators.get(i);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	public ContextValidator getNameValidator() {
		if (nameValidator == null) {
			nameValidator = createNameValidator();
		}
		return nameValidator;
	}

	public ContextValidator getIdValidator() {
		if (idValidator == null) {
			idValidator = createIdValidator();
		}
		return idValidator;
	}

	/**
	 * @return the validator of names, or null when names are not checked
	 */
	protected ContextValidator createNameValidator() {
		return null;
	}

	/**
	 * @return the validator of ids, or null when ids are not checked
	 */
	protected ContextValidator createIdValidator() {
		return null;
	}
}
