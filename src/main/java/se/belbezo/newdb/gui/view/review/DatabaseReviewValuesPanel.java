package se.belbezo.newdb.gui.view.review;

import se.belbezo.newdb.domain.DefaultDatabaseModel;
import se.belbezo.newdb.gui.view.values.DatabaseValuesPanel;

/**
 * The values of the instance under review.
 */
public class DatabaseReviewValuesPanel extends DatabaseValuesPanel {

	public DatabaseReviewValuesPanel(DefaultDatabaseModel databaseModel) {
		super(databaseModel);
	}
}
