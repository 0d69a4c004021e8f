/*
 * Connection block that links a source component to a target component and keeps in step with them
 * through property-change listeners. setSourceAndTarget is the single path for changing either
 * end, and setSource, setTarget and update all go through it. That method moves the listeners from
 * the old ends to the new ones, adopts the source's subsystem and fires change events. It then
 * rebuilds the index lists through the subclass-supplied TransferIndexListHandler and rechecks the
 * implicit enabled state. The source carries three listeners; the target carries only the
 * index-list one.
 */
package se.belbezo.ecolego.domain;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.lang.ref.WeakReference;

import se.belbezo.ecolego.domain.block.AbstractEntryBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.block.SourceSubSystemHandler;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;

public abstract class AbstractEntryConnection<V extends ValueContainerEntry> extends AbstractEntryBlock<V>
        implements
            IConnection {
    private static final long serialVersionUID = -7145095352759427049L;
    /**
     * Created lazily by getSourceSubSystemHandler and then kept, so the instance that was added
     * can later be removed.
     */
    PropertyChangeListener subSystemHandler;
    PropertyChangeListener implictlyEnabledHandler;
    IComponent source;
    IComponent target;
   
    boolean multiplyByDonor;

    TransferIndexListHandler indexListHandler;

    public AbstractEntryConnection(AbstractEntryConnection connection) {
        super(connection);
    }

    public AbstractEntryConnection(String name) {
        this(name, null);
    }

    public AbstractEntryConnection(String name, ISubSystem subSystem, EcolegoIndexList... indices) {
        this((GUID) null, name, subSystem, indices);
    }

    public AbstractEntryConnection(GUID guid, String name, ISubSystem subSystem, EcolegoIndexList... indices) {
        super(guid, name, subSystem, indices);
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
        // Passes the current target unchanged, so only the source end can differ.
        setSourceAndTarget(source, target);
    }

    @Override
    public void setTarget(IComponent target) throws PropertyVetoException {
        setSourceAndTarget(source, target);
    }    

    @Override
    public void setSourceAndTarget(IComponent source, IComponent target) throws PropertyVetoException {
        boolean setupIndexLists = false;
        // Old listeners are detached before the field is replaced; the getters return the same
        // handler instances that were attached, so removal finds them.
        if (this.source != source) {
            if (this.source != null) {
                this.source.removePropertyChangeListener(getSourceSubSystemHandler());
                this.source.removePropertyChangeListener(getSourceImplictlyEnabledHandler());
                this.source.removePropertyChangeListener(getIndexListHandler());               
            }
            IComponent old = this.source;
            this.source = source;
            if (source != null) {
                // The connection adopts the new source's subsystem; a null source leaves the
                // subsystem as it was.
                setSubSystem(source.getSubSystem());
                source.addPropertyChangeListener(getSourceSubSystemHandler());
                source.addPropertyChangeListener(getSourceImplictlyEnabledHandler());
                source.addPropertyChangeListener(getIndexListHandler());
            }
            // Fired after the field already holds the new value, so listeners that call getSource
            // see the new end.
            firePropertyChange("source-component", old, source);
            setupIndexLists = true;
        }
        if (this.target != target) {
            IComponent old = this.target;
            if (old != null) {
                old.removePropertyChangeListener(getIndexListHandler());
            }
            this.target = target;
            if (target != null) {
                target.addPropertyChangeListener(getIndexListHandler());
            }
            firePropertyChange("target-component", old, target);
            setupIndexLists = true;
        }
        // Index lists are rebuilt only once, after both ends are set, even when one call changed
        // both.
        if (setupIndexLists) {
        	getIndexListHandler().setupIndexLists();
        }

        // Runs on every call, including a call that changed nothing.
        checkIsImplicitlyEnabled();
    }

    /**
     * Must return the same handler instance on each call, because it is added to and later removed
     * from both ends.
     */
    protected abstract TransferIndexListHandler getIndexListHandler();

    protected PropertyChangeListener getSourceSubSystemHandler() {
        if (subSystemHandler == null) {
            subSystemHandler = new SourceSubSystemHandler(this);
        }
        return subSystemHandler;
    }

    protected PropertyChangeListener getSourceImplictlyEnabledHandler() {
        if (implictlyEnabledHandler == null) {
            implictlyEnabledHandler = new SourceImplictlyEnabledHandler(this);
        }
        return implictlyEnabledHandler;
    }
    
    @Override
    public void update(Object o) throws PropertyVetoException {
        super.update(o);
        // The argument must be an AbstractEntryConnection; otherwise the cast throws
        // ClassCastException after the base state has already been copied.
        AbstractEntryConnection con = (AbstractEntryConnection) o;
        setSourceAndTarget(con.getSource(), con.getTarget());
    }

    @Override
    public boolean isValidSource(IComponent source) {
        // Any non-null component is accepted as a source.
        return source != null;
    }

    @Override
    public boolean isValidTarget(IComponent target) {
        return target == null;
    }

    @Override
    public ETimeDependence getTimeDependence() {
        // The value is fixed, so setTimeDependent has no effect.
        return ETimeDependence.TIME_DEPENDENT;
    }

    public void setTimeDependent(ETimeDependence t) {
    }

    @Override
    public boolean isImplicitlyEnabled() {
        // Example: if the connection's own base state is enabled but its source is not implicitly
        // enabled, this returns false; with no source, only the base state counts.
        return super.isImplicitlyEnabled() && (source == null || source.isImplicitlyEnabled());
    }

    /**
     * Re-checks the connection's implicit enabled state when its source changes it. Holds the
     * connection weakly and unregisters itself once the connection is gone.
     */
    public static class SourceImplictlyEnabledHandler implements PropertyChangeListener {
        WeakReference<AbstractEntryConnection> meRef;

        public SourceImplictlyEnabledHandler(AbstractEntryConnection con) {
            meRef = new WeakReference<AbstractEntryConnection>(con);
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Events from sources that are not IDataObject are ignored, since only an IDataObject
            // can be asked to drop this listener.
            if (evt.getSource() instanceof IDataObject) {
                AbstractEntryConnection transfer = meRef.get();
                if (transfer == null) {
                    ((IDataObject) evt.getSource()).removePropertyChangeListener(this);
                } else {
                    // Other property names from the source are ignored.
                    if ("implicitlyEnabled".equals(evt.getPropertyName()))
                        transfer.checkIsImplicitlyEnabled();
                }
            }
        }

    }

}
