/*
 * Holds two mutable values, a source and a target, and compares pairs by both values in order. The
 * public fields and set let one instance be refilled and reused as a hash look-up key.
 */
package se.belbezo.facilialib.domain.common;

/**
 * An ordered pair of a source and a target.
 */
public class Pair<T> {

	public T source;
	public T target;

	public Pair() {
	}

	public Pair(T source, T target) {
		this.source = source;
		this.target = target;
	}

	/**
	 * Sets both parts, for reuse as a look-up key.
	 * 
	 * @return this pair
	 */
	public Pair<T> set(T source, T target) {
		this.source = source;
		this.target = target;
		return this;
	}

	public T getSource() {
		return source;
	}

	public void setSource(T source) {
		this.source = source;
	}

	public T getTarget() {
		return target;
	}

	public void setTarget(T target) {
		this.target = target;
	}

	protected static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		// Order matters here because the source hash is weighted by 31, so (a, b) and (b, a)
		// usually hash differently; changing a part changes the hash of a pair already used as a
		// map key.
		return 31 * (source == null ? 0 : source.hashCode()) + (target == null ? 0 : target.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Requires exactly the same class, so a Pair never equals a SymmetricPair with the same
		// parts, in either direction.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		Pair<?> other = (Pair<?>) obj;
		return eq(source, other.source) && eq(target, other.target);
	}

	@Override
	public String toString() {
		return "(" + source + ", " + target + ")";
	}
}
