package se.belbezo.facilialib.domain.common;

/**
 * A key with a display name. Equality is by key; the string form is the name.
 */
public class KeyName implements INamedObject, Comparable<KeyName> {

	private final String key;
	private final String name;

	public KeyName(String key, String name) {
		this.key = key;
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * @return the first of the given objects with the key, or null
	 */
	public static KeyName getByKey(String key, KeyName[] keyNames) {
		for (KeyName k : keyNames) {
			if (k.key == null ? key == null : k.key.equals(key)) {
				return k;
			}
		}
		return null;
	}

	@Override
	public int hashCode() {
		return key == null ? 0 : key.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof KeyName)) {
			return false;
		}
		String k = ((KeyName) obj).key;
		return key == null ? k == null : key.equals(k);
	}

	@Override
	public int compareTo(KeyName o) {
		return String.valueOf(name).compareTo(String.valueOf(o.name));
	}

	@Override
	public String toString() {
		return name;
	}
}
