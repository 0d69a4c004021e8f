package se.belbezo.ecolego.simulation.model;

import se.belbezo.facilialib.domain.parser.InventoryReference;

/**
 * Which states the derivative of each state depends on, as parallel arrays: the state x[i] uses the
 * state y[i]. size is the number of states that use others.
 */
public class StateReferencePattern {
	private final int size;
	private final InventoryReference[] x;
	private final InventoryReference[] y;

	public StateReferencePattern(int size, InventoryReference[] x, InventoryReference[] y) {
		this.size = size;
		this.x = x;
		this.y = y;
	}

	public int getSize() {
		return size;
	}

	public InventoryReference[] getX() {
		return x;
	}

	public InventoryReference[] getY() {
		return y;
	}
}
