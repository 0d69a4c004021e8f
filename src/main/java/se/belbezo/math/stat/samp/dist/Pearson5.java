package se.belbezo.math.stat.samp.dist;

import se.belbezo.math.common.FunctionDistributionMetadata;

/** Pearson type V distribution with shape alpha and scale beta (an inverse gamma distribution). */
public class Pearson5 extends InvGam {

	public static class Pearson5Metadata extends FunctionDistributionMetadata {
		public Pearson5Metadata() {
			super("Pearson5", "Pearson type V", "Pearson type V distribution with shape alpha and scale beta (an inverse gamma distribution)",
					par("alpha", "Shape", 3.0, "0<x"),
					par("beta", "Scale", 1.0, "0<x"));
		}
	}

	public Pearson5() {
		super(new Pearson5Metadata());
	}
}
