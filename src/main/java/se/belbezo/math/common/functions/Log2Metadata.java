/*
 * Describes the arithmetic function log2, with one Double parameter.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * log2: Base 2 logarithm of x.
 */
public class Log2Metadata extends FunctionMetadata {

	public Log2Metadata() {
		// The label states the positive domain; e.g. log2(8) = 3.
		super("log2", "log2", EFunctionType.ARITHMETIC, "Base 2 logarithm of x.",
				new FunctionParameterMetadata<Double>("x", "x", Double.class, "Positive number"));
	}
}
