package se.belbezo.math.stat.sensitivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.random.MersenneTwister;

import se.belbezo.math.common.ESamplingType;
import se.belbezo.math.stat.Descriptive;
import se.belbezo.math.stat.samp.SampUtil;

/**
 * Base of the designs built from two independent sample matrices A and B of n runs: every block
 * of n runs takes some factors from A and the rest from B. Factors are the parameters, or groups
 * of parameters (grps[parameter] = group) that move together. The sample holds one row per
 * parameter with values in (0, 1), blocks after each other; y holds the outputs in the same
 * order.
 */
abstract class AbstractSobolDesign {

	protected final int n;

	/** Number of factors (parameters or groups). */
	protected final int p;

	private final ESamplingType sampling;

	private final int[] grps;

	private long seed = System.currentTimeMillis();

	/** For each block, which factors come from A. */
	protected final List<boolean[]> blocks = new ArrayList<boolean[]>();

	protected AbstractSobolDesign(int n, int p, ESamplingType sampling, int[] grps) {
		this.n = n;
		this.p = p;
		this.sampling = sampling;
		this.grps = grps;
	}

	public void setSeed(long seed) {
		this.seed = seed;
	}

	/** A block whose factors in fromA come from A; the others come from B. */
	protected void addBlock(int... fromA) {
		boolean[] b = new boolean[p];
		for (int f : fromA)
			b[f] = true;
		blocks.add(b);
	}

	protected boolean[] all(boolean value) {
		boolean[] b = new boolean[p];
		java.util.Arrays.fill(b, value);
		return b;
	}

	public double[][] getSample() {
		int params = grps != null ? grps.length : p;
		double[][] u = SampUtil.sample(sampling != null ? sampling : ESamplingType.MC, n, 2 * params,
				new MersenneTwister(seed));
		double[][] data = new double[params][n * blocks.size()];
		for (int b = 0; b < blocks.size(); b++)
			for (int i = 0; i < params; i++) {
				int f = grps != null ? grps[i] : i;
				double[] src = blocks.get(b)[f] ? u[i] : u[params + i];
				System.arraycopy(src, 0, data[i], b * n, n);
			}
		return data;
	}

	/** Outputs of block b. */
	protected double[] block(double[] y, int b) {
		double[] r = new double[n];
		System.arraycopy(y, b * n, r, 0, n);
		return r;
	}

	/** Variance of the outputs of the first two blocks (A and B). */
	protected double variance(double[] y) {
		double[] ab = new double[2 * n];
		System.arraycopy(y, 0, ab, 0, 2 * n);
		return Descriptive.var(ab);
	}

	/** mean(a (c - b)): the variance shared by the runs a and c. */
	protected static double shared(double[] a, double[] b, double[] c) {
		double s = 0;
		for (int j = 0; j < a.length; j++)
			s += a[j] * (c[j] - b[j]);
		return s / a.length;
	}

	/** mean((a - b)^2) / 2: the variance the runs a and b do not share. */
	protected static double unshared(double[] a, double[] b) {
		double s = 0;
		for (int j = 0; j < a.length; j++)
			s += (a[j] - b[j]) * (a[j] - b[j]);
		return s / a.length / 2;
	}
}
