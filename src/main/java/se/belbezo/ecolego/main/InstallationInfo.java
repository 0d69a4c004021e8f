/*
 * Holds the parsed license, which is null when the stored serial did not parse, together with the
 * expiry result computed by Initializer.getInstallationInfo.
 */
package se.belbezo.ecolego.main;

import se.belbezo.ecolego.util.M;

public class InstallationInfo {

	M.LO licenseType;
	boolean hasExpired;

	public InstallationInfo(M.LO licenseType, boolean hasExpired) {
		this.licenseType = licenseType;
		this.hasExpired = hasExpired;
	}

	public boolean getHasExpired() {
		return hasExpired;
	}

	public M.LO getLicenseType() {
		return licenseType;
	}
}
