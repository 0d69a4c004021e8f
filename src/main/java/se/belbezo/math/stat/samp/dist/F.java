/*
 * Delegates an F law to commons-math: createReal returns an FDistribution built with NO_RNG, with
 * d(0) numerator and d(1) denominator degrees of freedom. Nothing else is overridden.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.FDistribution;
import org.apache.commons.math3.distribution.RealDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** F distribution with d1 and d2 degrees of freedom. */
public class F extends AbstractDistribution {

	public static class FMetadata extends FunctionDistributionMetadata {
		public FMetadata() {
			super("F", "F", "F distribution with d1 and d2 degrees of freedom",
					par("d1", "Numerator degrees of freedom", 5.0, "0<x"),
					par("d2", "Denominator degrees of freedom", 10.0, "0<x"));
		}
	}

	public F() {
		super(new FMetadata());
	}

	@Override
	protected RealDistribution createReal() {
		return new FDistribution(NO_RNG, d(0), d(1));
	}
}
