/*
 * Fills a Swing list model with the reviews of one instance. searchReviews cancels any running
 * read, empties the list and starts a worker. The worker pulls reviews from the database model in
 * the background and publishes them, and process appends them on the Swing event thread.
 */
package se.belbezo.newdb.domain;

import java.util.List;

import javax.swing.DefaultListModel;

import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.newdb.domain.sql.ClosableIterator;

/**
 * The reviews of one instance, read in the background.
 */
@SuppressWarnings("serial")
public class ReviewSearchListModel extends DefaultListModel<DatabaseReview> {

	private final IDatabaseModel databaseModel;

	private ReadReviewsTask task;

	public ReviewSearchListModel(IDatabaseModel databaseModel) {
		this.databaseModel = databaseModel;
	}

	public synchronized void searchReviews(DatabaseInstance instance) {
		if (task != null) {
			GUIUtil.cancel(task, false);
		}
		removeAllElements();
		// A null instance leaves the list empty with no read started.
		if (instance != null) {
			task = new ReadReviewsTask(instance);
			task.execute();
		}
	}

	private class ReadReviewsTask extends ReportingSwingWorker<Void, DatabaseReview> {

		private final DatabaseInstance instance;

		ReadReviewsTask(DatabaseInstance instance) {
			this.instance = instance;
		}

		@Override
		protected Void doInBackground() throws Exception {
			ClosableIterator<DatabaseReview> i = null;
			try {
				i = databaseModel.iterateReviews(instance);
				while (i != null && i.hasNext() && !isAborted()) {
					publish(i.next());
				}
			} catch (Exception e) {
				Dialogs.exception(e);
			} finally {
				// The iterator is closed whether reading ends normally, is aborted or fails.
				if (i != null)
					i.close();
			}
			return null;
		}

		@Override
		protected void process(List<DatabaseReview> chunks) {
			// Chunks can arrive after the task was replaced, so nothing is added once this task
			// reports itself aborted.
			if (isAborted())
				return;
			for (DatabaseReview review : chunks)
				addElement(review);
		}
	}
}
