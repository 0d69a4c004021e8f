/*
 * Writes one DefaultDataObject with DataObjectXMLPersistence into a string and parses it back with
 * a SAX XMLReader wrapped by Filter, then compares each field. Filter registers ObjectHandler for
 * the "objects" element. ObjectHandler makes a DefaultDataObject at each "object" start tag, lets
 * DataObjectXMLHandler fill it from the nested elements, and adds it to the model list at the end
 * tag. Annotations hands out one category or tag per name, creating it on first request, so names
 * read from the XML resolve to shared instances.
 */
package se.belbezo.facilialib.io.writers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.awt.Font;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import se.belbezo.facilialib.domain.common.DefaultCategory;
import se.belbezo.facilialib.domain.common.DefaultComment;
import se.belbezo.facilialib.domain.common.DefaultDataObject;
import se.belbezo.facilialib.domain.common.DefaultTag;
import se.belbezo.facilialib.domain.common.IAnnotationFactory;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.IComment;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ITag;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.domain.common.UserFactory;
import se.belbezo.facilialib.io.readers.BasicXMLFilter;
import se.belbezo.facilialib.io.readers.DataObjectXMLHandler;

/**
 * A data object written by DataObjectXMLPersistence reads back the same through a BasicXMLFilter
 * and a DataObjectXMLHandler.
 */
public class DataObjectXMLPersistenceTest
{
	/** Reads "object" elements into the model list. */
	static class ObjectHandler extends DataObjectXMLHandler<List<IDataObject>>
	{
		@Override
		public void init(List<IDataObject> model)
		{
			// The handler gets its own Annotations, so the category and tags read back are new
			// instances and are compared by name only.
			annotationFactory = new Annotations();
			super.init(model);
		}

		@Override
		public void startElement(String uri, String lName, String qName, Attributes attrs) throws SAXException
		{
			// The object's name is read from the "name" attribute, so "a<b" checks attribute
			// escaping.
			if (qName.equals("object"))
				setObject(new DefaultDataObject(attrs.getValue("name")));
			else
				super.startElement(uri, lName, qName, attrs);
		}

		@Override
		public void endElement(String uri, String lName, String qName) throws SAXException
		{
			// The superclass handles the end tag first, so the finished object is added only after
			// its last nested element has been applied.
			super.endElement(uri, lName, qName);
			if (qName.equals("object"))
			{
				getModel().add(getObject());
				setObject(null);
			}
			// Called after every end tag, not only after "object".
			clearLastChars();
		}
	}

	static class Annotations implements IAnnotationFactory
	{
		final Map<String, ICategory> categories = new HashMap<String, ICategory>();
		final Map<String, ITag> tags = new HashMap<String, ITag>();

		public ICategory getCategory(String name)
		{
			// Repeated requests for one name return the same instance.
			if (!categories.containsKey(name))
				categories.put(name, new DefaultCategory(name));
			return categories.get(name);
		}

		public ITag getTag(String name)
		{
			if (!tags.containsKey(name))
				tags.put(name, new DefaultTag(name));
			return tags.get(name);
		}

		public Collection<ICategory> getAllCategories()
		{
			return categories.values();
		}

		public Collection<ITag> getAllTags()
		{
			return tags.values();
		}
	}

	static class Filter extends BasicXMLFilter<List<IDataObject>>
	{
		@Override
		protected void installDefaultHandlers()
		{
			// Only the "objects" section has a handler.
			registerHandler("objects", new ObjectHandler());
		}
	}

	@Test
	public void writtenObjectReadsBackTheSame() throws Exception
	{
		Annotations annotations = new Annotations();
		// The name and description hold characters that XML must escape, plus a CDATA end marker,
		// quotes and a newline, so the test checks that each survives the round trip.
		DefaultDataObject o = new DefaultDataObject("a<b");
		o.setDescription("x & y < z ]]> \"q\"\nline 2");
		o.setFullName("Full");
		o.setUnit(UnitFactory.getUnit("m"));
		o.setCategory(annotations.getCategory("Soil"));
		o.addTag(annotations.getTag("t1"));
		o.addTag(annotations.getTag("t2"));
		o.setEnabled(false);
		o.setProperty("color", new Color(10, 20, 30));
		o.setProperty("font", new Font("Dialog", Font.BOLD, 12));
		o.setProperty("count", 3);
		o.setProperty("ratio", 0.25);
		o.setProperty("when", new Date(1000));
		o.setProperty("mode", TimeUnit.SECONDS);
		// A user-defined key with a space, read back under the same key.
		o.addUserDefinedPropertyKey("my key");
		o.setProperty("my key", "v");
		o.addComment(new DefaultComment(IComment.EType.QUESTION, IComment.EPriority.HIGH, "why?", UserFactory.getInstance()
				.createUser("ann")));

		StringWriter w = new StringWriter();
		DataObjectXMLPersistence<Object> p = new DataObjectXMLPersistence<Object>(w);
		p.createHeader();
		p.startTag("file");
		// An element outside the objects section; the single object in the result shows it adds
		// nothing.
		p.fullTag("ignored", "outside the section");
		p.startTag("objects");
		p.setAttribute("name", o.getName());
		// Writes the name as an attribute of "object", where ObjectHandler reads it.
		p.startTag("object", p.getAttributes());
		p.storeDataObject(o);
		p.endTag("object");
		p.endTag("objects");
		p.endTag("file");

		List<IDataObject> model = new ArrayList<IDataObject>();
		Filter filter = new Filter();
		// The list passed to init is the one the handler fills while parsing.
		filter.init(model);
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		// Filter sits on top of the SAX reader and receives its events.
		filter.setParent(reader);
		filter.parse(new InputSource(new StringReader(w.toString())));

		assertEquals(1, model.size());
		IDataObject r = model.get(0);
		assertEquals("a<b", r.getName());
		// The GUID is written and restored, so the object read back keeps the original identity.
		assertEquals(o.getGUID(), r.getGUID());
		assertEquals(o.getDescription(), r.getDescription());
		assertEquals("Full", r.getFullName());
		// An author that was never set reads back as null.
		assertNull(r.getAuthor());
		assertEquals("m", r.getUnit().getName());
		assertEquals("Soil", r.getCategory().getName());
		assertEquals(2, r.getTags().size());
		assertFalse(r.isEnabled());
		assertEquals(new Color(10, 20, 30), r.getProperty("color"));
		assertEquals(new Font("Dialog", Font.BOLD, 12), r.getProperty("font"));
		// 3 is boxed to Integer, so this passes only if the count is restored as an Integer and
		// not as a Long or a String; 0.25 likewise needs a Double.
		assertEquals(3, r.getProperty("count"));
		assertEquals(0.25, r.getProperty("ratio"));
		assertEquals(new Date(1000), r.getProperty("when"));
		assertEquals(TimeUnit.SECONDS, r.getProperty("mode"));
		assertEquals("v", r.getProperty("my key"));
		assertEquals(1, r.getComments().size());
		IComment c = r.getComments().get(0);
		assertEquals("why?", c.getText());
		assertEquals(IComment.EType.QUESTION, c.getType());
		assertEquals(IComment.EPriority.HIGH, c.getPriority());
		assertEquals("ann", c.getReporter().getName());
		// The comment's date is restored exactly, not replaced by the time of reading.
		assertEquals(o.getComments().get(0).getDate(), c.getDate());
	}
}
