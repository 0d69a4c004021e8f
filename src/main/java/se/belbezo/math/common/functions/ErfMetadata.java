/*
 * Describes the arithmetic function erf, with one Double parameter.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * erf: Error function of x.
 */
public class ErfMetadata extends FunctionMetadata {

	public ErfMetadata() {
		// The name string goes in twice, then type, description and the parameter x labeled
		// Number.
		super("erf", "erf", EFunctionType.ARITHMETIC, "Error function of x.",
				new FunctionParameterMetadata<Double>("x", "x", Double.class, "Number"));
	}
}
