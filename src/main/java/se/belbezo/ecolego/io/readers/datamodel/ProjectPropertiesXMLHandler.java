/*
 * Reads the data model's project properties by making that object the handler's current object in
 * init and passing every element except the root to the base handler, so that object is current
 * whenever the base handler processes an element.
 */
package se.belbezo.ecolego.io.readers.datamodel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.facilialib.io.readers.DataObjectXMLHandler;

public class ProjectPropertiesXMLHandler  extends DataObjectXMLHandler<DataModel>{

    @Override
    public void init(DataModel dataModel) {
        super.init(dataModel);
        this.annotationFactory = dataModel.getAnnotationModel();
        // Set after super.init and never cleared, so all elements act on this one object.
        setObject(dataModel.getProjectProperties());
    }
    
    @Override
    public void startElement(String namespaceURI, String lName, String qName,
            Attributes attrs) throws SAXException {
        
        // The root start tag is not forwarded, while its end tag is.
        if(!qName.equals("project-properties"))
        {
            super.startElement(namespaceURI, lName, qName, attrs);
        }
    }
    
    @Override
    public void endElement(String namespaceURI, String lName, String qName)
            throws SAXException {
        super.endElement(namespaceURI, lName, qName);
        // NOTE MUST BE LAST!
        clearLastChars();
    }
}
