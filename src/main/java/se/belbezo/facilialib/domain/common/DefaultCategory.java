package se.belbezo.facilialib.domain.common;

import java.beans.PropertyVetoException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A category given by name.
 */
public class DefaultCategory extends DefaultDataObject implements ICategory {

	public DefaultCategory(String name) {
		super(name);
	}

	public DefaultCategory(DefaultCategory other) {
		super(other);
	}

	/**
	 * Among a model's categories (an annotation factory) the GUID follows the name, so a category
	 * made again by name, as on each load, is the same category to a comparison by GUID, and a
	 * renamed one is no longer taken for its old name. Elsewhere, as made or copied for editing, a
	 * category keeps a GUID of its own, so a new one is not taken for a renamed copy.
	 */
	@Override
	public GUID getGUID() {
		return getParent() instanceof IAnnotationFactory
				? GUID.create(UUID.nameUUIDFromBytes(String.valueOf(getName()).getBytes(StandardCharsets.UTF_8)).toString())
				: super.getGUID();
	}

	/**
	 * The GUID the category has already, as a copy's GUID is to its original, is no change.
	 */
	@Override
	public void setGUID(GUID guid) throws PropertyVetoException {
		if (!getGUID().equals(guid)) {
			super.setGUID(guid);
		}
	}
}
