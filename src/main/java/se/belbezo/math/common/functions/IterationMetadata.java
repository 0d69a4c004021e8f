package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;

/**
 * iteration: Number of the current iteration of a probabilistic simulation.
 */
public class IterationMetadata extends FunctionMetadata {

	public IterationMetadata() {
		super("iteration", "iteration", EFunctionType.CONSTANT, "Number of the current iteration of a probabilistic simulation.");
	}
}
