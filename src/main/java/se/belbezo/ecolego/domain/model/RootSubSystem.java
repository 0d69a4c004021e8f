package se.belbezo.ecolego.domain.model;

import se.belbezo.ecolego.domain.SubSystemBlock;

/**
 * The top subsystem of a model, holding all other blocks. It has no name and no parent, so it is
 * found under the null id.
 */
public class RootSubSystem extends SubSystemBlock {

	public RootSubSystem() {
		super((String) null);
	}

	public RootSubSystem(RootSubSystem d) {
		super(d);
	}
}
