package se.belbezo.ecolego.simulation.model;

import se.belbezo.facilialib.domain.common.GUID;

/**
 * Identifies a simulation context: the scenario it was run for (null for none) and the GUID of the
 * archive holding its results (null for the current, unarchived results). Used as a map key;
 * {@link #init(String, GUID)} lets one instance be reused as a lookup key.
 */
public class ContextReference {
	private String scenario;
	private GUID archiveGUID;

	public ContextReference(String scenario, GUID archiveGUID) {
		init(scenario, archiveGUID);
	}

	public ContextReference init(String scenario, GUID archiveGUID) {
		this.scenario = scenario;
		this.archiveGUID = archiveGUID;
		return this;
	}

	public String getScenario() {
		return scenario;
	}

	public GUID getArchiveGUID() {
		return archiveGUID;
	}

	@Override
	public int hashCode() {
		return 31 * (scenario == null ? 0 : scenario.hashCode()) + (archiveGUID == null ? 0 : archiveGUID.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ContextReference)) {
			return false;
		}
		ContextReference other = (ContextReference) obj;
		return (scenario == null ? other.scenario == null : scenario.equals(other.scenario))
				&& (archiveGUID == null ? other.archiveGUID == null : archiveGUID.equals(other.archiveGUID));
	}

	@Override
	public String toString() {
		return (scenario != null ? scenario : "") + (archiveGUID != null ? "[" + archiveGUID + "]" : "");
	}
}
