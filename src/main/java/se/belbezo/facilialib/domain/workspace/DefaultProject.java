package se.belbezo.facilialib.domain.workspace;

import java.io.File;

import se.belbezo.facilialib.domain.common.DefaultDataObject;
import se.belbezo.facilialib.domain.common.ModifiedDelegate;

/**
 * A project that knows its file and folder and whether it has changed since it was saved. A
 * change anywhere in the project reaches it through {@link #notifyModified()}; the first one
 * after saving sends a {@link #PROPERTY_PROJECT_MODIFIED} event, and so does saving.
 */
public class DefaultProject extends DefaultDataObject implements IProject {

	public static final String PROPERTY_PROJECT_MODIFIED = "project-modified";

	private File projectFile;
	private File savedFile;
	private File projectHome;
	private boolean modified;

	public DefaultProject(String name) {
		super(name);
	}

	@Override
	public File getProjectFile() {
		return projectFile;
	}

	/**
	 * Sets the file of the project; this is no change of the project itself.
	 */
	public void setProjectFile(File projectFile) {
		File old = this.projectFile;
		this.projectFile = projectFile;
		changeSupport.firePropertyChange("project-file", old, projectFile);
	}

	/**
	 * @return the file the project was last opened from or saved to, which a rename does not change
	 */
	public File getSavedFile() {
		return savedFile;
	}

	/**
	 * Sets the saved file back after a save to a copy that is not the project's file.
	 */
	public void setSavedFile(File savedFile) {
		this.savedFile = savedFile;
	}

	@Override
	public File getProjectHome() {
		return projectHome;
	}

	public void setProjectHome(File projectHome) {
		this.projectHome = projectHome;
	}

	@Override
	public boolean isModified() {
		return modified;
	}

	/**
	 * Records a change of the project, unless recording is switched off (while reading).
	 */
	@Override
	public void notifyModified() {
		if (!ModifiedDelegate.isRecordModificationDate()) {
			return;
		}
		super.notifyModified();
		if (!modified) {
			modified = true;
			changeSupport.firePropertyChange(PROPERTY_PROJECT_MODIFIED, false, true);
		}
	}

	/**
	 * Marks the project as unchanged since now.
	 */
	public void notifyProjectSaved() {
		savedFile = projectFile;
		if (modified) {
			modified = false;
			changeSupport.firePropertyChange(PROPERTY_PROJECT_MODIFIED, true, false);
		}
	}
}
