package se.belbezo.facilialib.db;

/**
 * A database that is connected to before use.
 */
public interface IDatabase
{
	void connect() throws Exception;

	void disconnect() throws Exception;
}
