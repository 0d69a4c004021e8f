package se.belbezo.facilialib.domain.parser;

import java.util.ArrayList;
import java.util.List;

import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;

/**
 * A reference to the value of an inventory at some indices, written "id[index,index]" or just
 * "id" without indices. References to the same inventory object with equal indices are equal.
 * The indices array is kept, not copied.
 */
public class InventoryReference {

	public static final Object[] EMPTY_INDICES = new Object[0];

	private IEntryDataObject<?, ?> inventory;
	private Object[] indices;

	public InventoryReference(IEntryDataObject<?, ?> inventory, Object... indices) {
		this.inventory = inventory;
		this.indices = indices == null ? EMPTY_INDICES : indices;
	}

	/**
	 * Points this reference at another inventory and indices, for reuse as a look-up key.
	 * 
	 * @return this reference
	 */
	public InventoryReference init(IEntryDataObject<?, ?> inventory, Object... indices) {
		this.inventory = inventory;
		this.indices = indices == null ? EMPTY_INDICES : indices;
		return this;
	}

	public IEntryDataObject<?, ?> getInventory() {
		return inventory;
	}

	public void setInventory(IEntryDataObject<?, ?> inventory) {
		this.inventory = inventory;
	}

	public Object[] getIndices() {
		return indices;
	}

	public void setIndices(Object... indices) {
		this.indices = indices == null ? EMPTY_INDICES : indices;
	}

	public Object getIndex(int i) {
		return i < indices.length ? indices[i] : null;
	}

	public int getNumberOfIndices() {
		return indices.length;
	}

	/**
	 * @return whether one of the indices is the object (null included)
	 */
	public boolean containsIndex(Object index) {
		for (Object o : indices) {
			if (o == index || (o != null && o.equals(index))) {
				return true;
			}
		}
		return false;
	}

	public boolean allIndicesNull() {
		return allIndicesNull(indices);
	}

	/**
	 * @return true for no indices or only null indices
	 */
	public static boolean allIndicesNull(Object[] indices) {
		if (indices != null) {
			for (Object o : indices) {
				if (o != null) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * @return the indices part of a reference, "[a,b]", or an empty string when all are null
	 */
	public static String toString(Object[] indices) {
		if (allIndicesNull(indices)) {
			return "";
		}
		StringBuilder b = new StringBuilder();
		appendIndices(indices, b);
		return b.toString();
	}

	/**
	 * @return the text of a reference, "id[a,b]"
	 */
	public static String toString(String id, Object... indices) {
		return id + toString(indices);
	}

	private static void appendIndices(Object[] indices, StringBuilder b) {
		b.append('[');
		for (int i = 0; i < indices.length; i++) {
			if (i > 0) {
				b.append(',');
			}
			if (indices[i] != null) {
				b.append(indices[i]);
			}
		}
		b.append(']');
	}

	/**
	 * @return the id part of the text of a reference
	 */
	public static String getInventoryId(String text) {
		if (text == null) {
			return null;
		}
		int i = text.indexOf('[');
		return (i < 0 ? text : text.substring(0, i)).trim();
	}

	/**
	 * @return the index names of the text of a reference; empty without indices
	 */
	public static String[] getIndexIds(String text) {
		if (text == null) {
			return new String[0];
		}
		int open = text.indexOf('[');
		int close = text.lastIndexOf(']');
		if (open < 0 || close < open) {
			return new String[0];
		}
		List<String> ids = new ArrayList<String>();
		for (String s : text.substring(open + 1, close).split(",", -1)) {
			ids.add(s.trim());
		}
		return ids.toArray(new String[ids.size()]);
	}

	/**
	 * Writes the reference as it is written in an expression of the sub-system: by name when the
	 * inventory is in the sub-system, else by id.
	 */
	public void append(ISubSystem context, StringBuilder buffer) {
		if (inventory == null) {
			buffer.append("null");
		} else if (context != null && inventory.getSubSystem() == context) {
			buffer.append(inventory.getName());
		} else {
			buffer.append(inventory.getId());
		}
		if (!allIndicesNull(indices)) {
			appendIndices(indices, buffer);
		}
	}

	@Override
	public int hashCode() {
		int h = inventory == null ? 0 : System.identityHashCode(inventory);
		for (Object o : indices) {
			h = 31 * h + (o == null ? 0 : o.hashCode());
		}
		return h;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof InventoryReference)) {
			return false;
		}
		InventoryReference o = (InventoryReference) obj;
		if (inventory != o.inventory || indices.length != o.indices.length) {
			return false;
		}
		for (int i = 0; i < indices.length; i++) {
			Object a = indices[i], b = o.indices[i];
			if (a == null ? b != null : !a.equals(b)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the reference as written in an expression of the sub-system
	 */
	public String toString(ISubSystem context) {
		StringBuilder b = new StringBuilder();
		append(context, b);
		return b.toString();
	}

	/**
	 * @return "id[a,b]"
	 */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		append(null, b);
		return b.toString();
	}
}
