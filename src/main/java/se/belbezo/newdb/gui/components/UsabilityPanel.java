package se.belbezo.newdb.gui.components;

import se.belbezo.newdb.domain.DatabaseUsabilityType;
import se.belbezo.newdb.domain.IDatabaseModel;

/**
 * Picks usabilities of the database model.
 */
public class UsabilityPanel extends AbstractItemPanel<DatabaseUsabilityType> {

	private IDatabaseModel databaseModel;

	public UsabilityPanel(IDatabaseModel databaseModel) {
		super("Usability");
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
	public void addItem(DatabaseUsabilityType item) {
		super.addItem(item);
		refreshModel();
	}

	@Override
	public void removeItem(DatabaseUsabilityType item) {
		super.removeItem(item);
		refreshModel();
	}

	@Override
	public void refreshModel() {
		setChoices(databaseModel != null ? databaseModel.getUsabilityTypes() : null);
	}
}
