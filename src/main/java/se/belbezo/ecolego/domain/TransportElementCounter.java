/*
 * A unitless counter block inside a transport subsystem, whose entries are plain
 * ValueContainerEntry objects and whose default color and image are fixed. The getSubSystem
 * override narrows the return type by casting, so the owner must be a TransportSubSystem or the
 * call throws ClassCastException.
 */
package se.belbezo.ecolego.domain;

import java.awt.Color;

import se.belbezo.ecolego.domain.block.AbstractEntryBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.facilialib.domain.common.UnitFactory;

public class TransportElementCounter extends AbstractEntryBlock<ValueContainerEntry> implements IComponent {

    public static final Color DEFAULT_COLOR = new Color( 208, 224, 160 );
    public static final String DEFAULT_IMAGE_FILE_NAME = "Parameter.png";

    /**
     * Constructs a TransportElementCounter.
     * 
     * @param o
     *            the counter to copy
     */
    public TransportElementCounter( TransportElementCounter o ) {
        super( o );
    }

    public TransportElementCounter( String name, TransportSubSystem subSystem ) {
        super( null, name, subSystem );
        // Counters built by name start with the "unitless" unit; the copy constructor leaves the
        // unit to the superclass.
        setUnit( UnitFactory.getUnit("unitless") );
    }

    @Override
    public Color getDefaultBlockColor() {
        return DEFAULT_COLOR;
    }

    @Override
    public String getDefaultImageFileName() {
        return DEFAULT_IMAGE_FILE_NAME;
    }

    @Override
    public ValueContainerEntry createDefaultEntry() {
        return new ValueContainerEntry();
    }

    @Override
    public TransportSubSystem getSubSystem() {
        return ( TransportSubSystem ) super.getSubSystem();
    }

}
