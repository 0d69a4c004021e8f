/*
 * Describes pi as a constant: after name, type and description, the superclass gets no parameter
 * metadata.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;

/**
 * pi: The number pi, 3.14159...
 */
public class PiMetadata extends FunctionMetadata {

	public PiMetadata() {
		super("pi", "pi", EFunctionType.CONSTANT, "The number pi, 3.14159...");
	}
}
