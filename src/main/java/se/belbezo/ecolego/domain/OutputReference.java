/*
 * Interns references to a model output within a context: every public factory funnels into the
 * private create, which looks in a static cache keyed on context, name and type and builds a new
 * instance only on a miss. Name, output id and indices are derived from one another when some are
 * missing, so a name alone or an output id plus indices both resolve to one shared instance.
 * Because each key maps to a single object, equality is identity and the hash is computed once at
 * construction. The cache and the reused lookup key are static state shared by every create call.
 */
package se.belbezo.ecolego.domain;

import java.util.HashMap;
import java.util.Map;

import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.INamedObject;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.util.StringUtil;

/**
 * Simple data class. Instances are shared through a cache and should be
 * treated as immutable.
 *
 */
public class OutputReference implements INamedObject, Comparable<Object> {
	private final String name;
	private final ContextReference contextRef;
	private final String outputId;
	private final String[] indices;
	private final String type;
	private final int hashCode;
	/**
	 * Cache of interned instances; the shown code only adds entries and never removes them, so
	 * every reference created stays reachable.
	 */
	private static final Map<OutputReferenceKey, OutputReference> refs = new HashMap<OutputReferenceKey, OutputReference>();
	// Reused key for cache lookups, avoids allocating a key per lookup
	private static final OutputReferenceKey lookup = new OutputReferenceKey();

	public static final String WILDCARD = "*";
	public static final String TYPE_SUB_SYSTEM = "sub-system";
	public static final String TYPE_CORRELATION = "correlation";
	/**
	 * Cache key over context, name and type only; output id and indices are left out because
	 * create can derive them from the name. The hash is precomputed by init, so a key's fields
	 * must not change while it sits in the map.
	 */
	private static final class OutputReferenceKey {
		private ContextReference contextId;
		private String name;
		private String type;
		private int hashCode;

		public OutputReferenceKey() {
		}

		public OutputReferenceKey(ContextReference id, String name) {
			init(id, name, null);
		}

		public OutputReferenceKey(ContextReference id, String name, final String type) {
			init(id, name, type);
		}

		/**
		 * Re-points the key at new values and recomputes the hash; returning this lets create pass
		 * the reused lookup key straight to the map.
		 */
		private OutputReferenceKey init(ContextReference id, String name, final String type) {
			contextId = id;
			this.name = name;
			this.type = type;
			createHashCode();
			return this;
		}
		
		/**
		 * Same 31-based fold as OutputReference.createHashCode, so a key and its reference hash
		 * alike for equal fields; with all three fields null the result is 31*(31*(31*1+0)+0)+0 =
		 * 29791.
		 */
		private void createHashCode() {
			final int prime = 31;
			hashCode = 1;
			hashCode = prime * hashCode + ((contextId == null) ? 0 : contextId.hashCode());
			hashCode = prime * hashCode + ((name == null) ? 0 : name.hashCode());
			hashCode = prime * hashCode + ((type == null) ? 0 : type.hashCode());
		}

		

		public ContextReference getContextId() {
			return contextId;
		}

		public String getName() {
			return name;
		}

		@Override
		public int hashCode() {
			return hashCode;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			OutputReferenceKey other = (OutputReferenceKey) obj;
			if (contextId == null) {
				if (other.contextId != null) {
					return false;
				}
			} else if (!contextId.equals(other.contextId)) {
				return false;
			}
			if (name == null) {
				if (other.name != null) {
					return false;
				}
			} else if (!name.equals(other.name)) {
				return false;
			}
			if (type == null) {
				if (other.type != null) {
					return false;
				}
			} else if (!type.equals(other.type)) {
				return false;
			}
			return true;
		}
		
	}

	public final static OutputReference create(String name) {
		// Context with neither scenario nor GUID; create later splits the name into output id and
		// indices.
		return create(new ContextReference(null, null), name, null /* outputId */, null /* type */, null /* indices */);
	}

	public final static OutputReference create(ContextReference contextId, String name) {
		return create(contextId, name, null /* outputId */, null /* type */, null /* indices */);
	}

	public final static OutputReference create(String scenario, String name) {
		return create(new ContextReference(scenario, null /* GUID */), name, null /* outputId */, null /* type */, null);
	}

	public final static OutputReference create(String scenario, GUID contextGuid, String name) {
		return create(new ContextReference(scenario, contextGuid), name, null /* outputId */, null, null);
	}

	public final static OutputReference create(ContextReference contextRef, InventoryReference ref) {
		// The inventory indices are converted to strings, so the cached name is built from the
		// inventory id and those strings.
		return create(contextRef, ref.getInventory().getId(), StringUtil.toStringArray(ref.getIndices()));
	}

	public final static OutputReference create(ContextReference contextId, String outputId, String... indices) {
		// Name is left null so create builds it from the output id and indices.
		return create(contextId, null, outputId, null, indices);
	}

	public final static OutputReference create(ContextReference contextId, OutputReference ref) {
		// Keeps the name, output id and indices of ref but not its type, so a sub-system reference
		// passed in here maps to the untyped cache entry.
		return create(contextId, ref.name, ref.outputId, null /* type */, ref.indices);
	}

	public final static OutputReference createSubSystemReference(ContextReference contextId, String name) {
		// The name doubles as output id; on a cache miss the indices are derived from the name.
		return create(contextId, name, name, TYPE_SUB_SYSTEM, null /* indices */);
	}

	private static OutputReference create(ContextReference contextId, String name, String outputId, String type, String[] indices) {
		// The name is part of the cache key, so it must be known before the lookup; when missing
		// it is built from output id and indices.
		if (name == null) {
			name = InventoryReference.toString(outputId, (Object[]) indices);
		}

		// The shared lookup key is re-initialised instead of allocating a new one, so all three
		// key fields are set before get reads them.
		OutputReference ref = refs.get(lookup.init(contextId, name, type));
		if (ref == null) {
			// On a miss, whichever of output id and indices the caller omitted is parsed back out
			// of the name, so a name-only create still yields its parts.
			if (outputId == null) {
				outputId = InventoryReference.getInventoryId(name);
			}
			if (indices == null) {
				indices = InventoryReference.getIndexIds(name);
			}
			ref = new OutputReference(contextId, name, outputId, type, indices);
			// A fresh key is stored because the lookup key is overwritten on the next call and
			// would otherwise change the stored entry's key.
			refs.put(new OutputReferenceKey(contextId, name, type), ref);
		}
		return ref;
	}

	/**
	 * Returns the reference to the same output and context with other indices.
	 * 
	 * @param ref
	 * @param indices
	 */
	public static OutputReference replace(OutputReference ref, String[] indices) {
		// Only output id and indices are passed, so create rebuilds the name from them and the
		// type of ref is dropped.
		return create(ref.getContextId(), ref.getOutputId(), indices);
	}

	protected OutputReference(ContextReference contextId, String name, String outputId, String type, String[] indices) {
		this.name = name;
		this.outputId = outputId;
		this.type = type;
		// The copy keeps later changes to the caller's array out of the instance; an empty array
		// is stored as null so "no indices" has one form, giving getNumberOfIndices 0 and
		// isWildcard true.
		if (indices != null) {
			if (indices.length > 0) {
				indices = indices.clone();
			} else {
				indices = null;
			}
		}
		this.indices = indices;
		this.contextRef = contextId;
		// Computed once; every hashed field is final, so the value cannot go stale.
		hashCode = createHashCode();
	}

	public ContextReference getContextId() {
		return contextRef;
	}

	public String getOutputId() {
		return outputId;
	}

	public String[] getIndices() {
		// Returns a copy so callers cannot alter the shared cached instance.
		return indices != null ? indices.clone() : null;
	}

	public String getIndex(final int position) {
		// position must be non-negative; any position past the end yields null rather than an
		// exception.
		return (indices != null && indices.length > position) ? indices[position] : null;
	}

	public boolean isWildcard(final int i) {
		// An index counts as wildcard when the array is absent, i is past the end, or the entry is
		// null or "*"; for indices {"a","*"}, i=0 gives false while i=1 and i=2 give true.
		return (indices == null ||
		        i >= indices.length ||
		        indices[i] == null ||
		        WILDCARD.equals(indices[i]));
	}

	@Deprecated
	public int getDimension() {
		return getNumberOfIndices();
	}

	public int getNumberOfIndices() {
		return indices != null ? indices.length : 0;
	}

	public final int createHashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((contextRef == null) ? 0 : contextRef.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public int hashCode() {
		return hashCode;
	}

	@Override
	public boolean equals(final Object obj) {
		// Identity suffices because create hands out one instance per context, name and type.
		if (this == obj) {
			return true;
		}
		return false;
	}

	/**
	 * Orders by context, then type, then name; any object that is not an OutputReference sorts as
	 * -1.
	 */
	public int compareTo(final Object o) {
		if (o instanceof OutputReference) {
			OutputReference that = (OutputReference) o;
			if (that == this) {
				return 0;
			}
			// Contexts and types are compared by reference here; within one context object only
			// type and name decide the order.
			if (this.contextRef == that.contextRef) {
				if (this.type == that.type) {
					return name.compareTo(that.name);
				} else {
					return Util.safeCompareTo(type, that.type);
				}
			} else {
				GUID thisGUID = contextRef.getArchiveGUID();
				GUID thatGUID = that.contextRef.getArchiveGUID();
				int result;
				// Across contexts the archive GUIDs are compared, falling back to the scenario
				// only when both refer to the same GUID object, then type, then name.
				if (thisGUID == thatGUID) {
					result = Util.safeCompareTo(contextRef.getScenario(), that.contextRef.getScenario());
				} else {
					result = Util.safeCompareTo(thisGUID, thatGUID);
				}
				if (result == 0) {
					result = Util.safeCompareTo(type, that.type);
				}
				return result != 0 ? result : name.compareTo(that.name);
			}
		}
		return -1;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	@Override
	public String toString() {
		return name;
	}
}
