package se.belbezo.newdb.domain.sql;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.NoSuchElementException;

/**
 * Iterates the rows of a query, turning each row into an object. The statement is closed by
 * close(), or as soon as the rows run out.
 */
public abstract class AbstractDatabaseIterator<T> implements ClosableIterator<T> {

	private final PreparedStatement statement;

	private final ResultSet resultSet;

	private Boolean hasNext;

	public AbstractDatabaseIterator(PreparedStatement statement) throws SQLException {
		this.statement = statement;
		this.resultSet = statement.executeQuery();
	}

	protected abstract T read(ResultSet rs) throws SQLException;

	@Override
	public boolean hasNext() {
		if (hasNext == null) {
			try {
				hasNext = !resultSet.isClosed() && resultSet.next();
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
			if (!hasNext)
				close();
		}
		return hasNext;
	}

	@Override
	public T next() {
		if (!hasNext())
			throw new NoSuchElementException();
		hasNext = null;
		try {
			return read(resultSet);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void close() {
		try {
			statement.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
