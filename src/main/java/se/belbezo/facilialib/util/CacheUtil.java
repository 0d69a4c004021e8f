package se.belbezo.facilialib.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helpers for caches that map a key to a list, a set or reference counts of values. An entry is
 * created with its first value and dropped again when its last value is removed.
 */
public class CacheUtil
{
	private CacheUtil()
	{
	}

	public static <K, V> void addToListCache(K key, V value, Map<K, List<V>> cache)
	{
		List<V> list = cache.get(key);
		if (list == null)
		{
			list = new ArrayList<V>(2);
			cache.put(key, list);
		}
		list.add(value);
	}

	/**
	 * Removes one occurrence of value; the key goes when its list is empty.
	 */
	public static <K, V> void removeFromListCache(K key, V value, Map<K, List<V>> cache)
	{
		List<V> list = cache.get(key);
		if (list != null)
		{
			list.remove(value);
			if (list.isEmpty())
				cache.remove(key);
		}
	}

	public static <K, V> void addToSetCache(K key, V value, Map<K, Set<V>> cache)
	{
		Set<V> set = cache.get(key);
		if (set == null)
		{
			set = new LinkedHashSet<V>();
			cache.put(key, set);
		}
		set.add(value);
	}

	public static <K, V> void addToSetCache(K key, Collection<V> values, Map<K, Set<V>> cache)
	{
		for (V value : values)
			addToSetCache(key, value, cache);
	}

	public static <K, V> void removeFromSetCache(K key, V value, Map<K, Set<V>> cache)
	{
		Set<V> set = cache.get(key);
		if (set != null)
		{
			set.remove(value);
			if (set.isEmpty())
				cache.remove(key);
		}
	}

	/**
	 * Counts one more reference from key to value.
	 */
	public static <K, V> void addToCounterCache(K key, V value, Map<K, Map<V, ReferenceCounter>> cache)
	{
		Map<V, ReferenceCounter> counters = cache.get(key);
		if (counters == null)
		{
			counters = new HashMap<V, ReferenceCounter>();
			cache.put(key, counters);
		}
		ReferenceCounter counter = counters.get(value);
		if (counter == null)
		{
			counter = new ReferenceCounter();
			counters.put(value, counter);
		}
		counter.increment();
	}

	/**
	 * Counts one reference less; the value goes at zero, the key when it has no values left.
	 */
	public static <K, V> void removeFromCounterCache(K key, V value, Map<K, Map<V, ReferenceCounter>> cache)
	{
		Map<V, ReferenceCounter> counters = cache.get(key);
		if (counters == null)
			return;
		ReferenceCounter counter = counters.get(value);
		if (counter != null && counter.decrement() <= 0)
			counters.remove(value);
		if (counters.isEmpty())
			cache.remove(key);
	}

	/**
	 * Trims the capacity of every ArrayList in the cache.
	 */
	public static <K, V> void trim(Map<K, List<V>> cache)
	{
		for (List<V> list : cache.values())
		{
			if (list instanceof ArrayList)
				((ArrayList<V>) list).trimToSize();
		}
	}

	public static <T> List<T> guaranteeNotNull(List<T> list)
	{
		return list != null ? list : Collections.<T> emptyList();
	}

	public static <T> Set<T> guaranteeNotNull(Set<T> set)
	{
		return set != null ? set : Collections.<T> emptySet();
	}

	public static <K, V> Map<K, V> guaranteeNotNull(Map<K, V> map)
	{
		return map != null ? map : Collections.<K, V> emptyMap();
	}
}
