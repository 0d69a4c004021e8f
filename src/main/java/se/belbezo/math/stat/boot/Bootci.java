package se.belbezo.math.stat.boot;

import java.util.Arrays;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.random.MersenneTwister;
import org.apache.commons.math3.random.RandomGenerator;

import se.belbezo.math.stat.boot.fun.AbstractBootFun;

/** Bootstrap confidence intervals. */
public final class Bootci {

	/** Above this many runs the acceleration uses a delete-group jackknife with this many groups. */
	private static final int MAX_JACKKNIFE = 100;

	private static final NormalDistribution N01 = new NormalDistribution(0, 1);

	private Bootci() {
	}

	/**
	 * Bias-corrected and accelerated (BCa) percentile intervals.
	 * 
	 * @param nboot
	 *            the number of bootstrap replicates
	 * @param fun
	 *            the statistic
	 * @param alpha
	 *            1 - confidence level, e.g. 0.05 for 95% intervals
	 * @return for each element of the statistic {lower, upper}
	 */
	public static double[][] bca_ci(int nboot, AbstractBootFun fun, double alpha) {
		int n = fun.getSampleSize();
		double[] stat = fun.eval();
		int p = stat.length;
		RandomGenerator rng = new MersenneTwister(n * 31L + nboot);
		double[][] boot = new double[p][nboot];
		int[] idx = new int[n];
		for (int b = 0; b < nboot; b++) {
			for (int j = 0; j < n; j++)
				idx[j] = rng.nextInt(n);
			double[] s = fun.eval(idx);
			for (int i = 0; i < p; i++)
				boot[i][b] = s[i];
		}
		// Jackknife for the acceleration, leaving out one run or one group of runs at a time.
		int g = Math.min(n, MAX_JACKKNIFE);
		double[][] jack = new double[p][g];
		for (int k = 0; k < g; k++) {
			int from = (int) ((long) k * n / g), to = (int) ((long) (k + 1) * n / g);
			int[] keep = new int[n - (to - from)];
			int c = 0;
			for (int j = 0; j < n; j++)
				if (j < from || j >= to)
					keep[c++] = j;
			double[] s = fun.eval(keep);
			for (int i = 0; i < p; i++)
				jack[i][k] = s[i];
		}
		double zlo = N01.inverseCumulativeProbability(alpha / 2);
		double zhi = -zlo;
		double[][] ci = new double[p][2];
		for (int i = 0; i < p; i++) {
			int below = 0;
			for (double v : boot[i])
				if (v < stat[i])
					below++;
			double z0 = N01.inverseCumulativeProbability(Math.min(1 - 1e-10, Math.max(1e-10, below / (double) nboot)));
			double jm = 0;
			for (double v : jack[i])
				jm += v / g;
			double num = 0, den = 0;
			for (double v : jack[i]) {
				num += Math.pow(jm - v, 3);
				den += Math.pow(jm - v, 2);
			}
			double a = den == 0 ? 0 : num / (6 * Math.pow(den, 1.5));
			double a1 = N01.cumulativeProbability(z0 + (z0 + zlo) / (1 - a * (z0 + zlo)));
			double a2 = N01.cumulativeProbability(z0 + (z0 + zhi) / (1 - a * (z0 + zhi)));
			double[] sorted = boot[i].clone();
			Arrays.sort(sorted);
			ci[i][0] = quantile(sorted, a1);
			ci[i][1] = quantile(sorted, a2);
		}
		return ci;
	}

	private static double quantile(double[] sorted, double q) {
		if (Double.isNaN(q))
			return Double.NaN;
		int k = (int) Math.round(q * (sorted.length - 1));
		return sorted[Math.max(0, Math.min(sorted.length - 1, k))];
	}
}
