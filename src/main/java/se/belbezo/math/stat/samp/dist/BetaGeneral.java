/*
 * Stretches a beta law over an interval without adding formulas of its own. It answers
 * AbstractScaledBeta's four hooks: alpha() and beta() come from d(0) and d(1), and lower() and
 * upper() from d(2) and d(3), in the order of the metadata's alpha, beta, min and max.
 */
package se.belbezo.math.stat.samp.dist;

import se.belbezo.math.common.FunctionDistributionMetadata;

/** Beta distribution with shapes alpha and beta on [min, max]. */
public class BetaGeneral extends AbstractScaledBeta {

	public static class BetaGeneralMetadata extends FunctionDistributionMetadata {
		public BetaGeneralMetadata() {
			super("BetaGeneral", "Beta (general)", "Beta distribution with shapes alpha and beta on [min, max]",
					par("alpha", "Alpha", 2.0, "0<x"),
					par("beta", "Beta", 2.0, "0<x"),
					autoPar("min", "Min", 0.0),
					autoPar("max", "Max", 1.0));
		}
	}

	public BetaGeneral() {
		super(new BetaGeneralMetadata());
	}

	@Override
	protected double alpha() {
		return d(0);
	}

	@Override
	protected double beta() {
		return d(1);
	}

	@Override
	protected double lower() {
		return d(2);
	}

	@Override
	protected double upper() {
		return d(3);
	}
}
