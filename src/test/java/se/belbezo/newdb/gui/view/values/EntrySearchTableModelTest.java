/*
 * Tests EntrySearchTableModel on a SimpleDatabaseModel. One test overrides iterateEntries to hold
 * the second instance's read on a latch, to check that an earlier search finishing does not clear
 * the searching state of a later one. The other test fills one entry with two Double values and
 * checks the column classes and cell values the table reports.
 */
package se.belbezo.newdb.gui.view.values;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseDistribution;
import se.belbezo.newdb.domain.DatabaseEntry;
import se.belbezo.newdb.domain.DatabaseIndex;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabaseTag;
import se.belbezo.newdb.domain.DatabaseValue;
import se.belbezo.newdb.domain.DatabaseValueType;
import se.belbezo.newdb.domain.SimpleDatabaseModel;
import se.belbezo.newdb.domain.sql.ClosableIterator;

public class EntrySearchTableModelTest {

	/** The read of the previous instance ends just before another instance is selected. */
	@Test
	public void previousSearchEndingLeavesTheNewSearchRunning() throws Exception {
		final DatabaseInstance first = new DatabaseInstance(1, new DatabaseDefinition(), Collections.<DatabaseTag> emptyList());
		final DatabaseInstance second = new DatabaseInstance(2, new DatabaseDefinition(), Collections.<DatabaseTag> emptyList());
		final CountDownLatch slow = new CountDownLatch(1);
		// Reads of the second instance block until the latch is counted down in the finally block,
		// so that search is still running when isSearching is checked.
		final EntrySearchTableModel model = new EntrySearchTableModel(new SimpleDatabaseModel() {
			@Override
			public ClosableIterator<List<DatabaseEntry>> iterateEntries(DatabaseInstance instance) {
				if (instance == second)
					try {
						slow.await(); // the second instance is still being read
					} catch (InterruptedException e) {
					}
				return super.iterateEntries(instance);
			}
		});
		try {
			// Both searches start inside one event-thread task, so the first read's completion
			// cannot be handled until this task returns, which is after the second search has
			// started.
			EventQueue.invokeAndWait(() -> {
				model.searchEntries(first);
				try {
					Thread.sleep(500); // the first read ends; its done() waits for the event thread
				} catch (InterruptedException e) {
				}
				model.searchEntries(second);
			});
			Thread.sleep(500);
			// An empty task runs only after everything already queued, the first search's
			// completion included, so the assertion sees the state that follows it.
			EventQueue.invokeAndWait(() -> { });
			assertTrue(model.isSearching());
		} finally {
			// Releases the blocked read even when the assertion fails, so the worker thread is not
			// left waiting.
			slow.countDown();
		}
	}

	/** The table picks a renderer (and sort order) by the column class of the value and type columns. */
	@Test
	public void typedColumnsHoldValuesOfTheirClass() {
		SimpleDatabaseModel db = new SimpleDatabaseModel();
		DatabaseInstance instance = new DatabaseInstance(1, new DatabaseDefinition(), Collections.<DatabaseTag> emptyList());
		DatabaseEntry entry = db.createEntryFor(instance, new DatabaseIndex[0]);
		Map<DatabaseValueType, DatabaseValue> values = new HashMap<DatabaseValueType, DatabaseValue>();
		for (DatabaseValueType type : new DatabaseValueType[] { DatabaseValueType.TYPE_VALUE, new DatabaseValueType(2, "Min", Double.class, "") })
			values.put(type, new DatabaseValue(-1, type, 0.5, GUID.create()));
		// The cast selects the updateEntry overload that takes a distribution; here there is none.
		db.updateEntry(entry, (DatabaseDistribution) null, values);
		EntrySearchTableModel model = new EntrySearchTableModel(db);
		model.setInstance(instance);
		// Adds the entry as row 0, the row the assertions read.
		model.updateRow(entry);
		for (int col : new int[] { 1, 6 }) { // the value column and the first type column
			assertEquals(Double.class, model.getColumnClass(col));
			assertEquals(0.5, model.getValueAt(0, col));
		}
	}
}
