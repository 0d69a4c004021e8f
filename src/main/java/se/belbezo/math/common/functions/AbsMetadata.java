/*
 * Describes abs as an arithmetic function of one Double x. The parameter sets no bounds, so every
 * number passes its test.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * abs: Absolute value of x.
 */
public class AbsMetadata extends FunctionMetadata {

	public AbsMetadata() {
		super("abs", "abs", EFunctionType.ARITHMETIC, "Absolute value of x.",
				new FunctionParameterMetadata<Double>("x", "x", Double.class, "Number"));
	}
}
