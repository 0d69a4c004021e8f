/*
 * Records one reviewer's opinion on an instance and whether the review is closed. It exposes the
 * reviewer, date, opinion and closed flag as key-based properties through IPropertyObject.
 * getProperty answers these four keys itself and hands any other key to the inherited property
 * values. The key-based setters change nothing.
 */
package se.belbezo.newdb.domain;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import se.belbezo.facilialib.domain.common.IPropertyObject;
import se.belbezo.math.common.PropertyInfo;

/**
 * A review of an instance by a reviewer. accepted is null until the reviewer gives an opinion;
 * closed is set when the instance returns from revision.
 */
@SuppressWarnings("serial")
public class DatabaseReview extends AbstractDatabaseObject implements IPropertyObject {

	public static final PropertyInfo<DatabaseUser> REVIEWER = new PropertyInfo<DatabaseUser>("reviewer", "Reviewer", DatabaseUser.class, "Reviewer");

	public static final PropertyInfo<Date> DATE = new PropertyInfo<Date>("date", "Date", Date.class, "Date of the review");

	public static final PropertyInfo<Boolean> ACCEPTED = new PropertyInfo<Boolean>("accepted", "Accepted", Boolean.class, "Opinion of the reviewer");

	public static final PropertyInfo<Boolean> CLOSED = new PropertyInfo<Boolean>("closed", "Closed", Boolean.class, "Review is closed");

	private final DatabaseInstance instance;

	private final DatabaseUser reviewer;

	private final Date date;

	/**
	 * Three states: null for no opinion yet, true accepted, false not accepted.
	 */
	private Boolean accepted;

	private boolean closed;

	public DatabaseReview(int id, DatabaseInstance instance, DatabaseUser reviewer, Date date, Boolean accepted, boolean closed) {
		super(id);
		this.instance = instance;
		this.reviewer = reviewer;
		this.date = date;
		this.accepted = accepted;
		this.closed = closed;
	}

	public DatabaseInstance getInstance() {
		return instance;
	}

	public DatabaseUser getReviewer() {
		return reviewer;
	}

	public Date getDate() {
		return date;
	}

	public Boolean isAccepted() {
		return accepted;
	}

	public void setAccepted(Boolean accepted) {
		this.accepted = accepted;
	}

	public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	@Override
	public Object getProperty(String key) {
		if (REVIEWER.getKey().equals(key))
			return reviewer;
		if (DATE.getKey().equals(key))
			return date;
		if (ACCEPTED.getKey().equals(key))
			return accepted;
		// The primitive closed is boxed, so this key yields a Boolean, like ACCEPTED does.
		if (CLOSED.getKey().equals(key))
			return closed;
		return getPropertyValueObject(key);
	}

	/**
	 * Properties cannot be set by key; the opinion and closed flag change only through setAccepted
	 * and setClosed.
	 */
	@Override
	public void setProperty(String key, Object value) {
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getProperty(PropertyInfo<T> info) {
		// The cast is unchecked: it holds as long as info's type matches what the key returns,
		// e.g. ACCEPTED gives a Boolean that may be null.
		return (T) getProperty(info.getKey());
	}

	@Override
	public Set<String> getPropertyKeys() {
		// Built from getProperties, so each call makes a new set holding the four keys in the
		// order reviewer, date, accepted, closed.
		return getProperties().keySet();
	}

	@Override
	public Map<String, Object> getProperties() {
		Map<String, Object> properties = new LinkedHashMap<String, Object>();
		for (PropertyInfo<?> info : new PropertyInfo<?>[] { REVIEWER, DATE, ACCEPTED, CLOSED })
			properties.put(info.getKey(), getProperty(info.getKey()));
		return properties;
	}

	@Override
	public void setProperties(Map<String, Object> properties) {
	}
}
