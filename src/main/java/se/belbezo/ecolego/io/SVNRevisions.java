package se.belbezo.ecolego.io;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.tmatesoft.svn.core.SVNDirEntry;

import se.belbezo.facilialib.gui.util.BelbezoPropertyChangeSupport;

/**
 * This class represents Subversion revisions
 * of a project and its files.
 */
public class SVNRevisions {

	/** Property name fired when the project revision changes. */
	public static String PROPERTY_PROJECT_REVISION = "project-revision";
	
	/** The project revision. */
	private SVNDirEntry projectRevision;
	
	/** The file revisions. */
	private final Map<String, SVNDirEntry> fileRevisions = new HashMap<String, SVNDirEntry>();
	
	/** The support. */
	private final BelbezoPropertyChangeSupport support = new BelbezoPropertyChangeSupport(this);

	/**
	 * Set the revision of the project.
	 * 
	 * @param url
	 */
	public void setProjectRevision(SVNDirEntry url) {
		SVNDirEntry old = projectRevision;
		this.projectRevision = url;
		// Listeners receive the old and new entries. Only project changes fire events, and file
		// revision changes are silent.
		support.firePropertyChange(SVNRevisions.PROPERTY_PROJECT_REVISION, old, projectRevision);
	}
	
	/**
	 * Get the revision of the project.
	 * 
	 * @return
	 */
	public SVNDirEntry getProjectRevision() {
		return projectRevision;
	}
	
	/**
	 * Set the revision of file with path.
	 * 
	 * @param path
	 * @param entry
	 */
	public void setFileRevision(String path, SVNDirEntry entry) {
		// Replaces any entry already stored for the path. HashMap also accepts a null path or
		// entry.
		this.fileRevisions.put(path, entry);
	}
	
	/**
	 * Remove revisions for file with path.
	 * 
	 * @param path
	 */
	public void removeFileRevision(String path) {
		this.fileRevisions.remove(path);
	}
	
	/**
	 * Get the revision of file with path.
	 * 
	 * @param path
	 * @return
	 */
	public SVNDirEntry getFileRevision(String path) {
		// Returns null for a path that has no stored revision.
		return this.fileRevisions.get(path);
	}

	/**
	 * Return the paths of revised files.
	 * 
	 * @return
	 */
	public Collection<String> getRevisedFiles() {
		// A live view of the map's keys. Removing through it removes revisions, and changing the
		// map while iterating it throws ConcurrentModificationException.
		return this.fileRevisions.keySet();
	}

	/**
	 * Adds the property change listener.
	 * 
	 * @param listener
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	/**
	 * Removes the property change listener.
	 * 
	 * @param listener
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}

}
