package se.belbezo.newdb.gui.components;

import se.belbezo.newdb.domain.AbstractDatabaseModel;
import se.belbezo.newdb.domain.DatabaseUser;
import se.belbezo.newdb.domain.IDatabaseModel;

/**
 * Picks reviewers of the database model.
 */
public class DatabaseReviewerPanel extends AbstractItemPanel<DatabaseUser> {

	private IDatabaseModel databaseModel;

	public DatabaseReviewerPanel(IDatabaseModel databaseModel) {
		super("Reviewers");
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
	public void addItem(DatabaseUser item) {
		super.addItem(item);
		refreshModel();
	}

	@Override
	public void removeItem(DatabaseUser item) {
		super.removeItem(item);
		refreshModel();
	}

	@Override
	public void refreshModel() {
		setChoices(databaseModel != null ? (databaseModel instanceof AbstractDatabaseModel ? ((AbstractDatabaseModel) databaseModel).getReviewersForCurrentProject() : null) : null);
	}
}
