package se.belbezo.facilialib.domain.common;

/**
 * A plain named object; its string form is its name.
 */
public class DefaultNamedObject implements INamedObject {

	private String name;

	public DefaultNamedObject(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
