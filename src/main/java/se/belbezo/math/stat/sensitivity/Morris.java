package se.belbezo.math.stat.sensitivity;

import org.apache.commons.math3.random.MersenneTwister;
import org.apache.commons.math3.random.RandomGenerator;

import se.belbezo.math.stat.Descriptive;

/**
 * Elementary effects (Morris 1991): r trajectories of k + 1 points on a grid of p levels in the
 * unit cube. Each trajectory starts at a random grid point and moves one factor at a time, in
 * random order, by delta = p / (2 (p - 1)) up, or down where up would leave the cube. The
 * elementary effect of a step is the output change over the signed step.
 */
public class Morris {

	private final int r;

	private final int k;

	private final double delta;

	private final double[][] data;

	/** Factor moved at each step (trajectory t, step s). */
	private final int[][] factor;

	/** Signed step (trajectory t, step s). */
	private final double[][] step;

	public Morris(int r, int k, int p, long seed) {
		this.r = r;
		this.k = k;
		int levels = Math.max(2, p);
		delta = levels / (2.0 * (levels - 1));
		RandomGenerator rng = new MersenneTwister(seed);
		data = new double[k][r * (k + 1)];
		factor = new int[r][k];
		step = new double[r][k];
		for (int t = 0; t < r; t++) {
			double[] x = new double[k];
			for (int i = 0; i < k; i++)
				do
					x[i] = rng.nextInt(levels) / (double) (levels - 1);
				while (x[i] + delta > 1 + 1e-12 && x[i] - delta < -1e-12);
			int[] order = se.belbezo.math.stat.samp.SampUtil.permutation(k, rng);
			int col = t * (k + 1);
			for (int i = 0; i < k; i++)
				data[i][col] = x[i];
			for (int s = 0; s < k; s++) {
				int f = order[s];
				double d = x[f] + delta <= 1 + 1e-12 ? delta : -delta;
				x[f] += d;
				factor[t][s] = f;
				step[t][s] = d;
				for (int i = 0; i < k; i++)
					data[i][col + s + 1] = x[i];
			}
		}
	}

	public static int getSampleSize(int r, int k) {
		return r * (k + 1);
	}

	public double[][] getSample() {
		return data;
	}

	/** Elementary effects, ee[factor][trajectory]. */
	private double[][] effects(double[] y) {
		double[][] ee = new double[k][r];
		for (int t = 0; t < r; t++)
			for (int s = 0; s < k; s++) {
				int col = t * (k + 1) + s;
				ee[factor[t][s]][t] = (y[col + 1] - y[col]) / step[t][s];
			}
		return ee;
	}

	public double[] getMu(double[] y) {
		double[][] ee = effects(y);
		double[] m = new double[k];
		for (int i = 0; i < k; i++)
			m[i] = Descriptive.mean(ee[i]);
		return m;
	}

	public double[] getMuStar(double[] y) {
		double[][] ee = effects(y);
		double[] m = new double[k];
		for (int i = 0; i < k; i++) {
			for (double v : ee[i])
				m[i] += Math.abs(v) / r;
		}
		return m;
	}

	public double[] getSigma(double[] y) {
		double[][] ee = effects(y);
		double[] m = new double[k];
		for (int i = 0; i < k; i++)
			m[i] = Descriptive.std(ee[i]);
		return m;
	}
}
