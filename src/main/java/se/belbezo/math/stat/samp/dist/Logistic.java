/*
 * Delegates the logistic law to commons-math LogisticDistribution with location mu and scale s.
 * Evaluation is left to that object and the base class.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.LogisticDistribution;
import org.apache.commons.math3.distribution.RealDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Logistic distribution with location mu and scale s. */
public class Logistic extends AbstractDistribution {

	public static class LogisticMetadata extends FunctionDistributionMetadata {
		public LogisticMetadata() {
			super("Logistic", "Logistic", "Logistic distribution with location mu and scale s",
					par("mu", "Location", 0.0, null),
					par("s", "Scale", 1.0, "0<x"));
		}
	}

	public Logistic() {
		super(new LogisticMetadata());
	}

	@Override
	protected RealDistribution createReal() {
		// commons-math throws an exception for a non-positive scale, matching the 0<x range in the
		// metadata.
		return new LogisticDistribution(NO_RNG, d(0), d(1));
	}
}
