package se.belbezo.math.stat.boot.fun;

/**
 * A statistic of an output y against inputs x (x[input][run]) that {@link se.belbezo.math.stat.boot.Bootci}
 * can evaluate on resampled runs.
 */
public abstract class AbstractBootFun {

	private final double[] y;

	private final double[][] x;

	protected AbstractBootFun(double[] y, double[][] x) {
		this.y = y;
		this.x = x;
	}

	/** The statistic, one value per element. */
	protected abstract double[] compute(double[] y, double[][] x);

	public int getSampleSize() {
		return y.length;
	}

	/** The statistic on all runs. */
	public double[] eval() {
		return compute(y, x);
	}

	/** The statistic on the runs idx (repetitions allowed). */
	public double[] eval(int[] idx) {
		double[] ys = new double[idx.length];
		double[][] xs = new double[x.length][idx.length];
		for (int j = 0; j < idx.length; j++) {
			ys[j] = y[idx[j]];
			for (int i = 0; i < x.length; i++)
				xs[i][j] = x[i][idx[j]];
		}
		return compute(ys, xs);
	}
}
