package se.belbezo.math.stat.samp;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.random.MersenneTwister;
import org.apache.commons.math3.random.RandomGenerator;
import org.apache.commons.math3.random.SobolSequenceGenerator;

import Jama.CholeskyDecomposition;
import Jama.Matrix;
import se.belbezo.math.common.ESamplingType;
import se.belbezo.math.stat.Rank;

/**
 * Sampling helpers shared by the distributions and the sensitivity designs: one seeded random
 * generator, Monte Carlo, Latin hypercube and LP-tau designs on the unit cube, and rank
 * correlation between sampled parameters (Iman and Conover 1982).
 */
public final class SampUtil {

	private static final RandomGenerator RANDOM = new MersenneTwister();

	private SampUtil() {
	}

	public static void setSeed(long seed) {
		RANDOM.setSeed(seed);
	}

	/** A null seed seeds from the clock. */
	public static void setSeed(Long seed) {
		setSeed(seed != null ? seed.longValue() : System.currentTimeMillis());
	}

	/** The shared generator that setSeed seeds. */
	public static RandomGenerator getRandom() {
		return RANDOM;
	}

	/** n uniform values in (0, 1). */
	public static double[] rand(int n, RandomGenerator rng) {
		double[] u = new double[n];
		for (int i = 0; i < n; i++)
			u[i] = rng.nextDouble();
		return u;
	}

	/** n Latin hypercube values in (0, 1): one in each interval [k/n, (k+1)/n), in random order. */
	public static double[] lhs(int n, RandomGenerator rng) {
		int[] perm = permutation(n, rng);
		double[] u = new double[n];
		for (int i = 0; i < n; i++)
			u[i] = (perm[i] + rng.nextDouble()) / n;
		return u;
	}

	/** A random permutation of 0..n-1. */
	public static int[] permutation(int n, RandomGenerator rng) {
		int[] p = new int[n];
		for (int i = 0; i < n; i++)
			p[i] = i;
		for (int i = n - 1; i > 0; i--) {
			int j = rng.nextInt(i + 1);
			int t = p[i];
			p[i] = p[j];
			p[j] = t;
		}
		return p;
	}

	/**
	 * A design of n points in the d-dimensional unit cube, as d rows of n values: independent
	 * uniform values (MC), a Latin hypercube (LHS) or the first n points of the LP-tau (Sobol')
	 * sequence after its origin (LPTAU).
	 */
	public static double[][] sample(ESamplingType type, int n, int d, RandomGenerator rng) {
		double[][] u = new double[d][];
		if (type == ESamplingType.LPTAU) {
			SobolSequenceGenerator g = new SobolSequenceGenerator(d);
			g.skipTo(1);
			for (int i = 0; i < d; i++)
				u[i] = new double[n];
			for (int j = 0; j < n; j++) {
				double[] v = g.nextVector();
				for (int i = 0; i < d; i++)
					u[i][j] = v[i];
			}
		} else
			for (int i = 0; i < d; i++)
				u[i] = type == ESamplingType.LHS ? lhs(n, rng) : rand(n, rng);
		return u;
	}

	/**
	 * Maps values in [0, 1] to [cmin, cmax], the cumulative probabilities of truncation bounds,
	 * so that an inverse CDF gives values inside the bounds.
	 */
	public static double[] transformSampleForCutoff(double[] u, double cmin, double cmax) {
		double[] r = new double[u.length];
		for (int i = 0; i < u.length; i++)
			r[i] = cmin + u[i] * (cmax - cmin);
		return r;
	}

	/** True when the matrix is symmetric positive definite. */
	public static boolean isPosDef(Matrix m) {
		return new CholeskyDecomposition(m).isSPD();
	}

	/**
	 * Reorders the samples, in place, so that their rank correlations approach corr (Iman and
	 * Conover): van der Waerden scores are given the target correlation through Cholesky factors,
	 * and each sample row is rearranged to the ranks of its score column. The values of a row stay
	 * the same. Null rows (and their rows and columns of corr) are left out.
	 */
	public static void rankCorr(double[][] corr, double[][] samples) {
		List<Integer> used = new ArrayList<Integer>();
		for (int i = 0; i < samples.length; i++)
			if (samples[i] != null)
				used.add(i);
		int k = used.size();
		if (k < 2)
			return;
		int n = samples[used.get(0)].length;
		Matrix c = new Matrix(k, k);
		for (int a = 0; a < k; a++)
			for (int b = 0; b < k; b++)
				c.set(a, b, corr[used.get(a)][used.get(b)]);
		NormalDistribution norm = new NormalDistribution(0, 1);
		double[] score = new double[n];
		for (int j = 0; j < n; j++)
			score[j] = norm.inverseCumulativeProbability((j + 1.0) / (n + 1.0));
		Matrix s = new Matrix(n, k);
		for (int a = 0; a < k; a++) {
			int[] perm = permutation(n, RANDOM);
			for (int j = 0; j < n; j++)
				s.set(j, a, score[perm[j]]);
		}
		// Correlation of the scores, removed by Q^-1 and replaced by the target through P.
		Matrix e = s.transpose().times(s).times(1.0 / n);
		Matrix p = new CholeskyDecomposition(c).getL();
		Matrix q = new CholeskyDecomposition(e).getL();
		Matrix t = s.times(q.inverse().transpose()).times(p.transpose());
		for (int a = 0; a < k; a++) {
			double[] row = samples[used.get(a)];
			double[] sorted = row.clone();
			java.util.Arrays.sort(sorted);
			double[] col = new double[n];
			for (int j = 0; j < n; j++)
				col[j] = t.get(j, a);
			Integer[] order = Rank.order(col);
			for (int r = 0; r < n; r++)
				row[order[r]] = sorted[r];
		}
	}
}
