/*
 * Checks EcoMath's table lookups, each rule on the points (0, 10), (1, 20) and (3, 40), and its
 * MATLAB-style rounding and name mapping.
 */
package se.belbezo.math.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EcoMathTest {
	private static final double[] X = { 0, 1, 3 };
	private static final double[] Y = { 10, 20, 40 };

	@Test
	public void interpolationRules() {
		assertEquals(15, EcoMath.interpolationUseEndValues(X, Y, 0.5), 1e-12);
		assertEquals(10, EcoMath.interpolationUseEndValues(X, Y, -1), 0);
		// Below the table, the first segment's slope of 10 gives 10 - 10 = 0 at -1; above it, the
		// last slope (40 - 20) / 2 = 10 gives 50 at 4.
		assertEquals(0, EcoMath.interpolationExtrapolation(X, Y, -1), 1e-12);
		assertEquals(50, EcoMath.interpolationExtrapolation(X, Y, 4), 1e-12);
		assertEquals(20, EcoMath.useInputBelow(X, Y, 2.9), 0);
		assertEquals(40, EcoMath.useInputAbove(X, Y, 1.1), 0);
		assertEquals(20, EcoMath.useInputAbove(X, Y, 1), 0);
		assertEquals(40, EcoMath.useInputNearest(X, Y, 2.5), 0);
		// equation form: the point, then pairs (x1, y1, x2, y2, ...)
		assertEquals(30, EcoMath.interpolationUseEndValues(2, 1, 20, 3, 40), 1e-12);
	}

	@Test
	public void matlabStyleRounding() {
		// Halves round away from zero. mod takes the divisor's sign (-5 mod 3 = 1), and rem takes
		// the dividend's.
		assertEquals(-3, EcoMath.round(-2.5), 0);
		assertEquals(-2, EcoMath.fix(-2.7), 0);
		assertEquals(1, EcoMath.mod(-5, 3), 0);
		assertEquals(-2, EcoMath.rem(-5, 3), 0);
		assertEquals("Math.pow", new EcoMath().get("power"));
		assertEquals("+", new EcoMath().get("+"));
	}
}
