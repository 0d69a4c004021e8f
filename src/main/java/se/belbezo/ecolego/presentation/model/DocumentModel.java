/*
 * Keeps a presentation's documents, each tied to a file: adding registers the file with the
 * top-level document repository, while removing deletes the file from disk before dropping the
 * entry.
 */
package se.belbezo.ecolego.presentation.model;

import java.io.File;
import java.io.IOException;

import se.belbezo.ecolego.presentation.DefaultDocument;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.model.DataObjectModel;

/**
 * Model maintaining all Documents within a PresentationModel
 *
 */
public class DocumentModel extends DataObjectModel<DefaultDocument> {

	public DocumentModel(IModelNode parent) {
		super(parent);
	}
	
	@Override
	public PresentationModel getParent() {		
		return (PresentationModel) super.getParent();
	}
	
	public void addFile(File file) throws IOException{
		DefaultDocument doc = getParent().getFactory().createDocument(file.getName(), file.getName());
		// If the repository throws, the document created above is never added to the list.
		getParent().getParent().getDocumentRepository().addFile(file);
		add(doc);
		doc.setParent(this);
	}
	
	public void removeFile(File file) throws IOException{
		int index = -1;
		// Only the first document whose file equals the argument is removed; no match leaves the
		// list unchanged.
		for (int i = 0; i < size(); i++) {
			DefaultDocument doc = get(i);
			if (doc.getFile().equals(file)){
				index = i;
				break;
			}
		}
		if (index != -1){
			remove(index);
		} 				
	}

	@Override
	public DefaultDocument remove(int index) {
		
		DefaultDocument element = super.get(index);
		// A null entry is returned without removing anything.
		if (element != null){
			File file = element.getFile();
			boolean ok = false;
			if (file != null && file.exists()){
				ok = file.delete();
			}
			
			super.remove(index);
		}	
		return element;
	}
	
}
