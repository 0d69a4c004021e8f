/*
 * Receives the changes a database model reports, each wrapped in a DatabaseEvent.
 */
package se.belbezo.newdb.domain;

import java.util.EventListener;

public interface DatabaseListener extends EventListener {

	void databaseChanged(DatabaseEvent event);
}
