/*
 * Holds the two equations of a delay entry, a target and a delay time, on top of the values kept
 * by ValueContainerEntry. Each setter detaches the old equation (listener, notify state, parent)
 * and attaches the new one, then invalidates and fires a change event. The constructors that take
 * equations go through those setters, so wiring is set up the same way. addNotify and removeNotify
 * pass the notify state down to the equations that are present, and accept walks the entry and
 * then its equations. hashCode and deepEquals add both equations to the superclass checks.
 */
package se.belbezo.ecolego.domain;

import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.IVisitor;
import se.belbezo.facilialib.util.EventUtil;
import se.belbezo.math.common.PropertyInfo;

/**
 * Defines a variable block delay entry
 * 
 */
public class DelayEntry
    extends ValueContainerEntry
{
    /**
     * Property name for target equation
     */
    public static final String        PROPERTY_TARGET     = "target";

    /**
     * Property name for delay time
     */
    public static final String        PROPERTY_DELAY_TIME = "delayTime";

    /**
     * Describes the target equation
     */
    public static final PropertyInfo<Equation>    TARGET              =
        new PropertyInfo<Equation>( PROPERTY_TARGET, EcolegoLabels.TARGET,
                                   Equation.class,
                                   EcolegoLabels.TARGET );

    /**
     * Describes the delay period
     */
    public static final PropertyInfo<Equation>    DELAY_TIME          =
        new PropertyInfo<Equation>( PROPERTY_DELAY_TIME, EcolegoLabels.DELAY_TIME,
                                   Equation.class,
                                   EcolegoLabels.DELAY_TIME );

    /**
     * The target equation
     */
    Equation                          target;

    /**
     * The delay period
     */
    Equation                          delayTime;


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEmpty()
    {
        // Empty only when the inherited values are empty and neither equation is set, as after the
        // no-argument constructor.
        return super.isEmpty() && target == null && delayTime == null;
    }


    /**
     * @param target The target equation
     * @param delayTime The delay period
     */
    public DelayEntry( final Equation target, final Equation delayTime )
    {
        this( target, delayTime, null );
    }


    /**
     * @param target The target equation
     * @param delayTime The delay period
     * @param initialValue Initial value (not used)
     */
    public DelayEntry( final Equation target, final Equation delayTime, final Equation initialValue )
    {
        super();
        // Assigning through the setters rather than the fields gives each passed equation this
        // entry as parent, calls addNotify on it and registers the relayer listener; a null
        // argument leaves the field null.
        setTarget( target );
        setDelayTime( delayTime );
        // TODO what about intialvalue
    }


    /**
     * Creates empty delay entry
     */
    public DelayEntry()
    {}


    /**
     * Copy constructor
     */
    public DelayEntry( final DelayEntry d )
    {
        super( d );
        // Each present equation is copied with new Equation(...) before being set, so the copy
        // owns separate equations; handing over the source's own objects would reparent them to
        // the copy while the source still holds them.
        if ( d.getTarget() != null )
        {
            setTarget( new Equation( d.getTarget() ) );
        }
        if ( d.getDelayTime() != null )
        {
            setDelayTime( new Equation( d.getDelayTime() ) );
        }
    }


    public Equation getDelayTime()
    {
        return delayTime;
    }


    public void setDelayTime( final Equation delayTime )
    {
        if ( EventUtil.hasChanged( delayTime, this.delayTime ) )
        {
            // The old value is kept because it is needed both for detaching and as the old value
            // of the change event.
            final Equation old = this.delayTime;
            if ( old != null )
            {
                // Detaching runs the attach steps in reverse (listener, notify state, then
                // parent), so the discarded equation neither reports to nor points at this entry.
                old.removePropertyChangeListener( lazilyCreatePropertyChangeRelayer() );
                old.removeNotify();
                old.setParent( null );
            }
            this.delayTime = delayTime;
            if ( delayTime != null )
            {
                this.delayTime.setParent( this );
                this.delayTime.addNotify();
                this.delayTime.addPropertyChangeListener( lazilyCreatePropertyChangeRelayer() );
            }
            // invalidate runs before the event fires, so listeners reacting to delayTime see the
            // entry already invalidated.
            invalidate();
            firePropertyChange( PROPERTY_DELAY_TIME, old, delayTime );
        }
    }
    

    /**
     * Returns a target equation expression
     * 
     * @return {@link Equation}
     */
    public Equation getTarget()
    {
        return target;
    }


    /**
     * Sets a target equation expression
     * 
     */
    public void setTarget( final Equation target )
    {
        // Same detach, attach, invalidate and fire sequence as setDelayTime, under
        // PROPERTY_TARGET.
        if ( EventUtil.hasChanged( target, this.target ) )
        {
            final Equation old = this.target;
            if ( old != null )
            {
                old.removePropertyChangeListener( lazilyCreatePropertyChangeRelayer() );
                old.removeNotify();
                old.setParent( null );
            }
            this.target = target;
            if ( target != null )
            {
                this.target.setParent( this );
                this.target.addNotify();
                this.target.addPropertyChangeListener( lazilyCreatePropertyChangeRelayer() );
            }
            invalidate();
            firePropertyChange( PROPERTY_TARGET, old, target );
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void accept( final IVisitor v )
    {
        // The entry is visited first, then the target and the delay time directly through v.visit;
        // null equations are skipped.
        v.visit( this );
        if ( target != null )
        {
            v.visit( target );
        }
        if ( delayTime != null )
        {
            v.visit( delayTime );
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void addNotify()
    {

        // Only the child equations receive the call; the superclass version is not called.
        if ( target != null )
        {
            target.addNotify();
        }
        if ( delayTime != null )
        {
            delayTime.addNotify();
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void removeNotify()
    {

        if ( target != null )
        {
            target.removeNotify();
        }
        if ( delayTime != null )
        {
            delayTime.removeNotify();
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        // Fields are folded in with the factor 31, delay time before target; with both null and a
        // superclass hash h the result is 31*(31*h) = 961*h.
        result = prime * result + ( ( delayTime == null ) ? 0 : delayTime.hashCode() );
        result = prime * result + ( ( target == null ) ? 0 : target.hashCode() );
        return result;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean deepEquals( final Object obj )
    {
        if ( this == obj )
        {
            return true;
        }
        // The superclass comparison runs before the class check, so a null or unrelated obj is
        // first judged by super.deepEquals.
        if ( !super.deepEquals( obj ) )
        {
            return false;
        }
        if ( getClass() != obj.getClass() )
        {
            return false;
        }
        final DelayEntry other = (DelayEntry)obj;
        // Equations are compared with equals, not deepEquals; two null fields count as a match.
        if ( delayTime == null )
        {
            if ( other.delayTime != null )
            {
                return false;
            }
        }
        else if ( !delayTime.equals( other.delayTime ) )
        {
            return false;
        }
        if ( target == null )
        {
            if ( other.target != null )
            {
                return false;
            }
        }
        else if ( !target.equals( other.target ) )
        {
            return false;
        }
        return true;
    }

}
