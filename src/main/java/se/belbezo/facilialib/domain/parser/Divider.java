package se.belbezo.facilialib.domain.parser;

/**
 * A token that structures an expression without computing: parentheses and the comma between
 * arguments.
 */
public class Divider {

	private final String name;

	public Divider(String name) {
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
		return obj instanceof Divider && name.equals(((Divider) obj).name);
	}

	@Override
	public String toString() {
		return name;
	}
}
