/*
 * Keeps the project's scenarios in a data object model parented by the project DataModel.
 */
package se.belbezo.ecolego.domain.model;

import se.belbezo.facilialib.domain.model.DataObjectModel;

/**
 * Holds the scenarios.
 */
public class ScenarioModel extends DataObjectModel<Scenario>{

	public ScenarioModel(DataModel dataModel) {
		// Scenario.addNotify reaches the project's master settings through this parent.
		super(dataModel);
	}

}
