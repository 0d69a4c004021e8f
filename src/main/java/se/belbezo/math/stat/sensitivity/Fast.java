package se.belbezo.math.stat.sensitivity;

import java.util.HashSet;
import java.util.Set;

/**
 * Classic FAST (Cukier et al.): all factors move along one search curve, factor i with its own
 * integer frequency w_i; S1_i is the share of the output power at the harmonics 1..M of w_i. The
 * frequencies are chosen, smallest first, so that no harmonic up to M of one factor falls on a
 * harmonic up to M of another, nor on a sum or difference of two other frequencies. The curve
 * has max(n, 2 M max(w) + 1) runs.
 */
public class Fast {

	private final int p;

	private final int mi;

	private final int[] w;

	private final int size;

	public Fast(int n, int p, int mi) {
		this.p = p;
		this.mi = mi;
		this.w = frequencies(p, mi);
		this.size = size(n, w, mi);
	}

	public static int getSampleSize(int n, int p, int mi) {
		return size(n, frequencies(p, mi), mi);
	}

	private static int size(int n, int[] w, int mi) {
		return Math.max(n, 2 * mi * (w.length > 0 ? w[w.length - 1] : 1) + 1);
	}

	static int[] frequencies(int p, int mi) {
		int[] w = new int[p];
		Set<Integer> harmonics = new HashSet<Integer>();
		Set<Integer> combos = new HashSet<Integer>();
		int cand = 1;
		for (int i = 0; i < p; i++) {
			while (!free(cand, i, w, mi, harmonics, combos))
				cand++;
			for (int j = 0; j < i; j++) {
				combos.add(cand + w[j]);
				combos.add(Math.abs(cand - w[j]));
			}
			for (int h = 1; h <= mi; h++)
				harmonics.add(h * cand);
			w[i] = cand++;
		}
		return w;
	}

	private static boolean free(int c, int i, int[] w, int mi, Set<Integer> harmonics, Set<Integer> combos) {
		for (int h = 1; h <= mi; h++)
			if (harmonics.contains(h * c) || combos.contains(h * c))
				return false;
		for (int j = 0; j < i; j++)
			if (harmonics.contains(c + w[j]) || harmonics.contains(Math.abs(c - w[j])))
				return false;
		return true;
	}

	public double[][] getSample() {
		double[][] data = new double[p][size];
		for (int k = 0; k < size; k++) {
			double s = Math.PI * (2 * k + 1 - size) / size;
			for (int i = 0; i < p; i++)
				data[i][k] = 0.5 + Math.asin(Math.sin(w[i] * s)) / Math.PI;
		}
		return data;
	}

	public double[] getS1(double[] y) {
		double[] s = new double[p];
		for (int i = 0; i < p; i++)
			s[i] = Efast.shareAt(y, w[i], mi);
		return s;
	}
}
