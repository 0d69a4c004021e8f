/*
 * A compartment that ends a transport subsystem, with the same default color and image as
 * TransportBegin, whose setIndexLists copies its lists onto it; getSubSystem casts the owner to
 * TransportSubSystem.
 */
package se.belbezo.ecolego.domain;

import java.awt.Color;

import se.belbezo.facilialib.domain.common.ISubSystem;

public class TransportEnd extends Compartment {

    public static final Color DEFAULT_COLOR = new Color( 192, 255, 192 );
    public static final String DEFAULT_IMAGE_FILE_NAME = "Compartment.gif";

    public TransportEnd( TransportEnd o ) {
        super( o );
    }

    public TransportEnd( String name, ISubSystem subSystem, EcolegoIndexList ... indices ) {
        super( name, subSystem, indices );
    }

    @Override
    public TransportSubSystem getSubSystem() {
        return ( TransportSubSystem ) super.getSubSystem();
    }

    @Override
    public Color getDefaultBlockColor() {
        return DEFAULT_COLOR;
    }

    @Override
    public String getDefaultImageFileName() {
        return DEFAULT_IMAGE_FILE_NAME;
    }

}
