package se.belbezo.newdb.gui.editors.instances;

import se.belbezo.newdb.domain.IDatabaseModel;

/**
 * Picks tag names among those of the database model, or new ones.
 */
public class DatabaseEditTagPanel extends AbstractEditTagPanel {

	private IDatabaseModel databaseModel;

	public DatabaseEditTagPanel(IDatabaseModel databaseModel) {
		setDatabaseModel(databaseModel);
	}

	public void setDatabaseModel(IDatabaseModel databaseModel) {
		this.databaseModel = databaseModel;
		refreshModel();
	}

	/**
	 * Starts over: nothing chosen, all tag names offered.
	 */
	public void init() {
		clearSelection();
		refreshModel();
	}

	@Override
	protected void refreshModel() {
		setChoices(databaseModel != null ? databaseModel.getTagNames() : null);
	}
}
