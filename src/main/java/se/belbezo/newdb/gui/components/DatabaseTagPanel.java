package se.belbezo.newdb.gui.components;

import se.belbezo.newdb.domain.DatabaseTag;
import se.belbezo.newdb.domain.IDatabaseModel;

/**
 * Picks tags of the database model.
 */
public class DatabaseTagPanel extends AbstractItemPanel<DatabaseTag> {

	private IDatabaseModel databaseModel;

	public DatabaseTagPanel(IDatabaseModel databaseModel) {
		super("Tags");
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
	public void addItem(DatabaseTag item) {
		super.addItem(item);
		refreshModel();
	}

	@Override
	public void removeItem(DatabaseTag item) {
		super.removeItem(item);
		refreshModel();
	}

	@Override
	public void refreshModel() {
		setChoices(databaseModel != null ? databaseModel.getAllTags() : null);
	}
}
