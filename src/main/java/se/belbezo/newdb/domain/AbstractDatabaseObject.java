package se.belbezo.newdb.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.belbezo.math.common.PropertyInfo;

/**
 * Base of every object stored in the parameter database. Holds the database id and the ids of
 * the comments, references and attachments linked to the object, plus its property values by
 * property name.
 */
@SuppressWarnings("serial")
public abstract class AbstractDatabaseObject implements Serializable {

	public static final PropertyInfo<String> COMMENT = new PropertyInfo<String>("Comment", "Comment", String.class, "Comments");

	public static final PropertyInfo<String> REFERENCE = new PropertyInfo<String>("Reference", "Reference", String.class, "References");

	protected int id;

	private List<Integer> commentIds = new ArrayList<Integer>();

	private List<Integer> referenceIds = new ArrayList<Integer>();

	private List<Integer> attachmentIds = new ArrayList<Integer>();

	private Map<String, DatabasePropertyValue> propertyValues;

	public AbstractDatabaseObject(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public List<Integer> getCommentIds() {
		return commentIds;
	}

	public void setCommentIds(List<Integer> commentIds) {
		this.commentIds = commentIds;
	}

	public List<Integer> getReferenceIds() {
		return referenceIds;
	}

	public void setReferenceIds(List<Integer> referenceIds) {
		this.referenceIds = referenceIds;
	}

	public List<Integer> getAttachmentIds() {
		return attachmentIds;
	}

	public void setAttachmentIds(List<Integer> attachmentIds) {
		this.attachmentIds = attachmentIds;
	}

	public Map<String, DatabasePropertyValue> getPropertyValues() {
		return propertyValues;
	}

	public void setPropertyValues(Map<String, DatabasePropertyValue> propertyValues) {
		this.propertyValues = propertyValues;
	}

	public DatabasePropertyValue getPropertyValue(String name) {
		return propertyValues != null ? propertyValues.get(name) : null;
	}

	/**
	 * The value of the named property, or null when the object has no such property.
	 */
	public Object getPropertyValueObject(String name) {
		DatabasePropertyValue value = getPropertyValue(name);
		return value != null ? value.getValue() : null;
	}

	public void setPropertyValue(DatabasePropertyValue value) {
		if (propertyValues == null)
			propertyValues = new HashMap<String, DatabasePropertyValue>();
		propertyValues.put(value.getType().getName(), value);
	}
}
