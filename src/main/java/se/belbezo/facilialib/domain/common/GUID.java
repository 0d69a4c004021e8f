package se.belbezo.facilialib.domain.common;

import java.io.Serializable;
import java.util.UUID;

/**
 * A globally unique 128 bit identifier, written as a UUID string.
 */
public final class GUID implements Serializable, Comparable<GUID> {

	private static final long serialVersionUID = 1L;

	private final long high;
	private final long low;

	private GUID(long high, long low) {
		this.high = high;
		this.low = low;
	}

	/**
	 * @return a new random identifier
	 */
	public static GUID create() {
		UUID uuid = UUID.randomUUID();
		return new GUID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
	}

	/**
	 * Reads an identifier written by {@link #toString()}.
	 * 
	 * @return the identifier, or null for a null or empty string
	 * @throws IllegalArgumentException if the string is no identifier
	 */
	public static GUID create(String s) {
		if (s == null || s.trim().length() == 0) {
			return null;
		}
		UUID uuid = UUID.fromString(s.trim());
		return new GUID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
	}

	public static GUID create(long high, long low) {
		return new GUID(high, low);
	}

	public long getHigh() {
		return high;
	}

	public long getLow() {
		return low;
	}

	@Override
	public int hashCode() {
		long h = high ^ low;
		return (int) (h >> 32) ^ (int) h;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof GUID)) {
			return false;
		}
		GUID other = (GUID) obj;
		return high == other.high && low == other.low;
	}

	@Override
	public int compareTo(GUID o) {
		int c = Long.compare(high, o.high);
		return c != 0 ? c : Long.compare(low, o.low);
	}

	@Override
	public String toString() {
		return new UUID(high, low).toString();
	}
}
