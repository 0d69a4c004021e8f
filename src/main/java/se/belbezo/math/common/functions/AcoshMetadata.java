/*
 * Describes acosh as a trigonometric function of one Double x. "At least 1" is stated only in the
 * text, because the parameter sets no bounds.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * acosh: Inverse hyperbolic cosine of x.
 */
public class AcoshMetadata extends FunctionMetadata {

	public AcoshMetadata() {
		super("acosh", "acosh", EFunctionType.TRIGONOMETRIC, "Inverse hyperbolic cosine of x.",
				new FunctionParameterMetadata<Double>("x", "x", Double.class, "Number, at least 1"));
	}
}
