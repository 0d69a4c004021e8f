/*
 * Holds a comment text with its project, its author user and its date, on top of the base id and
 * linked ids. Only the text can be replaced after construction, and toString returns it.
 */
package se.belbezo.newdb.domain;

import java.util.Date;

@SuppressWarnings("serial")
public class DatabaseComment extends AbstractDatabaseObject {

	private final DatabaseProject project;

	private String comment;

	private final DatabaseUser user;

	private final Date date;

	public DatabaseComment(int id, DatabaseProject project, String comment, DatabaseUser user, Date date) {
		super(id);
		this.project = project;
		this.comment = comment;
		this.user = user;
		this.date = date;
	}

	public DatabaseProject getProject() {
		return project;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public DatabaseUser getUser() {
		return user;
	}

	public Date getDate() {
		return date;
	}

	@Override
	public String toString() {
		return comment;
	}
}
