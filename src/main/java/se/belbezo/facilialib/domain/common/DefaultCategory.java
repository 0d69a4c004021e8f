package se.belbezo.facilialib.domain.common;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A category given by name.
 */
public class DefaultCategory extends DefaultDataObject implements ICategory {

	/**
	 * The GUID follows from the name, so a category made again by name, as on each load, is the
	 * same category to a comparison by GUID.
	 */
	public DefaultCategory(String name) {
		super(GUID.create(UUID.nameUUIDFromBytes(String.valueOf(name).getBytes(StandardCharsets.UTF_8)).toString()), name, null);
	}

	public DefaultCategory(DefaultCategory other) {
		super(other);
	}
}
