package se.belbezo.facilialib.io.readers;

import java.util.Date;

import org.xml.sax.helpers.DefaultHandler;

import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.UnitFactory;

/**
 * Base of the SAX handlers that fill a model of type T. The text of the elements is collected;
 * a subclass reads it in endElement with getLastChars() or one of the typed getters and then
 * calls clearLastChars().
 */
public class BasicXMLHandler<T> extends DefaultHandler implements IXMLHandler<T>
{
	private T model;
	private final StringBuilder chars = new StringBuilder();

	@Override
	public void init(T model)
	{
		this.model = model;
		clearLastChars();
	}

	public T getModel()
	{
		return model;
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		chars.append(ch, start, length);
	}

	/**
	 * The text collected since the last clear, without leading and trailing white space (the
	 * indentation between elements).
	 */
	public String getLastChars()
	{
		return chars.toString().trim();
	}

	public void clearLastChars()
	{
		chars.setLength(0);
	}

	/**
	 * The text as a number; null for an empty text.
	 */
	public Double getLastDouble()
	{
		String s = getLastChars();
		return s.length() == 0 ? null : Double.valueOf(s);
	}

	public Integer getLastInteger()
	{
		String s = getLastChars();
		return s.length() == 0 ? null : Integer.valueOf(s);
	}

	public Long getLastLong()
	{
		String s = getLastChars();
		return s.length() == 0 ? null : Long.valueOf(s);
	}

	/**
	 * "true" (any case) gives true, any other text false; an empty text null.
	 */
	public Boolean getLastBoolean()
	{
		String s = getLastChars();
		return s.length() == 0 ? null : Boolean.valueOf(s);
	}

	/**
	 * The text as a date given in milliseconds since the epoch; null for an empty text.
	 */
	public Date getLastDate()
	{
		Long time = getLastLong();
		return time == null ? null : new Date(time);
	}

	/**
	 * Converts text to a value of type: numbers, booleans, strings, enum constants (by name),
	 * dates (milliseconds since the epoch), units, files and colours (packed ARGB int). An empty
	 * text gives null (an empty string for String).
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Object valueOf(Class<?> type, String text)
	{
		if (type == String.class)
			return text;
		if (text == null || text.trim().length() == 0)
			return null;
		text = text.trim();
		if (type == Double.class || type == double.class)
			return Double.valueOf(text);
		if (type == Integer.class || type == int.class)
			return Integer.valueOf(text);
		if (type == Boolean.class || type == boolean.class)
			return Boolean.valueOf(text);
		if (type == Long.class || type == long.class)
			return Long.valueOf(text);
		if (type == Float.class || type == float.class)
			return Float.valueOf(text);
		if (type.isEnum())
			return Enum.valueOf((Class) type, text);
		if (type == Date.class)
			return new Date(Long.parseLong(text));
		if (IUnit.class.isAssignableFrom(type))
			return UnitFactory.getUnit(text);
		if (type == java.io.File.class)
			return new java.io.File(text);
		if (type == java.awt.Color.class)
			return new java.awt.Color(Integer.parseInt(text), true);
		return text;
	}

	/**
	 * The unit named by the text; null for an empty text.
	 */
	public IUnit getLastUnit()
	{
		return UnitFactory.getUnit(getLastChars());
	}
}
