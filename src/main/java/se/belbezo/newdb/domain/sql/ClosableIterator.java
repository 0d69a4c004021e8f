package se.belbezo.newdb.domain.sql;

import java.util.Iterator;

/**
 * An iterator holding resources (e.g. an open result set) that must be closed when done.
 */
public interface ClosableIterator<T> extends Iterator<T> {

	void close();
}
