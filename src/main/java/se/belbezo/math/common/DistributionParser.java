/*
 * Maps distribution keys and display names to classes in se.belbezo.math.stat.samp.dist, turns
 * text into configured IDistribution objects and writes them back as text. The one shared
 * instance, built on the first getInstance call, loads each listed class by reflection, keeps its
 * metadata and indexes the class under normalized names. parse takes the name before the first
 * parenthesis, splits the arguments at top-level commas, converts each one by its parameter's
 * declared type, and sets truncation bounds from two extra arguments. createStringNewStyle writes
 * the key, every parameter and, when truncated, both bounds.
 */
package se.belbezo.math.common;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import se.belbezo.math.stat.samp.IDistribution;

/**
 * Reads and writes distributions as text: Name(p1, p2, ..., [trmin, trmax]), e.g.
 * "Norm(0, 1)" or "normal(0, 1, -2, 2)" (truncated to [-2, 2]). The name is the key of a
 * distribution or, ignoring case, spaces and signs, its display name ("lognormal" for Logn).
 * Array parameters are written in brackets, "[1 2 3]"; "auto" stands for an automatic value.
 * Classic mode marks text from projects older than version 6, whose names are the display names;
 * both spellings are read in either mode.
 */
public class DistributionParser {

	/**
	 * Joined to each name in DISTRIBUTIONS to form the class name for Class.forName, e.g. Norm
	 * gives se.belbezo.math.stat.samp.dist.Norm.
	 */
	private static final String PACKAGE = "se.belbezo.math.stat.samp.dist.";
	/**
	 * Simple class names tried when the instance is built; a class that cannot be loaded or
	 * instantiated is skipped and cannot be parsed.
	 */
	private static final String[] DISTRIBUTIONS = { "Ade", "Alpha", "Anglit", "Arcsin", "Bern", "Beta", "BetaGeneral",
			"Bino", "Bisa", "Brad", "Burr", "Cauchy", "Chi", "Chi2", "Erf", "Erl", "Ev", "EvMin", "Exp", "F", "Fali",
			"Fisk", "Gam", "General", "Geo", "Gev", "Gom", "Gp", "Histogrm", "Hyge", "Hyse", "InvGam", "Invg", "Jsb",
			"Jsu", "Kuma", "Laplace", "Logb", "Logistic", "Logn", "Logn2", "Logn3", "Logn4", "Logn5", "Logt", "Logu",
			"Maxwell", "Nakagami", "Nbin", "Ncx2", "Norm", "Norm2", "Norm3", "NormTrunc", "PG", "Pareto", "Pareto2",
			"Pearson5", "Pearson6", "Pert", "Poiss", "Pow", "Quad", "Rayl", "Recipr", "Rice", "T", "Tls", "Tra",
			"Triang", "Trigen", "Tsp", "Unid", "Unif", "Uquad", "Wbl" };

	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static DistributionParser instance;

	/** Distribution classes by normalized key and by normalized display name. */
	private final Map<String, Class<?>> byName = new LinkedHashMap<String, Class<?>>();
	/**
	 * Metadata of each class that loaded, in DISTRIBUTIONS order; getAvailableMetadata hands out
	 * this same set object.
	 */
	private final Set<FunctionDistributionMetadata> metadata = new LinkedHashSet<FunctionDistributionMetadata>();
	private boolean classic;

	private DistributionParser() {
		for (final String name : DISTRIBUTIONS) {
			try {
				final Class<?> c = Class.forName(PACKAGE + name);
				// Each class is instantiated once with its no-argument constructor just to read
				// its metadata; any exception skips that class.
				final FunctionDistributionMetadata m = ((IDistribution) c.newInstance()).getMetadata();
				metadata.add(m);
				// Keys are indexed in this first pass, so a key wins over any display name that
				// normalizes to the same text.
				byName.put(normalize(m.getKey()), c);
			} catch (final Exception e) {
				// a distribution the library lacks is not offered
			}
		}
		// Display names come second and only fill names nobody took yet; each maps to the class
		// the metadata reports.
		for (final FunctionDistributionMetadata m : metadata) {
			final String display = normalize(m.getDisplayName());
			if (!byName.containsKey(display)) {
				byName.put(display, m.getDistributionClass());
			}
		}
	}

	/**
	 * Synchronized so that two first calls at once cannot build two parsers; the reflective
	 * loading runs only on the first call.
	 */
	public static synchronized DistributionParser getInstance() {
		if (instance == null) {
			instance = new DistributionParser();
		}
		return instance;
	}

	public boolean isClassic() {
		return classic;
	}

	public void setClassic(final boolean classic) {
		this.classic = classic;
	}

	public Set<FunctionDistributionMetadata> getAvailableMetadata() {
		return metadata;
	}

	/** Version of the distribution within its group, e.g. 2 for the second lognormal. */
	public int getVersion(final FunctionDistributionMetadata m) {
		return m.getVersion();
	}

	public IDistribution parse(final String text) throws ParseException {
		if (text == null) {
			throw new ParseException("No distribution given", 0);
		}
		final String s = text.trim();
		final int open = s.indexOf('(');
		// The name must be non-empty and the text must end with ')': "(0, 1)" and "Norm 0, 1" fail
		// at offset 0.
		if (open <= 0 || !s.endsWith(")")) {
			throw new ParseException("Not a distribution: " + text, 0);
		}
		// Lookup ignores case and everything but letters and digits, so "Log-Normal", "log normal"
		// and "lognormal" reach the same entry.
		final Class<?> c = byName.get(normalize(s.substring(0, open)));
		if (c == null) {
			throw new ParseException("Unknown distribution: " + s.substring(0, open), 0);
		}
		final IDistribution dist;
		try {
			// A fresh instance per call, so parameters start from the class defaults.
			dist = (IDistribution) c.newInstance();
		} catch (final Exception e) {
			throw new ParseException("Cannot create distribution " + c.getSimpleName() + ": " + e, 0);
		}
		// Text between the first '(' and the final ')'; open + 1 is only used as the position in
		// error messages.
		final List<String> args = split(s.substring(open + 1, s.length() - 1), open + 1);
		final FunctionDistributionMetadata m = dist.getMetadata();
		final int n = m.getNumberOfParameters();
		// Either n parameters or n plus trmin and trmax: with n = 2, two or four arguments pass
		// and three fail.
		if (args.size() != n && args.size() != n + 2) {
			throw new ParseException(String.format("%s takes %d parameters (or %d with truncation), not %d",
					m.getKey(), n, n + 2, args.size()), open);
		}
		// Starting from the current values lets an argument that is a name keep its default.
		final Object[] pars = dist.getPars();
		for (int i = 0; i < n; i++) {
			if (!isName(args.get(i)))
				pars[i] = value(args.get(i), m.getParameterMetadata(i).getParameterType(), open);
		}
		dist.setPars(pars);
		// Bounds are set only with both extra arguments; each named bound keeps its default, e.g.
		// "Norm(0, 1, -2, trmax)" sets only trmin.
		if (args.size() == n + 2) {
			if (!isName(args.get(n)))
				dist.setTrMin(number(args.get(n), open));
			if (!isName(args.get(n + 1)))
				dist.setTrMax(number(args.get(n + 1), open));
		}
		return dist;
	}

	/**
	 * A distribution by key or name with its default parameters, then those of the given
	 * {key, value} pairs whose value is not null.
	 */
	public IDistribution createDistribution(final String name, final Set<String[]> parameters) throws ParseException {
		final Class<?> c = byName.get(normalize(name));
		if (c == null) {
			throw new ParseException("Unknown distribution: " + name, 0);
		}
		final IDistribution dist;
		try {
			dist = (IDistribution) c.newInstance();
		} catch (final Exception e) {
			throw new ParseException("Cannot create distribution " + name + ": " + e, 0);
		}
		// Each pair is {key, value}; values go through number, so "inf" and "-inf" work, and a
		// malformed value throws with offset 0.
		for (final String[] p : parameters) {
			if (p[1] != null) {
				dist.setPar(Double.valueOf(number(p[1], 0)), p[0]);
			}
		}
		return dist;
	}

	/** Text of the distribution, read back by {@link #parse(String)}. */
	public static String createStringNewStyle(final IDistribution dist) {
		// Writes the key, not the display name, then the parameters in getPars order, e.g.
		// "Norm(0, 1)", with trmin and trmax appended when truncated.
		final StringBuilder b = new StringBuilder(dist.getMetadata().getKey()).append('(');
		final Object[] pars = dist.getPars();
		for (int i = 0; i < pars.length; i++) {
			if (i > 0) {
				b.append(", ");
			}
			b.append(format(pars[i]));
		}
		if (dist.isTruncated()) {
			b.append(", ").append(format(dist.getTrMin())).append(", ").append(format(dist.getTrMax()));
		}
		return b.append(')').toString();
	}

	private static String format(final Object value) {
		if (value instanceof double[]) {
			final StringBuilder b = new StringBuilder("[");
			for (final double d : (double[]) value) {
				// After the first element b holds more than "[", so later elements get a leading
				// space: {1, 2.5} gives "[1 2.5]".
				b.append(b.length() > 1 ? " " : "").append(format(d));
			}
			return b.append(']').toString();
		}
		// Values that IMetadataConstants.isAuto marks are written "auto", which value turns back
		// into the auto constant for the parameter's type.
		if (value instanceof Number && IMetadataConstants.isAuto((Number) value)) {
			return "auto";
		}
		// Whole doubles below 1e15 in size drop the ".0": 2.0 gives "2"; infinities fail the bound
		// and are written "Infinity".
		if (value instanceof Double && ((Double) value) == Math.rint((Double) value)
				&& Math.abs((Double) value) < 1e15) {
			return Long.toString(((Double) value).longValue());
		}
		return String.valueOf(value);
	}

	private static Object value(final String arg, final Class<?> type, final int offset) throws ParseException {
		if (type == double[].class || arg.startsWith("[")) {
			// One leading bracket or brace and one trailing one are stripped, and items split on
			// commas, semicolons or whitespace, so "[1 2 3]" and "{1;2;3}" give the same array;
			// "[]" gives an empty array.
			final String inner = arg.replaceAll("^[\\[{]|[\\]}]$", "").trim();
			if (inner.isEmpty()) {
				return new double[0];
			}
			final String[] parts = inner.split("[,;\\s]+");
			final double[] values = new double[parts.length];
			for (int i = 0; i < parts.length; i++) {
				values[i] = number(parts[i], offset);
			}
			return values;
		}
		if ("auto".equalsIgnoreCase(arg)) {
			// I_AUTO for Integer parameters, D_AUTO for all others.
			return type == Integer.class ? (Object) IMetadataConstants.I_AUTO : IMetadataConstants.D_AUTO;
		}
		final double d = number(arg, offset);
		// Integer parameters are read as double and truncated toward zero by the cast: "2.7" gives
		// 2.
		return type == Integer.class ? (Object) Integer.valueOf((int) d) : Double.valueOf(d);
	}

	/**
	 * Whether the argument is a name, as in "Norm(mu,sigma,trmin,trmax)" of the Excel export,
	 * whose values are given elsewhere: the argument keeps its default.
	 */
	private static boolean isName(final String arg) {
		// A letter or underscore followed by word characters, except auto, inf, infinity and nan
		// in any case: "mu" is a name, "Infinity" is a number.
		return arg.matches("[A-Za-z_]\\w*") && !arg.matches("(?i)auto|inf|infinity|nan");
	}

	private static double number(final String arg, final int offset) throws ParseException {
		final String a = arg.trim();
		// Handles inf, +inf and -inf in any case; other spellings such as "Infinity" and "NaN" are
		// left to Double.parseDouble.
		if (a.equalsIgnoreCase("inf") || a.equalsIgnoreCase("+inf")) {
			return Double.POSITIVE_INFINITY;
		}
		if (a.equalsIgnoreCase("-inf")) {
			return Double.NEGATIVE_INFINITY;
		}
		try {
			return Double.parseDouble(a);
		} catch (final NumberFormatException e) {
			// The offset marks the argument list, not this argument.
			throw new ParseException("Not a number: " + arg, offset);
		}
	}

	/** Splits at the commas outside brackets. */
	private static List<String> split(final String s, final int offset) throws ParseException {
		final List<String> parts = new ArrayList<String>();
		int depth = 0;
		int start = 0;
		for (int i = 0; i < s.length(); i++) {
			final char ch = s.charAt(i);
			// All three bracket kinds count toward one depth, so the comma inside "[1, 2]" does
			// not split.
			if (ch == '[' || ch == '{' || ch == '(') {
				depth++;
			} else if (ch == ']' || ch == '}' || ch == ')') {
				depth--;
			} else if (ch == ',' && depth == 0) {
				parts.add(s.substring(start, i).trim());
				start = i + 1;
			}
		}
		// Text that ends inside brackets, e.g. "[1, 2", fails.
		if (depth != 0) {
			throw new ParseException("Unbalanced brackets", offset);
		}
		// Blank text gives no arguments instead of one empty one; a trailing comma, as in "0, 1,",
		// still yields a last empty argument.
		if (!s.trim().isEmpty()) {
			parts.add(s.substring(start).trim());
		}
		return parts;
	}

	private static String normalize(final String name) {
		// Lower-cased in Locale.ROOT so the result does not depend on the default locale, then
		// every character outside a-z and 0-9 is dropped: "Log-Normal 2" gives "lognormal2".
		return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
	}
}
