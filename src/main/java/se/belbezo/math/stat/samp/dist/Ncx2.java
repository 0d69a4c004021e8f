/*
 * Evaluates the noncentral chi-square law as a Poisson(lambda / 2)-weighted sum of central
 * chi-square laws with k + 2j degrees of freedom. The static pdf and cdf hold the sums, terms
 * decides how many j to include, and poissonLog gives the log of each weight.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.special.Gamma;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Noncentral chi-square distribution with k degrees of freedom and noncentrality lambda. */
public class Ncx2 extends AbstractDistribution {

	public static class Ncx2Metadata extends FunctionDistributionMetadata {
		public Ncx2Metadata() {
			super("Ncx2", "Noncentral chi-square", "Noncentral chi-square distribution with k degrees of freedom and noncentrality lambda",
					par("k", "Degrees of freedom", 2.0, "0<x"),
					par("lambda", "Noncentrality", 1.0, "0<=x"));
		}
	}

	public Ncx2() {
		super(new Ncx2Metadata());
	}

	@Override
	protected double lower() {
		return 0;
	}

	@Override
	public double pdf(double x) {
		return pdf(x, d(0), d(1));
	}

	@Override
	public double cdf(double x) {
		return cdf(x, d(0), d(1));
	}

	/** Poisson(lambda / 2) mixture of central chi-square densities. */
	static double pdf(double x, double k, double lambda) {
		if (x <= 0)
			return 0;
		double s = 0;
		for (int j = 0; j <= terms(lambda); j++) {
			double nu = k + 2 * j;
			// Adds the log Poisson weight to the log central density (nu/2 − 1) ln x − x/2 −
			// (nu/2) ln 2 − ln Γ(nu/2) before a single exp. This way large powers and gamma values
			// are never formed on their own.
			s += Math.exp(poissonLog(j, lambda / 2) + (nu / 2 - 1) * Math.log(x) - x / 2 - nu / 2 * Math.log(2) - Gamma.logGamma(nu / 2));
		}
		return s;
	}

	static double cdf(double x, double k, double lambda) {
		if (x <= 0)
			return 0;
		double s = 0;
		for (int j = 0; j <= terms(lambda); j++)
			s += Math.exp(poissonLog(j, lambda / 2)) * Gamma.regularizedGammaP((k + 2 * j) / 2, x / 2);
		// The truncated series and rounding can push the sum past 1, so it is capped at 1.
		return Math.min(1, s);
	}

	private static int terms(double lambda) {
		// Uses the Poisson mean lambda/2 plus ten of its standard deviations plus 30. lambda = 1
		// gives 37, so j runs over 38 terms, and lambda = 0 still runs 31 terms.
		return (int) (lambda / 2 + 10 * Math.sqrt(lambda / 2) + 30);
	}

	private static double poissonLog(int j, double m) {
		// For m = 0 the general formula would compute 0 × ln 0 = NaN at j = 0. Instead the weights
		// are 1 for j = 0 and 0 otherwise, which reduces the sum to the central law.
		return m == 0 ? (j == 0 ? 0 : Double.NEGATIVE_INFINITY) : j * Math.log(m) - m - Gamma.logGamma(j + 1);
	}
}
