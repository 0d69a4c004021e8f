/*
 * Copies the text of the name, description and type elements into the LibraryEntryInfo given to
 * init as each of those elements closes; every other element is left to the base handler.
 */
package se.belbezo.ecolego.io.readers.datamodel;

import org.xml.sax.SAXException;

import se.belbezo.ecolego.io.LibraryEntryInfo;
import se.belbezo.facilialib.io.readers.BasicXMLHandler;

public class LibraryXMLHandler extends BasicXMLHandler<LibraryEntryInfo> {

    LibraryEntryInfo info;

    @Override
    public void init(LibraryEntryInfo info) {
        this.info = info;
        super.init(info);
    }
    
    @Override
    public void endElement(String namespaceURI, String sName, String qName) throws SAXException {
        super.endElement(namespaceURI, sName, qName);
        if (qName.equals("name")) {
            // The text gathered for the element just closed is stored as read, before
            // clearLastChars discards it.
            info.setName(getLastChars());
        }
        else if(qName.equals("description")) {
            info.setDescription(getLastChars());
        } else if(qName.equals("type")) {
            info.setType(getLastChars());
        }
        
        // NOTE MUST BE LAST! 
        clearLastChars();
    }

}
