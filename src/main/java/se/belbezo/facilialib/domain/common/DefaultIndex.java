package se.belbezo.facilialib.domain.common;

import se.belbezo.facilialib.domain.model.DataObjectModel;

/**
 * An index of an index list. The comment of an index is its description.
 */
public class DefaultIndex extends DefaultDataObject implements IIndex {

	public DefaultIndex(String name) {
		super(name);
	}

	/**
	 * An index named by the id of a data object, enabled like it.
	 */
	public DefaultIndex(IDataObject d) {
		super(d.getId());
		setEnabled(d.isEnabled());
	}

	public DefaultIndex(DefaultIndex other) {
		super(other);
	}

	public DefaultIndex(IIndex other) {
		super((GUID) null, null, null);
		try {
			update(other);
		} catch (java.beans.PropertyVetoException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * @return the list of the index, or null
	 */
	@Override
	public DataObjectModel<?> getParent() {
		IModelNode p = super.getParent();
		return p instanceof DataObjectModel ? (DataObjectModel<?>) p : null;
	}

	@Override
	public String getComment() {
		return getDescription();
	}

	@Override
	public void setComment(String comment) {
		setDescription(comment);
	}
}
