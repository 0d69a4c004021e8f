package se.belbezo.facilialib.domain.parser;

/**
 * An arithmetic operator of an expression, given by its symbol. Operators with the same class
 * and symbol are equal; the string form is the symbol.
 */
public class Operator {

	private final String name;

	public Operator(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass() && name.equals(((Operator) obj).name);
	}

	@Override
	public String toString() {
		return name;
	}
}
