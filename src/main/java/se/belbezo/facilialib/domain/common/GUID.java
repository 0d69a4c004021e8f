package se.belbezo.facilialib.domain.common;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * A globally unique 128 bit identifier, written as a UUID string. Identifiers are canonical: equal
 * identifiers are one instance, so identity maps keyed by GUID find them.
 */
public final class GUID implements Serializable, Comparable<GUID> {

	private static final long serialVersionUID = 1L;

	private final long high;
	private final long low;

	private static final Map<GUID, WeakReference<GUID>> INSTANCES = new WeakHashMap<GUID, WeakReference<GUID>>();

	private GUID(long high, long low) {
		this.high = high;
		this.low = low;
	}

	/** The one instance equal to this. */
	private static GUID canonical(long high, long low) {
		GUID guid = new GUID(high, low);
		synchronized (INSTANCES) {
			WeakReference<GUID> ref = INSTANCES.get(guid);
			GUID known = ref != null ? ref.get() : null;
			if (known != null) {
				return known;
			}
			INSTANCES.put(guid, new WeakReference<GUID>(guid));
			return guid;
		}
	}

	private Object readResolve() {
		return canonical(high, low);
	}

	/**
	 * @return a new random identifier
	 */
	public static GUID create() {
		UUID uuid = UUID.randomUUID();
		return canonical(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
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
		return canonical(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
	}

	public static GUID create(long high, long low) {
		return canonical(high, low);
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
