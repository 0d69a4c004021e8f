package se.belbezo.newdb.domain.sql;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.belbezo.newdb.domain.AbstractDatabaseObject;

/**
 * Objects of one kind read from the database, kept by id so each row gives one object. Subclasses
 * read a row by id; all SQL takes its values as parameters.
 */
@SuppressWarnings("serial")
public abstract class AbstractDatabaseCache<T extends AbstractDatabaseObject> implements Serializable {

	protected transient BelbezoDatabase database;

	protected final Map<Integer, T> cache = new HashMap<Integer, T>();

	public void setDatabase(BelbezoDatabase database) {
		this.database = database;
	}

	protected Connection getConnection() throws SQLException {
		return database.getConnection();
	}

	protected int newId() throws SQLException {
		return database.generateId();
	}

	/**
	 * Reads the object with the given id, or null when there is none.
	 */
	protected abstract T read(int id) throws SQLException;

	public synchronized T getById(int id) throws SQLException {
		T object = cache.get(id);
		if (object == null) {
			object = read(id);
			if (object != null)
				cache.put(id, object);
		}
		return object;
	}

	protected synchronized void put(T object) {
		cache.put(object.getId(), object);
	}

	protected synchronized void evict(int id) {
		cache.remove(id);
	}

	/**
	 * The objects with the given ids, in the same order; ids without an object are skipped.
	 */
	public List<T> getByIds(Collection<Integer> ids) throws SQLException {
		List<T> result = new ArrayList<T>();
		for (Integer id : ids) {
			T object = getById(id);
			if (object != null)
				result.add(object);
		}
		return result;
	}

	protected PreparedStatement prepare(String sql, Object... args) throws SQLException {
		PreparedStatement stmt = getConnection().prepareStatement(sql);
		for (int i = 0; i < args.length; i++) {
			Object arg = args[i];
			if (arg instanceof Date)
				stmt.setTimestamp(i + 1, new Timestamp(((Date) arg).getTime()));
			else if (arg instanceof Boolean)
				stmt.setShort(i + 1, (short) (((Boolean) arg) ? 1 : 0));
			else if (arg instanceof byte[])
				stmt.setBytes(i + 1, (byte[]) arg);
			else if (arg instanceof NullArg)
				stmt.setNull(i + 1, ((NullArg) arg).sqlType);
			else
				stmt.setObject(i + 1, arg);
		}
		return stmt;
	}

	/**
	 * A typed SQL NULL for a parameter.
	 */
	protected static final class NullArg {
		final int sqlType;

		NullArg(int sqlType) {
			this.sqlType = sqlType;
		}
	}

	protected static final NullArg NULL_INT = new NullArg(java.sql.Types.INTEGER);

	protected static final NullArg NULL_SMALLINT = new NullArg(java.sql.Types.SMALLINT);

	protected static final NullArg NULL_BLOB = new NullArg(java.sql.Types.BLOB);

	protected static final NullArg NULL_VARCHAR = new NullArg(java.sql.Types.VARCHAR);

	protected static Object intOrNull(AbstractDatabaseObject object) {
		return object != null ? (Object) object.getId() : NULL_INT;
	}

	protected static Object orNull(String text) {
		return text != null ? (Object) text : NULL_VARCHAR;
	}

	protected int update(String sql, Object... args) throws SQLException {
		PreparedStatement stmt = prepare(sql, args);
		try {
			return stmt.executeUpdate();
		} finally {
			stmt.close();
		}
	}

	/**
	 * The first column of every row, as ints.
	 */
	protected List<Integer> queryIds(String sql, Object... args) throws SQLException {
		PreparedStatement stmt = prepare(sql, args);
		try {
			ResultSet rs = stmt.executeQuery();
			List<Integer> ids = new ArrayList<Integer>();
			while (rs.next())
				ids.add(rs.getInt(1));
			return ids;
		} finally {
			stmt.close();
		}
	}

	protected int queryInt(String sql, Object... args) throws SQLException {
		List<Integer> ids = queryIds(sql, args);
		return ids.isEmpty() ? 0 : ids.get(0);
	}

	/**
	 * Iterates the objects whose ids the query returns in its first column.
	 */
	protected AbstractDatabaseIterator<T> iterate(String sql, Object... args) throws SQLException {
		return new AbstractDatabaseIterator<T>(prepare(sql, args)) {
			@Override
			protected T read(ResultSet rs) throws SQLException {
				return getById(rs.getInt(1));
			}
		};
	}

	protected List<T> query(String sql, Object... args) throws SQLException {
		return getByIds(queryIds(sql, args));
	}

	/**
	 * Runs the query for one row and hands it to the reader; null when there is no row.
	 */
	protected <R> R queryRow(RowReader<R> reader, String sql, Object... args) throws SQLException {
		PreparedStatement stmt = prepare(sql, args);
		try {
			ResultSet rs = stmt.executeQuery();
			return rs.next() ? reader.read(rs) : null;
		} finally {
			stmt.close();
		}
	}

	protected interface RowReader<R> {
		R read(ResultSet rs) throws SQLException;
	}

	protected static boolean getBoolean(ResultSet rs, String column) throws SQLException {
		return rs.getShort(column) != 0;
	}

	/**
	 * Values of any serializable class are stored as their serialized bytes.
	 */
	protected static byte[] serialize(Object value) throws SQLException {
		if (value == null)
			return null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new SQLException("Cannot store value " + value, e);
		}
	}

	protected static Object deserialize(byte[] bytes) throws SQLException {
		if (bytes == null)
			return null;
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new SQLException("Cannot read stored value", e);
		} catch (ClassNotFoundException e) {
			throw new SQLException("Cannot read stored value", e);
		}
	}

	protected static Object blob(Object value) throws SQLException {
		return value != null ? (Object) serialize(value) : NULL_BLOB;
	}

	protected static Class<?> classForName(String name) throws SQLException {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new SQLException("Unknown class " + name, e);
		}
	}

	/**
	 * Ids of the objects linked to the given object through a link table (objectId, linkColumn).
	 */
	protected List<Integer> getLinkedIds(String table, String linkColumn, AbstractDatabaseObject object) throws SQLException {
		return queryIds("SELECT " + linkColumn + " FROM " + table + " WHERE objectId = ? ORDER BY " + linkColumn, object.getId());
	}

	/**
	 * Replaces the links of the object in a link table by the given objects.
	 */
	protected void setLinks(String table, String linkColumn, AbstractDatabaseObject object, Collection<? extends AbstractDatabaseObject> linked)
			throws SQLException {
		update("DELETE FROM " + table + " WHERE objectId = ?", object.getId());
		for (AbstractDatabaseObject o : linked)
			update("INSERT INTO " + table + " (objectId, " + linkColumn + ") VALUES (?, ?)", object.getId(), o.getId());
	}
}
