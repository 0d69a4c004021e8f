/*
 * Offers the users of the database model as choices, labelled as owners; a chosen user cannot be
 * picked twice.
 */
package se.belbezo.newdb.gui.components;

import se.belbezo.newdb.domain.DatabaseUser;
import se.belbezo.newdb.domain.IDatabaseModel;

/**
 * Picks owners of the database model.
 */
public class DatabaseUserPanel extends AbstractItemPanel<DatabaseUser> {

	public DatabaseUserPanel(IDatabaseModel databaseModel) {
		super("Owners", databaseModel, IDatabaseModel::getUsers);
	}
}
