/*
 * Swing table model that shows one row for each index combination of a chosen database instance,
 * and fills in each row's entry as entries arrive, either from a background read or from database
 * change events. setInstance rebuilds the columns and creates one empty Row per index tuple,
 * recording where each tuple sits in indexToRow. updateRow uses that map to attach an entry and
 * repaint only that row. searchEntries switches the instance and starts a ReadEntriesTask, whose
 * published entries reach updateRow through process on the event thread. The searching flag is
 * reported to property listeners so a view can show when a read is running.
 */
package se.belbezo.newdb.gui.view.values;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import se.belbezo.facilialib.domain.valuecontainer.DefaultValueContainer.IndexKey;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.BelbezoPropertyChangeSupport;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseEntry;
import se.belbezo.newdb.domain.DatabaseEvent;
import se.belbezo.newdb.domain.DatabaseIndex;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabaseListener;
import se.belbezo.newdb.domain.DatabaseValue;
import se.belbezo.newdb.domain.DatabaseValueType;
import se.belbezo.newdb.domain.IDatabaseModel;
import se.belbezo.newdb.domain.sql.ClosableIterator;
import se.belbezo.newdb.util.DatabaseUtil;

public class EntrySearchTableModel extends AbstractTableModel
{
	/**
	 * Property name fired by setSearching; listeners can subscribe to it alone through the named
	 * addPropertyChangeListener overload.
	 */
	static final String PROPERTY_SEARCHING = "searching";

	BelbezoPropertyChangeSupport support = new BelbezoPropertyChangeSupport(this);

	List<String> columnNames;
	DatabaseValueType[] types;
	DatabaseValueType valueType;
	List<Row> rows;
	/**
	 * Maps each index tuple to its position in rows; setInstance fills it in step with rows, so a
	 * stored position always matches rows.get.
	 */
	Map<IndexKey, Integer> indexToRow;
	DatabaseInstance databaseInstance;
	/**
	 * Number of index columns; every column after the index columns is offset by it.
	 */
	int dimension;

	private IDatabaseModel databaseModel;

	private ReadEntriesTask readEntriesTask;

	private DatabaseHandler databaseHandler;

	public EntrySearchTableModel(IDatabaseModel databaseModel)
	{
		setDatabaseModel(databaseModel);

		columnNames = new ArrayList<String>();
		columnNames.add(" ");

		indexToRow = new HashMap<IndexKey, Integer>();
		rows = new ArrayList<Row>();
	}

	/**
	 * The single handler instance is reused, so the same object that was added to the old model is
	 * the one removed from it before the new model is registered.
	 */
	private void setDatabaseModel(IDatabaseModel databaseModel)
	{
		if (this.databaseModel != null)
			this.databaseModel.removeDatabaseListener(databaseHandler);
		this.databaseModel = databaseModel;
		if (this.databaseModel != null)
		{
			if (databaseHandler == null)
				databaseHandler = new DatabaseHandler();
			this.databaseModel.addDatabaseListener(databaseHandler);
		}
	}

	public IDatabaseModel getDatabaseModel()
	{
		return databaseModel;
	}

	@Override
	public int getRowCount()
	{
		return databaseInstance != null ? rows.size() : 0;
	}

	@Override
	public int getColumnCount()
	{
		return columnNames.size();
	}

	@Override
	public String getColumnName(int col)
	{
		return columnNames.get(col);
	}

	// Column layout: notification, one column per index, value, distribution,
	// comments, references, attachments, then the remaining value types.
	public boolean isNotification(int col)
	{
		return col == 0;
	}

	public boolean isIndex(int col)
	{
		// Index columns are 1 through dimension; with a dimension of 0 there are none.
		return col > 0 && col - 1 < dimension;
	}

	public boolean isValue(int col)
	{
		return col == dimension + 1;
	}

	public boolean isDistribution(int col)
	{
		// With a dimension of 2, value is column 3, distribution 4, comments 5, references 6,
		// attachments 7, and the extra value types start at column 8.
		return col - 1 == dimension + 1;
	}

	public boolean isComments(int col)
	{
		return col - 2 == dimension + 1;
	}

	public boolean isReferences(int col)
	{
		return col - 3 == dimension + 1;
	}

	public boolean isDocuments(int col)
	{
		return col - 4 == dimension + 1;
	}

	/**
	 * Returns valueType for the value column and types[col - dimension - 6] for the trailing
	 * columns; any other column gets null. With a dimension of 2, column 9 gives t = 1, so
	 * types[1].
	 */
	public DatabaseValueType getValueType(int col)
	{
		if (isValue(col))
			return valueType;
		else if (col >= dimension + 6)
		{
			int t = col - dimension - 6;
			if (t < types.length)
				return types[t];
			else
				return null;
		}
		return null;
	}

	/**
	 * Counts the comment ids on the value of this column's type; it returns 0 when the column has
	 * no type, the row is out of range, the entry has not loaded yet, or the entry has no value of
	 * that type.
	 */
	public int getNumberOfComments(int r, int c)
	{
		DatabaseValueType type = getValueType(c);
		if (type != null)
		{
			if (CollectionUtil.size(rows) <= r)
				return 0;
			Row row = rows.get(r);
			DatabaseEntry entry = row.entry;
			if (entry != null)
			{
				DatabaseValue value = entry.getValue(type);
				if (value != null)
				{
					List<Integer> commentIds = value.getCommentIds();
					return CollectionUtil.size(commentIds);
				}
			}
		}
		return 0;
	}

	@Override
	public Class<?> getColumnClass(int col)
	{
		if (isNotification(col))
			return String.class;
		else if (isIndex(col))
			return DatabaseIndex.class;
		else if (isValue(col))
			return valueType != null ? valueType.getType() : Object.class;
		else if (isDistribution(col))
			return String.class;
		else if (isComments(col) || isReferences(col) || isDocuments(col))
			return AbstractRef.class;
		else
		{
			// Only the trailing value-type columns reach this branch, because every fixed column
			// was matched above.
			int t = col - dimension - 6;
			if (t < types.length)
				return types[t].getType();
			return null;
		}
	}

	@Override
	public Object getValueAt(int r, int c)
	{
		if (CollectionUtil.size(rows) <= r)
			return null;
		Row row = rows.get(r);
		if (isNotification(c))
			return null;
		else if (isIndex(c))
		{
			int ind = c - 1;
			return row.getIndex(ind);
		}
		else
		{
			// A row whose entry has not arrived yet shows only its indices; all its other cells
			// are null.
			DatabaseEntry entry = row.entry;
			if (entry != null)
			{
				if (isValue(c))
					return entry.getObject(valueType);
				else if (isDistribution(c))
					return row.pdf;
				else if (isComments(c))
				{
					// Ids are wrapped in ref classes so RefCellRenderer can choose the icon and
					// preview by class.
					return new CommentsRef(entry.getCommentIds());
				}
				else if (isReferences(c))
				{
					return new ReferencesRef(entry.getReferenceIds());
				}
				else if (isDocuments(c))
				{
					return new AttachmentsRef(entry.getAttachmentIds());
				}
				else
					return entry.getObject(types[c - dimension - 6]);
			}
			else
				return null;
		}
	}

	@Override
	public boolean isCellEditable(int r, int c)
	{
		return false;
	}

	public DatabaseInstance getDatabaseInstance()
	{
		return databaseInstance;
	}

	public DatabaseIndex[] getIndicesAt(int r)
	{
		Row row = rows.get(r);
		// The first three indices are always returned; getIndex supplies null for any position
		// past the row's tuple.
		return new DatabaseIndex[] { row.getIndex(0), row.getIndex(1),
				row.getIndex(2) };
	}

	public void setInstance(DatabaseInstance instance)
	{
		// Setting the same instance again does nothing, so rows that are already filled are kept.
		if (databaseInstance == instance)
			return;
		databaseInstance = instance;
		rows.clear();
		columnNames.clear();
		indexToRow.clear();
		dimension = 0;
		// The notification column is always first, even when there is no instance.
		columnNames.add(" ");
		if (instance != null)
		{
			DatabaseDefinition def = instance.getDefinition();
			dimension = def.getDimension();
			for (int i = 0; i < dimension; i++)
				columnNames.add(def.getIndexList(i).getName());
			Iterator<DatabaseIndex[]> i = DatabaseUtil.iterateIndices(def,
					true);
			while (i.hasNext())
			{
				DatabaseIndex[] indices = i.next();
				// The current size is recorded before the add, so the mapped value is the position
				// of the Row added next.
				indexToRow.put(new IndexKey((Object[]) indices), rows.size());
				rows.add(new Row(indices));
			}
		}
		List<DatabaseValueType> allTypes = new ArrayList<DatabaseValueType>();
		if (databaseModel != null)
			allTypes.addAll(databaseModel.getValueTypes(instance));
		valueType = null;
		for (DatabaseValueType type : allTypes)
		{
			// The type named Labels.VALUE gets its own column and is removed from the trailing
			// list, so it does not appear twice.
			if (type.getName().equals(Labels.VALUE))
			{
				valueType = type;
				break;
			}
		}
		if (valueType != null)
			allTypes.remove(valueType);
		types = allTypes.toArray(new DatabaseValueType[allTypes.size()]);
		// getValueType and getValueAt index into this sorted array, so the trailing column order
		// follows the comparator.
		Arrays.sort(types, DatabaseValueType.COMPARATOR);
		columnNames.add(Labels.VALUE);
		columnNames.add(Labels.DISTRIBUTION);
		columnNames.add("Comments");
		columnNames.add("Refrences");
		columnNames.add("Attachments");
		for (int i = 0; i < types.length; i++)
			columnNames.add(types[i].getName());
		// A structure change makes the table rebuild its columns from the new names and classes.
		fireTableStructureChanged();
	}

	/**
	 * A single key object is reused for every lookup; updateRow overwrites its indices each time
	 * instead of allocating a new key.
	 */
	private final IndexKey lookup = new IndexKey();
	private boolean searching;

	public void updateRow(DatabaseEntry entry)
	{
		// Entries for another instance are ignored, and so are entries whose index tuple has no
		// row.
		if (entry.getInstance() == databaseInstance)
		{
			lookup.setIndices(entry.getIndices().toArray());
			Integer r = indexToRow.get(lookup);
			if (r != null)
			{
				Row row = rows.get(r);
				row.setEntry(entry);
				fireTableRowsUpdated(r, r);
			}
		}
	}

	/**
	 * Runs only when the instance changes. The previous task is aborted before switching, and
	 * searching is reset before the new task's constructor sets it again.
	 */
	public void searchEntries(DatabaseInstance instance)
	{
		// Calling again with the current instance keeps the running task and its rows.
		if (instance != databaseInstance)
		{
			GUIUtil.assertFinished(readEntriesTask);
			// Clearing the flag first means listeners see a false-to-true change when the new
			// task's constructor sets it.
			setSearching(false);
			setInstance(instance);
			if (instance != null)
			{
				readEntriesTask = new ReadEntriesTask(instance);
				readEntriesTask.execute();
			}
		}
	}

	/**
	 * Reads entries off the event thread in chunks and publishes each one; process then receives
	 * them in batches on the event thread and passes them to updateRow.
	 */
	private class ReadEntriesTask extends ReportingSwingWorker<Void, DatabaseEntry>
	{
		private DatabaseInstance instance;

		public ReadEntriesTask(DatabaseInstance instance)
		{
			this.instance = instance;
			setSearching(true);
		}

		@Override
		protected Void doInBackground() throws Exception
		{
			ClosableIterator<List<DatabaseEntry>> i = null;
			try
			{
				i = databaseModel.iterateEntries(instance);
				// Abort is checked only between chunks, so a chunk already fetched is published in
				// full; process drops those entries.
				while (i.hasNext() && !isAborted())
				{
					List<DatabaseEntry> chunk = i.next();
					for (DatabaseEntry e : chunk)
						publish(e);
				}
			}
			catch (Exception e)
			{
				// A failure is shown in a dialog instead of being rethrown, and the finally block
				// closes the iterator on success, failure or abort.
				Dialogs.exception(e);
			}
			finally
			{
				if (i != null)
					i.close();
			}
			return null;
		}

		@Override
		protected void process(List<DatabaseEntry> chunks)
		{
			for (DatabaseEntry entry : chunks)
			{
				// Entries queued before an abort are discarded here, even though they were already
				// published.
				if (!isAborted())
					updateRow(entry);
			}
		}

		@Override
		public void done()
		{
			// A task aborted for another instance leaves the flag to the search that replaced it.
			if (!isAborted())
				setSearching(false);
		}
	}

	public boolean isSearching()
	{
		return searching;
	}

	private void setSearching(boolean b)
	{
		boolean wasSearching = searching;
		searching = b;
		support.firePropertyChange(PROPERTY_SEARCHING, wasSearching, searching);
	}

	/**
	 * Holds a fixed index tuple and, once loaded, its entry; the distribution string is computed
	 * once in setEntry rather than on every paint.
	 */
	class Row
	{
		DatabaseEntry entry;
		DatabaseIndex[] indices;
		String pdf;

		public Row(DatabaseIndex... indices)
		{
			this.indices = indices;
		}

		public DatabaseIndex getIndex(int c)
		{
			// Returns null past the end of the tuple.
			return indices.length > c ? indices[c] : null;
		}

		public void setEntry(DatabaseEntry entry)
		{
			this.entry = entry;
			pdf = DatabaseUtil.createDistributionString(entry);
		}
	}

	public class DatabaseHandler implements DatabaseListener
	{
		@Override
		public void databaseChanged(DatabaseEvent event)
		{
			// Event types 4 and 5 are handled the same way: each carries an entry as its new
			// value, which goes to updateRow. Every other event type is ignored.
			if (event.getType() == 4)
			{
				DatabaseEntry value = (DatabaseEntry) event.getNewValue();
				updateRow(value);
				return;
			}
			if (event.getType() == 5)
			{
				DatabaseEntry value = (DatabaseEntry) event.getNewValue();
				updateRow(value);
				return;
			}
		}
	}

	public boolean isEntrySet(int row)
	{
		// Unlike getEntry, this is bounds-checked, so an out-of-range row gives false.
		return row < rows.size() && rows.get(row).entry != null;
	}

	public Row getEntry(int row)
	{
		// Returns the whole Row, not the entry; there is no bounds check.
		return rows.get(row);
	}

	public void addPropertyChangeListener(
	        PropertyChangeListener listener)
	{
		support.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(
	        PropertyChangeListener listener)
	{
		support.removePropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String propertyName,
	        PropertyChangeListener listener)
	{
		support.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(String propertyName,
	        PropertyChangeListener listener)
	{
		support.removePropertyChangeListener(propertyName, listener);
	}

}
