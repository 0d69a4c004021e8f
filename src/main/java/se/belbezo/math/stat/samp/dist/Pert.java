/*
 * PERT distribution as a scaled beta on [d(0), d(2)] with mode d(1). It supplies the bounds and
 * the two beta shapes to AbstractScaledBeta.
 */
package se.belbezo.math.stat.samp.dist;

import se.belbezo.math.common.FunctionDistributionMetadata;

/** PERT distribution: beta on [min, max] with the given mode and shape 4. */
public class Pert extends AbstractScaledBeta {

	public static class PertMetadata extends FunctionDistributionMetadata {
		public PertMetadata() {
			super("Pert", "PERT", "PERT distribution: beta on [min, max] with the given mode and shape 4",
					autoPar("min", "Min", 0.0),
					par("mode", "Mode", 0.5, null),
					autoPar("max", "Max", 1.0));
		}
	}

	public Pert() {
		super(new PertMetadata());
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
		// alpha = 1 + 4 (mode - min)/(max - min). The defaults 0, 0.5 and 1 make both shapes 3,
		// and alpha + beta is always 6.
		return 1 + 4 * (d(1) - d(0)) / (d(2) - d(0));
	}

	@Override
	protected double beta() {
		return 1 + 4 * (d(2) - d(1)) / (d(2) - d(0));
	}
}
