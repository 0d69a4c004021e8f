/*
 * Describes the arithmetic function erfc, with one Double parameter.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * erfc: Complementary error function of x, 1 - erf(x).
 */
public class ErfcMetadata extends FunctionMetadata {

	public ErfcMetadata() {
		// As described, erfc(0) = 1 - erf(0) = 1 - 0 = 1; x is labeled Number.
		super("erfc", "erfc", EFunctionType.ARITHMETIC, "Complementary error function of x, 1 - erf(x).",
				new FunctionParameterMetadata<Double>("x", "x", Double.class, "Number"));
	}
}
