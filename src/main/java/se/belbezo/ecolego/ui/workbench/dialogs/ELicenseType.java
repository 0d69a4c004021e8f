/*
 * Kinds of licence; each one's toString returns its display name.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

public enum ELicenseType {
	SERIAL("Serial number"),
	EVALUATION("Evaluation");
	
	String name;

	ELicenseType(String name) {
		this.name = name;
	}
	
	public String toString() {
		return name;
	}
}
