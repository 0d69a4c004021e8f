/*
 * Passes SAX events through unchanged until a history element opens, then makes a
 * HistoryXMLHandler the content handler for that element and all later events; init gives that
 * handler its ChangeTracker.
 */
package se.belbezo.ecolego.io.readers.history;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

import se.belbezo.ecolego.domain.model.ChangeTracker;

public class HistoryXMLFilter extends XMLFilterImpl {

  /** The handler to use */
  private final HistoryXMLHandler handler;

  //
  // Ctor:s
  //

  /**
   * Ctor.
   */
  public HistoryXMLFilter() {
    this.handler = new HistoryXMLHandler();
  }

  /**
   * Init.
   */
  public void init(ChangeTracker revisions) {
    handler.init(revisions);
  }

  //
  // XMLFilterImpl
  //

  /**
   * {@inheritDoc}
   */
  @Override
  public void startElement(String namespaceURI, String lName, String qname, Attributes attrs)
      throws SAXException {
    if ("history".equals(qname)) {
      // Switching before forwarding lets the handler receive the history element itself.
      setContentHandler(handler);
    }
    super.startElement(namespaceURI, lName, qname, attrs);
  }

}
