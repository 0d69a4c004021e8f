/*
 * Holds one history record, fixed at construction: the kind of event, a text, the user and the
 * date, read back through getters only.
 */
package se.belbezo.newdb.domain;

import java.util.Date;

/**
 * One record of the project history: what happened, to what, by whom and when.
 */
@SuppressWarnings("serial")
public class DatabaseHistory extends AbstractDatabaseObject {

	private final DatabaseEventType eventType;

	private final String text;

	private final DatabaseUser user;

	/**
	 * The Date object is kept as passed in and handed out as is, without a copy.
	 */
	private final Date date;

	public DatabaseHistory(int id, DatabaseEventType eventType, String text, DatabaseUser user, Date date) {
		super(id);
		this.eventType = eventType;
		this.text = text;
		this.user = user;
		this.date = date;
	}

	public DatabaseEventType getEventType() {
		return eventType;
	}

	public String getText() {
		return text;
	}

	public DatabaseUser getUser() {
		return user;
	}

	public Date getDate() {
		return date;
	}
}
