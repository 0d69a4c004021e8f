/*
 * Holds a value's text for a parent model node, with validation and modification tracking
 * forwarded to two delegates built around this object. Changing the text through the setter
 * invalidates the last validation result and then records a modification, in that order. Equality
 * and hashing depend only on the class and the text, while the GUID is made on first request.
 */
package se.belbezo.facilialib.domain;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.common.IVisitor;
import se.belbezo.facilialib.domain.common.ModifiedDelegate;
import se.belbezo.facilialib.domain.validation.ValidatableDelegate;

/**
 * A value given as text (an expression, a distribution...) that belongs to a parent node.
 * Equal values have the same class and the same text.
 */
public class Value implements IModelNode {

	private String unparsedString;
	private IModelNode parent;
	private GUID guid;
	private final ValidatableDelegate validatable = new ValidatableDelegate(this);
	private final ModifiedDelegate modified = new ModifiedDelegate(this);

	public Value(String unparsedString) {
		this.unparsedString = unparsedString;
	}

	public String getUnparsedString() {
		return unparsedString;
	}

	/** Sets the text; an unchanged text neither invalidates nor marks modified. */
	public void setUnparsedString(String s) {
		// Null-safe comparison: setting null over null, or "a+b" over "a+b", returns here without
		// invalidating or notifying.
		if (s == null ? unparsedString == null : s.equals(unparsedString)) {
			return;
		}
		this.unparsedString = s;
		invalidate();
		notifyModified();
	}

	@Override
	public IModelNode getParent() {
		return parent;
	}

	@Override
	public void setParent(IModelNode parent) {
		this.parent = parent;
		// The validation delegate gets the parent too, so its view of the hierarchy stays in step
		// with this field.
		validatable.setParent(parent);
	}

	@Override
	public GUID getGUID() {
		// The GUID is created on the first call and then kept, so every later call returns the
		// same one.
		if (guid == null) {
			guid = GUID.create();
		}
		return guid;
	}

	@Override
	public void accept(IVisitor v) {
		v.visit(this);
	}

	@Override
	public void addNotify() {
	}

	@Override
	public void removeNotify() {
	}

	@Override
	public void notifyModified() {
		modified.notifyModified();
	}

	@Override
	public long getModificationDate() {
		return modified.getModificationDate();
	}

	@Override
	public ValidationResult getValidationResult() {
		return validatable.getValidationResult();
	}

	@Override
	public void setValidationResult(ValidationResult result) {
		validatable.setValidationResult(result);
	}

	@Override
	public Severity getValidationState() {
		return validatable.getValidationState();
	}

	/**
	 * @return whether the value has been validated without errors
	 */
	public boolean isValid() {
		// isValidated is checked first, so with && the validation result is not read until the
		// value counts as validated.
		return isValidated() && !getValidationResult().hasErrors();
	}

	@Override
	public boolean isValidated() {
		return validatable.isValidated();
	}

	@Override
	public void invalidate() {
		validatable.invalidate();
	}

	@Override
	public int hashCode() {
		return unparsedString == null ? 0 : unparsedString.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// getClass rather than instanceof means a subclass instance with the same text is not
		// equal to a plain Value. For example, two new Value("2*x") are equal and both hash to
		// "2*x".hashCode().
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		String other = ((Value) obj).unparsedString;
		return unparsedString == null ? other == null : unparsedString.equals(other);
	}

	@Override
	public String toString() {
		return getUnparsedString();
	}
}
