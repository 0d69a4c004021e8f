package se.belbezo.facilialib.io.readers;

import org.xml.sax.ContentHandler;

/**
 * A SAX content handler that reads (a section of) a file into a model of type T.
 */
public interface IXMLHandler<T> extends ContentHandler
{
	/**
	 * Sets the model to fill; called before the parse.
	 */
	void init(T model);
}
