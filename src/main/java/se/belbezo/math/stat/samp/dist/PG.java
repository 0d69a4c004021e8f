/*
 * Supplies the two shapes of a modified PERT beta to AbstractScaledBeta from min, mode, max and
 * lambda, with support [min, max].
 */
package se.belbezo.math.stat.samp.dist;

import se.belbezo.math.common.FunctionDistributionMetadata;

/** Modified PERT distribution: beta on [min, max] with the given mode and shape lambda. */
public class PG extends AbstractScaledBeta {

	public static class PGMetadata extends FunctionDistributionMetadata {
		public PGMetadata() {
			super("PG", "PERT (general)", "Modified PERT distribution: beta on [min, max] with the given mode and shape lambda",
					autoPar("min", "Min", 0.0),
					par("mode", "Mode", 0.5, null),
					autoPar("max", "Max", 1.0),
					par("lambda", "Shape", 4.0, "0<x"));
		}
	}

	public PG() {
		super(new PGMetadata());
	}

	@Override
	protected double lower() {
		return d(0);
	}

	@Override
	protected double upper() {
		return d(2);
	}

	@Override
	protected double alpha() {
		// alpha and beta always sum to 2 + lambda. Min 0, mode 0.5, max 1 and lambda 4 give alpha
		// = beta = 3, and mode 0.2 gives 1.8 and 4.2.
		return 1 + d(3) * (d(1) - d(0)) / (d(2) - d(0));
	}

	@Override
	protected double beta() {
		return 1 + d(3) * (d(2) - d(1)) / (d(2) - d(0));
	}
}
