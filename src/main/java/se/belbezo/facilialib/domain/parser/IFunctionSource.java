package se.belbezo.facilialib.domain.parser;

import se.belbezo.facilialib.domain.common.IFunction;

/**
 * Resolves function names.
 */
public interface IFunctionSource {

	/**
	 * @return the function, or null
	 */
	IFunction getFunction(String name);
}
