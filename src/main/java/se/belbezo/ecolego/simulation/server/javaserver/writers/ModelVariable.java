package se.belbezo.ecolego.simulation.server.javaserver.writers;

/**
 * A local variable of generated model code that stands in an equation for a reference used more than
 * once. Ordered by name, so that declarations come out in a fixed order.
 */
public class ModelVariable implements Comparable<ModelVariable> {
	private final String name;

	public ModelVariable(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public int compareTo(ModelVariable o) {
		return name.compareTo(o.name);
	}

	@Override
	public String toString() {
		return name;
	}
}
