package se.belbezo.facilialib.io;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Converts an object to and from a DOM element.
 */
public interface ISerializer
{
	Object deserialize(Element element) throws PersistenceException;

	Element serialize(Document document, Object object);
}
