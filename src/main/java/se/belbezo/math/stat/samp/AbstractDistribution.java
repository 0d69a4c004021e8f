package se.belbezo.math.stat.samp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.math3.distribution.IntegerDistribution;
import org.apache.commons.math3.distribution.RealDistribution;
import org.apache.commons.math3.random.RandomGenerator;
import org.apache.commons.math3.special.Erf;

import se.belbezo.math.common.BoundaryConditions;
import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * Base of the distributions. A subclass gives its metadata and either a Commons Math
 * distribution (createReal or createInteger) or its own pdf and cdf, plus inv where it has a
 * closed form (otherwise the cdf is inverted numerically). Sampling is by inversion of the cdf
 * between the truncation bounds; the statistics are computed from the quantiles of the
 * (truncated) distribution.
 */
public abstract class AbstractDistribution implements IDistribution {

	public static final FunctionParameterMetadata<Double> TR_MIN_METADATA = new FunctionParameterMetadata<Double>(
			"trmin", "Truncation min", Double.valueOf(Double.NEGATIVE_INFINITY), "Lower truncation bound");

	public static final FunctionParameterMetadata<Double> TR_MAX_METADATA = new FunctionParameterMetadata<Double>(
			"trmax", "Truncation max", Double.valueOf(Double.POSITIVE_INFINITY), "Upper truncation bound");

	/** Commons Math distributions are made without a generator: sampling goes through inv. */
	protected static final RandomGenerator NO_RNG = null;

	/** Number of quantiles the statistics are computed from. */
	private static final int QUANTILES = 2000;

	private final FunctionDistributionMetadata metadata;

	private Object[] pars;

	private double trMin = Double.NEGATIVE_INFINITY;

	private double trMax = Double.POSITIVE_INFINITY;

	private RealDistribution real;

	private IntegerDistribution integer;

	/** The quantiles the statistics use, kept until a parameter or bound changes. */
	private double[] quantiles;

	/** The quantiles at the normal scores, which the moments use, kept like the quantiles. */
	private double[] scores;

	/** Starts with the default values of the metadata. */
	protected AbstractDistribution(FunctionDistributionMetadata metadata) {
		this.metadata = metadata;
		pars = new Object[metadata.getNumberOfParameters()];
		for (int i = 0; i < pars.length; i++)
			pars[i] = metadata.getParameterMetadata(i).getDefaultValue();
	}

	/** A parameter description; condition may be null, e.g. "0&lt;x". */
	protected static FunctionParameterMetadata<Double> par(String key, String name, double def, String condition) {
		return new FunctionParameterMetadata<Double>(key, name, Double.valueOf(def), name,
				condition != null ? new BoundaryConditions(condition) : null);
	}

	/** A bound that may be left unset (null) to be taken from the parameter's own min or max. */
	protected static FunctionParameterMetadata<Double> autoPar(String key, String name, double def) {
		return new FunctionParameterMetadata<Double>(key, name, Double.valueOf(def), name, null, true);
	}

	protected static FunctionParameterMetadata<double[]> arrayPar(String key, String name, double[] def) {
		return new FunctionParameterMetadata<double[]>(key, name, def, name);
	}

	/** Standard normal cdf. */
	protected static double phi(double x) {
		return 0.5 * Erf.erfc(-x / Math.sqrt(2));
	}

	/** Standard normal quantile. */
	protected static double phiInv(double p) {
		return -Math.sqrt(2) * Erf.erfcInv(2 * p);
	}

	/** Standard normal density. */
	protected static double normPdf(double x) {
		return Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI);
	}

	@Override
	public FunctionDistributionMetadata getMetadata() {
		return metadata;
	}

	@Override
	public Object getPar(int i) {
		return pars[i];
	}

	@Override
	public Object getPar(String key) {
		if (TR_MIN_METADATA.getKey().equals(key))
			return Double.valueOf(trMin);
		if (TR_MAX_METADATA.getKey().equals(key))
			return Double.valueOf(trMax);
		int i = indexOf(key);
		return i >= 0 ? pars[i] : null;
	}

	private int indexOf(String key) {
		for (int i = 0; i < pars.length; i++)
			if (metadata.getParameterMetadata(i).getKey().equals(key))
				return i;
		return -1;
	}

	@Override
	public Object[] getPars() {
		return pars.clone();
	}

	@Override
	public void setPar(Object value, int i) {
		pars[i] = value;
		changed();
	}

	@Override
	public void setPar(Object value, String key) {
		if (TR_MIN_METADATA.getKey().equals(key))
			setTrMin(value != null ? num(value) : Double.NEGATIVE_INFINITY);
		else if (TR_MAX_METADATA.getKey().equals(key))
			setTrMax(value != null ? num(value) : Double.POSITIVE_INFINITY);
		else {
			int i = indexOf(key);
			if (i >= 0)
				setPar(value, i);
		}
	}

	@Override
	public void setPars(Object[] values) {
		for (int i = 0; i < pars.length && i < values.length; i++)
			pars[i] = values[i];
		changed();
	}

	private void changed() {
		real = null;
		integer = null;
		quantiles = scores = null;
	}

	@Override
	public double getTrMin() {
		return trMin;
	}

	@Override
	public void setTrMin(double trMin) {
		this.trMin = trMin;
		quantiles = scores = null;
	}

	@Override
	public double getTrMax() {
		return trMax;
	}

	@Override
	public void setTrMax(double trMax) {
		this.trMax = trMax;
		quantiles = scores = null;
	}

	@Override
	public boolean isTruncated() {
		return trMin > lower() || trMax < upper();
	}

	/** Parameter i as a number. */
	protected double d(int i) {
		return num(pars[i]);
	}

	private static double num(Object o) {
		return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(o.toString());
	}

	/** Parameter i as an array of numbers (from an array, a collection or a text like "{1, 2}" or "1 2"). */
	protected double[] a(int i) {
		Object o = pars[i];
		if (o instanceof double[])
			return (double[]) o;
		if (o instanceof Object[]) {
			Object[] v = (Object[]) o;
			double[] r = new double[v.length];
			for (int j = 0; j < v.length; j++)
				r[j] = num(v[j]);
			return r;
		}
		if (o instanceof Collection) {
			double[] r = new double[((Collection<?>) o).size()];
			Iterator<?> it = ((Collection<?>) o).iterator();
			for (int j = 0; j < r.length; j++)
				r[j] = num(it.next());
			return r;
		}
		String[] s = o.toString().replaceAll("[\\[\\]{}]", " ").trim().split("[\\s,;]+");
		double[] r = new double[s.length];
		for (int j = 0; j < s.length; j++)
			r[j] = Double.parseDouble(s[j]);
		return r;
	}

	/** The Commons Math distribution for the current parameters, or null. */
	protected RealDistribution createReal() {
		return null;
	}

	/** The Commons Math discrete distribution for the current parameters, or null. */
	protected IntegerDistribution createInteger() {
		return null;
	}

	protected final RealDistribution real() {
		if (real == null)
			real = createReal();
		return real;
	}

	protected final IntegerDistribution integer() {
		if (integer == null)
			integer = createInteger();
		return integer;
	}

	@Override
	public boolean isDiscrete() {
		return integer() != null;
	}

	/** Lower end of the support of the untruncated distribution. */
	protected double lower() {
		if (real() != null)
			return real().getSupportLowerBound();
		if (integer() != null)
			return integer().getSupportLowerBound();
		return Double.NEGATIVE_INFINITY;
	}

	/** Upper end of the support of the untruncated distribution. */
	protected double upper() {
		if (real() != null)
			return real().getSupportUpperBound();
		if (integer() != null)
			return integer().getSupportUpperBound();
		return Double.POSITIVE_INFINITY;
	}

	@Override
	public double pdf(double x) {
		if (real() != null)
			return real().density(x);
		if (integer() != null)
			return x == Math.rint(x) ? integer().probability((int) x) : 0;
		throw new UnsupportedOperationException();
	}

	@Override
	public double cdf(double x) {
		if (real() != null)
			return real().cumulativeProbability(x);
		if (integer() != null) {
			if (x < integer().getSupportLowerBound())
				return 0;
			return x >= Integer.MAX_VALUE ? 1 : integer().cumulativeProbability((int) Math.floor(x));
		}
		throw new UnsupportedOperationException();
	}

	@Override
	public double inv(double p) {
		if (real() != null)
			return real().inverseCumulativeProbability(p);
		if (integer() != null)
			return integer().inverseCumulativeProbability(p);
		return invNumeric(p);
	}

	/** Inverts the cdf by bisection, after widening a bracket where the support is unbounded. */
	protected double invNumeric(double p) {
		double lo = lower(), hi = upper();
		if (p <= 0)
			return lo;
		if (p >= 1)
			return hi;
		double step = 1;
		if (Double.isInfinite(lo)) {
			lo = Double.isInfinite(hi) ? -1 : hi - 1;
			while (cdf(lo) > p && lo > -1e300) {
				lo -= step;
				step *= 2;
			}
		}
		step = 1;
		if (Double.isInfinite(hi)) {
			hi = lo + 1;
			while (cdf(hi) < p && hi < 1e300) {
				hi += step;
				step *= 2;
			}
		}
		for (int k = 0; k < 200 && hi - lo > 1e-14 * Math.max(1, Math.abs(lo)); k++) {
			double mid = lo + (hi - lo) / 2;
			if (cdf(mid) < p)
				lo = mid;
			else
				hi = mid;
		}
		return lo + (hi - lo) / 2;
	}

	@Override
	public double[] pdf(double[] x) {
		double[] r = new double[x.length];
		for (int i = 0; i < x.length; i++)
			r[i] = pdf(x[i]);
		return r;
	}

	@Override
	public double[] cdf(double[] x) {
		double[] r = new double[x.length];
		for (int i = 0; i < x.length; i++)
			r[i] = cdf(x[i]);
		return r;
	}

	@Override
	public double[] inv(double[] p) {
		double[] r = new double[p.length];
		for (int i = 0; i < p.length; i++)
			r[i] = inv(p[i]);
		return r;
	}

	/** Cumulative probability of the lower truncation bound. */
	@Override
	public double cmin() {
		if (trMin == Double.NEGATIVE_INFINITY)
			return 0;
		// A discrete distribution keeps the value trMin itself.
		return isDiscrete() ? cdf(Math.ceil(trMin) - 1) : cdf(trMin);
	}

	private double cmax() {
		return trMax == Double.POSITIVE_INFINITY ? 1 : cdf(trMax);
	}

	/** Values of the truncated distribution at the probabilities u in [0, 1]. */
	private double[] truncatedInv(double[] u) {
		return inv(SampUtil.transformSampleForCutoff(u, cmin(), cmax()));
	}

	@Override
	public double[] rand(int n) {
		return truncatedInv(SampUtil.rand(n, SampUtil.getRandom()));
	}

	@Override
	public double[] lhsrand(int n) {
		return truncatedInv(SampUtil.lhs(n, SampUtil.getRandom()));
	}

	@Override
	public double getMin() {
		return Math.max(lower(), trMin);
	}

	@Override
	public double getMax() {
		return Math.min(upper(), trMax);
	}

	/** Equally spaced quantiles of the truncated distribution (midpoints of QUANTILES strata). */
	private double[] quantiles() {
		if (quantiles == null) {
			double[] u = new double[QUANTILES];
			for (int i = 0; i < u.length; i++)
				u[i] = (i + 0.5) / u.length;
			quantiles = truncatedInv(u);
		}
		return quantiles;
	}

	/** Quantiles of the truncated distribution at the normal scores z(i). */
	private double[] scores() {
		if (scores == null) {
			double[] u = new double[QUANTILES];
			for (int i = 0; i < u.length; i++)
				u[i] = phi(z(i));
			scores = truncatedInv(u);
		}
		return scores;
	}

	/** Normal score beyond which an unbounded side of the moments is taken from the density. */
	private static final double TAIL = 6;

	/** Width of the strata of the normal scores. */
	private static final double STEP = 15.0 / QUANTILES;

	/** Midpoints of QUANTILES equal strata of the normal scores from -7.5 to 7.5. */
	private static double z(int i) {
		return 7.5 * (2 * (i + 0.5) / QUANTILES - 1);
	}

	@Override
	public double mean() {
		return moments()[0];
	}

	@Override
	public double var() {
		return moments()[1];
	}

	@Override
	public double std() {
		return Math.sqrt(var());
	}

	@Override
	public double skew() {
		return moments()[2];
	}

	@Override
	public double kurt() {
		return moments()[3];
	}

	/**
	 * Mean, variance, skewness and kurtosis: of a discrete distribution over the integers between
	 * the quantiles at the normal scores, each with its probability; else over these quantiles,
	 * weighted with the normal density of their scores, so that the tails count in full. An
	 * unbounded side takes its quantiles to the normal score TAIL only, where the upper ones are
	 * still exact, and the density beyond, out to where it underflows; a moment whose terms there
	 * have not died away does not exist (infinite, or undefined where both sides diverge).
	 */
	private double[] moments() {
		List<double[]> p = new ArrayList<double[]>(), ends = new ArrayList<double[]>();
		double[] q = scores();
		double c = cmax() - cmin();
		if (isDiscrete() && q[q.length - 1] - q[0] < 1e6)
			for (double x = q[0]; x <= q[q.length - 1]; x++)
				p.add(new double[] { x, pdf(x) / c });
		else {
			for (int i = 0; i < q.length; i++)
				if (Math.abs(z(i)) < TAIL || !Double.isInfinite(z(i) > 0 ? getMax() : getMin()))
					p.add(new double[] { q[i], normPdf(z(i)) * 15 / QUANTILES });
			for (int side = -1; side <= 1; side += 2)
				if (Double.isInfinite(side > 0 ? getMax() : getMin()))
					ends.add(tail(side, c, p));
		}
		double m = 0;
		for (double[] x : p)
			m += x[0] * x[1];
		double[] s = new double[5], a = new double[5];
		for (double[] x : p) {
			double d = 1;
			for (int k = 1; k <= 4; k++) {
				s[k] += (d *= x[0] - m) * x[1];
				a[k] += Math.abs(d) * x[1];
			}
		}
		for (double[] x : ends)
			for (int k = 1; k <= 4; k++)
				if (Math.pow(Math.abs(x[0] - m), k) * x[1] > 1e-9 * a[k])
					s[k] += Math.pow(Math.signum(x[0] - m), k) * Double.POSITIVE_INFINITY;
		return new double[] { m + s[1], s[2], s[3] / Math.pow(s[2], 1.5), s[4] / (s[2] * s[2]) };
	}

	/**
	 * Adds to p the points x = x1 + s (e^(r t) - 1) / r beyond the quantile x1 at the normal score
	 * TAIL on a side, t at the midpoints of steps STEP, each weighted with its probability, until
	 * the density underflows; s and r are the slope and curvature of the quantile at TAIL, so that
	 * the steps go on from those of the scores. Returns the last point.
	 */
	private double[] tail(int side, double c, List<double[]> p) {
		double x1 = truncatedInv(new double[] { phi(side * TAIL) })[0];
		double s = side * c * normPdf(TAIL) / pdf(x1), e = 1e-6 * s;
		double r = Math.max(1e-3, -TAIL - s * Math.log(pdf(x1 + e) / pdf(x1 - e)) / (2 * e)), last[] = { x1, 0 };
		for (double t = STEP / 2, x, f; t < 710 && (f = pdf(x = x1 + s * Math.expm1(r * t) / r)) > 0; t += STEP)
			p.add(last = new double[] { x, f / c * Math.abs(s) * Math.exp(r * t) * STEP });
		return last;
	}

	@Override
	public double median() {
		return truncatedInv(new double[] { 0.5 })[0];
	}

	/** The quantile with the highest density. */
	@Override
	public double mode() {
		double best = Double.NaN, max = -1;
		for (double x : quantiles()) {
			double f = pdf(x);
			if (f > max) {
				max = f;
				best = x;
			}
		}
		return best;
	}

	@Override
	public AbstractDistribution clone() {
		try {
			AbstractDistribution d = (AbstractDistribution) super.clone();
			d.pars = pars.clone();
			d.changed();
			return d;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
