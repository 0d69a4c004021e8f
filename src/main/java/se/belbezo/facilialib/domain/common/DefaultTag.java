package se.belbezo.facilialib.domain.common;

/**
 * A tag given by name.
 */
public class DefaultTag extends DefaultDataObject implements ITag {

	public DefaultTag(String name) {
		super(name);
	}

	public DefaultTag(DefaultTag other) {
		super(other);
	}
}
