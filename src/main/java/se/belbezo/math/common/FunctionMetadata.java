/*
 * Holds what the program knows about one function of the expression language: the key written in
 * equations, a display name, its category, a description, and ordered lists of parameter and
 * return-value metadata. Parameters arrive through the constructor's varargs and can later be
 * added or removed by position. The list order is the argument order, and test relies on it by
 * pairing values[i] with parameter i. Return values are kept in their own list, which starts
 * empty.
 */
package se.belbezo.math.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Describes a function: its key (the name written in equations), display name, description,
 * category, parameters and return values.
 */
public class FunctionMetadata {
	private final String key;
	private final String displayName;
	private EFunctionType type;
	private String description;
	private final List<FunctionParameterMetadata<?>> parameters = new ArrayList<FunctionParameterMetadata<?>>();
	private final List<FunctionParameterMetadata<?>> returnValues = new ArrayList<FunctionParameterMetadata<?>>();

	public FunctionMetadata(final String key, final String displayName, final EFunctionType type,
			final String description, final FunctionParameterMetadata<?>... parameters) {
		this.key = key;
		this.displayName = displayName;
		this.type = type;
		this.description = description;
		// Copies the varargs elements into this object's own list, so later add and remove calls
		// leave the caller's array alone; with no parameters the list stays empty.
		this.parameters.addAll(Arrays.asList(parameters));
	}

	public FunctionMetadata(final String key, final String displayName, final EFunctionType type,
			final FunctionParameterMetadata<?>[] parameters) {
		// Leaves the description null; setDescription can fill it in later.
		this(key, displayName, type, null, parameters);
	}

	/** A user-defined function. */
	public FunctionMetadata(final String key, final String displayName, final FunctionParameterMetadata<?>[] parameters) {
		this(key, displayName, EFunctionType.USER_DEFINED, null, parameters);
	}

	public String getKey() {
		return key;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public EFunctionType getType() {
		return type;
	}

	public void setType(final EFunctionType type) {
		this.type = type;
	}

	public int getNumberOfParameters() {
		return parameters.size();
	}

	public FunctionParameterMetadata<?> getParameterMetadata(final int i) {
		return parameters.get(i);
	}

	public FunctionParameterMetadata<?>[] getParameterMetadata() {
		// Builds a new array on each call, so changing the array leaves this metadata's list
		// unchanged.
		return parameters.toArray(new FunctionParameterMetadata<?>[parameters.size()]);
	}

	public void addParameterMetadata(final FunctionParameterMetadata<?> parameter) {
		parameters.add(parameter);
	}

	public void removeParameterMetadata(final int i) {
		parameters.remove(i);
	}

	/**
	 * Checks parameter values, in the order of the parameters, against their bounds.
	 *
	 * @throws IllegalArgumentException naming the first number that fails
	 */
	public void test(final Object[] values) {
		// Stops at the shorter of the two lengths, so extra values and missing trailing values go
		// unchecked; values that are not Numbers are skipped.
		for (int i = 0; i < values.length && i < parameters.size(); i++) {
			if (values[i] instanceof Number && !parameters.get(i).test((Number) values[i])) {
				// The message names the parameter and its value, and appends the bounds only when
				// the parameter has any.
				throw new IllegalArgumentException(parameters.get(i).getName() + " = " + values[i]
						+ (parameters.get(i).getConditions() != null ? " does not meet " + parameters.get(i).getConditions() : ""));
			}
		}
	}

	public int getNumberOfReturnValues() {
		return returnValues.size();
	}

	public FunctionParameterMetadata<?> getReturnValueMetadata(final int i) {
		return returnValues.get(i);
	}

	public void addReturnValueMetadata(final FunctionParameterMetadata<?> returnValue) {
		returnValues.add(returnValue);
	}

	@Override
	public String toString() {
		return key;
	}
}
