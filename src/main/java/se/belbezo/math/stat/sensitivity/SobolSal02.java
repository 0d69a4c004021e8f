package se.belbezo.math.stat.sensitivity;

import se.belbezo.math.common.ESamplingType;

/**
 * The design of Saltelli (2002) for first-order and total indices of groups: blocks A, B, then
 * for each group i the block with group i from A and the rest from B, then for each group i the
 * block with group i from B and the rest from A; n (2p + 2) runs.
 */
public class SobolSal02 extends AbstractSobolDesign {

	public SobolSal02(int n, int p, ESamplingType sampling, long seed, int[] grps) {
		super(n, p, sampling, grps);
		setSeed(seed);
		blocks.add(all(true));
		addBlock();
		for (int i = 0; i < p; i++)
			addBlock(i);
		for (int i = 0; i < p; i++) {
			boolean[] b = all(true);
			b[i] = false;
			blocks.add(b);
		}
	}

	public static int getSampleSize(int n, int p) {
		return n * (2 * p + 2);
	}
}
