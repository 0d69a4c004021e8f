/*
 * A plain data object whose copy constructor delegates to DefaultDataObject.
 */
package se.belbezo.ecolego.domain.model;

import se.belbezo.facilialib.domain.common.DefaultDataObject;

public class Action extends DefaultDataObject {
	public Action() {
	}

	public Action(Action object) {
		super(object);
	}

}
