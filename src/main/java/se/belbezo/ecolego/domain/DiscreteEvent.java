package se.belbezo.ecolego.domain;

import java.awt.Color;

import se.belbezo.ecolego.domain.block.AbstractEntryBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ISubSystem;

/**
 * Defines a discrete event component
 * 
 */
public class DiscreteEvent
    extends AbstractEntryBlock<DiscreteEventEntry>
    implements IComponent
{

    private static final long   serialVersionUID      = -1539136306024681217L;

    /**
     * Default block color
     */
    public static final Color   DEFAULT_COLOR         = new Color( 192, 128, 128 );

    /**
     * Default icon
     */
    public static final String  DEFAULT_IMAGE_FILE_NAME = "DiscreteEvent.png";


    public DiscreteEvent( final DiscreteEvent event )
    {
        super( event );
    }


    /**
     * Creates new discrete event block with a name
     */
    public DiscreteEvent( final String name, final ISubSystem subSystem, final EcolegoIndexList ... indices )
    {
        this( null, name, subSystem, indices );
    }


    /**
     * Creates new discrete event block with a name
     * 
     * @param name The name of the component
     * @param subSystem The subsystem mapping
     */
    public DiscreteEvent( final GUID guid, final String name, final ISubSystem subSystem, final EcolegoIndexList ... indices )
    {
        super( guid, name, subSystem, indices );
        // Every new block starts with one entry that has no expressions and direction RIGHT, which
        // is the state DiscreteEventEntry.isEmpty treats as empty.
        put( new DiscreteEventEntry( null, null, DiscreteEventEntry.Direction.RIGHT ) );
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Color getDefaultBlockColor()
    {
        return DEFAULT_COLOR;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getDefaultImageFileName()
    {
        return DEFAULT_IMAGE_FILE_NAME;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public DiscreteEventEntry createDefaultEntry()
    {
        // The no-argument constructor yields null expressions and direction RIGHT.
        return new DiscreteEventEntry();
    }
    
    /**
     * Always returns TIME_DEPENDENT since discrete events are time dependent
     */
    @Override
    public ETimeDependence getTimeDependence() {       
        // The result is fixed whatever was requested, and setTimeDependent below discards its
        // argument, so this block can never become non-time-dependent.
        return ETimeDependence.TIME_DEPENDENT;
    }
    
    //ignore attempts to set to non-time-dependent for discrete event blocks
    public void setTimeDependent( ETimeDependence t ) {}
}
