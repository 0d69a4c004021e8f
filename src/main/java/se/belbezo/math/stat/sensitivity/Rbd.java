package se.belbezo.math.stat.sensitivity;

import org.apache.commons.math3.random.MersenneTwister;

import se.belbezo.math.stat.samp.SampUtil;

/**
 * Random balance design (Tarantola, Gatelli and Mara 2006): n points on one periodic curve, with
 * an independent random permutation of the points for each factor. Sorting the outputs along
 * factor i makes the curve of factor i periodic again; S1_i is the share of the power at the
 * harmonics 1..M, with the bias correction of Tissot and Prieur (2012).
 */
public class Rbd {

	private final int n;

	private final int mi;

	private final int[][] perm;

	public Rbd(int n, int p, int mi, long seed) {
		this.n = n;
		this.mi = mi;
		MersenneTwister rng = new MersenneTwister(seed);
		perm = new int[p][];
		for (int i = 0; i < p; i++)
			perm[i] = SampUtil.permutation(n, rng);
	}

	public static int getSampleSize(int n) {
		return n;
	}

	public double[][] getSample() {
		double[][] data = new double[perm.length][n];
		for (int i = 0; i < perm.length; i++)
			for (int k = 0; k < n; k++) {
				double s = -Math.PI + 2 * Math.PI * (perm[i][k] + 0.5) / n;
				data[i][k] = 0.5 + Math.asin(Math.sin(s)) / Math.PI;
			}
		return data;
	}

	public double[] getS1(double[] y) {
		double[] s = new double[perm.length];
		double lambda = 2.0 * mi / n;
		for (int i = 0; i < perm.length; i++) {
			double[] c = new double[n];
			for (int k = 0; k < n; k++)
				c[perm[i][k]] = y[k];
			double share = Efast.shareAt(c, 1, mi);
			s[i] = share - lambda / (1 - lambda) * (1 - share);
		}
		return s;
	}
}
