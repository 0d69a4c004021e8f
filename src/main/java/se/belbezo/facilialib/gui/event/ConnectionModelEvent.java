package se.belbezo.facilialib.gui.event;

import java.util.EventObject;

/**
 * A connection between two nodes of a connection model was added, changed or removed.
 */
public class ConnectionModelEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final Object from;
	private final Object to;
	private final Object connection;

	public ConnectionModelEvent(Object model, Object from, Object to, Object connection) {
		super(model);
		this.from = from;
		this.to = to;
		this.connection = connection;
	}

	public Object getFrom() {
		return from;
	}

	public Object getTo() {
		return to;
	}

	public Object getConnection() {
		return connection;
	}
}
