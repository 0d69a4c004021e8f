package se.belbezo.facilialib.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Static string helpers. Lists are written comma separated without spaces ("a,b,c"), the form
 * that the parse methods and the XML readers (which split on ',') read back. The parse methods
 * also accept the bracketed form of List.toString, e.g. "[1.0, 2.0]".
 */
public class StringUtil
{
	private StringUtil()
	{
	}

	public static boolean isEmpty(String s)
	{
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Null, a blank text, an empty collection, map or array, or an object whose text is blank.
	 */
	public static boolean isEmpty(Object o)
	{
		if (o == null)
			return true;
		if (o instanceof CharSequence)
			return isEmpty(o.toString());
		if (o instanceof Collection)
			return ((Collection<?>) o).isEmpty();
		if (o instanceof Map)
			return ((Map<?, ?>) o).isEmpty();
		if (o.getClass().isArray())
			return Array.getLength(o) == 0;
		if (o instanceof Pattern)
			return isEmpty(((Pattern) o).pattern());
		return isEmpty(o.toString());
	}

	public static String getNullIfEmpty(String s)
	{
		return isEmpty(s) ? null : s;
	}

	public static String getLineSeparator()
	{
		return System.getProperty("line.separator");
	}

	public static String getFileSeparator()
	{
		return System.getProperty("file.separator");
	}

	/**
	 * Turns every \r\n and lone \r into \n.
	 */
	public static String correctNewLines(String s)
	{
		if (s == null)
			return null;
		return s.replace("\r\n", "\n").replace('\r', '\n');
	}

	public static int countOccurances(String s, char c)
	{
		int count = 0;
		if (s != null)
		{
			for (int i = 0; i < s.length(); i++)
			{
				if (s.charAt(i) == c)
					count++;
			}
		}
		return count;
	}

	public static String createString(char c, int n)
	{
		StringBuilder b = new StringBuilder(Math.max(n, 0));
		for (int i = 0; i < n; i++)
			b.append(c);
		return b.toString();
	}

	public static boolean isEnglishLetter(char c)
	{
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	public static boolean isNumber(char c)
	{
		return c >= '0' && c <= '9';
	}

	public static String getStackTrace(Throwable e)
	{
		StringWriter w = new StringWriter();
		e.printStackTrace(new PrintWriter(w));
		return w.toString();
	}

	/**
	 * A point in time (milliseconds since the epoch) as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getFormattedTime(long time)
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/**
	 * A duration in milliseconds, e.g. 3723000 gives "1h 2m 3s" and 1500 gives "1.5s".
	 */
	public static String getFormattedTimeShort(long millis)
	{
		if (millis < 60000)
			return (millis % 1000 == 0 ? String.valueOf(millis / 1000) : String.valueOf(millis / 1000.0)) + "s";
		long seconds = millis / 1000;
		long h = seconds / 3600;
		long m = (seconds % 3600) / 60;
		long s = seconds % 60;
		StringBuilder b = new StringBuilder();
		if (h > 0)
			b.append(h).append("h ");
		b.append(m).append("m ").append(s).append("s");
		return b.toString();
	}

	/**
	 * A byte count with a binary unit, e.g. 1536 gives "1.5 kB".
	 */
	public static String getFormattedMemoryShort(long bytes)
	{
		String[] units = { "B", "kB", "MB", "GB", "TB" };
		double value = bytes;
		int unit = 0;
		while (Math.abs(value) >= 1024 && unit < units.length - 1)
		{
			value /= 1024;
			unit++;
		}
		if (unit == 0)
			return bytes + " " + units[0];
		return String.format("%.1f %s", value, units[unit]);
	}

	public static String[] toStringArray(Object[] objects)
	{
		if (objects == null)
			return null;
		String[] s = new String[objects.length];
		for (int i = 0; i < objects.length; i++)
			s[i] = objects[i] == null ? null : objects[i].toString();
		return s;
	}

	/**
	 * Joins the elements with "," (no spaces); null gives "".
	 */
	public static String toString(Collection<?> c)
	{
		return toString(c, true);
	}

	/**
	 * Joins the elements, with "," between them when comma is true and with nothing otherwise.
	 */
	public static String toString(Collection<?> c, boolean comma)
	{
		if (c == null)
			return "";
		StringBuilder b = new StringBuilder();
		Iterator<?> i = c.iterator();
		while (i.hasNext())
		{
			b.append(toString(i.next()));
			if (comma && i.hasNext())
				b.append(',');
		}
		return b.toString();
	}

	public static String toString(Object[] objects)
	{
		if (objects == null)
			return "";
		List<Object> list = new ArrayList<Object>(objects.length);
		for (Object o : objects)
			list.add(o);
		return toString(list);
	}

	/**
	 * The set bits, e.g. "0,3,4"; read back by parseBitSet.
	 */
	public static String toString(BitSet bits)
	{
		StringBuilder b = new StringBuilder();
		for (int i = bits.nextSetBit(0); i >= 0; i = bits.nextSetBit(i + 1))
		{
			if (b.length() > 0)
				b.append(',');
			b.append(i);
		}
		return b.toString();
	}

	/**
	 * Collections and arrays (also primitive ones) are joined with ","; null gives "".
	 */
	public static String toString(Object o)
	{
		if (o == null)
			return "";
		if (o instanceof Collection)
			return toString((Collection<?>) o);
		if (o instanceof BitSet)
			return toString((BitSet) o);
		if (o.getClass().isArray())
		{
			int n = Array.getLength(o);
			List<Object> list = new ArrayList<Object>(n);
			for (int i = 0; i < n; i++)
				list.add(Array.get(o, i));
			return toString(list);
		}
		return o.toString();
	}

	/**
	 * Splits "a,b,c" (or "[a, b, c]") into trimmed items; null or blank gives an empty list.
	 */
	public static List<String> parseList(String s)
	{
		List<String> list = new ArrayList<String>();
		if (s == null)
			return list;
		s = s.trim();
		if ((s.startsWith("[") && s.endsWith("]")) || (s.startsWith("{") && s.endsWith("}")))
			s = s.substring(1, s.length() - 1).trim();
		if (s.length() == 0)
			return list;
		for (String item : s.split(","))
			list.add(item.trim());
		return list;
	}

	/**
	 * Splits at every separator, keeping empty parts: ',' and "a,,b" give "a", "", "b". An empty
	 * text gives no parts.
	 */
	public static String[] split(char separator, String s)
	{
		if (s == null || s.length() == 0)
			return new String[0];
		List<String> parts = new ArrayList<String>();
		int start = 0;
		for (int i = 0; i < s.length(); i++)
		{
			if (s.charAt(i) == separator)
			{
				parts.add(s.substring(start, i));
				start = i + 1;
			}
		}
		parts.add(s.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	public static String[] parseArray(String s)
	{
		List<String> list = parseList(s);
		return list.toArray(new String[list.size()]);
	}

	public static List<Double> parseDoubleList(String s)
	{
		List<Double> list = new ArrayList<Double>();
		for (String item : parseList(s))
			list.add(Double.valueOf(item));
		return list;
	}

	public static double[] parseDoubleArray(String s)
	{
		List<Double> list = parseDoubleList(s);
		double[] d = new double[list.size()];
		for (int i = 0; i < d.length; i++)
			d[i] = list.get(i);
		return d;
	}

	public static int[] parseIntegerList(String s)
	{
		List<String> list = parseList(s);
		int[] result = new int[list.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = Integer.parseInt(list.get(i));
		return result;
	}

	/**
	 * Reads the form of toString(BitSet) and also that of BitSet.toString, "{0, 3, 4}".
	 */
	public static BitSet parseBitSet(String s)
	{
		BitSet bits = new BitSet();
		for (int i : parseIntegerList(s))
			bits.set(i);
		return bits;
	}
}
