package se.belbezo.math.stat.sensitivity;

import org.apache.commons.math3.random.MersenneTwister;
import org.apache.commons.math3.random.RandomGenerator;

/**
 * Extended FAST (Saltelli, Tarantola and Chan 1999). For each factor i and each of nr
 * resamplings one search curve of ns runs: factor i oscillates with the high frequency
 * w = (ns - 1) / 2M, the others with low frequencies up to w / 2M, each with a random phase.
 * S1_i is the share of the output power at the harmonics 1..M of w, ST_i one minus the share
 * below w / 2. Factors may be groups of parameters (grps[parameter] = group).
 */
public class Efast {

	private final int ns;

	private final int p;

	private final int mi;

	private final int nr;

	private final long seed;

	private final int[] grps;

	public Efast(int n, int p, int mi, int nr, long seed) {
		this(n, p, mi, nr, seed, null);
	}

	public Efast(int n, int p, int mi, int nr, long seed, int[] grps) {
		this.ns = getBaseSampleSize(n, mi);
		this.p = p;
		this.mi = mi;
		this.nr = nr;
		this.seed = seed;
		this.grps = grps;
	}

	/** Runs per search curve: n, but at least 4 M^2 + 1 so that the low frequencies exist. */
	public static int getBaseSampleSize(int n, int mi) {
		return Math.max(n, 4 * mi * mi + 1);
	}

	public static int getSampleSize(int ns, int p, int mi, int nr) {
		return ns * p * nr;
	}

	private int highFrequency() {
		return (ns - 1) / (2 * mi);
	}

	/** Frequency of factor f on the curve of factor i. */
	private int frequency(int i, int f) {
		int w = highFrequency();
		if (f == i)
			return w;
		int m = Math.max(1, w / (2 * mi));
		int k = f < i ? f : f - 1;
		if (m >= p - 1)
			return p > 2 ? 1 + k * (m - 1) / (p - 2) : 1;
		return k % m + 1;
	}

	public double[][] getSample() {
		int params = grps != null ? grps.length : p;
		double[][] data = new double[params][ns * p * nr];
		RandomGenerator rng = new MersenneTwister(seed);
		int col = 0;
		for (int i = 0; i < p; i++)
			for (int r = 0; r < nr; r++) {
				double[] phase = new double[p];
				for (int f = 0; f < p; f++)
					phase[f] = 2 * Math.PI * rng.nextDouble();
				for (int k = 0; k < ns; k++, col++) {
					double s = 2 * Math.PI * k / ns;
					for (int j = 0; j < params; j++) {
						int f = grps != null ? grps[j] : j;
						data[j][col] = 0.5 + Math.asin(Math.sin(frequency(i, f) * s + phase[f])) / Math.PI;
					}
				}
			}
		return data;
	}

	public double[] getS1(double[] y) {
		return indices(y, true);
	}

	public double[] getSt(double[] y) {
		return indices(y, false);
	}

	private double[] indices(double[] y, boolean first) {
		int w = highFrequency();
		double[] s = new double[p];
		for (int i = 0; i < p; i++) {
			for (int r = 0; r < nr; r++) {
				double[] c = new double[ns];
				System.arraycopy(y, (i * nr + r) * ns, c, 0, ns);
				double share = 0;
				if (first)
					share = shareAt(c, w, mi);
				else {
					double low = 0;
					for (int k = 1; k <= w / 2; k++)
						low += Sensitivity.power(c, k);
					share = 1 - low / totalPower(c);
				}
				s[i] += share / nr;
			}
		}
		return s;
	}

	/** Share of the power at the harmonics 1..m of w. */
	static double shareAt(double[] c, int w, int m) {
		double part = 0;
		for (int h = 1; h <= m; h++)
			part += Sensitivity.power(c, h * w);
		return part / totalPower(c);
	}

	/** Power summed over the frequencies 1..(n-1)/2 (Parseval). */
	static double totalPower(double[] c) {
		double mean = 0, ss = 0;
		for (double v : c)
			mean += v / c.length;
		for (double v : c)
			ss += (v - mean) * (v - mean);
		return c.length * ss / 2;
	}
}
