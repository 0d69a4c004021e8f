package se.belbezo.facilialib.domain.common;

import java.util.Date;

import se.belbezo.math.common.PropertyInfo;

/**
 * A comment on a model object: a text with a type and priority, the user who reported it and
 * optionally who resolved it. These are its properties, under the keys of the property infos below.
 */
public interface IComment extends IPropertyObject {

	enum EType {
		COMMENT, QUESTION, TODO, REVIEWED
	}

	enum EPriority {
		LOW, MEDIUM, HIGH
	}

	PropertyInfo<String> TEXT = new PropertyInfo<String>("text", "Text", String.class, "");
	PropertyInfo<EType> TYPE = new PropertyInfo<EType>("type", "Type", EType.class, "");
	PropertyInfo<EPriority> PRIORITY = new PropertyInfo<EPriority>("priority", "Priority", EPriority.class, "");
	PropertyInfo<IUser> REPORTER = new PropertyInfo<IUser>("reporter", "Reporter", IUser.class, "");
	PropertyInfo<Date> DATE = new PropertyInfo<Date>("date", "Date", Date.class, "");
	PropertyInfo<IUser> RESOLVED_BY = new PropertyInfo<IUser>("resolvedBy", "Resolved by", IUser.class, "");
	PropertyInfo<Date> RESOLVED_DATE = new PropertyInfo<Date>("resolvedDate", "Resolved date", Date.class, "");

	String getText();

	EType getType();

	EPriority getPriority();

	IUser getReporter();

	Date getDate();

	boolean isResolved();

	IUser getResolvedBy();

	Date getResolvedDate();

	/**
	 * @return the commented object, or null
	 */
	Object getParent();

	void setParent(Object parent);
}
