package se.belbezo.newdb.domain;

import java.util.List;

import javax.swing.DefaultListModel;

import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.util.Util;
import se.belbezo.newdb.domain.sql.ClosableIterator;
import se.belbezo.newdb.gui.util.DatabaseGUIUtil;

/**
 * A {@link javax.swing.ListModel} connected to the database searching for instances.
 * 
 * The searches are performed in a background task.
 *
 */
@SuppressWarnings("serial")
public class InstanceSearchListModel extends DefaultListModel<DatabaseInstance> {

	/** the model where the search should be done */
	private IDatabaseModel databaseModel;
	private ReadInstancesTask readInstancesTask;

	public InstanceSearchListModel(IDatabaseModel databaseModel) {
		setDatabaseModel(databaseModel);
	}

	private void setDatabaseModel(IDatabaseModel databaseModel) {
		this.databaseModel = databaseModel;
		// With a null model there is no listener and no initial search.
		if (databaseModel != null) {
			databaseModel.addDatabaseListener(new DatabaseHandler());
			if (databaseModel.getCurrentProject() != null) {
				searchInstances(DatabaseGUIUtil.createDefaultSearchCriteria(databaseModel));
			}
		}
	}

	/**
	 * Listens to changes in the database model and updates the list of instances.
	 *
	 */
	private class DatabaseHandler implements DatabaseListener {

		@Override
		public void databaseChanged(DatabaseEvent event) {
			if (event.getType() == 7) {
				// an instance was updated in the model --> update the list
				DatabaseInstance instance = (DatabaseInstance) event.getNewValue();
				int index = indexOf(instance);
				if (index != -1) {
					fireContentsChanged(InstanceSearchListModel.this, index, index);
				}
			} else if (event.getType() == 12) {
				clear();
				if (readInstancesTask != null) {
					InstanceSearchCriteria criteria = readInstancesTask.criteria;
					// Clears the stored criteria first. Otherwise the equality check in
					// searchInstances would treat the repeat as a duplicate and return without
					// searching again.
					readInstancesTask.criteria = null;
					searchInstances(criteria);
				}
			}
		}
	}

	/**
	 * Starts a search for instances matching the given criteria.
	 * 
	 * The search is performed in a background task.
	 */
	public synchronized void searchInstances(InstanceSearchCriteria criteria) {
		if (readInstancesTask != null) {
			// The criteria are compared even after the previous task has finished. Asking again
			// for the same criteria therefore never reloads the list.
			if (Util.safeEquals(criteria, readInstancesTask.criteria)) {
				return;
			}
			GUIUtil.assertFinished(readInstancesTask);
		}

		readInstancesTask = new ReadInstancesTask(criteria);
		readInstancesTask.execute();
	}


	private class ReadInstancesTask extends ReportingSwingWorker<Void, DatabaseInstance> {

		private InstanceSearchCriteria criteria;
		private final InstanceSearchCriteria searchCriteria;

		public ReadInstancesTask(InstanceSearchCriteria criteria) {
			this.criteria = criteria;
			this.searchCriteria = criteria;
			// Runs on the calling thread, so the old results are gone before any new results are
			// published.
			removeAllElements();
		}

		@Override
		protected Void doInBackground() throws Exception {
			ClosableIterator<DatabaseInstance> i = null;
			try {
				i = databaseModel.iterateInstances(searchCriteria);
				// Stops at whichever comes first: the end of the results, an abort, or getMaxHits
				// instances.
				for (int counter = 0; i.hasNext() && !isAborted() && counter < searchCriteria.getMaxHits() ; counter++) {
					DatabaseInstance instance = i.next();
					publish(instance);
				}
			} catch (Exception e) {
				// Errors are shown to the user rather than passed on. The iterator is still closed
				// in the finally block.
				Dialogs.exception(e);
			} finally {
				if (i != null) {
					i.close();
				}
			}
			return null;
		}

		@Override
		protected void process(List<DatabaseInstance> chunks) {
			// Once the task is aborted, chunks it has already published are dropped. This keeps
			// stale results out of a list that a newer search is filling.
			if (isAborted()) {
				// no need to continue
				return;
			}
			for (DatabaseInstance instance : chunks) {
				addElement(instance);
			}
		}
	}
	
}
