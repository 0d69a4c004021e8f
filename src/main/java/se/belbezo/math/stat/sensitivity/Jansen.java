package se.belbezo.math.stat.sensitivity;

import se.belbezo.math.common.ESamplingType;

/**
 * First-order and total indices by the estimators of Jansen (1999): blocks A, B and for each
 * factor i the block with factor i from B and the rest from A; n (p + 2) runs.
 * S1_i = (V - mean((f(B) - f(AB_i))^2) / 2) / V, ST_i = mean((f(A) - f(AB_i))^2) / 2V.
 */
public class Jansen extends AbstractSobolDesign {

	public Jansen(int n, int p, ESamplingType sampling, long seed) {
		super(n, p, sampling, null);
		setSeed(seed);
		blocks.add(all(true));
		addBlock();
		for (int i = 0; i < p; i++) {
			boolean[] b = all(true);
			b[i] = false;
			blocks.add(b);
		}
	}

	public static int getSampleSize(int n, int p) {
		return n * (p + 2);
	}

	public double[] getS1(double[] y) {
		double v = variance(y);
		double[] b = block(y, 1);
		double[] s = new double[p];
		for (int i = 0; i < p; i++)
			s[i] = (v - unshared(b, block(y, 2 + i))) / v;
		return s;
	}

	public double[] getSt(double[] y) {
		double v = variance(y);
		double[] a = block(y, 0);
		double[] s = new double[p];
		for (int i = 0; i < p; i++)
			s[i] = unshared(a, block(y, 2 + i)) / v;
		return s;
	}
}
