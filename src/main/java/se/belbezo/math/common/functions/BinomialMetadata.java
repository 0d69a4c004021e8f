/*
 * Describes binomial as an arithmetic function of n, then k. EcoMath.binomial truncates both to
 * int before computing the coefficient, so binomial(5.9, 2) gives 10.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * binomial: Binomial coefficient n over k.
 */
public class BinomialMetadata extends FunctionMetadata {

	public BinomialMetadata() {
		super("binomial", "binomial", EFunctionType.ARITHMETIC, "Binomial coefficient n over k.",
				new FunctionParameterMetadata<Double>("n", "n", Double.class, "Number of elements"),
				new FunctionParameterMetadata<Double>("k", "k", Double.class, "Number chosen"));
	}
}
