package se.belbezo.ecolego.domain.model;

import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.model.DataObjectModel;

/**
 * Holds a list of loaded scripts
 */
public class ScriptModel extends DataObjectModel< ScriptInfo> {

	/**
	 * Creates a new ScriptModel and initializes with the given parent
	 * 
	 * @param parent
	 *            The parent
	 */
    public ScriptModel(IModelNode parent) {
        // Unlike ScenarioModel, any model node can serve as the parent here.
        super(parent);
    }

}
