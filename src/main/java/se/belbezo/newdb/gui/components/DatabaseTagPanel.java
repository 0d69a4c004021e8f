/*
 * Offers every tag of the database model as a choice. refreshModel is widened to public without
 * changing what it does.
 */
package se.belbezo.newdb.gui.components;

import se.belbezo.newdb.domain.DatabaseTag;
import se.belbezo.newdb.domain.IDatabaseModel;

/**
 * Picks tags of the database model.
 */
public class DatabaseTagPanel extends AbstractItemPanel<DatabaseTag> {

	public DatabaseTagPanel(IDatabaseModel databaseModel) {
		super("Tags", databaseModel, IDatabaseModel::getAllTags);
	}

	@Override
	public void refreshModel() {
		super.refreshModel();
	}
}
