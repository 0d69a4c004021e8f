/*
 * Four evaluation modes, each carrying a readable label that toString returns in place of the
 * constant name.
 */
package se.belbezo.ecolego.domain.block;

public enum EEvaluationMode {
	AUTO("Auto"), BEFORE("Before simulation"), SIMULATION("During simulation"), AFTER(
			"After simulation");

	String name;

	EEvaluationMode(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
