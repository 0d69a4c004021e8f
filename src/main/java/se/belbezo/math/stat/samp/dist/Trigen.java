package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.RealDistribution;
import org.apache.commons.math3.distribution.TriangularDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Triangular distribution given by a bottom and a top percentile value (percentages pbottom and ptop) and the mode. */
public class Trigen extends AbstractDistribution {

	public static class TrigenMetadata extends FunctionDistributionMetadata {
		public TrigenMetadata() {
			super("Trigen", "Triangular (percentiles)", "Triangular distribution given by a bottom and a top percentile value (percentages pbottom and ptop) and the mode",
					par("bottom", "Bottom value", 0.1, null),
					par("mode", "Mode", 0.5, null),
					par("top", "Top value", 0.9, null),
					par("pbottom", "Bottom percentage", 10.0, "0<=x<100"),
					par("ptop", "Top percentage", 90.0, "0<x<=100"));
		}
	}

	public Trigen() {
		super(new TrigenMetadata());
	}

	@Override
	protected RealDistribution createReal() {
		final double l = d(0), c = d(1), u = d(2), pl = d(3) / 100, pu = d(4) / 100;
		// The bounds a <= l and b >= u: for each b, a is solved from F(l) = pl; then b from F(u) = pu,
		// as F(u) falls from 1 when b grows from u.
		double lo = u, hi = u + Math.max(1, u - l);
		while (1 - tail(minFor(l, c, hi, pl), c, hi, u) > pu)
			hi += 2 * (hi - u);
		for (int k = 0; k < 200; k++) {
			double b = (lo + hi) / 2;
			if (1 - tail(minFor(l, c, b, pl), c, b, u) > pu)
				lo = b;
			else
				hi = b;
		}
		double b = (lo + hi) / 2;
		return new TriangularDistribution(NO_RNG, minFor(l, c, b, pl), c, b);
	}

	/** 1 - F(u) for the triangle a, c, b. */
	private static double tail(double a, double c, double b, double u) {
		return u >= b ? 0 : (b - u) * (b - u) / ((b - a) * (b - c));
	}

	/** The min a that gives F(l) = pl for mode c and max b. */
	private static double minFor(double l, double c, double b, double pl) {
		if (pl <= 0)
			return l;
		double lo = l - Math.max(1, b - l), hi = l;
		while ((l - lo) * (l - lo) / ((b - lo) * (c - lo)) < pl)
			lo -= 2 * (l - lo);
		for (int k = 0; k < 200; k++) {
			double a = (lo + hi) / 2;
			if ((l - a) * (l - a) / ((b - a) * (c - a)) < pl)
				hi = a;
			else
				lo = a;
		}
		return (lo + hi) / 2;
	}
}
