package se.belbezo.math.stat.sensitivity;

/**
 * One-at-a-time local sensitivity: a run at the nominal values, then one run for each parameter
 * with that parameter raised by the given percentage. The index of a parameter is the relative
 * change of the output, (y_i - y_0) / y_0.
 */
public class Local {

	private final double[] nominal;

	private final double percentage;

	public Local(double[] nominal, double percentage) {
		this.nominal = nominal;
		this.percentage = percentage;
	}

	public static int getSampleSize(int p) {
		return p + 1;
	}

	public double[][] getSample() {
		int p = nominal.length;
		double[][] data = new double[p][p + 1];
		for (int i = 0; i < p; i++) {
			java.util.Arrays.fill(data[i], nominal[i]);
			data[i][i + 1] = nominal[i] * (1 + percentage / 100);
		}
		return data;
	}

	public static double[] getS1(double[] y, int p) {
		double[] s = new double[p];
		for (int i = 0; i < p; i++)
			s[i] = (y[i + 1] - y[0]) / y[0];
		return s;
	}
}
