/*
 * Reads the documents of a presentation model from SAX events. A document or conceptual-element
 * tag creates a document through the model's factory, file-name tags set its file name, and the
 * closing tag adds it to the document model. For an image-file-name tag, the named image is also
 * copied from the images folder into the documents folder.
 */
package se.belbezo.ecolego.io.readers.presentationmodel;

import java.io.File;
import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import se.belbezo.ecolego.presentation.DefaultDocument;
import se.belbezo.ecolego.presentation.model.DocumentModel;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.facilialib.domain.AlreadyExistsException;
import se.belbezo.facilialib.io.readers.DataObjectXMLHandler;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Resources;

public class DocumentXMLHandler extends DataObjectXMLHandler<PresentationModel> {

	private DocumentModel documentElementModel;
	private PresentationObjectFactory factory;
	
	public DocumentXMLHandler() {
	}
	
	@Override
	public void init(PresentationModel model) {
		this.documentElementModel = model.getDocumentModel();
		this.factory = model.getFactory();
		super.init(model);
	}

	@Override
	public void startElement(String namespaceURI, String lName, String qName,
			Attributes attrs) throws SAXException {
		if (qName.equals("document") || qName.equals("conceptual-element")) {
			String name = attrs.getValue("name");
			setObject(factory.createDocument(name));
		} else {
			super.startElement(namespaceURI, lName, qName, attrs);
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String sName, String qName) throws SAXException {
		// Unlike the chart reader, this calls the inherited handler for every end tag, even
		// outside a document.
		super.endElement(namespaceURI, sName, qName);
		try {
			if (getObject() != null) {
				if (qName.equals("file-name")) {
					getObject().setFileName(getLastChars());
				} else if (qName.equals("image-file-name")) {
                                    String fileName = getLastChars();
					getObject().setFileName(fileName);

                    // Copy the referenced image from the images folder into the documents folder
                    File targetDir = documentElementModel.getParent().getParent().getDocumentsHome();
					File sourceDir = documentElementModel.getParent().getParent().getImagesHome();
                    File sourceFile = new File(sourceDir, fileName);
                    File targetFile = new File(targetDir, fileName);
                    try {
                        if (!targetDir.exists()) {
							targetDir.mkdirs();
						}
                        
                        // Copies only when the image exists and both canonical paths stay inside
                        // their folders. A name such as ../x.png resolves outside the images
                        // folder and is skipped.
                        if (sourceFile.exists() && isInside(sourceDir, sourceFile) && isInside(targetDir, targetFile)) {
							IOUtil.copyFile(sourceFile, targetFile);
						}
                    } catch (IOException e) {
                          // A failed canonical lookup or copy is logged and parsing continues; the
                          // file name has already been set.
                          Resources.log("Failed to read", e);
                          e.printStackTrace();
                    }
				} else if (qName.equals("conceptual-element") || qName.equals("document")) {
					documentElementModel.add(getObject());
					// Clearing the object makes later tags be ignored until the next document
					// starts.
					setObject(null);
				}
			} else if (qName.equals("document-model") || qName.equals("conceptual-model")) {
				// Closing the model tag drops the model reference, so init must run again before
				// another model is read.
				documentElementModel = null;
			}
		} catch (AlreadyExistsException sme){
			Resources.log("Failed to read", sme);
			sme.printStackTrace();
		}
		clearLastChars();
	}

        /**
         * Resolves both paths canonically, removing .. segments and links, then compares them by
         * whole path components. So /img2/a.png does not count as inside /img.
         */
        private static boolean isInside(File dir, File file) throws IOException {
            return file.getCanonicalFile().toPath().startsWith(dir.getCanonicalFile().toPath());
        }

        /**
         * Narrows the current object, which must be a DefaultDocument.
         */
        @Override
        public DefaultDocument getObject() {
            return (DefaultDocument) super.getObject();
        }
        
}
