/*
 * Describes the arithmetic function log10, with one Double parameter.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * log10: Common (base 10) logarithm of x.
 */
public class Log10Metadata extends FunctionMetadata {

	public Log10Metadata() {
		// Only the label Positive number states the domain; e.g. log10(1000) = 3.
		super("log10", "log10", EFunctionType.ARITHMETIC, "Common (base 10) logarithm of x.",
				new FunctionParameterMetadata<Double>("x", "x", Double.class, "Positive number"));
	}
}
