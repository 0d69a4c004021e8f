package se.belbezo.facilialib.io.readers;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import se.belbezo.facilialib.domain.common.DefaultComment;
import se.belbezo.facilialib.domain.common.DefaultSymbol;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IAnnotationFactory;
import se.belbezo.facilialib.domain.common.IComment;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IPropertyObject;
import se.belbezo.facilialib.domain.common.ISymbol;
import se.belbezo.facilialib.domain.common.ITag;
import se.belbezo.facilialib.domain.common.IUser;
import se.belbezo.facilialib.domain.common.PropertyObject;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.domain.common.UserFactory;
import se.belbezo.facilialib.resources.Resources;

/**
 * Reads what {@link se.belbezo.facilialib.io.writers.DataObjectXMLPersistence} writes. A subclass
 * creates the object of an element in startElement and makes it current with
 * {@link #setObject(IDataObject)}; the property elements inside it (those with a
 * {@value #PROPERTY_TYPE} attribute) are then set on {@link #getCurrentPropertyObject()}, and the
 * comments, tags and user defined keys are added to the current object. Categories and tags are
 * looked up by name in {@link #annotationFactory}, which the subclass sets in init.
 */
public class DataObjectXMLHandler<T> extends BasicXMLHandler<T>
{
	/** The attribute that marks a property element and names the type of its value. */
	public static final String PROPERTY_TYPE = "property-type";
	/** The key of a property whose key is no XML name (the element is then "property"). */
	public static final String ATTRIBUTE_KEY = "key";
	public static final String ELEMENT_PROPERTY = "property";
	public static final String ELEMENT_COMMENT = "comment";
	public static final String ELEMENT_TAG = "tag";
	public static final String ELEMENT_USER_DEFINED_KEY = "user-defined-key";

	public static final String TYPE_STRING = "string";
	public static final String TYPE_BOOLEAN = "boolean";
	public static final String TYPE_INTEGER = "integer";
	public static final String TYPE_LONG = "long";
	public static final String TYPE_DOUBLE = "double";
	public static final String TYPE_DATE = "date";
	public static final String TYPE_GUID = "guid";
	public static final String TYPE_UNIT = "unit";
	public static final String TYPE_COLOR = "color";
	public static final String TYPE_FONT = "font";
	public static final String TYPE_USER = "user";
	public static final String TYPE_SYMBOL = "symbol";
	public static final String TYPE_CATEGORY = "category";
	public static final String TYPE_TAGS = "tags";
	/** Followed by the class name of the enum, e.g. "enum:java.util.concurrent.TimeUnit". */
	public static final String TYPE_ENUM_PREFIX = "enum:";

	/** Gives the categories and tags by name; set by the subclass. */
	protected IAnnotationFactory annotationFactory;

	/** The properties of the comment being read, or null. */
	protected PropertyObject comment;

	private IDataObject object;

	/** The open property elements: element name, key and type, innermost last. */
	private final List<String[]> properties = new ArrayList<String[]>();
	private Object propertyValue;
	private Set<ITag> tags;

	@Override
	public void init(T model)
	{
		super.init(model);
		object = null;
		comment = null;
		tags = null;
		properties.clear();
	}

	public IDataObject getObject()
	{
		return object;
	}

	public void setObject(IDataObject object)
	{
		this.object = object;
	}

	/**
	 * The object that property elements apply to: the comment being read, else the current
	 * object.
	 */
	public IPropertyObject getCurrentPropertyObject()
	{
		if (comment != null)
			return comment;
		return object;
	}

	@Override
	public void startElement(String namespaceURI, String lName, String qName, Attributes attrs) throws SAXException
	{
		String type = attrs.getValue(PROPERTY_TYPE);
		if (type != null)
		{
			String key = ELEMENT_PROPERTY.equals(qName) && attrs.getValue(ATTRIBUTE_KEY) != null ? attrs.getValue(ATTRIBUTE_KEY) : qName;
			properties.add(new String[] { qName, key, type });
			propertyValue = null;
			if (TYPE_FONT.equals(type))
			{
				int style = attrs.getValue("style") == null ? Font.PLAIN : Integer.parseInt(attrs.getValue("style"));
				propertyValue = new Font(attrs.getValue("name"), style, Integer.parseInt(attrs.getValue("size")));
			}
			else if (TYPE_SYMBOL.equals(type))
			{
				DefaultSymbol symbol = new DefaultSymbol();
				for (ISymbol.ELocation location : ISymbol.ELocation.values())
				{
					String text = attrs.getValue(location.name().toLowerCase().replace('_', '-'));
					if (text != null)
						symbol.set(location, text);
				}
				propertyValue = symbol;
			}
			else if (TYPE_TAGS.equals(type))
			{
				tags = new LinkedHashSet<ITag>();
			}
		}
		else if (ELEMENT_COMMENT.equals(qName) && object != null)
		{
			comment = new PropertyObject();
		}
		clearLastChars();
	}

	@Override
	public void endElement(String namespaceURI, String lName, String qName) throws SAXException
	{
		String[] property = properties.isEmpty() ? null : properties.get(properties.size() - 1);
		if (property != null && property[0].equals(qName))
		{
			properties.remove(properties.size() - 1);
			setProperty(property[1], property[2]);
		}
		else if (ELEMENT_TAG.equals(qName) && tags != null)
		{
			if (annotationFactory != null && getLastChars().length() > 0)
				tags.add(annotationFactory.getTag(getLastChars()));
		}
		else if (ELEMENT_USER_DEFINED_KEY.equals(qName) && object != null)
		{
			try
			{
				object.addUserDefinedPropertyKey(getLastChars());
			}
			catch (IllegalArgumentException e)
			{
				Resources.log("Failed to read", e);
			}
		}
		else if (ELEMENT_COMMENT.equals(qName) && comment != null)
		{
			PropertyObject c = comment;
			comment = null;
			if (object != null)
				object.addComment(createComment(c));
		}
	}

	private void setProperty(String key, String type)
	{
		IPropertyObject target = getCurrentPropertyObject();
		if (target == null)
			return;
		try
		{
			Object value = parse(type, getLastChars());
			if (value != null)
				target.setProperty(key, value);
		}
		catch (Exception e)
		{
			// a value that does not fit is left out; the rest of the file is still read
			Resources.log("Failed to read property " + key, e);
		}
	}

	/**
	 * The value of a property element of the given type.
	 */
	protected Object parse(String type, String text) throws ClassNotFoundException
	{
		if (TYPE_FONT.equals(type) || TYPE_SYMBOL.equals(type))
			return propertyValue;
		if (TYPE_TAGS.equals(type))
		{
			Set<ITag> result = tags;
			tags = null;
			return result;
		}
		if (TYPE_STRING.equals(type))
			return text;
		if (text.length() == 0)
			return null;
		if (TYPE_BOOLEAN.equals(type))
			return Boolean.valueOf(text);
		if (TYPE_INTEGER.equals(type))
			return Integer.valueOf(text);
		if (TYPE_LONG.equals(type))
			return Long.valueOf(text);
		if (TYPE_DOUBLE.equals(type))
			return Double.valueOf(text);
		if (TYPE_DATE.equals(type))
			return new Date(Long.parseLong(text));
		if (TYPE_GUID.equals(type))
			return GUID.create(text);
		if (TYPE_UNIT.equals(type))
			return UnitFactory.getUnit(text);
		if (TYPE_COLOR.equals(type))
			return new Color(Integer.parseInt(text), true);
		if (TYPE_USER.equals(type))
			return UserFactory.getInstance().createUser(text);
		if (TYPE_CATEGORY.equals(type))
			return annotationFactory == null ? null : annotationFactory.getCategory(text);
		if (type.startsWith(TYPE_ENUM_PREFIX))
		{
			String className = type.substring(TYPE_ENUM_PREFIX.length());
			return toEnum(Class.forName(className, true, getClass().getClassLoader()), text);
		}
		return null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object toEnum(Class<?> c, String name)
	{
		return Enum.valueOf((Class) c, name);
	}

	private static IComment createComment(PropertyObject p)
	{
		DefaultComment c = new DefaultComment((IComment.EType) p.getProperty(IComment.TYPE.getKey()),
				(IComment.EPriority) p.getProperty(IComment.PRIORITY.getKey()), (String) p.getProperty(IComment.TEXT.getKey()),
				(IUser) p.getProperty(IComment.REPORTER.getKey()));
		Date date = (Date) p.getProperty(IComment.DATE.getKey());
		if (date != null)
			c.setDate(date);
		IUser resolvedBy = (IUser) p.getProperty(IComment.RESOLVED_BY.getKey());
		if (resolvedBy != null)
			c.setResolved(resolvedBy, (Date) p.getProperty(IComment.RESOLVED_DATE.getKey()));
		return c;
	}

	/**
	 * Resolves the ids of an "index" attribute ("a,b", one per list) in the given index lists;
	 * no attribute gives no indices, an unknown id a null index.
	 */
	protected Object[] getIndices(Iterable<? extends IDataObject>[] indexLists, String index)
	{
		if (index == null || index.length() == 0 || indexLists == null)
			return new Object[0];
		String[] ids = index.split(",");
		Object[] indices = new Object[ids.length];
		for (int i = 0; i < ids.length && i < indexLists.length; i++)
		{
			for (IDataObject o : indexLists[i])
			{
				if (ids[i].trim().equals(o.getId()))
				{
					indices[i] = o;
					break;
				}
			}
		}
		return indices;
	}
}
