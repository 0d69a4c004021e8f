package se.belbezo.math.common;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.math3.special.Erf;
import org.apache.commons.math3.util.CombinatoricsUtils;

/**
 * Run-time functions of the expression language, called by generated model code, and the mapping
 * from a function or operator name of the language to the Java text that computes it
 * ({@link #get(String)}). Logical functions return 1 for true and 0 for false.
 * <p>
 * The interpolation functions take either two arrays (x sorted ascending, y) or, as written in
 * equations, the point followed by pairs: f(x, x1, y1, x2, y2, ...).
 */
public class EcoMath {

	public static final double EPS = Math.ulp(1.0);

	private static final Map<String, String> NAMES = new HashMap<String, String>();

	static {
		for (final String f : new String[] { "abs", "acos", "asin", "atan", "atan2", "ceil", "cos", "cosh", "exp",
				"floor", "hypot", "log", "log10", "sin", "sinh", "sqrt", "tan", "tanh" }) {
			NAMES.put(f, "Math." + f);
		}
		for (final String f : new String[] { "acosh", "asinh", "atanh", "and", "or", "not", "binomial", "erf", "erfc",
				"factorial", "fix", "log2", "max", "min", "mean", "sum", "product", "mod", "rem", "round",
				"useInputAbove", "useInputBelow", "useInputNearest", "interpolationExtrapolation",
				"interpolationUseEndValues" }) {
			NAMES.put(f, "EcoMath." + f);
		}
		NAMES.put("sign", "Math.signum");
		NAMES.put("power", "Math.pow");
		NAMES.put("if", "EcoMath.ifElse");
		NAMES.put("pi", "Math.PI");
		NAMES.put("eps", "EcoMath.EPS");
		// operators of the language that Java spells differently
		NAMES.put("=", "==");
		NAMES.put("<>", "!=");
		NAMES.put("~=", "!=");
		NAMES.put("&", "&&");
		NAMES.put("|", "||");
	}

	/**
	 * Java text for a function or operator name; a name without special spelling is returned as it
	 * is (e.g. "+").
	 */
	public String get(final String name) {
		final String javaName = NAMES.get(name);
		return javaName != null ? javaName : name;
	}

	public static double acosh(final double x) {
		return Math.log(x + Math.sqrt(x * x - 1.0));
	}

	public static double asinh(final double x) {
		return x < 0 ? -asinh(-x) : Math.log(x + Math.sqrt(x * x + 1.0));
	}

	public static double atanh(final double x) {
		return 0.5 * Math.log((1.0 + x) / (1.0 - x));
	}

	public static double and(final double a, final double b) {
		return a != 0 && b != 0 ? 1 : 0;
	}

	public static double or(final double a, final double b) {
		return a != 0 || b != 0 ? 1 : 0;
	}

	public static double not(final double a) {
		return a == 0 ? 1 : 0;
	}

	public static double ifElse(final double condition, final double ifTrue) {
		return ifElse(condition, ifTrue, 0);
	}

	public static double ifElse(final double condition, final double ifTrue, final double ifFalse) {
		return condition != 0 ? ifTrue : ifFalse;
	}

	public static double binomial(final double n, final double k) {
		return CombinatoricsUtils.binomialCoefficientDouble((int) n, (int) k);
	}

	public static double erf(final double x) {
		return Erf.erf(x);
	}

	public static double erfc(final double x) {
		return Erf.erfc(x);
	}

	public static double factorial(final double n) {
		return CombinatoricsUtils.factorialDouble((int) n);
	}

	public static double fix(final double x) {
		return x < 0 ? Math.ceil(x) : Math.floor(x);
	}

	public static double log2(final double x) {
		return Math.log(x) / Math.log(2.0);
	}

	/** Modulus with the sign of y; mod(x, 0) = x. */
	public static double mod(final double x, final double y) {
		return y == 0 ? x : x - Math.floor(x / y) * y;
	}

	/** Remainder with the sign of x; rem(x, 0) is NaN. */
	public static double rem(final double x, final double y) {
		return x - fix(x / y) * y;
	}

	/** Halves are rounded away from zero: round(-2.5) = -3. */
	public static double round(final double x) {
		return Math.signum(x) * Math.floor(Math.abs(x) + 0.5);
	}

	public static double max(final double... x) {
		double m = x[0];
		for (int i = 1; i < x.length; i++) {
			m = Math.max(m, x[i]);
		}
		return m;
	}

	public static double min(final double... x) {
		double m = x[0];
		for (int i = 1; i < x.length; i++) {
			m = Math.min(m, x[i]);
		}
		return m;
	}

	public static double sum(final double... x) {
		double s = 0;
		for (final double v : x) {
			s += v;
		}
		return s;
	}

	public static double mean(final double... x) {
		return sum(x) / x.length;
	}

	public static double product(final double... x) {
		double p = 1;
		for (final double v : x) {
			p *= v;
		}
		return p;
	}

	/** y of the last x at or below t; below the first x, the first y. */
	public static double useInputBelow(final double[] x, final double[] y, final double t) {
		final int i = below(x, t);
		return y[i < 0 ? 0 : i];
	}

	/** y of the first x at or above t; above the last x, the last y. */
	public static double useInputAbove(final double[] x, final double[] y, final double t) {
		final int i = below(x, t);
		if (i >= 0 && x[i] == t) {
			return y[i];
		}
		return y[Math.min(i + 1, x.length - 1)];
	}

	/** y of the x nearest to t; halfway between, the upper one. */
	public static double useInputNearest(final double[] x, final double[] y, final double t) {
		final int i = below(x, t);
		if (i < 0) {
			return y[0];
		}
		if (i == x.length - 1) {
			return y[i];
		}
		return t - x[i] < x[i + 1] - t ? y[i] : y[i + 1];
	}

	/** Linear interpolation, extended along the first and last segments outside the x range. */
	public static double interpolationExtrapolation(final double[] x, final double[] y, final double t) {
		if (x.length == 1) {
			return y[0];
		}
		final int i = Math.max(0, Math.min(below(x, t), x.length - 2));
		return y[i] + (t - x[i]) * (y[i + 1] - y[i]) / (x[i + 1] - x[i]);
	}

	/** Linear interpolation, holding the first and last y outside the x range. */
	public static double interpolationUseEndValues(final double[] x, final double[] y, final double t) {
		if (t <= x[0]) {
			return y[0];
		}
		if (t >= x[x.length - 1]) {
			return y[x.length - 1];
		}
		return interpolationExtrapolation(x, y, t);
	}

	public static double useInputBelow(final double t, final double... pairs) {
		return useInputBelow(xs(pairs), ys(pairs), t);
	}

	public static double useInputAbove(final double t, final double... pairs) {
		return useInputAbove(xs(pairs), ys(pairs), t);
	}

	public static double useInputNearest(final double t, final double... pairs) {
		return useInputNearest(xs(pairs), ys(pairs), t);
	}

	public static double interpolationExtrapolation(final double t, final double... pairs) {
		return interpolationExtrapolation(xs(pairs), ys(pairs), t);
	}

	public static double interpolationUseEndValues(final double t, final double... pairs) {
		return interpolationUseEndValues(xs(pairs), ys(pairs), t);
	}

	/** Index of the last x at or below t, -1 if t is below all (x ascending). */
	private static int below(final double[] x, final double t) {
		int lo = 0;
		int hi = x.length - 1;
		if (t < x[0]) {
			return -1;
		}
		while (lo < hi) {
			final int mid = (lo + hi + 1) >>> 1;
			if (x[mid] <= t) {
				lo = mid;
			} else {
				hi = mid - 1;
			}
		}
		return lo;
	}

	private static double[] xs(final double[] pairs) {
		final double[] x = new double[pairs.length / 2];
		for (int i = 0; i < x.length; i++) {
			x[i] = pairs[2 * i];
		}
		return x;
	}

	private static double[] ys(final double[] pairs) {
		final double[] y = new double[pairs.length / 2];
		for (int i = 0; i < y.length; i++) {
			y[i] = pairs[2 * i + 1];
		}
		return y;
	}
}
