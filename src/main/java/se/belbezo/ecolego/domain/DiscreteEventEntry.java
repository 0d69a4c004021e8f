/*
 * Holds a discrete event entry made of two equations and a Direction, on top of the values kept by
 * ValueContainerEntry. The two equation setters detach the previous equation and attach the new
 * one (parent, notify state, relayer listener), then invalidate and fire a change event.
 * setDirection only swaps the value and fires. The constructors route all three values through
 * these setters and substitute RIGHT for a missing direction, so an entry built with no arguments
 * has null equations and direction RIGHT and passes the entry's own part of isEmpty. accept,
 * addNotify and removeNotify reach the equations present, and hashCode and deepEquals add the
 * direction and both equations to the superclass checks.
 */
package se.belbezo.ecolego.domain;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.IVisitor;
import se.belbezo.facilialib.util.EventUtil;
import se.belbezo.math.common.PropertyInfo;

/**
 * Defines discrete event entry
 * 
 */
public class DiscreteEventEntry
    extends ValueContainerEntry
{
    /**
     * Property name for first expression
     */
    public static final String        PROPERTY_FIRST_EXPRESSION  = "firstExpression";

    /**
     * Property name for second expression
     */
    public static final String        PROPERTY_SECOND_EXPRESSION =
        "secondExpression";

    /**
     * Property name for direction
     */
    public static final String        PROPERTY_DIRECTION         = "direction";

    /**
     * Describes the first expression
     */
    public static final PropertyInfo<Equation>    FIRST_EXPRESSION           = new PropertyInfo<Equation>(
                                                                                  PROPERTY_FIRST_EXPRESSION,
                                                                                  EcolegoLabels.FIRST,
                                                                                  Equation.class,
                                                                                  EcolegoMessages
                                                                                      .getString( "DiscreteEventEntry.PropertyFirstExpressionDescription" ) );

    /**
     * Describes the second expression
     */
    public static final PropertyInfo<Equation>    SECOND_EXPRESSION          = new PropertyInfo<Equation>(
                                                                                  PROPERTY_SECOND_EXPRESSION,
                                                                                  EcolegoLabels.SECOND,
                                                                                  Equation.class,
                                                                                  EcolegoMessages
                                                                                      .getString( "DiscreteEventEntry.PropertySecondExpressionDescription" ) );

    /**
     * Describes the direction
     */
    public static final PropertyInfo<Direction>    DIRECTION                  = new PropertyInfo<Direction>( PROPERTY_DIRECTION,
                                                                                  EcolegoLabels.DIRECTION,
                                                                                  Direction.class,
                                                                                  EcolegoLabels.DIRECTION );

    /**
     * The direction of action
     */
    public enum Direction {

        /**
         * Left direction (<-)
         */
        LEFT(
              "<-" ),
        /**
         * Right direction (->)
         */
        RIGHT(
               "->" ),
        /**
         * Left-right direction (>-<)
         */
        BOTH(
              ">-<" );

        /**
         * Direction name
         */
        private String name;


        /**
         * Constructor
         */
        private Direction( final String name )
        {
            // The stored string is the arrow symbol, e.g. BOTH keeps ">-<".
            this.name = name;
        }


        /**
         * toString returns the arrow rather than the constant name, so BOTH prints as >-<; name()
         * still gives the constant name, which is what valueOf expects.
         */
        @Override
        public String toString()
        {
            return name;
        }
    }

    /**
     * The first expression
     */
    Equation                          firstExpression;

    /**
     * The second expression
     */
    Equation                          secondExpression;

    /**
     * The direction of action
     */
    Direction                         direction;


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEmpty()
    {
        // RIGHT counts as the empty direction because the constructors replace a null direction
        // with it; an entry with LEFT or BOTH is never empty, even with no equations.
        return super.isEmpty() && firstExpression == null && secondExpression == null && direction == Direction.RIGHT;
    }


    /**
     * @param firstExpression The first expression
     * @param secondExpression The second expression
     */
    public DiscreteEventEntry( final Equation firstExpression, final Equation secondExpression )
    {
        // Delegates with a null direction, which the three-argument constructor turns into RIGHT.
        this( firstExpression, secondExpression, null );
    }


    /**
     * @param firstExpression The first expression
     * @param secondExpression The second expression
     * @param dir The direction of action, RIGHT if null
     */
    public DiscreteEventEntry( final Equation firstExpression, final Equation secondExpression, Direction dir )
    {
        super();
        setFirstExpression( firstExpression );
        setSecondExpression( secondExpression );
        // A null dir is replaced before setDirection, so new DiscreteEventEntry(a, b) ends with
        // direction RIGHT and never with null.
        if ( dir == null )
        {
            dir = Direction.RIGHT;
        }
        setDirection( dir );
    }


    /**
     * Creates empty discrete event entry
     */
    public DiscreteEventEntry()
    {
        // Goes through the two-argument constructor, so the empty entry has null equations and
        // direction RIGHT.
        this( null, null );
    }


    /**
     * Copy constructor
     */
    public DiscreteEventEntry( final DiscreteEventEntry d )
    {
        super( d );
        // Equations are duplicated with new Equation(...) so the copy gets its own parented,
        // listened-to equations instead of taking the source's.
        if ( d.getFirstExpression() != null )
        {
            setFirstExpression( new Equation( d.getFirstExpression() ) );
        }
        if ( d.getSecondExpression() != null )
        {
            setSecondExpression( new Equation( d.getSecondExpression() ) );
        }
        // The direction is passed on unchanged; enum constants are single instances, so nothing
        // needs copying.
        setDirection( d.getDirection() );
    }


    /**
     * Returns a second equation expression
     * 
     * @return {@link Equation}
     */
    public Equation getSecondExpression()
    {
        return secondExpression;
    }


    /**
     * Sets a second equation expression
     * 
     */
    public void setSecondExpression( final Equation secondExpression )
    {
        // The body runs only when hasChanged reports a difference, so setting the same equation
        // again fires nothing.
        if ( EventUtil.hasChanged( secondExpression, this.secondExpression ) )
        {
            final Equation old = this.secondExpression;
            // The old equation loses the listener, its notify state and its parent before the
            // field changes, so it stops relaying changes to this entry.
            if ( old != null )
            {
                old.removePropertyChangeListener( lazilyCreatePropertyChangeRelayer() );
                old.removeNotify();
                old.setParent( null );
            }
            this.secondExpression = secondExpression;
            if ( secondExpression != null )
            {
                // The parent is set before addNotify and the listener is added last, the reverse
                // of the detach steps above.
                this.secondExpression.setParent( this );
                this.secondExpression.addNotify();
                this.secondExpression.addPropertyChangeListener( lazilyCreatePropertyChangeRelayer() );
            }
            // invalidate runs before firePropertyChange, so listeners see an already invalidated
            // entry.
            invalidate();
            firePropertyChange( PROPERTY_SECOND_EXPRESSION, old, secondExpression );
        }
    }


    /**
     * Returns a first equation expression
     * 
     * @return {@link Equation}
     */
    public Equation getFirstExpression()
    {
        return firstExpression;
    }


    /**
     * Sets a first equation expression
     * 
     */
    public void setFirstExpression( final Equation firstExpression )
    {
        // Same detach, attach, invalidate and fire sequence as setSecondExpression, under
        // PROPERTY_FIRST_EXPRESSION.
        if ( EventUtil.hasChanged( firstExpression, this.firstExpression ) )
        {
            final Equation old = this.firstExpression;
            if ( old != null )
            {
                old.removePropertyChangeListener( lazilyCreatePropertyChangeRelayer() );
                old.removeNotify();
                old.setParent( null );
            }
            this.firstExpression = firstExpression;
            if ( firstExpression != null )
            {
                this.firstExpression.setParent( this );
                this.firstExpression.addNotify();
                this.firstExpression.addPropertyChangeListener( lazilyCreatePropertyChangeRelayer() );
            }
            invalidate();
            firePropertyChange( PROPERTY_FIRST_EXPRESSION, old, firstExpression );
        }
    }


    /**
     * Returns the direction of action
     * 
     * @return The direction
     */
    public Direction getDirection()
    {
        return direction;
    }


    /**
     * Sets the direction of action
     * 
     * @param direction The new direction
     */
    public void setDirection( final Direction direction )
    {
        // Enum constants compare by identity, so != is enough; a direction has no parent or
        // listener to rewire, and invalidate is not called here.
        if ( direction != this.direction )
        {
            final Direction old = this.direction;
            this.direction = direction;
            firePropertyChange( PROPERTY_DIRECTION, old, direction );
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void accept( final IVisitor v )
    {
        // The entry is visited first, then each present equation directly through v.visit, first
        // expression before second.
        v.visit( this );
        if ( firstExpression != null )
        {
            v.visit( firstExpression );
        }
        if ( secondExpression != null )
        {
            v.visit( secondExpression );
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void addNotify()
    {
        // Notify state goes only to the equations; the direction needs none, and the superclass
        // version is not called.
        if ( firstExpression != null )
        {
            firstExpression.addNotify();
        }
        if ( secondExpression != null )
        {
            secondExpression.addNotify();
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void removeNotify()
    {
        // Mirrors addNotify, reaching only the equations that are set.
        if ( firstExpression != null )
        {
            firstExpression.removeNotify();
        }
        if ( secondExpression != null )
        {
            secondExpression.removeNotify();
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
        // Fields are folded in with the factor 31 in direction, first, second order; with all
        // three null and superclass hash h the result is 31*31*31*h = 29791*h. Enum hashCode is
        // identity based, so with a direction set the value can differ between JVM runs.
        result = prime * result + ( ( direction == null ) ? 0 : direction.hashCode() );
        result = prime * result + ( ( firstExpression == null ) ? 0 : firstExpression.hashCode() );
        result = prime * result + ( ( secondExpression == null ) ? 0 : secondExpression.hashCode() );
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
        // super.deepEquals is consulted before the class check, so null or foreign objects are
        // first judged by the superclass.
        if ( !super.deepEquals( obj ) )
        {
            return false;
        }
        if ( getClass() != obj.getClass() )
        {
            return false;
        }
        final DiscreteEventEntry other = (DiscreteEventEntry)obj;
        // Direction is compared by identity, which matches enum equality; the equations below use
        // equals, and a null on both sides counts as a match.
        if ( direction != other.direction )
        {
            return false;
        }
        if ( firstExpression == null )
        {
            if ( other.firstExpression != null )
            {
                return false;
            }
        }
        else if ( !firstExpression.equals( other.firstExpression ) )
        {
            return false;
        }
        if ( secondExpression == null )
        {
            if ( other.secondExpression != null )
            {
                return false;
            }
        }
        else if ( !secondExpression.equals( other.secondExpression ) )
        {
            return false;
        }
        return true;
    }
}
