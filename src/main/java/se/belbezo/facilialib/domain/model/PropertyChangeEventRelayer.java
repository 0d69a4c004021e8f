package se.belbezo.facilialib.domain.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.beans.PropertyChangeSupport;

/**
 * Passes the events it hears on, unchanged, to the listeners of a change support.
 */
public class PropertyChangeEventRelayer implements PropertyChangeListener {

	private final PropertyChangeSupport target;

	public PropertyChangeEventRelayer(PropertyChangeSupport target) {
		this.target = target;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		fire(target, evt);
	}

	/**
	 * Sends the event to the listeners of the support, also when its old and new values are equal
	 * objects (for example a data object replaced by a copy with the same identity), which
	 * {@link PropertyChangeSupport} would leave out.
	 */
	public static void fire(PropertyChangeSupport support, PropertyChangeEvent evt) {
		String name = evt.getPropertyName();
		for (PropertyChangeListener l : support.getPropertyChangeListeners()) {
			if (l instanceof PropertyChangeListenerProxy) {
				PropertyChangeListenerProxy proxy = (PropertyChangeListenerProxy) l;
				if (name != null && name.equals(proxy.getPropertyName())) {
					proxy.getListener().propertyChange(evt);
				}
			} else {
				l.propertyChange(evt);
			}
		}
	}
}
