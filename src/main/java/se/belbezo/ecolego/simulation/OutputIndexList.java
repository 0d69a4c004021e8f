package se.belbezo.ecolego.simulation;

import java.util.ArrayList;
import java.util.List;

/**
 * A named list of the index names of one dimension of a simulation output. Two lists are equal when
 * both their names and their index names are.
 */
public class OutputIndexList extends ArrayList<String> {

	private static final long serialVersionUID = 1L;

	private final String name;

	public OutputIndexList(String name, List<String> indices) {
		super(indices);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The index names as an array of strings. */
	@Override
	public String[] toArray() {
		return toArray(new String[size()]);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof OutputIndexList && super.equals(o)
				&& (name == null ? ((OutputIndexList) o).name == null : name.equals(((OutputIndexList) o).name));
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + (name == null ? 0 : name.hashCode());
	}
}
