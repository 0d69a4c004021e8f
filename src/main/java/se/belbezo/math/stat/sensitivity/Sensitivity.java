package se.belbezo.math.stat.sensitivity;

import java.util.Arrays;

import Jama.Matrix;
import se.belbezo.math.stat.Descriptive;
import se.belbezo.math.stat.Rank;

/**
 * Sample-based sensitivity measures of an output y against the inputs x (x[input][run]), each
 * returning one value per input. The rank versions work on the rank-transformed data.
 */
public final class Sensitivity {

	/** Number of harmonics that EASI sums. */
	private static final int EASI_HARMONICS = 6;

	private Sensitivity() {
	}

	/** Pearson correlation coefficients. */
	public static double[] pearson(double[] y, double[][] x) {
		double[] r = new double[x.length];
		for (int i = 0; i < x.length; i++)
			r[i] = corr(x[i], y);
		return r;
	}

	/** Spearman rank correlation coefficients. */
	public static double[] spearman(double[] y, double[][] x) {
		return pearson(Rank.trf(y), Rank.trf(x));
	}

	/** Regression coefficients of the linear least-squares fit. */
	public static double[] rc(double[] y, double[][] x) {
		return Arrays.copyOfRange(Descriptive.regress(x, y), 1, x.length + 1);
	}

	/** Standardized regression coefficients. */
	public static double[] src(double[] y, double[][] x) {
		double[] b = rc(y, x);
		double sy = Descriptive.std(y);
		for (int i = 0; i < b.length; i++)
			b[i] *= Descriptive.std(x[i]) / sy;
		return b;
	}

	/** Standardized rank regression coefficients. */
	public static double[] srrc(double[] y, double[][] x) {
		return src(Rank.trf(y), Rank.trf(x));
	}

	/**
	 * Partial correlation coefficients, from the inverse P of the correlation matrix of (x, y):
	 * pcc_i = -P(i,y) / sqrt(P(i,i) P(y,y)).
	 */
	public static double[] pcc(double[] y, double[][] x) {
		int p = x.length;
		double[][] all = Arrays.copyOf(x, p + 1);
		all[p] = y;
		double[][] c = new double[p + 1][p + 1];
		for (int i = 0; i <= p; i++)
			for (int j = i; j <= p; j++)
				c[i][j] = c[j][i] = i == j ? 1 : corr(all[i], all[j]);
		Matrix inv = new Matrix(c).inverse();
		double[] r = new double[p];
		for (int i = 0; i < p; i++)
			r[i] = -inv.get(i, p) / Math.sqrt(inv.get(i, i) * inv.get(p, p));
		return r;
	}

	/** Partial rank correlation coefficients. */
	public static double[] prcc(double[] y, double[][] x) {
		return pcc(Rank.trf(y), Rank.trf(x));
	}

	/**
	 * First-order variance-based indices by EASI (Plischke 2010): the output is reordered along
	 * each input in a closed "saw-tooth" order, which turns the input into a periodic signal;
	 * the power of the first harmonics of the reordered output over the total power is the index.
	 */
	public static double[] easi(double[] y, double[][] x) {
		int n = y.length;
		double[] s = new double[x.length];
		for (int i = 0; i < x.length; i++) {
			Integer[] idx = Rank.order(x[i]);
			double[] yr = new double[n];
			int k = 0;
			for (int j = 0; j < n; j += 2)
				yr[k++] = y[idx[j]];
			for (int j = n % 2 == 0 ? n - 1 : n - 2; j > 0; j -= 2)
				yr[k++] = y[idx[j]];
			s[i] = harmonicShare(yr, EASI_HARMONICS);
		}
		return s;
	}

	/**
	 * Second-order (interaction) indices for each pair i &lt; j in the order (0,1), (0,2), ...,
	 * (1,2), ...: the closed index of the pair, estimated from the variance of the output means over
	 * a grid of quantile cells, minus the two EASI first-order indices.
	 */
	public static double[] xeasi(double[] y, double[][] x) {
		int p = x.length, n = y.length;
		double[] s1 = easi(y, x);
		int m = Math.max(2, (int) Math.floor(Math.sqrt(n / 10.0)));
		int[][] cell = new int[p][];
		for (int i = 0; i < p; i++) {
			double[] r = Rank.trf(x[i]);
			cell[i] = new int[n];
			for (int j = 0; j < n; j++)
				cell[i][j] = Math.min(m - 1, (int) ((r[j] - 1) * m / n));
		}
		double my = Descriptive.mean(y), v = Descriptive.var(y) * (n - 1) / n;
		double[] r = new double[p * (p - 1) / 2];
		int c = 0;
		for (int i = 0; i < p; i++)
			for (int j = i + 1; j < p; j++) {
				double[] sum = new double[m * m];
				int[] cnt = new int[m * m];
				for (int k = 0; k < n; k++) {
					int q = cell[i][k] * m + cell[j][k];
					sum[q] += y[k];
					cnt[q]++;
				}
				double vc = 0;
				for (int q = 0; q < sum.length; q++)
					if (cnt[q] > 0)
						vc += cnt[q] * Math.pow(sum[q] / cnt[q] - my, 2);
				// The between-cell variance is biased upwards by the within-cell noise.
				double closed = (vc - (m * m - 1) * (n * v - vc) / Math.max(1, n - m * m)) / n / v;
				r[c++] = closed - s1[i] - s1[j];
			}
		return r;
	}

	/**
	 * Power of the harmonics 1..m of the discrete Fourier transform of y, relative to the power
	 * of all non-zero frequencies.
	 */
	static double harmonicShare(double[] y, int m) {
		int n = y.length;
		double mean = Descriptive.mean(y), total = 0;
		for (double v : y)
			total += (v - mean) * (v - mean);
		double part = 0;
		for (int h = 1; h <= m && 2 * h < n; h++)
			part += 2 * power(y, h) / n;
		return total == 0 ? 0 : part / total;
	}

	/** Squared modulus of the Fourier coefficient at frequency h of y. */
	static double power(double[] y, int h) {
		int n = y.length;
		double w = 2 * Math.PI * h / n, cw = Math.cos(w), sw = Math.sin(w);
		double a = 0, b = 0, c = 1, s = 0;
		for (int j = 0; j < n; j++) {
			a += y[j] * c;
			b += y[j] * s;
			// rotate (c, s) by w, i.e. to the angle w (j + 1)
			double t = c * cw - s * sw;
			s = s * cw + c * sw;
			c = t;
		}
		return a * a + b * b;
	}

	/** Pearson correlation of a and b. */
	static double corr(double[] a, double[] b) {
		double ma = Descriptive.mean(a), mb = Descriptive.mean(b), sab = 0, saa = 0, sbb = 0;
		for (int j = 0; j < a.length; j++) {
			sab += (a[j] - ma) * (b[j] - mb);
			saa += (a[j] - ma) * (a[j] - ma);
			sbb += (b[j] - mb) * (b[j] - mb);
		}
		return sab / Math.sqrt(saa * sbb);
	}
}
