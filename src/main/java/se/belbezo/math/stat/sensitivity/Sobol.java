package se.belbezo.math.stat.sensitivity;

import java.util.LinkedHashMap;
import java.util.Map;

import se.belbezo.math.common.ESamplingType;

/**
 * Sobol' indices up to a chosen order from the blocks A, B and, for each set u of 1..order
 * factors (sets of one size in lexicographic order, smaller sizes first), the block C_u with the
 * factors u from A and the rest from B. Closed index of u: mean(f(A)(f(C_u) - f(B))) / V; total
 * index of i: mean((f(B) - f(C_i))^2) / 2V.
 */
public class Sobol extends AbstractSobolDesign {

	private final int order;

	private final Map<int[], Integer> blockOf = new LinkedHashMap<int[], Integer>();

	public Sobol(int n, int p, int order, ESamplingType sampling) {
		this(n, p, order, sampling, null);
	}

	public Sobol(int n, int p, int order, ESamplingType sampling, int[] grps) {
		super(n, p, sampling, grps);
		this.order = Math.max(1, Math.min(order, p));
		addBlock(all(true));
		addBlock();
		for (int k = 1; k <= this.order; k++)
			for (int[] u : combinations(p, k)) {
				blockOf.put(u, blocks.size());
				addBlock(u);
			}
	}

	private void addBlock(boolean[] b) {
		blocks.add(b);
	}

	/** Number of model runs: n (2 + sum over k = 1..order of C(p, k)). */
	public static int getSampleSize(int n, int p, int order) {
		int blocks = 2;
		for (int k = 1; k <= Math.min(order, p); k++)
			blocks += binomial(p, k);
		return n * blocks;
	}

	public double[] getS1(double[] y) {
		double v = variance(y);
		double[] a = block(y, 0), b = block(y, 1);
		double[] s = new double[p];
		for (int i = 0; i < p; i++)
			s[i] = shared(a, b, block(y, 2 + i)) / v;
		return s;
	}

	public double[] getSt(double[] y) {
		double v = variance(y);
		double[] b = block(y, 1);
		double[] s = new double[p];
		for (int i = 0; i < p; i++)
			s[i] = unshared(b, block(y, 2 + i)) / v;
		return s;
	}

	/**
	 * Interaction indices of the sets of 2..order factors, in the block order: the closed index of
	 * a set minus the indices of all its proper subsets. Keys are Integer[] of factor indices.
	 */
	public Map<Object[], Double> getSi(double[] y) {
		double v = variance(y);
		double[] a = block(y, 0), b = block(y, 1);
		Map<Integer, Double> pure = new LinkedHashMap<Integer, Double>();
		Map<Object[], Double> r = new LinkedHashMap<Object[], Double>();
		for (Map.Entry<int[], Integer> e : blockOf.entrySet()) {
			int[] u = e.getKey();
			int mask = 0;
			for (int f : u)
				mask |= 1 << f;
			double s = shared(a, b, block(y, e.getValue())) / v;
			// Subtract every proper non-empty subset, all of which have been computed before.
			for (int sub = (mask - 1) & mask; sub > 0; sub = (sub - 1) & mask)
				s -= pure.get(sub);
			pure.put(mask, s);
			if (u.length > 1) {
				Integer[] key = new Integer[u.length];
				for (int j = 0; j < u.length; j++)
					key[j] = u[j];
				r.put(key, s);
			}
		}
		return r;
	}

	static int binomial(int p, int k) {
		long r = 1;
		for (int i = 1; i <= k; i++)
			r = r * (p - k + i) / i;
		return (int) r;
	}

	/** All k-subsets of 0..p-1 in lexicographic order. */
	static java.util.List<int[]> combinations(int p, int k) {
		java.util.List<int[]> r = new java.util.ArrayList<int[]>();
		int[] c = new int[k];
		for (int i = 0; i < k; i++)
			c[i] = i;
		while (k <= p) {
			r.add(c.clone());
			int i = k - 1;
			while (i >= 0 && c[i] == p - k + i)
				i--;
			if (i < 0)
				break;
			c[i]++;
			for (int j = i + 1; j < k; j++)
				c[j] = c[j - 1] + 1;
		}
		return r;
	}
}
