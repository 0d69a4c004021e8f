/*
 * A SAX filter that passes events through unchanged until an element named svn starts. It then
 * makes an SvnXMLHandler the content handler, so that element and every later event reach the
 * handler, which fills the SVNRevisions given to init.
 */
package se.belbezo.ecolego.io.readers.svn;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

import se.belbezo.ecolego.io.SVNRevisions;

public class SvnXMLFilter extends XMLFilterImpl {
	private final SvnXMLHandler handler = new SvnXMLHandler();

	public SvnXMLFilter() {
		super();
	}

	public void init(SVNRevisions revisions) {
		handler.init(revisions);
	}

	@Override
	public void startElement(String namespaceURI, String lName, String qname, Attributes attrs) throws SAXException {
		if ("svn".equals(qname))
			setContentHandler(handler);
		super.startElement(namespaceURI, lName, qname, attrs);
	}
}
