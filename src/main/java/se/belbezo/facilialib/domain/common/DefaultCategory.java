package se.belbezo.facilialib.domain.common;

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
}
