package se.belbezo.facilialib.gui.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Property change support that notifies listeners on the thread that fires, in the order they
 * were added.
 */
public class BelbezoPropertyChangeSupport extends PropertyChangeSupport {
	private static final long serialVersionUID = 1L;

	public BelbezoPropertyChangeSupport(Object source) {
		super(source);
	}

	@Override
	public void firePropertyChange(PropertyChangeEvent event) {
		super.firePropertyChange(event);
	}
}
