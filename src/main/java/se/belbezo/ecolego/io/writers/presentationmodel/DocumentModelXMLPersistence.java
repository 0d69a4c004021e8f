/*
 * Writes the presentation model's documents as document elements inside document-model. Each holds
 * its data-object fields and file name, with the document's name as an attribute when it has one.
 */
package se.belbezo.ecolego.io.writers.presentationmodel;

import se.belbezo.ecolego.presentation.DefaultDocument;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.facilialib.io.writers.BasicXMLPersistence;
import se.belbezo.facilialib.io.writers.DataObjectXMLPersistence;

public class DocumentModelXMLPersistence extends DataObjectXMLPersistence<PresentationModel> {

	public DocumentModelXMLPersistence(BasicXMLPersistence<PresentationModel> parent) {
		super(parent);
	}

	@Override
	public void store(PresentationModel model) {
		startTag("document-model");
		for (DefaultDocument doc : model.getDocumentModel()) {
			storeElement(doc);
		}
		endTag("document-model");
	}

	public void storeElement(DefaultDocument doc) {
		// Clearing the attributes when there is no name keeps a name from an earlier element off
		// this one.
		if (doc.getName() != null) {
			setAttribute("name", doc.getName());
		} else {
			clearAttributes();
		}

		startTag("document", attr);
		{
			storeDataObject(doc);
			fullTag("file-name", doc.getFileName());
		}
		endTag("document");
	}
}
