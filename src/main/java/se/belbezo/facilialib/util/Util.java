package se.belbezo.facilialib.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.MathContext;

import se.belbezo.math.common.PropertyInfo;

/**
 * General static helpers: null-safe comparison, bean accessor lookup by property key, and a
 * simple tic/toc stopwatch.
 */
public class Util
{
	public static final Object[] EMPTY_ARRAY = new Object[0];

	private static long tic = System.currentTimeMillis();

	protected Util()
	{
	}

	public static boolean safeEquals(Object a, Object b)
	{
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Compares with null before any other value.
	 */
	public static <T extends Comparable<? super T>> int safeCompareTo(T a, T b)
	{
		if (a == b)
			return 0;
		if (a == null)
			return -1;
		if (b == null)
			return 1;
		return a.compareTo(b);
	}

	/**
	 * The innermost cause of t (t itself when it has none).
	 */
	public static Throwable getCause(Throwable t)
	{
		while (t.getCause() != null && t.getCause() != t)
			t = t.getCause();
		return t;
	}

	/**
	 * Whether clazz is a concrete class that is assignable to type.
	 */
	public static boolean implementing(Class<?> clazz, Class<?> type)
	{
		return type.isAssignableFrom(clazz) && !clazz.isInterface() && !Modifier.isAbstract(clazz.getModifiers());
	}

	/**
	 * Rounds to 12 significant digits, which removes the noise of repeated floating point sums,
	 * e.g. 0.30000000000000004 gives 0.3.
	 */
	public static double removeLastDecimalDigits(double d)
	{
		if (Double.isNaN(d) || Double.isInfinite(d) || d == 0)
			return d;
		return new BigDecimal(d).round(new MathContext(12)).doubleValue();
	}

	/**
	 * The public getter ("get" or "is" + the key in camel case, "full-name" gives getFullName)
	 * without parameters, or null.
	 */
	public static Method getGetMethod(String property, Class<?> clazz)
	{
		String name = toCamelCase(property);
		for (Method m : clazz.getMethods())
		{
			if (m.getParameterTypes().length == 0 && m.getReturnType() != void.class
					&& (m.getName().equalsIgnoreCase("get" + name) || m.getName().equalsIgnoreCase("is" + name)))
				return m;
		}
		return null;
	}

	/**
	 * The public setter ("set" + the key in camel case) with one parameter, preferring one whose
	 * parameter takes the property's type; null when there is none.
	 */
	public static Method getSetMethod(PropertyInfo<?> info, Class<?> clazz)
	{
		String name = "set" + toCamelCase(info.getKey());
		Method found = null;
		for (Method m : clazz.getMethods())
		{
			if (m.getParameterTypes().length == 1 && m.getName().equalsIgnoreCase(name))
			{
				Class<?> type = info.getParameterType();
				if (type == null || wrap(m.getParameterTypes()[0]).isAssignableFrom(wrap(type)))
					return m;
				found = m;
			}
		}
		return found;
	}

	private static String toCamelCase(String key)
	{
		StringBuilder b = new StringBuilder();
		boolean upper = true;
		for (char c : key.toCharArray())
		{
			if (c == '-' || c == '_' || c == '.' || c == ' ')
			{
				upper = true;
			}
			else
			{
				b.append(upper ? Character.toUpperCase(c) : c);
				upper = false;
			}
		}
		return b.toString();
	}

	private static Class<?> wrap(Class<?> c)
	{
		if (!c.isPrimitive())
			return c;
		if (c == boolean.class)
			return Boolean.class;
		if (c == int.class)
			return Integer.class;
		if (c == long.class)
			return Long.class;
		if (c == double.class)
			return Double.class;
		if (c == float.class)
			return Float.class;
		if (c == short.class)
			return Short.class;
		if (c == byte.class)
			return Byte.class;
		if (c == char.class)
			return Character.class;
		return Void.class;
	}

	/**
	 * Starts the stopwatch.
	 */
	public static void tic()
	{
		tic = System.currentTimeMillis();
	}

	/**
	 * Prints and returns the milliseconds since the last tic.
	 */
	public static long toc()
	{
		return toc("Elapsed time");
	}

	public static long toc(String label)
	{
		long elapsed = System.currentTimeMillis() - tic;
		System.out.println(label + ": " + elapsed + " ms");
		return elapsed;
	}
}
