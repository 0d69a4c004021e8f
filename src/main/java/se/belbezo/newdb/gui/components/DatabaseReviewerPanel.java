/*
 * Offers the reviewers of the current project as choices, but only for a model that is an
 * AbstractDatabaseModel. For any other model the function gives null, and the choice list stays
 * empty.
 */
package se.belbezo.newdb.gui.components;

import se.belbezo.newdb.domain.AbstractDatabaseModel;
import se.belbezo.newdb.domain.DatabaseUser;
import se.belbezo.newdb.domain.IDatabaseModel;

/**
 * Picks reviewers of the database model.
 */
public class DatabaseReviewerPanel extends AbstractItemPanel<DatabaseUser> {

	public DatabaseReviewerPanel(IDatabaseModel databaseModel) {
		super("Reviewers", databaseModel, m -> m instanceof AbstractDatabaseModel ? ((AbstractDatabaseModel) m).getReviewersForCurrentProject() : null);
	}
}
