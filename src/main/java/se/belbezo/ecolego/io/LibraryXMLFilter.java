/*
 * Sends SAX content events through a LibraryXMLHandler that it owns, and init passes a
 * LibraryEntryInfo on to that handler.
 */
package se.belbezo.ecolego.io;

import org.xml.sax.helpers.XMLFilterImpl;

import se.belbezo.ecolego.io.readers.datamodel.LibraryXMLHandler;

public class LibraryXMLFilter extends XMLFilterImpl {

	private final LibraryXMLHandler handler;
	
	public LibraryXMLFilter() {
		handler = new LibraryXMLHandler();
		setContentHandler(handler);
	}
	
	public void init(LibraryEntryInfo info) {
		handler.init(info);
	}

}
