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

	@Override
	public void refreshModel() {
		setChoices(databaseModel != null ? (databaseModel instanceof AbstractDatabaseModel ? ((AbstractDatabaseModel) databaseModel).getReviewersForCurrentProject() : null) : null);
	}
}
