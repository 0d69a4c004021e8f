/*
 * Reads glossary items and their aliases into a Glossary. A glossary-item start tag creates the
 * item, each glossary-alias end tag adds its text as an alias, and the item's end tag adds it to
 * the glossary. Other start and end tags go to the superclass first.
 */
package se.belbezo.ecolego.io.readers.datamodel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import se.belbezo.ecolego.domain.GlossaryItem;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.Glossary;
import se.belbezo.facilialib.domain.AlreadyExistsException;
import se.belbezo.facilialib.io.readers.DataObjectXMLHandler;
import se.belbezo.facilialib.resources.Resources;

public class GlossaryXMLHandler extends DataObjectXMLHandler<Glossary>
{
	/**
	 * Becomes null when the glossary element closes.
	 */
	private Glossary glossary;

	@Override
	public void init(Glossary glossary)
	{
		this.glossary = glossary;
		super.init(glossary);
	}

	@Override
	public void startElement(String namespaceURI, String lName, String qName, Attributes attrs) throws SAXException
	{
		if(qName.equals("glossary-item"))
		{
			String name = attrs.getValue("name");
			// Created through a static factory call; the item is not in the glossary until its end
			// tag.
			setObject(DataObjectFactory.createGlossaryItem(name));
		}
		else
		{
			super.startElement(namespaceURI, lName, qName, attrs);
		}
	}

	@Override
	public void endElement(String namespaceURI, String sName, String qName) throws SAXException
	{
		super.endElement(namespaceURI, sName, qName);

		try
		{
			// Aliases count only inside an item; an alias outside one is ignored.
			if(getObject() != null)
			{
				if(qName.equals("glossary-alias"))
				{
					getObject().addAlias(getLastChars());
				}
				else
				if(qName.equals("glossary-item"))
				{
					// An item whose name already exists raises AlreadyExistsException, which is
					// logged below while reading goes on.
					glossary.add(getObject());
					setObject(null);
				}
			}
			else
			{
				if(qName.equals("glossary"))
				{
					glossary = null;
				}
			}
		}
		catch(AlreadyExistsException sme)
		{
			Resources.log("Failed to read", sme);
			sme.printStackTrace();
		}
		// Cleared after every end tag so the next alias starts from empty text.
		clearLastChars();
	}

	@Override
	public GlossaryItem getObject()
	{
		// Narrows the stored object to the glossary item created in startElement.
		return (GlossaryItem) super.getObject();
	}
}
