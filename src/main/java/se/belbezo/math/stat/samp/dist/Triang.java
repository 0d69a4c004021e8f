/*
 * Triangular distribution delegated to commons-math. The metadata declares min, max and mode in
 * that order, so d(1) is max and d(2) is the mode.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.RealDistribution;
import org.apache.commons.math3.distribution.TriangularDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Triangular distribution on [min, max] with the given mode. */
public class Triang extends AbstractDistribution {

	public static class TriangMetadata extends FunctionDistributionMetadata {
		public TriangMetadata() {
			super("Triang", "Triangular", "Triangular distribution on [min, max] with the given mode",
					autoPar("min", "Min", 0.0),
					autoPar("max", "Max", 1.0),
					par("mode", "Mode", 0.5, null));
		}
	}

	public Triang() {
		super(new TriangMetadata());
	}

	@Override
	protected RealDistribution createReal() {
		// TriangularDistribution takes (a, c, b) = (min, mode, max), hence the order d(0), d(2),
		// d(1).
		return new TriangularDistribution(NO_RNG, d(0), d(2), d(1));
	}
}
