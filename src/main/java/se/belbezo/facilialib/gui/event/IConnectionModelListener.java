/*
 * Callback that receives each connection change of a model as a ConnectionModelEvent.
 */
package se.belbezo.facilialib.gui.event;

import java.util.EventListener;

public interface IConnectionModelListener extends EventListener {
	void connectionsChanged(ConnectionModelEvent event);
}
