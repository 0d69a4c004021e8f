/*
 * Holds the entry and value that the input, output and relation constraints share, with
 * value-based equality and a shallow clone that subclasses extend with their own fields.
 */
package se.belbezo.ecolego.simulation.model;

import se.belbezo.facilialib.domain.parser.InventoryReference;

/**
 * A constraint of a parameter optimization: the entry (with indices) it applies to and its value.
 * Equal when input and value are.
 */
public abstract class Constraint implements Cloneable {

	private InventoryReference input;
	private Double value;

	public Constraint() {
	}

	public Constraint(InventoryReference input) {
		this.input = input;
	}

	public Constraint(InventoryReference input, Double value) {
		this.input = input;
		this.value = value;
	}

	public InventoryReference getInput() {
		return input;
	}

	public void setInput(InventoryReference input) {
		this.input = input;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	@Override
	public Constraint clone() {
		try {
			// Object.clone copies every field, so the clone shares the InventoryReference and
			// Double objects, and subclass fields are copied too.
			return (Constraint) super.clone();
		} catch (CloneNotSupportedException e) {
			// Unreachable, as the class implements Cloneable.
			throw new AssertionError(e);
		}
	}

	@Override
	public int hashCode() {
		return 31 * (input == null ? 0 : input.hashCode()) + (value == null ? 0 : value.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Uses getClass rather than instanceof, so constraints of different subclasses are never
		// equal, which lets subclass equals cast after calling this.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		Constraint other = (Constraint) obj;
		return (input == null ? other.input == null : input.equals(other.input))
				&& (value == null ? other.value == null : value.equals(other.value));
	}
}
