/*
 * A named data object that also holds a file name; setting it fires a "file-name" property change,
 * and the file is resolved against a documents home found three parent levels up.
 */
package se.belbezo.ecolego.presentation;

import java.beans.PropertyVetoException;
import java.io.File;

import se.belbezo.ecolego.presentation.model.DocumentModel;
import se.belbezo.facilialib.domain.common.DefaultDataObject;

public class DefaultDocument extends DefaultDataObject {
	public final static String PROPERTY_FILE_NAME = "file-name";

	private String fileName;

	public DefaultDocument(DefaultDocument d) {
		super(d);
	}

	public DefaultDocument(String name) {
		this(name, null);
	}

	public DefaultDocument(String name, String fileName) {
		super(name);
		setFileName(fileName);
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		String old = this.fileName;
		this.fileName = fileName;
		firePropertyChange(PROPERTY_FILE_NAME, old, fileName);
	}

	/**
	 * Identity only: two documents with the same name and file name are still unequal.
	 */
	@Override
	public boolean equals(Object o) {
		return o == this;
	}

	/**
	 * The argument must be a DefaultDocument, else the cast throws; the file name is copied
	 * directly, so no file-name change event fires here.
	 */
	@Override
	public void update(Object o) throws PropertyVetoException {
		super.update(o);
		fileName = ((DefaultDocument) o).fileName;
	}

	@Override
	public DocumentModel getParent() {
		return (DocumentModel) super.getParent();
	}

	/**
	 * Returns null unless the parent, grandparent and great-grandparent all exist.
	 */
	public File getFile() {
		if (getParent() != null && getParent().getParent() != null && getParent().getParent().getParent() != null) {
			return new File(getParent().getParent().getParent().getDocumentsHome(), getFileName());
		}
		return null;
	}
}
