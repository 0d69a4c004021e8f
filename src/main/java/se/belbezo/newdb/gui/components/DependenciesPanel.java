/*
 * Offers the index lists of the database model as choices. refreshModel is widened to public
 * without changing what it does.
 */
package se.belbezo.newdb.gui.components;

import se.belbezo.newdb.domain.DatabaseIndexList;
import se.belbezo.newdb.domain.IDatabaseModel;

/**
 * Picks index lists of the database model.
 */
public class DependenciesPanel extends AbstractItemPanel<DatabaseIndexList> {

	public DependenciesPanel(IDatabaseModel databaseModel) {
		super("Dependencies", databaseModel, IDatabaseModel::getIndexLists);
	}

	@Override
	public void refreshModel() {
		super.refreshModel();
	}
}
