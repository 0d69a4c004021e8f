/*
 * Declares how an object exposes a list of named Double arguments that can be reached by position
 * or by name. getSupportsArguments tells whether the object takes arguments at all, and a rename
 * may be refused with a PropertyVetoException.
 */
package se.belbezo.math.common;

import java.beans.PropertyVetoException;
import java.util.List;

/**
 * An object that takes named arguments, e.g. an expression used as a function.
 */
public interface IArgumentable {

	List<FunctionParameterMetadata<Double>> getArguments();

	void setArguments(List<FunctionParameterMetadata<Double>> arguments);

	void addArgument(FunctionParameterMetadata<Double> argument);

	void addArgument(String name);

	FunctionParameterMetadata<Double> getArgument(int i);

	FunctionParameterMetadata<Double> getArgument(String name);

	int getArgumentPosition(FunctionParameterMetadata<Double> argument);

	int getNumberOfArguments();

	List<String> getArgumentNames();

	void removeArgument(int i);

	void removeArgument(String name);

	void setArgumentName(int pos, String name) throws PropertyVetoException;

	boolean getSupportsArguments();
}
