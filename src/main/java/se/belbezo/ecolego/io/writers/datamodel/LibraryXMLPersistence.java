/*
 * Writes a library-info element with the name, description and type of a library entry. The
 * description goes in a CDATA section, so markup characters in it need no escaping.
 */
package se.belbezo.ecolego.io.writers.datamodel;

import java.io.Writer;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.io.LibraryEntryInfo;
import se.belbezo.facilialib.io.writers.BasicXMLPersistence;
import se.belbezo.facilialib.io.writers.DataObjectXMLPersistence;

public class LibraryXMLPersistence extends DataObjectXMLPersistence<DataModel>
{
	public LibraryXMLPersistence(BasicXMLPersistence<DataModel> parent)
	{
		super(parent);
	}

	public LibraryXMLPersistence(Writer writer)
	{
		super(writer);
	}

	public void storeLibraryInfo(LibraryEntryInfo info)
	{
		startTag("library-info");
		fullTag("name", info.getName());
		fullCDATATag("description", info.getDescription());
		fullTag("type", info.getType());
		endTag("library-info");
	}

}
