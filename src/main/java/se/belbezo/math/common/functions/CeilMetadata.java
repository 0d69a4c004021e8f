/*
 * Describes ceil as an arithmetic function of one unbounded Double x, which maps to Math.ceil, so
 * ceil(-1.5) is -1.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * ceil: Smallest integer not less than x.
 */
public class CeilMetadata extends FunctionMetadata {

	public CeilMetadata() {
		super("ceil", "ceil", EFunctionType.ARITHMETIC, "Smallest integer not less than x.",
				new FunctionParameterMetadata<Double>("x", "x", Double.class, "Number"));
	}
}
