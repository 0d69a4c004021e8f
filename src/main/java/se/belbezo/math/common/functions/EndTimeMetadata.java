/*
 * Describes end_time as a constant with an empty parameter list, so getNumberOfParameters returns
 * 0.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;

/**
 * end_time: End time of the simulation.
 */
public class EndTimeMetadata extends FunctionMetadata {

	public EndTimeMetadata() {
		super("end_time", "end_time", EFunctionType.CONSTANT, "End time of the simulation.");
	}
}
