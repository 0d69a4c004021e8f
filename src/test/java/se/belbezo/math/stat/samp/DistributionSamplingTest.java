/*
 * Checks the stat.samp distributions: Monte Carlo and Latin hypercube sample moments against known
 * ones, truncation, closed-form higher moments, one LHS value per stratum, SampUtil.rankCorr and
 * the Rice cdf. Two tests set SampUtil's seed so their draws repeat.
 */
package se.belbezo.math.stat.samp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import se.belbezo.math.stat.Descriptive;
import se.belbezo.math.stat.Rank;
import se.belbezo.math.stat.samp.dist.Gam;
import se.belbezo.math.stat.samp.dist.Logn;
import se.belbezo.math.stat.samp.dist.Norm;
import se.belbezo.math.stat.samp.dist.Poiss;
import se.belbezo.math.stat.samp.dist.Rice;
import se.belbezo.math.stat.samp.dist.T;
import se.belbezo.math.stat.samp.dist.Unif;
import se.belbezo.math.stat.sensitivity.Sensitivity;

public class DistributionSamplingTest {

	/**
	 * Sets the parameters in the distribution's own order and returns it, so a case fits in one
	 * expression.
	 */
	private static IDistribution dist(IDistribution d, Object... pars) {
		d.setPars(pars);
		return d;
	}

	@Test
	public void sampledMomentsMatchKnownMoments() {
		SampUtil.setSeed(1L);
		// distribution, mean, variance
		Object[][] cases = { { dist(new Norm(), 2.0, 3.0), 2.0, 9.0 }, { dist(new Gam(), 2.0, 1.5), 3.0, 4.5 },
				{ dist(new Logn(), 10.0, 5.0), 10.0, 25.0 }, { dist(new Poiss(), 4.0), 4.0, 4.0 } };
		// Gam(2, 1.5) has mean 2 × 1.5 = 3 and variance 2 × 1.5² = 4.5. Logn(10, 5) is given by
		// its mean and standard deviation, hence variance 25.
		for (Object[] c : cases) {
			IDistribution d = (IDistribution) c[0];
			double mean = (Double) c[1], var = (Double) c[2];
			double[] mc = d.rand(100000);
			// Tolerances scale with the spread: 0.03 σ for the mean and 3 % for the variance.
			assertEquals(mean, Descriptive.mean(mc), 0.03 * Math.sqrt(var));
			assertEquals(var, Descriptive.var(mc), 0.03 * var);
			double[] lhs = d.lhsrand(10000);
			// From ten times fewer draws, the LHS mean must still fall within 0.01 σ.
			assertEquals(mean, Descriptive.mean(lhs), 0.01 * Math.sqrt(var));
			assertEquals(mean, d.mean(), 0.01 * Math.sqrt(var));
		}
	}

	@Test
	public void truncatedSamplesStayInBoundsWithTruncatedMean() {
		IDistribution d = dist(new Norm(), 0.0, 1.0);
		d.setTrMin(0);
		for (double v : d.rand(10000))
			assertTrue(v >= 0);
		// half-normal mean sqrt(2 / pi)
		assertEquals(Math.sqrt(2 / Math.PI), d.mean(), 1e-3);
	}

	@Test
	public void untruncatedMomentsTakeInTheTails() {
		// sigma^2 = ln 1.25: skewness (1.25 + 2) * sqrt(0.25), kurtosis 1.25^4 + 2 * 1.25^3 + 3 * 1.25^2 - 3
		IDistribution d = dist(new Logn(), 0.1, 0.05);
		// Here the second parameter is the standard deviation, so w = 1 + (0.05 / 0.1)² = 1.25.
		assertEquals(0.05, d.std(), 1e-7);
		assertEquals(1.625, d.skew(), 1e-5);
		assertEquals(8.03515625, d.kurt(), 1e-4);
		// heavy tails: Logn(1, 3) has w = 10, kurtosis 12297; Student t(3) has no fourth moment
		assertEquals(12297, dist(new Logn(), 1.0, 3.0).kurt(), 0.01);
		assertTrue(Double.isInfinite(dist(new T(), 3.0).kurt()));
	}

	@Test
	public void lhsPutsOneValueInEachStratum() {
		IDistribution d = dist(new Unif(), 0.0, 1.0);
		int n = 50;
		boolean[] hit = new boolean[n];
		// v × n gives the stratum: with n = 50, 0.37 falls in stratum 18.
		for (double v : d.lhsrand(n))
			hit[(int) (v * n)] = true;
		for (boolean h : hit)
			assertTrue(h);
	}

	@Test
	public void rankCorrInducesTargetRankCorrelationKeepingValues() {
		SampUtil.setSeed(7L);
		int n = 2000;
		double[][] s = { dist(new Norm(), 0.0, 1.0).lhsrand(n), null, dist(new Gam(), 2.0, 1.0).lhsrand(n) };
		double[] sorted = s[2].clone();
		java.util.Arrays.sort(sorted);
		double[][] corr = { { 1, 0, 0.7 }, { 0, 1, 0 }, { 0.7, 0, 1 } };
		// rankCorr reorders the rows in place, with a null row for the middle variable.
		SampUtil.rankCorr(corr, s);
		// Spearman's rho, computed as the Pearson coefficient of the ranks.
		double rho = Sensitivity.pearson(Rank.trf(s[0]), new double[][] { Rank.trf(s[2]) })[0];
		assertEquals(0.7, rho, 0.03);
		double[] after = s[2].clone();
		java.util.Arrays.sort(after);
		// Once sorted, the values are unchanged: only their order moved.
		assertTrue(java.util.Arrays.equals(sorted, after));
	}

	@Test
	public void riceCdfIsZeroBelowSupport() {
		// nu = 0 is Rayleigh: cdf(x) = 1 - exp(-x^2 / (2 sigma^2)) for x >= 0
		IDistribution d = dist(new Rice(), 0.0, 2.0);
		assertEquals(1 - Math.exp(-1.5 * 1.5 / 8), d.cdf(1.5), 1e-12);
		assertEquals(0.0, d.cdf(-1.5), 0);
	}
}
