package se.belbezo.math.stat.samp;

import se.belbezo.math.common.FunctionDistributionMetadata;

/**
 * A probability distribution with its parameter values and optional truncation bounds.
 * pdf, cdf and inv are those of the untruncated distribution; sampling and the statistics
 * respect the truncation bounds.
 */
public interface IDistribution extends Cloneable {

	FunctionDistributionMetadata getMetadata();

	/** Parameter i in the order of the metadata; null when not set. */
	Object getPar(int i);

	/** The parameter with this key (or a truncation bound by its key). */
	Object getPar(String key);

	Object[] getPars();

	void setPar(Object value, int i);

	/** Sets the parameter with this key; a truncation key sets the bound. */
	void setPar(Object value, String key);

	void setPars(Object[] pars);

	double getTrMin();

	void setTrMin(double trMin);

	double getTrMax();

	void setTrMax(double trMax);

	boolean isTruncated();

	boolean isDiscrete();

	/** Cumulative probability below the lower truncation bound (a discrete distribution keeps the bound). */
	double cmin();

	double pdf(double x);

	double cdf(double x);

	double inv(double p);

	double[] pdf(double[] x);

	double[] cdf(double[] x);

	double[] inv(double[] p);

	/** n independent random values. */
	double[] rand(int n);

	/** n Latin hypercube values: one from each of n equally probable strata, in random order. */
	double[] lhsrand(int n);

	/** Smallest possible value, the truncation included. */
	double getMin();

	/** Largest possible value, the truncation included. */
	double getMax();

	double mean();

	double median();

	double mode();

	double var();

	double std();

	double skew();

	double kurt();

	IDistribution clone();
}
