/*
 * Describes asin as a trigonometric function of one Double x. The range [-1, 1] is stated only in
 * the text, because the parameter sets no bounds.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * asin: Inverse sine of x, in radians.
 */
public class AsinMetadata extends FunctionMetadata {

	public AsinMetadata() {
		super("asin", "asin", EFunctionType.TRIGONOMETRIC, "Inverse sine of x, in radians.",
				new FunctionParameterMetadata<Double>("x", "x", Double.class, "Number in [-1, 1]"));
	}
}
