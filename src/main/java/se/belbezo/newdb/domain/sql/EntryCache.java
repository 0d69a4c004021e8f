/*
 * Stores entries of an instance, each tied to an ordered row of indices in tblEntryIndices, and
 * loads them with distribution, indices and values from the other caches of the shared database
 * object. add writes an entry and its index positions, and createEntriesFor calls it once per
 * index combination of the definition. getByInstanceAndIndices finds the entry with exactly one
 * index sequence. iterateEntries hands an instance's entries out in chunks, and updateEntry brings
 * the stored values in line with a given map.
 */
package se.belbezo.newdb.domain.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import se.belbezo.facilialib.domain.valuecontainer.DefaultValueContainer;
import se.belbezo.newdb.domain.DatabaseDistribution;
import se.belbezo.newdb.domain.DatabaseEntry;
import se.belbezo.newdb.domain.DatabaseIndex;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabaseValue;
import se.belbezo.newdb.domain.DatabaseValueType;
import se.belbezo.newdb.util.DatabaseUtil;

@SuppressWarnings("serial")
public class EntryCache extends AbstractDatabaseCache<DatabaseEntry> {

	/** Entries handed out per chunk by iterateEntries. */
	private static final int CHUNK_SIZE = 100;

	@Override
	protected DatabaseEntry read(int id) throws SQLException {
		DatabaseEntry entry = queryRow(new RowReader<DatabaseEntry>() {
			@Override
			public DatabaseEntry read(ResultSet rs) throws SQLException {
				int id = rs.getInt("id");
				int distributionId = rs.getInt("distributionId");
				// wasNull must follow the getInt of the same column; a NULL distributionId reads
				// as 0 and becomes no distribution instead of a lookup of id 0.
				DatabaseDistribution distribution = rs.wasNull() ? null : database.getDistributionCache().getById(distributionId);
				List<DatabaseIndex> indices = database.getIndexCache().getByIds(
						queryIds("SELECT indexId FROM tblEntryIndices WHERE entryId = ? ORDER BY position", id));
				// LinkedHashMap keeps the value cache's order; if two values share a type, the
				// later one replaces the earlier in the map.
				Map<DatabaseValueType, DatabaseValue> values = new LinkedHashMap<DatabaseValueType, DatabaseValue>();
				List<DatabaseValue> list = database.getValueCache().getByEntry(id);
				for (DatabaseValue value : list)
					values.put(value.getType(), value);
				database.readInformation(list);
				return new DatabaseEntry(id, database.getInstanceCache().getById(rs.getInt("instanceId")), indices.toArray(new DatabaseIndex[0]),
						distribution, values);
			}
		}, "SELECT id, instanceId, distributionId FROM tblEntries WHERE id = ?", id);
		// When no row has the id, null is returned without reading extra information.
		if (entry != null)
			database.readInformation(entry);
		return entry;
	}

	public DatabaseEntry add(DatabaseInstance instance, DatabaseIndex[] indices) throws SQLException {
		// Positions are counted after nulls are dropped, so {a, null, b} is stored as a at 0 and b
		// at 1; getByInstanceAndIndices drops nulls the same way so lookups line up.
		indices = present(indices);
		// The new entry starts with no distribution and no values; updateEntry sets both later.
		DatabaseEntry entry = new DatabaseEntry(newId(), instance, indices, null, null);
		update("INSERT INTO tblEntries (id, instanceId) VALUES (?, ?)", entry.getId(), instance.getId());
		for (int i = 0; i < indices.length; i++)
			update("INSERT INTO tblEntryIndices (entryId, position, indexId) VALUES (?, ?, ?)", entry.getId(), i, indices[i].getId());
		put(entry);
		return entry;
	}

	/**
	 * One new entry per index combination of the instance's definition.
	 */
	public Map<DefaultValueContainer.IndexKey, DatabaseEntry> createEntriesFor(DatabaseInstance instance) throws SQLException {
		Map<DefaultValueContainer.IndexKey, DatabaseEntry> entries = new HashMap<DefaultValueContainer.IndexKey, DatabaseEntry>();
		Iterator<DatabaseIndex[]> i = DatabaseUtil.iterateIndices(instance.getDefinition(), true);
		while (i.hasNext()) {
			DatabaseIndex[] indices = i.next();
			// The key wraps the unfiltered array, nulls included, while add stores only the
			// non-null indices.
			entries.put(new DefaultValueContainer.IndexKey((Object[]) indices), add(instance, indices));
		}
		return entries;
	}

	/** The indices without the nulls that stand for the dimensions a definition lacks. */
	private static DatabaseIndex[] present(DatabaseIndex[] indices) {
		return Arrays.stream(indices).filter(Objects::nonNull).toArray(DatabaseIndex[]::new);
	}

	/**
	 * The entry of the instance at exactly these indices, or null.
	 */
	public DatabaseEntry getByInstanceAndIndices(DatabaseInstance instance, DatabaseIndex[] indices) throws SQLException {
		indices = present(indices);
		StringBuilder sql = new StringBuilder(
				"SELECT e.id FROM tblEntries e WHERE e.instanceId = ? AND (SELECT COUNT(*) FROM tblEntryIndices x WHERE x.entryId = e.id) = ?");
		List<Object> args = new ArrayList<Object>();
		args.add(instance.getId());
		args.add(indices.length);
		for (int i = 0; i < indices.length; i++) {
			sql.append(" AND EXISTS (SELECT 1 FROM tblEntryIndices x WHERE x.entryId = e.id AND x.position = ? AND x.indexId = ?)");
			args.add(i);
			args.add(indices[i].getId());
		}
		List<DatabaseEntry> entries = query(sql.toString(), args.toArray());
		// If several entries match, the first row returned wins.
		return entries.isEmpty() ? null : entries.get(0);
	}

	/**
	 * The entries of the instance in chunks.
	 */
	public ClosableIterator<List<DatabaseEntry>> iterateEntries(DatabaseInstance instance) throws SQLException {
		// Ids are read once up front, so entries added after this call are not seen by the
		// iterator.
		final List<Integer> ids = queryIds("SELECT id FROM tblEntries WHERE instanceId = ? ORDER BY id", instance.getId());
		return new ClosableIterator<List<DatabaseEntry>>() {
			int position;

			@Override
			public boolean hasNext() {
				return position < ids.size();
			}

			@Override
			public List<DatabaseEntry> next() {
				// With 250 ids, successive calls load ids 0–99, 100–199 and then 200–249; position
				// advances by the chunk's actual size.
				List<Integer> chunk = ids.subList(position, Math.min(ids.size(), position + CHUNK_SIZE));
				position += chunk.size();
				try {
					return getByIds(chunk);
				} catch (SQLException e) {
					// Iterator.next cannot throw checked exceptions, so SQL errors are wrapped.
					throw new IllegalStateException(e);
				}
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}

			@Override
			public void close() {
				// Closing only moves position to the end so hasNext turns false; nothing else is
				// released.
				position = ids.size();
			}
		};
	}

	/**
	 * Sets the distribution and makes the stored values those of the map: values of types not in
	 * the map are deleted, known values updated and new ones (id -1) added.
	 */
	public void updateEntry(DatabaseEntry entry, DatabaseDistribution distribution, Map<DatabaseValueType, DatabaseValue> values) throws SQLException {
		// The row is written before the in-memory entry changes.
		update("UPDATE tblEntries SET distributionId = ? WHERE id = ?", intOrNull(distribution), entry.getId());
		entry.setDistribution(distribution);
		ValueCache valueCache = database.getValueCache();
		// Loops over a copy because the loop removes types from the entry's own map.
		for (DatabaseValue old : new ArrayList<DatabaseValue>(entry.getValues().values())) {
			if (!values.containsKey(old.getType())) {
				valueCache.delete(old);
				entry.getValues().remove(old.getType());
			}
		}
		for (Map.Entry<DatabaseValueType, DatabaseValue> e : values.entrySet()) {
			DatabaseValue stored = entry.getValue(e.getKey());
			// Only a stored value with a positive id is updated in place; a missing one, or one
			// with id -1 or 0, is removed from the entry's map and added fresh through the value
			// cache.
			if (stored != null && stored.getId() > 0) {
				stored.setValue(e.getValue().getValue());
				valueCache.update(stored);
			} else {
				entry.getValues().remove(e.getKey());
				valueCache.add(entry, e.getKey(), e.getValue().getValue());
			}
		}
	}
}
