package se.belbezo.facilialib.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import org.javatuples.Pair;

/**
 * Null-safe static helpers for arrays.
 */
public class ArrayUtil
{
	public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
	public static final String[] EMPTY_STRING_ARRAY = new String[0];

	private ArrayUtil()
	{
	}

	public static boolean isEmpty(Object[] a)
	{
		return a == null || a.length == 0;
	}

	public static boolean isEmpty(double[] a)
	{
		return a == null || a.length == 0;
	}

	public static boolean isEmpty(int[] a)
	{
		return a == null || a.length == 0;
	}

	public static boolean isEmpty(long[] a)
	{
		return a == null || a.length == 0;
	}

	public static boolean contains(Object[] a, Object o)
	{
		return find(a, o) != -1;
	}

	/**
	 * Position of the first element equal to o, or -1.
	 */
	public static int find(Object[] a, Object o)
	{
		if (a != null)
		{
			for (int i = 0; i < a.length; i++)
			{
				if (o == null ? a[i] == null : o.equals(a[i]))
					return i;
			}
		}
		return -1;
	}

	/**
	 * Position of the first element equal to value, or -1.
	 */
	public static int indexOf(Double[] a, double value)
	{
		for (int i = 0; i < a.length; i++)
		{
			if (a[i] != null && a[i].doubleValue() == value)
				return i;
		}
		return -1;
	}

	public static boolean containsNull(Object[] a)
	{
		return find(a, null) != -1;
	}

	public static boolean containsNaN(double[] a)
	{
		for (double d : a)
		{
			if (Double.isNaN(d))
				return true;
		}
		return false;
	}

	public static boolean containsInfinite(double[] a)
	{
		for (double d : a)
		{
			if (Double.isInfinite(d))
				return true;
		}
		return false;
	}

	public static int[] convertToInt(long[] a)
	{
		int[] r = new int[a.length];
		for (int i = 0; i < a.length; i++)
			r[i] = (int) a[i];
		return r;
	}

	/**
	 * The elements of a followed by those of b, in an array of a's component type.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] join(T[] a, T[] b)
	{
		T[] r = (T[]) Array.newInstance(a.getClass().getComponentType(), a.length + b.length);
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/**
	 * Natural logarithm of each element, in a new array.
	 */
	public static double[] log(double[] a)
	{
		double[] r = new double[a.length];
		for (int i = 0; i < a.length; i++)
			r[i] = Math.log(a[i]);
		return r;
	}

	public static double[] scalarMultiply(double[] a, double factor)
	{
		double[] r = new double[a.length];
		for (int i = 0; i < a.length; i++)
			r[i] = a[i] * factor;
		return r;
	}

	/**
	 * from, from+1, ..., to-1.
	 */
	public static int[] range(int from, int to)
	{
		int[] r = new int[Math.max(0, to - from)];
		for (int i = 0; i < r.length; i++)
			r[i] = from + i;
		return r;
	}

	public static int sum(int[] a)
	{
		int s = 0;
		for (int i : a)
			s += i;
		return s;
	}

	/**
	 * Collapses runs of equal consecutive keys to one point that keeps the last value of the run.
	 */
	public static Pair<int[], double[]> reduce(int[] keys, double[] values)
	{
		int n = 0;
		int[] k = new int[keys.length];
		double[] v = new double[values.length];
		for (int i = 0; i < keys.length; i++)
		{
			if (n > 0 && k[n - 1] == keys[i])
				n--;
			k[n] = keys[i];
			v[n] = values[i];
			n++;
		}
		return Pair.with(Arrays.copyOf(k, n), Arrays.copyOf(v, n));
	}

	/**
	 * Same as reduce(int[], double[]) for long keys.
	 */
	public static Pair<long[], double[]> reduce(long[] keys, double[] values)
	{
		int n = 0;
		long[] k = new long[keys.length];
		double[] v = new double[values.length];
		for (int i = 0; i < keys.length; i++)
		{
			if (n > 0 && k[n - 1] == keys[i])
				n--;
			k[n] = keys[i];
			v[n] = values[i];
			n++;
		}
		return Pair.with(Arrays.copyOf(k, n), Arrays.copyOf(v, n));
	}

	public static double[] toDoubleArray(Double[] a)
	{
		double[] r = new double[a.length];
		for (int i = 0; i < a.length; i++)
			r[i] = a[i];
		return r;
	}

	public static double[] toDoubleArray(Collection<Double> c)
	{
		double[] r = new double[c.size()];
		int i = 0;
		for (Double d : c)
			r[i++] = d;
		return r;
	}

	public static Integer[] toIntegerArray(int[] a)
	{
		Integer[] r = new Integer[a.length];
		for (int i = 0; i < a.length; i++)
			r[i] = a[i];
		return r;
	}

	/**
	 * The leading elements up to the first null, e.g. [a, b, null, c] gives [a, b].
	 */
	public static Object[] trim(Object[] a)
	{
		if (a == null)
			return null;
		int n = 0;
		while (n < a.length && a[n] != null)
			n++;
		return n == a.length ? a : Arrays.copyOf(a, n);
	}

	/**
	 * The distinct values in ascending order.
	 */
	public static double[] unique(double[] a)
	{
		TreeSet<Double> set = new TreeSet<Double>();
		for (double d : a)
			set.add(d);
		return toDoubleArray(set);
	}

	/**
	 * The distinct values in ascending order.
	 */
	public static int[] unique(int[] a)
	{
		TreeSet<Integer> set = new TreeSet<Integer>();
		for (int i : a)
			set.add(i);
		List<Integer> list = new ArrayList<Integer>(set);
		int[] r = new int[list.size()];
		for (int i = 0; i < r.length; i++)
			r[i] = list.get(i);
		return r;
	}
}
