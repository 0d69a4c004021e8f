/*
 * Describes start_time as a constant, passing no parameter metadata to the superclass; the
 * underscore name is used for both strings.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;

/**
 * start_time: Start time of the simulation.
 */
public class StartTimeMetadata extends FunctionMetadata {

	public StartTimeMetadata() {
		super("start_time", "start_time", EFunctionType.CONSTANT, "Start time of the simulation.");
	}
}
