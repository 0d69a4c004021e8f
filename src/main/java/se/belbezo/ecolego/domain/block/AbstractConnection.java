/*
 * Connection block that joins a source component to a target. setSourceAndTarget is the single
 * path for both ends: it detaches handlers from the old endpoint, attaches them to the new one,
 * moves the connection into the source's subsystem, fires source and target events, and then
 * rechecks implicit enablement. The handlers hold the connection only through a weak reference,
 * and the enablement handler unregisters itself once the connection is gone.
 */
package se.belbezo.ecolego.domain.block;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.lang.ref.WeakReference;

import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IDataObject;

public abstract class AbstractConnection extends AbstractBlock implements IConnection {

	/**
	 * Created once by getSourceSubSystemHandler so the same instance can later be removed from an
	 * old source.
	 */
	PropertyChangeListener subSystemHandler;

	private IComponent source;
	private IComponent target;

	/**
	 * One handler instance is registered on both source and target.
	 */
	private SourceImplictlyEnabledHandler implictlyEnabledHandler;

	/**
	 * Copy ctor.
	 * 
	 * @param con
	 */
	public AbstractConnection(AbstractConnection con) {
		// Source and target are not copied here; they stay null until set, for example by update.
		super(con);
	}

	public AbstractConnection(GUID guid, String name) {
		super(guid, name, null);
	}

	@Override
	public IComponent getSource() {
		return source;
	}

	@Override
	public IComponent getTarget() {
		return target;
	}

	@Override
	public void setSource(IComponent source) throws PropertyVetoException {
		setSourceAndTarget(source, this.target);
	}

	@Override
	public void setTarget(IComponent target) throws PropertyVetoException {
		setSourceAndTarget(this.source, target);
	}

	@Override
	public void setSourceAndTarget(IComponent source, IComponent target) throws PropertyVetoException {

		// Reference comparison: passing the current component leaves that end untouched and fires
		// nothing for it.
		if (this.source != source) {
			if (this.source != null) {
				// Handlers must come off the old source before the field is replaced, or it would
				// keep notifying this connection.
				this.source.removePropertyChangeListener(getSourceSubSystemHandler());
				this.source.removePropertyChangeListener(getSourceImplictlyEnabledHandler());
			}
			IComponent old = this.source;
			this.source = source;
			if (this.source != null) {
				// The connection lives in the same subsystem as its source component.
				this.setSubSystem(this.source.getSubSystem());
				this.source.addPropertyChangeListener(getSourceSubSystemHandler());
				this.source.addPropertyChangeListener(getSourceImplictlyEnabledHandler());
			}

			firePropertyChange(IConnection.PROPERTY_SOURCE_COMPONENT, old, source);
		}
		// The target gets only the enablement handler; subsystem changes are tracked from the
		// source alone.
		if (this.target != target) {
			IComponent old = this.target;
			if (this.target != null) {
				this.target.removePropertyChangeListener(getSourceImplictlyEnabledHandler());
			}
			this.target = target;
			if (this.target != null) {
				this.target.addPropertyChangeListener(getSourceImplictlyEnabledHandler());
			}
			firePropertyChange(IConnection.PROPERTY_TARGET_COMPONENT, old, target);
		}
		// Runs on every call, even when neither end changed.
		checkIsImplicitlyEnabled();
	}

	@Override
	public boolean isImplicitlyEnabled() {
		// Requires the connection's own flag and every non-null end to be enabled; a missing end
		// does not block. Example: own flag true, source enabled, target disabled gives false.
		return super.isImplicitlyEnabled() && (source == null || source.isImplicitlyEnabled())
			&& (target == null || target.isImplicitlyEnabled());
	}

	protected PropertyChangeListener getSourceImplictlyEnabledHandler() {
		if (implictlyEnabledHandler == null) {
			implictlyEnabledHandler = new SourceImplictlyEnabledHandler(this);
		}
		return implictlyEnabledHandler;
	}

	protected PropertyChangeListener getSourceSubSystemHandler() {
		if (subSystemHandler == null) {
			subSystemHandler = new SourceSubSystemHandler(this);
		}
		return subSystemHandler;
	}

	@Override
	public void update(Object o) throws PropertyVetoException {
		// o must be an AbstractConnection. Because each setter goes through setSourceAndTarget,
		// checkIsImplicitlyEnabled runs twice here.
		super.update(o);
		AbstractConnection con = (AbstractConnection) o;
		setSource(con.getSource());
		setTarget(con.getTarget());
	}

	public static class SourceImplictlyEnabledHandler implements PropertyChangeListener {

		/**
		 * Weak, so registering this listener on a component does not keep the connection
		 * reachable.
		 */
		WeakReference<AbstractConnection> meRef;

		public SourceImplictlyEnabledHandler(AbstractConnection con) {
			this.meRef = new WeakReference<AbstractConnection>(con);
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getSource() instanceof IDataObject) {
				AbstractConnection transfer = meRef.get();
				// The connection has been garbage collected, so the handler removes itself from
				// the component that sent the event.
				if (transfer == null) {
					((IDataObject) evt.getSource()).removePropertyChangeListener(this);
				} else if ("implicitlyEnabled".equals(evt.getPropertyName())) {
					transfer.checkIsImplicitlyEnabled();
				}
			}
		}
	}

}
