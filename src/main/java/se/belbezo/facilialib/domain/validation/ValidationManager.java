package se.belbezo.facilialib.domain.validation;

import com.jgoodies.validation.ValidationResult;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import se.belbezo.facilialib.domain.IValidateable;
import se.belbezo.facilialib.domain.IValidationListener;

/**
 * Runs the validators of the installed {@link ValidatorFactory} and tells the listeners of an
 * object when it has been validated or invalidated. With {@link EValidationMode#NONE} nothing is
 * validated and the results are empty.
 */
public final class ValidationManager {

	private static final ValidationManager INSTANCE = new ValidationManager();

	private ValidatorFactory validatorFactory = new ValidatorFactory();
	private EValidationMode validationMode = EValidationMode.LIMITED;
	private final Map<IValidateable, List<IValidationListener>> listeners = new IdentityHashMap<IValidateable, List<IValidationListener>>();

	private ValidationManager() {
	}

	public static ValidationManager getInstance() {
		return INSTANCE;
	}

	public ValidatorFactory getValidatorFactory() {
		return validatorFactory;
	}

	public void setValidatorFactory(ValidatorFactory validatorFactory) {
		this.validatorFactory = validatorFactory;
	}

	public EValidationMode getValidationMode() {
		return validationMode;
	}

	public void setValidationMode(EValidationMode validationMode) {
		this.validationMode = validationMode;
	}

	public ValidationResult validate(Object target) {
		return validate(target, null);
	}

	/**
	 * Validates the target with the validator registered for its class.
	 * 
	 * @return the messages; empty when there is no validator or validation is off
	 */
	public ValidationResult validate(Object target, Object context) {
		if (target == null || validationMode == EValidationMode.NONE) {
			return new ValidationResult();
		}
		return run(validatorFactory.getValidator(target.getClass()), target, context);
	}

	/**
	 * Validates a name for the object that is to carry it.
	 */
	public ValidationResult validateName(String name, Object context) {
		return run(validatorFactory.getNameValidator(), name, context);
	}

	/**
	 * Validates an id for the object that is to carry it.
	 */
	public ValidationResult validateId(String id, Object context) {
		return run(validatorFactory.getIdValidator(), id, context);
	}

	private synchronized ValidationResult run(ContextValidator validator, Object target, Object context) {
		if (validator == null || validationMode == EValidationMode.NONE) {
			return new ValidationResult();
		}
		Object oldTarget = validator.getTarget(), oldContext = validator.getContext();
		validator.setTarget(target);
		validator.setContext(context);
		try {
			ValidationResult result = validator.validate();
			return result != null ? result : new ValidationResult();
		} finally {
			validator.setTarget(oldTarget);
			validator.setContext(oldContext);
		}
	}

	public synchronized void addValidationListener(IValidateable source, IValidationListener listener) {
		List<IValidationListener> list = listeners.get(source);
		if (list == null) {
			list = new ArrayList<IValidationListener>();
			listeners.put(source, list);
		}
		list.add(listener);
	}

	public synchronized void removeValidationListener(IValidateable source, IValidationListener listener) {
		List<IValidationListener> list = listeners.get(source);
		if (list != null) {
			list.remove(listener);
			if (list.isEmpty()) {
				listeners.remove(source);
			}
		}
	}

	private synchronized List<IValidationListener> listenersOf(IValidateable source) {
		List<IValidationListener> list = listeners.isEmpty() ? null : listeners.get(source);
		return list == null ? null : new ArrayList<IValidationListener>(list);
	}

	public void fireValidated(IValidateable source) {
		List<IValidationListener> list = listenersOf(source);
		if (list != null) {
			for (IValidationListener l : list) {
				l.validated(source);
			}
		}
	}

	public void fireInvalidated(IValidateable source) {
		List<IValidationListener> list = listenersOf(source);
		if (list != null) {
			for (IValidationListener l : list) {
				l.invalidated(source);
			}
		}
	}
}
