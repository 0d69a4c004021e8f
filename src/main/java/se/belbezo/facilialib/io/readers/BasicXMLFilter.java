package se.belbezo.facilialib.io.readers;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Hands each section of a file to the handler registered under the section's element name: from
 * the start tag of a section up to and including its end tag, all events go to that handler;
 * events outside the registered sections are dropped. The handlers are registered in
 * {@link #installDefaultHandlers()} and initialised with the model by {@link #init(Object)}.
 */
public class BasicXMLFilter<T> extends XMLFilterImpl implements IXMLHandler<T>
{
	private final Map<String, IXMLHandler<T>> handlers = new LinkedHashMap<String, IXMLHandler<T>>();
	private String section;
	private int depth;

	public BasicXMLFilter()
	{
		installDefaultHandlers();
	}

	/**
	 * Registers the handlers of the sections; none by default.
	 */
	protected void installDefaultHandlers()
	{
	}

	public void registerHandler(String element, IXMLHandler<T> handler)
	{
		handlers.put(element, handler);
	}

	public IXMLHandler<T> getHandler(String element)
	{
		return handlers.get(element);
	}

	/**
	 * Initialises every registered handler (once, also when it serves several sections).
	 */
	@Override
	public void init(T model)
	{
		section = null;
		setContentHandler(null);
		Set<IXMLHandler<T>> done = Collections.newSetFromMap(new IdentityHashMap<IXMLHandler<T>, Boolean>());
		for (IXMLHandler<T> handler : handlers.values())
		{
			if (done.add(handler))
				handler.init(model);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
	{
		if (section == null && handlers.containsKey(qName))
		{
			section = qName;
			depth = 0;
			setContentHandler(handlers.get(qName));
		}
		if (qName.equals(section))
			depth++;
		super.startElement(uri, localName, qName, atts);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);
		if (qName.equals(section) && --depth == 0)
		{
			section = null;
			setContentHandler(null);
		}
	}
}
