package se.belbezo.facilialib.util;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Null-safe static helpers for collections. The lazy* methods create the collection on the first
 * element, so callers can keep a null field until something is added.
 */
public class CollectionUtil
{
	private CollectionUtil()
	{
	}

	public static boolean isEmpty(Collection<?> c)
	{
		return c == null || c.isEmpty();
	}

	public static boolean isEmpty(Iterable<?> c)
	{
		return c == null || !c.iterator().hasNext();
	}

	public static boolean isEmpty(Map<?, ?> m)
	{
		return m == null || m.isEmpty();
	}

	public static int size(Collection<?> c)
	{
		return c == null ? 0 : c.size();
	}

	public static <T> T getFirst(Collection<T> c)
	{
		if (c == null || c.isEmpty())
			return null;
		return c.iterator().next();
	}

	public static <T> List<T> lazyAdd(List<T> list, T o)
	{
		if (list == null)
			list = new ArrayList<T>();
		list.add(o);
		return list;
	}

	public static <T> Set<T> lazyAdd(Set<T> set, T o)
	{
		if (set == null)
			set = new LinkedHashSet<T>();
		set.add(o);
		return set;
	}

	public static <K, V> Map<K, V> lazyPut(Map<K, V> map, K key, V value)
	{
		if (map == null)
			map = new LinkedHashMap<K, V>();
		map.put(key, value);
		return map;
	}

	/**
	 * The value held softly under key, or null when there is none or it has been collected.
	 */
	public static <K, V> V get(Map<K, SoftReference<V>> map, K key)
	{
		SoftReference<V> ref = map.get(key);
		return ref == null ? null : ref.get();
	}

	public static <K, V> void put(Map<K, SoftReference<V>> map, K key, V value)
	{
		map.put(key, new SoftReference<V>(value));
	}

	public static <K, V> Map<V, K> invert(Map<K, V> map)
	{
		Map<V, K> inverted = new HashMap<V, K>();
		for (Map.Entry<K, V> e : map.entrySet())
			inverted.put(e.getValue(), e.getKey());
		return inverted;
	}

	/**
	 * Same elements, in any order; two nulls are equal.
	 */
	public static boolean contentEquals(Collection<?> a, Collection<?> b)
	{
		if (a == b)
			return true;
		if (a == null || b == null || a.size() != b.size())
			return false;
		return a.containsAll(b) && b.containsAll(a);
	}

	/**
	 * Whether o occurs more than once in list.
	 */
	public static <T> boolean containsDuplicates(List<T> list, T o)
	{
		int count = 0;
		for (T t : list)
		{
			if (o == null ? t == null : o.equals(t))
				count++;
		}
		return count > 1;
	}

	public static List<Double> asList(double[] values)
	{
		List<Double> list = new ArrayList<Double>();
		if (values != null)
		{
			for (double d : values)
				list.add(d);
		}
		return list;
	}

	public static void addArray(double[] values, Collection<Double> c)
	{
		if (values != null)
		{
			for (double d : values)
				c.add(d);
		}
	}

	/**
	 * Adds the elements of the array, which must fit the collection.
	 */
	@SuppressWarnings("unchecked")
	public static <T> void addArray(Object[] values, Collection<T> c)
	{
		if (values != null)
		{
			for (Object o : values)
				c.add((T) o);
		}
	}

	public static double[] toArray(Collection<? extends Number> c)
	{
		double[] d = new double[c.size()];
		int i = 0;
		for (Number n : c)
			d[i++] = n.doubleValue();
		return d;
	}

	public static int[] toIntArray(Collection<Integer> c)
	{
		int[] a = new int[c.size()];
		int i = 0;
		for (Integer n : c)
			a[i++] = n;
		return a;
	}

	public static Integer[] toIntegerArray(int[] values)
	{
		Integer[] a = new Integer[values.length];
		for (int i = 0; i < values.length; i++)
			a[i] = values[i];
		return a;
	}

	public static String[] toStringArray(Collection<String> c)
	{
		return c.toArray(new String[c.size()]);
	}

	/**
	 * Sorts keys with comparator and reorders values the same way, position by position.
	 */
	public static <K, V> void sort(List<K> keys, List<V> values, final Comparator<? super K> comparator)
	{
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < keys.size(); i++)
			order.add(i);
		final List<K> k = new ArrayList<K>(keys);
		Collections.sort(order, new Comparator<Integer>()
		{
			@Override
			public int compare(Integer a, Integer b)
			{
				return comparator.compare(k.get(a), k.get(b));
			}
		});
		List<V> v = new ArrayList<V>(values);
		Iterator<Integer> it = order.iterator();
		for (int i = 0; it.hasNext(); i++)
		{
			int from = it.next();
			keys.set(i, k.get(from));
			values.set(i, v.get(from));
		}
	}
}
