package se.belbezo.facilialib.domain.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.util.IndexIteratorBuilder;
import se.belbezo.facilialib.domain.parser.InventoryReference;

/**
 * Look-ups and orderings over collections of model objects.
 */
public class DomainUtil {

	protected DomainUtil() {
	}

	private static int compare(String a, String b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		return b == null ? 1 : a.compareToIgnoreCase(b);
	}

	/** Orders data objects by id, then as {@link IDataObject#compareTo}. */
	public static final Comparator<IDataObject> DATA_OBJECT_COMPARATOR = new Comparator<IDataObject>() {
		@Override
		@SuppressWarnings("unchecked")
		public int compare(IDataObject a, IDataObject b) {
			int c = DomainUtil.compare(a.getId(), b.getId());
			return c != 0 ? c : a.compareTo(b);
		}
	};

	/** Orders named objects by name, ignoring case; other objects by their text. */
	public static final Comparator<Object> DATA_OBJECT_NAME_COMPARATOR = new Comparator<Object>() {
		@Override
		public int compare(Object a, Object b) {
			return DomainUtil.compare(nameOf(a), nameOf(b));
		}
	};

	/** Orders data objects by full name, ignoring case, then by name. */
	public static final Comparator<IDataObject> DATA_OBJECT_FULL_NAME_COMPARATOR = new Comparator<IDataObject>() {
		@Override
		public int compare(IDataObject a, IDataObject b) {
			int c = DomainUtil.compare(a.getFullName(), b.getFullName());
			return c != 0 ? c : DomainUtil.compare(a.getName(), b.getName());
		}
	};

	/** Orders references by their text. */
	public static final Comparator<InventoryReference> INVENTORY_REFERENCE_COMPARATOR = new Comparator<InventoryReference>() {
		@Override
		public int compare(InventoryReference a, InventoryReference b) {
			return String.valueOf(a).compareTo(String.valueOf(b));
		}
	};

	private static String nameOf(Object o) {
		if (o instanceof INamedObject) {
			return ((INamedObject) o).getName();
		}
		return o == null ? null : o.toString();
	}

	/**
	 * @return true when both are null or equal
	 */
	public static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * @return the first element with the name (of a named object, else its text), or null
	 */
	public static <T> T getByName(String name, Collection<T> objects) {
		if (objects != null) {
			for (T o : objects) {
				String n = nameOf(o);
				if (n != null && n.equals(name)) {
					return o;
				}
			}
		}
		return null;
	}

	public static <T> T getByToString(String text, Collection<T> objects) {
		if (objects != null) {
			for (T o : objects) {
				if (o != null && o.toString().equals(text)) {
					return o;
				}
			}
		}
		return null;
	}

	public static <T> T getByGUID(GUID guid, Collection<T> objects) {
		if (guid != null && objects != null) {
			for (T o : objects) {
				if (o instanceof IGUIDIdentifiable && guid.equals(((IGUIDIdentifiable) o).getGUID())) {
					return o;
				}
			}
		}
		return null;
	}

	/**
	 * @return the objects of exactly the class
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> getByClass(Class<T> c, Collection<?> objects) {
		List<T> result = new ArrayList<T>();
		for (Object o : objects) {
			if (o != null && o.getClass() == c) {
				result.add((T) o);
			}
		}
		return result;
	}

	/**
	 * @return the objects of the class or a subclass
	 */
	public static <T> List<T> getByInstanceOf(Class<T> c, Collection<?> objects) {
		List<T> result = new ArrayList<T>();
		for (Object o : objects) {
			if (c.isInstance(o)) {
				result.add(c.cast(o));
			}
		}
		return result;
	}

	/**
	 * @return the data objects among the objects
	 */
	public static List<IDataObject> getDataObjects(Collection<?> objects) {
		return getByInstanceOf(IDataObject.class, objects);
	}

	public static List<String> getIds(Collection<? extends IDataObject> objects) {
		List<String> ids = new ArrayList<String>();
		for (IDataObject d : objects) {
			ids.add(d.getId());
		}
		return ids;
	}

	public static List<String> getNames(Collection<?> objects) {
		List<String> names = new ArrayList<String>();
		for (Object o : objects) {
			names.add(nameOf(o));
		}
		return names;
	}

	public static List<String> getToStrings(Collection<?> objects) {
		List<String> strings = new ArrayList<String>();
		if (objects != null) {
			for (Object o : objects) {
				strings.add(String.valueOf(o));
			}
		}
		return strings;
	}

	public static List<GUID> getGUIDs(Collection<? extends IGUIDIdentifiable> objects) {
		List<GUID> guids = new ArrayList<GUID>();
		for (IGUIDIdentifiable o : objects) {
			guids.add(o.getGUID());
		}
		return guids;
	}

	/**
	 * @return the tags that all the objects have
	 */
	public static Set<ITag> getCommonTags(Collection<? extends IDataObject> objects) {
		Set<ITag> common = null;
		for (IDataObject d : objects) {
			if (common == null) {
				common = new LinkedHashSet<ITag>(d.getTags());
			} else {
				common.retainAll(d.getTags());
			}
		}
		return common == null ? new LinkedHashSet<ITag>() : common;
	}

	/**
	 * @return the number of sub-systems on the path from the root down to the sub-system: 1 for the
	 *         root, 0 for none
	 */
	public static int getDepth(ISubSystem subSystem) {
		int depth = 0;
		for (ISubSystem s = subSystem; s != null; s = s.getSubSystem()) {
			depth++;
		}
		return depth;
	}

	/**
	 * @return true when the first sub-system holds the second one, directly or further down
	 */
	public static boolean isAncestor(ISubSystem ancestor, ISubSystem subSystem) {
		for (ISubSystem s = subSystem == null ? null : subSystem.getSubSystem(); s != null; s = s.getSubSystem()) {
			if (s == ancestor) {
				return true;
			}
			if (s.isRoot()) {
				break;
			}
		}
		return false;
	}

	/**
	 * @return a builder of an iterator over the index combinations of the object
	 */
	public static IndexIteratorBuilder iterator(EntryDataObject<?> edo) {
		return new IndexIteratorBuilder(edo);
	}
}
