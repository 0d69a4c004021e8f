/*
 * Holds an attachment's project, file name and description, fixed at construction, on top of the
 * base class's id and linked ids. toString returns the file name, so displays list attachments by
 * it.
 */
package se.belbezo.newdb.domain;

/**
 * A file stored in the database; the content is read on demand.
 */
@SuppressWarnings("serial")
public class DatabaseAttachment extends AbstractDatabaseObject {

	private final DatabaseProject project;

	private final String fileName;

	private final String description;

	public DatabaseAttachment(int id, DatabaseProject project, String fileName, String description) {
		super(id);
		this.project = project;
		this.fileName = fileName;
		this.description = description;
	}

	public DatabaseProject getProject() {
		return project;
	}

	public String getFileName() {
		return fileName;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return fileName;
	}
}
