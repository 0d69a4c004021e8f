/*
 * Makes a pair's equality and hash ignore the order of its two parts.
 */
package se.belbezo.facilialib.domain.common;

/**
 * A pair where (a, b) equals (b, a).
 */
public class SymmetricPair<T> extends Pair<T> {

	public SymmetricPair(T source, T target) {
		super(source, target);
	}

	@Override
	public int hashCode() {
		// Adding the two part hashes gives (a, b) and (b, a) the same hash, as equals requires.
		return (getSource() == null ? 0 : getSource().hashCode()) + (getTarget() == null ? 0 : getTarget().hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Accepts any SymmetricPair subclass, unlike the exact-class test in Pair.
		if (!(obj instanceof SymmetricPair)) {
			return false;
		}
		SymmetricPair<?> o = (SymmetricPair<?>) obj;
		return (eq(getSource(), o.getSource()) && eq(getTarget(), o.getTarget()))
				|| (eq(getSource(), o.getTarget()) && eq(getTarget(), o.getSource()));
	}
}
