package se.belbezo.facilialib.domain.parser;

import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * Resolves the names of the arguments that an expression may use.
 */
public interface IArgumentSource {

	/**
	 * @return the argument, or null
	 */
	FunctionParameterMetadata<?> getArgument(String name);
}
