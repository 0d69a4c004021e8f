package se.belbezo.facilialib.domain.parser;

import se.belbezo.facilialib.domain.common.DefaultFunction;

/**
 * A function name of an expression that names no known function.
 */
public class UnidentifiedFunction extends DefaultFunction {

	public UnidentifiedFunction(String name) {
		super(name, null);
	}
}
