package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;

/**
 * eps: Spacing of floating-point numbers at 1, about 2.2e-16.
 */
public class EpsMetadata extends FunctionMetadata {

	public EpsMetadata() {
		super("eps", "eps", EFunctionType.CONSTANT, "Spacing of floating-point numbers at 1, about 2.2e-16.");
	}
}
