package se.belbezo.facilialib.domain.workspace;

import java.io.File;

import se.belbezo.facilialib.domain.common.IDataObject;

/**
 * A project of the workspace, kept in a project file and unpacked into a project folder while
 * open.
 */
public interface IProject extends IDataObject {

	/**
	 * @return the file the project is saved to, or null when it has never been saved
	 */
	File getProjectFile();

	/**
	 * @return the folder of the open project
	 */
	File getProjectHome();

	/**
	 * @return whether the project has changed since it was last saved
	 */
	boolean isModified();
}
