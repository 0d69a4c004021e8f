/*
 * Stand-in for the outside library javax.units (the JSR-108 units API), written for this project
 * from the way its code calls it. Not the library's own source.
 */
package javax.units;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A unit of measurement. Every unit is a product of named units (base units such as m or kg, and
 * units defined from others such as h, km or Bq) raised to rational powers. Two units are equal when
 * they are the same product of the same named units, so h and s are different units; they are
 * compatible, and convertible, when they have the same dimension in base units.
 */
public abstract class Unit {

	/** Named units by symbol. */
	static final Map<String, Unit> SYMBOLS = new HashMap<String, Unit>();

	/** The dimensionless unit. */
	public static final Unit ONE = new ProductUnit(Collections.<Unit, Rational> emptyMap());

	private static final String[] PREFIXES = { "da", "Y", "Z", "E", "P", "T", "G", "M", "k", "h", "d", "c", "m", "\u00b5",
			"u", "n", "p", "f", "a", "z", "y" };
	private static final double[] PREFIX_FACTORS = { 1e1, 1e24, 1e21, 1e18, 1e15, 1e12, 1e9, 1e6, 1e3, 1e2, 1e-1, 1e-2,
			1e-3, 1e-6, 1e-6, 1e-9, 1e-12, 1e-15, 1e-18, 1e-21, 1e-24 };

	private static boolean standardLoaded;

	Unit() {
	}

	/** This unit as a product: named unit to exponent. */
	abstract Map<Unit, Rational> terms();

	/** The value of one of this unit in its system unit. */
	abstract double factor();

	/** This unit's dimension: base unit to exponent. */
	abstract Map<BaseUnit, Rational> dimension();

	/**
	 * Returns the unit with the given symbol, or null if none is known. A symbol made of an SI
	 * prefix and the symbol of a unit that takes prefixes (e.g. km, mg, kBq) gives the prefixed unit.
	 */
	public static synchronized Unit searchSymbol(String symbol) {
		loadStandard();
		Unit unit = SYMBOLS.get(symbol);
		if (unit == null) {
			for (int i = 0; i < PREFIXES.length; i++) {
				if (symbol.length() > PREFIXES[i].length() && symbol.startsWith(PREFIXES[i])) {
					Unit base = SYMBOLS.get(symbol.substring(PREFIXES[i].length()));
					if (base instanceof NamedUnit && ((NamedUnit) base).prefixable) {
						return new DerivedUnit(symbol, PREFIX_FACTORS[i], base, false);
					}
				}
			}
		}
		return unit;
	}

	/** Makes sure the SI and non-SI units are registered before symbols are looked up. */
	static void loadStandard() {
		if (!standardLoaded) {
			standardLoaded = true;
			NonSI.YEAR.hashCode();
		}
	}

	public Unit getSystemUnit() {
		Map<Unit, Rational> terms = new LinkedHashMap<Unit, Rational>();
		terms.putAll(dimension());
		return product(terms);
	}

	public boolean isCompatible(Unit that) {
		return dimension().equals(that.dimension());
	}

	/**
	 * Returns the converter from this unit to the given one.
	 * 
	 * @throws ConversionException if the units have different dimensions
	 */
	public Converter getConverterTo(Unit that) throws ConversionException {
		if (!isCompatible(that)) {
			throw new ConversionException(this + " is not compatible with " + that);
		}
		return new Converter(factor() / that.factor());
	}

	public Unit multiply(Unit that) {
		return combine(that, Rational.ONE);
	}

	public Unit divide(Unit that) {
		return combine(that, Rational.ONE.negate());
	}

	public Unit pow(int n) {
		return scale(new Rational(n, 1));
	}

	public Unit root(int n) {
		return scale(new Rational(1, n));
	}

	private Unit combine(Unit that, Rational sign) {
		Map<Unit, Rational> terms = new LinkedHashMap<Unit, Rational>(terms());
		for (Map.Entry<Unit, Rational> e : that.terms().entrySet()) {
			Rational r = e.getValue().times(sign);
			Rational old = terms.get(e.getKey());
			terms.put(e.getKey(), old == null ? r : old.plus(r));
		}
		return product(terms);
	}

	private Unit scale(Rational r) {
		Map<Unit, Rational> terms = new LinkedHashMap<Unit, Rational>();
		for (Map.Entry<Unit, Rational> e : terms().entrySet()) {
			terms.put(e.getKey(), e.getValue().times(r));
		}
		return product(terms);
	}

	/** The unit of a product, dropping zero powers: ONE when empty, the named unit for u^1. */
	static <U extends Unit> Unit product(Map<U, Rational> terms) {
		Map<Unit, Rational> clean = new LinkedHashMap<Unit, Rational>();
		for (Map.Entry<U, Rational> e : terms.entrySet()) {
			if (!e.getValue().isZero()) {
				clean.put(e.getKey(), e.getValue());
			}
		}
		if (clean.isEmpty()) {
			return ONE;
		}
		if (clean.size() == 1) {
			Map.Entry<Unit, Rational> e = clean.entrySet().iterator().next();
			if (e.getValue().equals(Rational.ONE)) {
				return e.getKey();
			}
		}
		return new ProductUnit(clean);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Unit && terms().equals(((Unit) obj).terms());
	}

	@Override
	public int hashCode() {
		return terms().hashCode();
	}

	@Override
	public String toString() {
		return UnitFormat.getStandardInstance().format(this);
	}

	/** A unit with its own symbol. */
	abstract static class NamedUnit extends Unit {
		final String symbol;
		final boolean prefixable;

		NamedUnit(String symbol, boolean prefixable) {
			this.symbol = symbol;
			this.prefixable = prefixable;
		}

		@Override
		Map<Unit, Rational> terms() {
			return Collections.<Unit, Rational> singletonMap(this, Rational.ONE);
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof NamedUnit && symbol.equals(((NamedUnit) obj).symbol);
		}

		@Override
		public int hashCode() {
			return symbol.hashCode();
		}
	}

	/** A named unit defined as a multiple of another unit, e.g. h = 3600 s, Bq = 1/s, km = 1000 m. */
	static final class DerivedUnit extends NamedUnit {
		private final double multiplier;
		private final Unit definition;

		DerivedUnit(String symbol, double multiplier, Unit definition, boolean prefixable) {
			super(symbol, prefixable);
			this.multiplier = multiplier;
			this.definition = definition;
		}

		@Override
		double factor() {
			return multiplier * definition.factor();
		}

		@Override
		Map<BaseUnit, Rational> dimension() {
			return definition.dimension();
		}
	}

	/** A product of named units with rational powers. */
	static final class ProductUnit extends Unit {
		private final Map<Unit, Rational> terms;

		ProductUnit(Map<Unit, Rational> terms) {
			this.terms = Collections.unmodifiableMap(terms);
		}

		@Override
		Map<Unit, Rational> terms() {
			return terms;
		}

		@Override
		double factor() {
			double f = 1;
			for (Map.Entry<Unit, Rational> e : terms.entrySet()) {
				f *= Math.pow(e.getKey().factor(), e.getValue().doubleValue());
			}
			return f;
		}

		@Override
		Map<BaseUnit, Rational> dimension() {
			Map<BaseUnit, Rational> dim = new HashMap<BaseUnit, Rational>();
			for (Map.Entry<Unit, Rational> t : terms.entrySet()) {
				for (Map.Entry<BaseUnit, Rational> d : t.getKey().dimension().entrySet()) {
					Rational r = d.getValue().times(t.getValue());
					Rational old = dim.get(d.getKey());
					r = old == null ? r : old.plus(r);
					if (r.isZero()) {
						dim.remove(d.getKey());
					} else {
						dim.put(d.getKey(), r);
					}
				}
			}
			return dim;
		}
	}

	/** An exponent: a reduced fraction with a positive denominator. */
	static final class Rational {
		static final Rational ONE = new Rational(1, 1);
		final int num;
		final int den;

		Rational(int num, int den) {
			if (den == 0) {
				throw new ArithmeticException("zero denominator");
			}
			int g = gcd(Math.abs(num), Math.abs(den));
			int s = den < 0 ? -1 : 1;
			this.num = s * num / g;
			this.den = s * den / g;
		}

		private static int gcd(int a, int b) {
			return b == 0 ? (a == 0 ? 1 : a) : gcd(b, a % b);
		}

		Rational plus(Rational r) {
			return new Rational(num * r.den + r.num * den, den * r.den);
		}

		Rational times(Rational r) {
			return new Rational(num * r.num, den * r.den);
		}

		Rational negate() {
			return new Rational(-num, den);
		}

		boolean isZero() {
			return num == 0;
		}

		double doubleValue() {
			return (double) num / den;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Rational && ((Rational) o).num == num && ((Rational) o).den == den;
		}

		@Override
		public int hashCode() {
			return 31 * num + den;
		}

		@Override
		public String toString() {
			return den == 1 ? Integer.toString(num) : "(" + num + "/" + den + ")";
		}
	}
}
