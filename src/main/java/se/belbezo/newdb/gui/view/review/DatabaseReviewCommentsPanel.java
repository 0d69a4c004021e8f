/*
 * Puts a comment editor on the first review of the model's review search results and keeps it
 * there as that list changes. createParts points the comment model at the database model, hands it
 * to the comment panel, then listens to the review list. Every list event, whatever its range,
 * reruns update.
 */
package se.belbezo.newdb.gui.view.review;

import javax.swing.JComponent;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.newdb.domain.DefaultDatabaseModel;
import se.belbezo.newdb.domain.ReviewSearchListModel;
import se.belbezo.newdb.gui.components.comments.DatabaseCommentPanel;
import se.belbezo.newdb.gui.components.comments.DirectDatabaseCommentModel;

/**
 * The comments of the latest review of the instance under review; they are written straight to
 * the database.
 */
public class DatabaseReviewCommentsPanel extends AbstractPanel {

	private ReviewSearchListModel reviews;

	private DirectDatabaseCommentModel commentModel;

	private DatabaseCommentPanel commentP;

	public DatabaseReviewCommentsPanel(DefaultDatabaseModel databaseModel) {
		super(databaseModel);
	}

	/**
	 * Creates the components; called first by createView.
	 */
	private void createParts() {
		reviews = ((DefaultDatabaseModel) getModel()).getReviewSearchResults();
		commentModel = new DirectDatabaseCommentModel();
		commentModel.setDatabaseModel((DefaultDatabaseModel) getModel());
		commentP = new DatabaseCommentPanel(commentModel);
		// The comment model and panel must exist before this listener, because update uses both.
		reviews.addListDataListener(new ListDataListener() {
			@Override
			public void intervalAdded(ListDataEvent e) {
				update();
			}

			@Override
			public void intervalRemoved(ListDataEvent e) {
				update();
			}

			@Override
			public void contentsChanged(ListDataEvent e) {
				update();
			}
		});
		// Syncs once with the reviews already present, since the listener only reacts to later
		// changes.
		update();
	}

	private void update() {
		// Index 0 is the review whose comments are shown; with no reviews the commented object is
		// cleared and the panel disabled.
		commentModel.setCommentedObject(reviews.getSize() > 0 ? reviews.getElementAt(0) : null);
		commentP.setEnabled(reviews.getSize() > 0);
	}

	@Override
	protected JComponent createView() {
		createParts();
		return commentP.getView();
	}
}
