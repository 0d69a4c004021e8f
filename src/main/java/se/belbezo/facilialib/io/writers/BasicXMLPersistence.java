package se.belbezo.facilialib.io.writers;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

import se.belbezo.facilialib.util.HTMLUtil;
import se.belbezo.facilialib.util.StringUtil;

/**
 * Writes a model of type T as XML, one element at a time, to a Writer. A persistence can be
 * split into parts: a part is created with its parent (new X(this)), writes to the same output at
 * the same depth, and is registered under a name (see {@link #installDefaultHandlers()}).
 * <p>
 * Attributes are collected with {@link #setAttribute(String, String)} (which starts a new set) and
 * {@link #appendAttribute(String, String)}, then passed to the next tag, e.g.
 * {@code setAttribute("name", n); startTag("component", attr);}. Writing a tag with attributes
 * clears the set. Values are escaped; a null value writes no element (a null attribute is left
 * out). Each element goes on its own line, indented by its depth.
 * <p>
 * Write errors are rethrown as unchecked {@link XMLWriteException}s, since the store methods
 * declare no checked exceptions.
 */
public class BasicXMLPersistence<T>
{
	/**
	 * The output and the current depth, shared by a persistence and its parts.
	 */
	private static class Output
	{
		final Writer writer;
		int depth;

		Output(Writer writer)
		{
			this.writer = writer;
		}
	}

	private final Output output;

	/** The output; a part shares it with its parent. */
	protected final Writer buffer;

	/** The attributes for the next tag. */
	protected final AttributesImpl attr = new AttributesImpl();

	private final Map<String, BasicXMLPersistence<T>> handlers = new LinkedHashMap<String, BasicXMLPersistence<T>>();

	public BasicXMLPersistence(Writer writer)
	{
		this.output = new Output(writer);
		this.buffer = writer;
		installDefaultHandlers();
	}

	/**
	 * A part that writes to the parent's output.
	 */
	public BasicXMLPersistence(BasicXMLPersistence<T> parent)
	{
		this.output = parent.output;
		this.buffer = parent.buffer;
		installDefaultHandlers();
	}

	/**
	 * Registers the parts of this persistence; none by default.
	 */
	protected void installDefaultHandlers()
	{
	}

	public void register(String name, BasicXMLPersistence<T> handler)
	{
		handlers.put(name, handler);
	}

	public BasicXMLPersistence<T> getHandler(String name)
	{
		return handlers.get(name);
	}

	/**
	 * Writes the model; a persistence that only offers its own store methods writes nothing here.
	 */
	public void store(T model)
	{
	}

	/**
	 * The XML declaration, to be written before the root element.
	 */
	public void createHeader()
	{
		write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
	}

	/*
	 * Attributes
	 */

	/**
	 * Starts a new attribute set with this attribute.
	 */
	public void setAttribute(String name, String value)
	{
		attr.clear();
		appendAttribute(name, value);
	}

	/**
	 * Adds an attribute to the current set; null values are left out.
	 */
	public void appendAttribute(String name, String value)
	{
		if (value != null)
			attr.addAttribute("", name, name, "CDATA", value);
	}

	public void clearAttributes()
	{
		attr.clear();
	}

	public AttributesImpl getAttributes()
	{
		return attr;
	}

	/*
	 * Elements
	 */

	public void startTag(String name)
	{
		indent();
		write("<" + name + ">\n");
		output.depth++;
	}

	public void startTag(String name, Attributes attributes)
	{
		indent();
		write("<" + name + toString(attributes) + ">\n");
		output.depth++;
		clearUsed(attributes);
	}

	public void endTag(String name)
	{
		output.depth--;
		indent();
		write("</" + name + ">\n");
	}

	/**
	 * An empty element with attributes.
	 */
	public void fullTag(String name, Attributes attributes)
	{
		indent();
		write("<" + name + toString(attributes) + "/>\n");
		clearUsed(attributes);
	}

	/**
	 * An element with attributes and escaped text; a null text gives an empty element.
	 */
	public void fullTag(String name, Attributes attributes, String value)
	{
		if (value == null)
		{
			fullTag(name, attributes);
			return;
		}
		indent();
		write("<" + name + toString(attributes) + ">" + escape(value, false) + "</" + name + ">\n");
		clearUsed(attributes);
	}

	/**
	 * An element with escaped text; null writes nothing.
	 */
	public void fullTag(String name, String value)
	{
		if (value != null)
		{
			indent();
			write("<" + name + ">" + escape(value, false) + "</" + name + ">\n");
		}
	}

	/**
	 * An element with the value as text: a class by its name, an enum constant by its name, an
	 * array or collection as "a,b,c" (see StringUtil.toString), anything else by toString. Null
	 * writes nothing.
	 */
	public void fullTag(String name, Object value)
	{
		if (value == null)
			return;
		String text;
		if (value instanceof Class)
			text = ((Class<?>) value).getName();
		else if (value instanceof Enum)
			text = ((Enum<?>) value).name();
		else if (value instanceof Collection || value.getClass().isArray())
			text = StringUtil.toString(value);
		else
			text = value.toString();
		fullTag(name, text);
	}

	public void fullTag(String name, boolean value)
	{
		fullTag(name, String.valueOf(value));
	}

	public void fullTag(String name, int value)
	{
		fullTag(name, String.valueOf(value));
	}

	public void fullTag(String name, long value)
	{
		fullTag(name, String.valueOf(value));
	}

	public void fullTag(String name, double value)
	{
		fullTag(name, String.valueOf(value));
	}

	/**
	 * An element whose text is kept as is in a CDATA section (for code, equations and free text);
	 * null writes nothing.
	 */
	public void fullCDATATag(String name, String value)
	{
		if (value != null)
		{
			indent();
			// "]]>" cannot occur inside a CDATA section: it is split over two sections
			write("<" + name + "><![CDATA[" + value.replace("]]>", "]]]]><![CDATA[>") + "]]></" + name + ">\n");
		}
	}

	/*
	 * Output
	 */

	private void clearUsed(Attributes attributes)
	{
		if (attributes == attr)
			attr.clear();
	}

	private String toString(Attributes attributes)
	{
		if (attributes == null)
			return "";
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			b.append(' ').append(attributes.getQName(i)).append("=\"").append(escape(attributes.getValue(i), true)).append('"');
		}
		return b.toString();
	}

	/**
	 * Escapes the characters that XML reserves (HTMLUtil.quoteCharacters) and carriage returns; in
	 * attributes also line breaks and tabs. Characters that XML 1.0 does not allow are dropped.
	 */
	protected static String escape(String s, boolean attribute)
	{
		String q = HTMLUtil.quoteCharacters(s.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]", "")).replace("\r", "&#13;");
		return attribute ? q.replace("\n", "&#10;").replace("\t", "&#9;") : q;
	}

	/**
	 * Writes s on a new line at the current depth.
	 */
	protected void writeIndented(String s)
	{
		indent();
		write(s);
	}

	private void indent()
	{
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < output.depth; i++)
			b.append('\t');
		write(b.toString());
	}

	protected void write(String s)
	{
		try
		{
			output.writer.write(s);
		}
		catch (IOException e)
		{
			throw new XMLWriteException(e);
		}
	}

	/**
	 * An I/O error while writing, carried through the store methods.
	 */
	public static class XMLWriteException extends RuntimeException
	{
		private static final long serialVersionUID = 1L;

		public XMLWriteException(IOException cause)
		{
			super(cause.getMessage(), cause);
		}
	}
}
