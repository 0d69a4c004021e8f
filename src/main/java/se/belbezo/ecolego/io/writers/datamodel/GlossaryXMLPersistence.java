/*
 * Writes a Glossary as a glossary element with one glossary-item per item, each named by an
 * attribute and holding its data-object content and, when present, its aliases.
 */
package se.belbezo.ecolego.io.writers.datamodel;

import java.io.Writer;

import se.belbezo.ecolego.domain.GlossaryItem;
import se.belbezo.ecolego.domain.model.Glossary;
import se.belbezo.facilialib.io.writers.BasicXMLPersistence;
import se.belbezo.facilialib.io.writers.DataObjectXMLPersistence;

public class GlossaryXMLPersistence extends DataObjectXMLPersistence<Glossary>
{

	public GlossaryXMLPersistence(Writer writer)
	{
		super(writer);
	}

	public GlossaryXMLPersistence(BasicXMLPersistence<Glossary> parent)
	{
		super(parent);
	}

	@Override
	public void store(Glossary model)
	{
		startTag("glossary");
		for (GlossaryItem item : model)
		{
			setAttribute("name", item.getName());
			startTag("glossary-item", attr);
			storeDataObject(item);
			// Only a null alias collection is skipped; an empty one still writes an empty
			// glossary-aliases element.
			if (item.getAliases() != null)
			{
				startTag("glossary-aliases");
				for (String alias : item.getAliases())
					fullTag("glossary-alias", alias);
				endTag("glossary-aliases");
			}
			endTag("glossary-item");
		}
		endTag("glossary");
	}
}
