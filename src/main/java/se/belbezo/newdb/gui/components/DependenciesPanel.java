package se.belbezo.newdb.gui.components;

import se.belbezo.newdb.domain.DatabaseIndexList;
import se.belbezo.newdb.domain.IDatabaseModel;

/**
 * Picks index lists of the database model.
 */
public class DependenciesPanel extends AbstractItemPanel<DatabaseIndexList> {

	private IDatabaseModel databaseModel;

	public DependenciesPanel(IDatabaseModel databaseModel) {
		super("Dependencies");
		setDatabaseModel(databaseModel);
	}

	public void setDatabaseModel(IDatabaseModel databaseModel) {
		this.databaseModel = databaseModel;
		clearSelection();
		refreshModel();
	}

	/**
	 * A chosen item leaves the choices, and comes back when removed.
	 */
	@Override
	public void addItem(DatabaseIndexList item) {
		super.addItem(item);
		refreshModel();
	}

	@Override
	public void removeItem(DatabaseIndexList item) {
		super.removeItem(item);
		refreshModel();
	}

	@Override
	public void refreshModel() {
		setChoices(databaseModel != null ? databaseModel.getIndexLists() : null);
	}
}
