/*
 * CHANGED delta whose resource is the old value itself. Its commit does nothing.
 */
package se.belbezo.ecolego.domain.compare;

public class ObjectChangedDelta extends DefaultMergeDelta {

	public ObjectChangedDelta(Object oldValue, Object newValue) {
		super(oldValue, oldValue, newValue, Type.CHANGED);
	}

	@Override
	public void commit() {
	}

}
