/*
 * Describes the arithmetic function log, with one Double parameter.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * log: Natural logarithm of x.
 */
public class LogMetadata extends FunctionMetadata {

	public LogMetadata() {
		// Natural base e, so log(1) = 0; the label asks for a positive x.
		super("log", "log", EFunctionType.ARITHMETIC, "Natural logarithm of x.",
				new FunctionParameterMetadata<Double>("x", "x", Double.class, "Positive number"));
	}
}
