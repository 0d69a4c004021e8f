/*
 * Reciprocal distribution that inherits all behaviour from Logu and only supplies its own
 * metadata. That metadata requires both bounds, min and max, to be positive.
 */
package se.belbezo.math.stat.samp.dist;

import se.belbezo.math.common.FunctionDistributionMetadata;

/** Reciprocal distribution on [min, max], density proportional to 1 / x. */
public class Recipr extends Logu {

	public static class ReciprocalMetadata extends FunctionDistributionMetadata {
		public ReciprocalMetadata() {
			super("Recipr", "Reciprocal", "Reciprocal distribution on [min, max], density proportional to 1 / x",
					par("min", "Min", 0.1, "0<x"),
					par("max", "Max", 10.0, "0<x"));
		}
	}

	public Recipr() {
		super(new ReciprocalMetadata());
	}
}
