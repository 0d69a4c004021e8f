package se.belbezo.facilialib.domain.common;

import java.util.Date;

/**
 * A plain {@link IComment} that keeps its fields as properties. A new comment is dated now and,
 * unless a reporter is given, reported by the default user.
 */
public class DefaultComment extends PropertyObject implements IComment {

	private Object parent;

	public DefaultComment(String text) {
		this(null, null, text, UserFactory.getInstance().getDefaultUser());
	}

	public DefaultComment(EType type, EPriority priority, String text, IUser reporter) {
		setProperty(TYPE, type);
		setProperty(PRIORITY, priority);
		setProperty(TEXT, text);
		setProperty(REPORTER, reporter);
		setProperty(DATE, new Date());
	}

	/**
	 * Copies all properties of the other comment; the parent is not copied.
	 */
	public DefaultComment(IComment other) {
		setProperties(other.getProperties());
	}

	@Override
	public String getText() {
		return getProperty(TEXT);
	}

	public void setText(String text) {
		setProperty(TEXT, text);
	}

	@Override
	public EType getType() {
		return getProperty(TYPE);
	}

	public void setType(EType type) {
		setProperty(TYPE, type);
	}

	@Override
	public EPriority getPriority() {
		return getProperty(PRIORITY);
	}

	public void setPriority(EPriority priority) {
		setProperty(PRIORITY, priority);
	}

	@Override
	public IUser getReporter() {
		return getProperty(REPORTER);
	}

	@Override
	public Date getDate() {
		return getProperty(DATE);
	}

	public void setDate(Date date) {
		setProperty(DATE, date);
	}

	@Override
	public boolean isResolved() {
		return getResolvedDate() != null;
	}

	/**
	 * Marks the comment resolved now by the user.
	 */
	public void setResolved(IUser user) {
		setResolved(user, new Date());
	}

	public void setResolved(IUser user, Date date) {
		setProperty(RESOLVED_BY, user);
		setProperty(RESOLVED_DATE, date);
	}

	public void clearResolved() {
		setResolved(null, null);
	}

	@Override
	public IUser getResolvedBy() {
		return getProperty(RESOLVED_BY);
	}

	@Override
	public Date getResolvedDate() {
		return getProperty(RESOLVED_DATE);
	}

	@Override
	public Object getParent() {
		return parent;
	}

	@Override
	public void setParent(Object parent) {
		this.parent = parent;
	}

	@Override
	public String toString() {
		return getText();
	}
}
