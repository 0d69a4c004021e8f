package se.belbezo.math.stat.samp.hist;

import se.belbezo.math.stat.Descriptive;

/** Number of histogram bins for a sample by a named rule. */
public final class BinSize {

	private BinSize() {
	}

	/**
	 * @param rule
	 *            "Freedman-Diaconis" (width 2 IQR n^-1/3), "Scott" (3.49 std n^-1/3), "Sturges"
	 *            (log2 n + 1 bins), "Venables-Ripley" (Scott's width with the robust spread
	 *            min(std, IQR / 1.349)) or "Optimal" (the bin count minimizing the cost of
	 *            Shimazaki and Shinomoto, 2007)
	 */
	public static int getSize(double[] data, String rule) {
		int n = data.length;
		double range = Descriptive.range(data);
		if (n < 2 || range == 0)
			return 1;
		double iqr = Descriptive.prctile(data, 75) - Descriptive.prctile(data, 25);
		double std = Descriptive.std(data);
		double width;
		if ("Freedman-Diaconis".equals(rule))
			width = 2 * iqr * Math.pow(n, -1.0 / 3);
		else if ("Scott".equals(rule))
			width = 3.49 * std * Math.pow(n, -1.0 / 3);
		else if ("Venables-Ripley".equals(rule))
			width = 3.49 * Math.min(std, iqr > 0 ? iqr / 1.349 : std) * Math.pow(n, -1.0 / 3);
		else if ("Optimal".equals(rule))
			return optimal(data, range);
		else
			return (int) Math.ceil(Math.log(n) / Math.log(2) + 1);
		return width > 0 ? Math.max(1, (int) Math.ceil(range / width)) : 1;
	}

	private static int optimal(double[] data, double range) {
		double min = Descriptive.min(data);
		int best = 1;
		double bestCost = Double.POSITIVE_INFINITY;
		for (int bins = 2; bins <= Math.min(data.length, 200); bins++) {
			double w = range / bins;
			int[] counts = new int[bins];
			for (double v : data)
				counts[Math.min(bins - 1, (int) ((v - min) / w))]++;
			double mean = 0, var = 0;
			for (int c : counts)
				mean += c / (double) bins;
			for (int c : counts)
				var += (c - mean) * (c - mean) / bins;
			double cost = (2 * mean - var) / (w * w);
			if (cost < bestCost) {
				bestCost = cost;
				best = bins;
			}
		}
		return best;
	}
}
