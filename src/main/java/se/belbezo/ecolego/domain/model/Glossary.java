package se.belbezo.ecolego.domain.model;

import java.io.File;

import se.belbezo.ecolego.domain.GlossaryItem;
import se.belbezo.facilialib.domain.AlreadyExistsException;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.model.DataObjectModel;
import se.belbezo.facilialib.resources.Resources;

/**
 * This class is designed to manage glossary items.
 */
public class Glossary extends DataObjectModel<GlossaryItem> {

	public static final String PROPERTY_GLOSSARY_MODIFIED = "glossary-modified";

	private long creationDate;
	private boolean modified;

	public Glossary() {
	}

	public Glossary( IModelNode parent ) {
		super( parent );
	}

	/**
	 * Shared instance without a parent; the constructors create independent glossaries.
	 */
	private static Glossary instance = new Glossary();

	public static Glossary getInstance() {
		return instance;
	}

	/**
	 * You will only be able to create a single glossary item per name using
	 * the create item method.
	 * 
	 * @param name
	 *            the name of the new glossary item.
	 * @throws AlreadyExistsException
	 *             if the item already exists.
	 */
	public GlossaryItem createItem( String name ) {

		GlossaryItem item = getByName( name );
		if ( item != null ) {
			// The item already exists so we cannot create a new one.
			throw new AlreadyExistsException( name );
		}
		item =
				DataObjectFactory.createGlossaryItem( this, name );
		return item;
	}

	public File getGlossaryFile() {
		// The location is a preference under "glossary.file", so all glossaries share it.
		return Resources.getFilePreference( "glossary.file" );
	}

	/**
	 * Use this method to set the location of the glossary file.
	 * 
	 * @param file
	 *            the location of the file.
	 */
	public void setGlossaryFile( File file ) {
		Resources.putFilePreference( "glossary.file", file );
	}

	/**
	 * Every modification date change recomputes the modified flag.
	 */
	@Override
	public void setModificationDate( long modificationDate ) {
		super.setModificationDate( modificationDate );
		setModified( checkModified() );
	}

	/**
	 * @return true if the glossary hasn't been saved since last modification
	 */
	public boolean isModified() {
		return modified;
	}

	/**
	 * Tells the model if the glossary is modified
	 * 
	 * @param modified
	 *            true if yes else false.
	 */
	public void setModified( boolean modified ) {
		// The event fires only when the flag actually changes.
		if ( modified != this.modified ) {
			boolean old = this.modified;
			this.modified = modified;
			firePropertyChange( PROPERTY_GLOSSARY_MODIFIED, old, modified );
		}
	}

	/**
	 * This method should be called if the project is saved.
	 */
	public void notifyProjectSaved() {
		// creationDate holds the last save time and serves as the baseline for checkModified.
		creationDate = System.currentTimeMillis();
		setModified( false );
	}

	/**
	 * Example: saved at 1000 and modified at 1200 gives true; a modification at exactly 1000 gives
	 * false.
	 */
	public boolean checkModified() {
		return ( creationDate < getModificationDate() );
	}

	public long getCreationDate() {
		return creationDate;
	}

	public void setCreationDate( long creationDate ) {
		this.creationDate = creationDate;
	}

}
