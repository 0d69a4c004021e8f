/*
 * Checks the sensitivity measures on data with known answers. It computes correlation coefficients
 * of a cubic and of the linear model, then Sobol, eFAST and Morris indices of that model from each
 * method's own sample.
 */
package se.belbezo.math.stat.sensitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.commons.math3.random.MersenneTwister;
import org.junit.Test;

import se.belbezo.math.common.ESamplingType;
import se.belbezo.math.stat.boot.Bootci;
import se.belbezo.math.stat.boot.fun.Pearson;
import se.belbezo.math.stat.samp.SampUtil;

/** y = x1 + 2 x2 with x uniform on (0, 1): S1 = ST = (0.2, 0.8); SRC = (1, 2) / sqrt(5). */
public class SensitivityTest {

	private static double[] linear(double[][] x) {
		double[] y = new double[x[0].length];
		for (int j = 0; j < y.length; j++)
			y[j] = x[0][j] + 2 * x[1][j];
		return y;
	}

	@Test
	public void correlationCoefficientsOfKnownData() {
		double[] x = { 1, 2, 3, 4, 5 };
		double[] y = { 1, 8, 27, 64, 125 };
		// y = x³ is monotone, so its ranks match those of x and Spearman is exactly 1, while
		// Pearson stays below 1 at 0.9431.
		assertEquals(1.0, Sensitivity.spearman(y, new double[][] { x })[0], 1e-12);
		assertEquals(0.9431, Sensitivity.pearson(y, new double[][] { x })[0], 1e-4);
		// Rows are inputs and columns are the 5000 draws, the layout that linear reads.
		double[][] u = SampUtil.sample(ESamplingType.MC, 5000, 2, new MersenneTwister(3));
		double[] src = Sensitivity.src(linear(u), u);
		assertEquals(1 / Math.sqrt(5), src[0], 0.02);
		assertEquals(2 / Math.sqrt(5), src[1], 0.02);
		// 200 bootstrap resamples with alpha 0.05 give a 95 % BCa interval; the first input's
		// interval must hold the full-sample coefficient.
		double[][] ci = Bootci.bca_ci(200, new Pearson(linear(u), u), 0.05);
		double r = Sensitivity.pearson(linear(u), u)[0];
		assertTrue(ci[0][0] < r && r < ci[0][1]);
	}

	@Test
	public void sobolIndicesOfLinearModel() {
		Sobol sobol = new Sobol(4096, 2, 2, ESamplingType.LPTAU);
		double[] y = linear(sobol.getSample());
		assertEquals(Sobol.getSampleSize(4096, 2, 2), y.length);
		assertEquals(0.2, sobol.getS1(y)[0], 0.02);
		assertEquals(0.8, sobol.getSt(y)[1], 0.02);
		// The model has no interaction, so the first index getSi returns is near zero.
		assertEquals(0.0, sobol.getSi(y).values().iterator().next(), 0.02);
	}

	@Test
	public void efastIndicesOfLinearModel() {
		Efast efast = new Efast(1001, 2, 4, 1, 5L);
		double[] y = linear(efast.getSample());
		assertEquals(0.2, efast.getS1(y)[0], 0.02);
		assertEquals(0.8, efast.getSt(y)[1], 0.02);
	}

	@Test
	public void morrisEffectsOfLinearModel() {
		Morris morris = new Morris(10, 2, 4, 9L);
		double[] y = linear(morris.getSample());
		// Every step in x2 changes y by twice the step, so its mean effect is 2, and the effects
		// of x1 never vary.
		assertEquals(2.0, morris.getMu(y)[1], 1e-9);
		assertEquals(0.0, morris.getSigma(y)[0], 1e-9);
	}

	@Test
	public void morrisSampleStaysInUnitCubeForOddLevels() {
		for (double[] row : new Morris(20, 3, 3, 1L).getSample())
			for (double v : row)
				assertTrue(v >= 0 && v <= 1);
	}
}
