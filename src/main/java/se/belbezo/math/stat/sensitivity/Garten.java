package se.belbezo.math.stat.sensitivity;

/**
 * Range sensitivity after Garten: a run at the nominal values, then for each parameter one run at
 * its minimum and one at its maximum, the others nominal. The index of a parameter is the output
 * change over its range relative to the nominal output, (y_max - y_min) / y_0.
 */
public class Garten {

	private final double[] nominal;

	private final double[] min;

	private final double[] max;

	public Garten(double[] nominal, double[] min, double[] max) {
		this.nominal = nominal;
		this.min = min;
		this.max = max;
	}

	public static int getSampleSize(int p) {
		return 2 * p + 1;
	}

	public double[][] getSample() {
		int p = nominal.length;
		double[][] data = new double[p][2 * p + 1];
		for (int i = 0; i < p; i++) {
			java.util.Arrays.fill(data[i], nominal[i]);
			data[i][2 * i + 1] = min[i];
			data[i][2 * i + 2] = max[i];
		}
		return data;
	}

	public static double[] getS1(double[] y) {
		int p = (y.length - 1) / 2;
		double[] s = new double[p];
		for (int i = 0; i < p; i++)
			s[i] = (y[2 * i + 2] - y[2 * i + 1]) / y[0];
		return s;
	}
}
