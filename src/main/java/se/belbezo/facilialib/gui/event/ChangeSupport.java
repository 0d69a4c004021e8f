/*
 * Keeps change listeners for one source and notifies them all with a single ChangeEvent. The event
 * is built once in the constructor and reused by every fireStateChange call. Listeners are called
 * in reverse order of registration.
 */
package se.belbezo.facilialib.gui.event;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Keeps change listeners for a source and notifies them with a shared ChangeEvent.
 */
public class ChangeSupport {
	private final EventListenerList listeners = new EventListenerList();
	private final ChangeEvent event;

	public ChangeSupport(Object source) {
		// The event's source is fixed here, so every notification reports the same source object.
		event = new ChangeEvent(source);
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(ChangeListener.class, listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(ChangeListener.class, listener);
	}

	public void fireStateChange() {
		ChangeListener[] ls = listeners.getListeners(ChangeListener.class);
		// The loop runs from the end of the array, so the most recently added listener is told
		// first.
		for (int i = ls.length - 1; i >= 0; i--) {
			ls[i].stateChanged(event);
		}
	}
}
