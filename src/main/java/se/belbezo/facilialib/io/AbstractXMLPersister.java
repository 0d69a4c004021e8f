/*
 * Parses an XML stream into a DOM, checks that the root element has the expected name and hands
 * that root to the serializer registered for the name. I/O failures pass through as IOException,
 * while parser setup and parse failures become PersistenceException.
 */
package se.belbezo.facilialib.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Reads objects from XML documents with the serializer registered for their root element.
 */
public abstract class AbstractXMLPersister
{
	/**
	 * Parses the stream (and closes it) and deserializes its root element, which must be named
	 * element.
	 */
	protected Object load(InputStream is, String element) throws IOException, PersistenceException
	{
		if (is == null)
			throw new IOException("No input");
		Document document;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Entity references are kept unexpanded, and the resolver below answers every external
			// entity with empty input, so the parser reads nothing beyond the given stream.
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setEntityResolver(new EntityResolver()
			{
				public InputSource resolveEntity(String publicId, String systemId)
				{
					return new InputSource(new StringReader(""));
				}
			});
			document = builder.parse(is);
		}
		catch (IOException e)
		{
			// Rethrown as is, so callers can tell I/O failures from malformed content.
			throw e;
		}
		catch (Exception e)
		{
			throw new PersistenceException(e);
		}
		finally
		{
			// Closed in finally, so the stream is released after a parse failure too.
			is.close();
		}
		Element root = document.getDocumentElement();
		if (!element.equals(root.getTagName()))
			throw new PersistenceException("Expected the element " + element + " but found " + root.getTagName());
		// The serializer must be registered before load is called; a missing one fails with
		// PersistenceException.
		ISerializer serializer = SerializerRegistry.getSerializer(element);
		if (serializer == null)
			throw new PersistenceException("No serializer for " + element);
		return serializer.deserialize(root);
	}
}
