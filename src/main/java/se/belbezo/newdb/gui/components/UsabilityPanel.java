/*
 * Offers the usability types of the database model as choices; a chosen type leaves the list until
 * it is removed.
 */
package se.belbezo.newdb.gui.components;

import se.belbezo.newdb.domain.DatabaseUsabilityType;
import se.belbezo.newdb.domain.IDatabaseModel;

/**
 * Picks usabilities of the database model.
 */
public class UsabilityPanel extends AbstractItemPanel<DatabaseUsabilityType> {

	public UsabilityPanel(IDatabaseModel databaseModel) {
		super("Usability", databaseModel, IDatabaseModel::getUsabilityTypes);
	}
}
