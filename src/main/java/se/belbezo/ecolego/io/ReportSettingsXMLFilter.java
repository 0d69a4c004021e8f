package se.belbezo.ecolego.io;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

import se.belbezo.ecolego.io.readers.presentationmodel.ReportSettingsXMLHandler;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.facilialib.io.readers.IXMLHandler;

/**
 * This class is an XMLFilter for use by a SAXParser to parse
 * only the settings-part of a report XML-file.
 */
public class ReportSettingsXMLFilter extends XMLFilterImpl {

	/** The handler. */
	private final IXMLHandler handler = new ReportSettingsXMLHandler();
	
	/** The data model. */
	private PresentationModel dataModel;

	/**
	 * Init by specifying the DataModel to use.
	 * 
	 * @param dataModel
	 */
	public void init(PresentationModel dataModel) {
		// Must be called before parsing, because every switch to the settings handler
		// re-initialises it with this model.
		this.dataModel = dataModel;
		handler.init(dataModel);
	}

	/**
	 * Start element method to notice when we enter the "report-settings"-tag.
	 * When encountered set the contenthandler to the ReportSettingsXMLHandler.
	 * This handler will read data and write to the DataModel.
	 * 
	 */
	@Override
	public void startElement(String namespaceURI, String lName, String qname, Attributes attrs) throws SAXException {
		// The handler is re-initialised on every report-settings element, so a repeated section
		// starts from a fresh state.
		if (qname.equals("report-settings")) {
			handler.init(dataModel);
			// After the switch, all later events go to the settings handler. This filter never
			// switches back.
			setContentHandler(handler);
		}
		// Called after the switch, so the settings handler also receives the report-settings start
		// tag itself.
		super.startElement(namespaceURI, lName, qname, attrs);
	}

}
