package se.belbezo.facilialib.io.writers;

import java.awt.Color;
import java.awt.Font;
import java.io.Writer;
import java.util.Date;
import java.util.List;
import java.util.Set;

import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.IComment;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.INamedObject;
import se.belbezo.facilialib.domain.common.ISymbol;
import se.belbezo.facilialib.domain.common.ITag;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.io.readers.DataObjectXMLHandler;
import se.belbezo.facilialib.util.StringUtil;

/**
 * Writes data objects: {@link #storeDataObject(IDataObject)} writes the common properties of an
 * object (GUID, sub-system, texts, unit, symbol, category, tags, flags, comments and the free
 * properties) as child elements of the element the caller has opened. Each property goes into an
 * element named by its key with a {@value DataObjectXMLHandler#PROPERTY_TYPE} attribute that
 * tells {@link DataObjectXMLHandler} how to read the value back, e.g.
 * {@code <description property-type="string">A text</description>}. The sub-system is written by
 * id only, for the model's reader to resolve.
 */
public class DataObjectXMLPersistence<T> extends BasicXMLPersistence<T>
{
	public DataObjectXMLPersistence(Writer writer)
	{
		super(writer);
	}

	public DataObjectXMLPersistence(BasicXMLPersistence<T> parent)
	{
		super(parent);
	}

	/**
	 * Writes the common properties of o (not its name, which callers put in the opening tag).
	 */
	public void storeDataObject(IDataObject o)
	{
		storeSetting(IDataObject.GUID_IDENTITY.getKey(), o.getGUID());
		if (o.getSubSystem() != null)
			fullTag(IDataObject.SUB_SYSTEM.getKey(), o.getSubSystem().getId());
		// only a full name that is set is written, as the simulation context writes it
		if (!StringUtil.isEmpty(o.getFullName()))
			storeSetting(IDataObject.FULL_NAME.getKey(), o.getFullName());
		storeSetting(IDataObject.DESCRIPTION.getKey(), o.getDescription());
		storeSetting(IDataObject.AUTHOR.getKey(), o.getAuthor());
		storeSetting(IDataObject.URL.getKey(), o.getURL());
		storeSetting(IDataObject.UNIT.getKey(), o.getUnit());
		storeSymbol(IDataObject.SYMBOL.getKey(), o.getSymbol());
		ICategory category = o.getCategory();
		if (category != null)
			storeTyped(IDataObject.CATEGORY.getKey(), DataObjectXMLHandler.TYPE_CATEGORY, category.getName());
		storeTags(o.getTags());
		storeSetting(IDataObject.ENABLED.getKey(), o.isEnabled());
		storeSetting(IDataObject.VISIBLE.getKey(), o.isVisible());
		storeSetting(IDataObject.EDITABLE.getKey(), o.isEditable());
		Set<String> userKeys = o.getUserDefinedPropertyKeys();
		if (userKeys != null)
		{
			for (String key : userKeys)
				fullTag(DataObjectXMLHandler.ELEMENT_USER_DEFINED_KEY, key);
		}
		Set<String> keys = o.getPropertyKeys();
		if (keys != null)
		{
			for (String key : keys)
				storeSetting(key, o.getProperty(key));
		}
		List<IComment> comments = o.getComments();
		if (comments != null)
		{
			for (IComment comment : comments)
				storeComment(comment);
		}
	}

	/**
	 * Writes one property value with its type. Values of other types than strings, numbers,
	 * booleans, enums, dates, GUIDs, units, colours and fonts are not written (they are written by
	 * the persistence of their owner, if at all); null writes nothing.
	 */
	public void storeSetting(String key, Object value)
	{
		if (value == null)
			return;
		String type;
		String text;
		if (value instanceof String)
		{
			type = DataObjectXMLHandler.TYPE_STRING;
			text = (String) value;
		}
		else if (value instanceof Boolean)
		{
			type = DataObjectXMLHandler.TYPE_BOOLEAN;
			text = value.toString();
		}
		else if (value instanceof Integer || value instanceof Short || value instanceof Byte)
		{
			type = DataObjectXMLHandler.TYPE_INTEGER;
			text = value.toString();
		}
		else if (value instanceof Long)
		{
			type = DataObjectXMLHandler.TYPE_LONG;
			text = value.toString();
		}
		else if (value instanceof Double || value instanceof Float)
		{
			type = DataObjectXMLHandler.TYPE_DOUBLE;
			text = value.toString();
		}
		else if (value instanceof Enum)
		{
			type = DataObjectXMLHandler.TYPE_ENUM_PREFIX + ((Enum<?>) value).getDeclaringClass().getName();
			text = ((Enum<?>) value).name();
		}
		else if (value instanceof Date)
		{
			type = DataObjectXMLHandler.TYPE_DATE;
			text = String.valueOf(((Date) value).getTime());
		}
		else if (value instanceof GUID)
		{
			type = DataObjectXMLHandler.TYPE_GUID;
			text = value.toString();
		}
		else if (value instanceof IUnit)
		{
			type = DataObjectXMLHandler.TYPE_UNIT;
			text = ((IUnit) value).getName();
		}
		else if (value instanceof Color)
		{
			type = DataObjectXMLHandler.TYPE_COLOR;
			text = String.valueOf(((Color) value).getRGB());
		}
		else if (value instanceof Font)
		{
			Font font = (Font) value;
			startProperty(key, DataObjectXMLHandler.TYPE_FONT);
			appendAttribute("name", font.getName());
			appendAttribute("size", String.valueOf(font.getSize()));
			appendAttribute("style", String.valueOf(font.getStyle()));
			fullTag(elementName(key), attr);
			return;
		}
		else if (value instanceof INamedObject && !(value instanceof IDataObject))
		{
			type = DataObjectXMLHandler.TYPE_USER;
			text = ((INamedObject) value).getName();
		}
		else
		{
			return;
		}
		storeTyped(key, type, text);
	}

	private void storeTyped(String key, String type, String text)
	{
		startProperty(key, type);
		indentedText(elementName(key), text);
	}

	/**
	 * Starts the attribute set of a property element; a key that is no XML name goes into a
	 * "key" attribute of a generic property element.
	 */
	private void startProperty(String key, String type)
	{
		clearAttributes();
		if (!isXMLName(key))
			appendAttribute(DataObjectXMLHandler.ATTRIBUTE_KEY, key);
		appendAttribute(DataObjectXMLHandler.PROPERTY_TYPE, type);
	}

	private String elementName(String key)
	{
		return isXMLName(key) ? key : DataObjectXMLHandler.ELEMENT_PROPERTY;
	}

	private void indentedText(String element, String text)
	{
		startTagInline(element);
		write(escape(text, false));
		write("</" + element + ">\n");
	}

	/**
	 * Opens an element with the current attributes, leaving the line open for its text.
	 */
	private void startTagInline(String element)
	{
		StringBuilder b = new StringBuilder();
		b.append('<').append(element);
		for (int i = 0; i < attr.getLength(); i++)
			b.append(' ').append(attr.getQName(i)).append("=\"").append(escape(attr.getValue(i), true)).append('"');
		b.append('>');
		clearAttributes();
		writeIndented(b.toString());
	}

	private void storeSymbol(String key, ISymbol symbol)
	{
		if (symbol == null)
			return;
		startProperty(key, DataObjectXMLHandler.TYPE_SYMBOL);
		for (ISymbol.ELocation location : ISymbol.ELocation.values())
		{
			String text = symbol.get(location);
			if (text != null && text.length() > 0)
				appendAttribute(location.name().toLowerCase().replace('_', '-'), text);
		}
		fullTag(elementName(key), attr);
	}

	private void storeTags(Set<ITag> tags)
	{
		if (tags == null || tags.isEmpty())
			return;
		setAttribute(DataObjectXMLHandler.PROPERTY_TYPE, DataObjectXMLHandler.TYPE_TAGS);
		startTag(IDataObject.TAGS.getKey(), attr);
		for (ITag tag : tags)
			fullTag(DataObjectXMLHandler.ELEMENT_TAG, tag.getName());
		endTag(IDataObject.TAGS.getKey());
	}

	/**
	 * A comment with its fields as properties.
	 */
	public void storeComment(IComment comment)
	{
		startTag(DataObjectXMLHandler.ELEMENT_COMMENT);
		storeSetting(IComment.TEXT.getKey(), comment.getText());
		storeSetting(IComment.TYPE.getKey(), comment.getType());
		storeSetting(IComment.PRIORITY.getKey(), comment.getPriority());
		storeSetting(IComment.REPORTER.getKey(), comment.getReporter());
		storeSetting(IComment.DATE.getKey(), comment.getDate());
		storeSetting(IComment.RESOLVED_BY.getKey(), comment.getResolvedBy());
		storeSetting(IComment.RESOLVED_DATE.getKey(), comment.getResolvedDate());
		endTag(DataObjectXMLHandler.ELEMENT_COMMENT);
	}

	/**
	 * Whether s can be used as an element name: a letter or '_' first, then letters, digits, '-',
	 * '_' and '.'.
	 */
	static boolean isXMLName(String s)
	{
		if (s == null || s.length() == 0)
			return false;
		char first = s.charAt(0);
		if (!(Character.isLetter(first) || first == '_') || s.regionMatches(true, 0, "xml", 0, 3))
			return false;
		for (int i = 1; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '.'))
				return false;
		}
		return true;
	}
}
