/*
 * Describes time as a constant, so after name, type and description the superclass gets no
 * parameters.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;

/**
 * time: Current simulation time.
 */
public class TimeMetadata extends FunctionMetadata {

	public TimeMetadata() {
		super("time", "time", EFunctionType.CONSTANT, "Current simulation time.");
	}
}
