/*
 * A compartment that begins a transport subsystem. Setting its index lists also pushes the same
 * lists to the subsystem's TransportEnd and to every TransportOperation in that subsystem, so
 * these blocks share one set of dimensions.
 */
package se.belbezo.ecolego.domain;

import java.awt.Color;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.facilialib.domain.common.ISubSystem;

public class TransportBegin extends Compartment {

    public static final Color DEFAULT_COLOR = new Color( 192, 255, 192 );
    public static final String DEFAULT_IMAGE_FILE_NAME = "Compartment.gif";

    public TransportBegin( TransportBegin o ) {
        super( o );
    }

    public TransportBegin( String name, ISubSystem subSystem, EcolegoIndexList ... indices) {
        super(name, subSystem, indices);
    }

    @Override
    public TransportSubSystem getSubSystem() {
        // The cast requires the owning subsystem to be a TransportSubSystem; any other type throws
        // ClassCastException.
        return (TransportSubSystem) super.getSubSystem();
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
    public void setIndexLists( EcolegoIndexList ... indexLists ) {
        super.setIndexLists( indexLists );
        DataModel dataModel = DataModel.getDataModel( this );
        // Lists are passed on only when a data model is found for this block and it has a
        // subsystem; otherwise only this block changes.
        if ( dataModel != null && getSubSystem() != null ) {
            // apply the same list to the associated transport end and operations
            TransportEnd end = dataModel.getFinder().getTransportEnd( getSubSystem() );
            end.setIndexLists( indexLists );
            for ( TransportOperation o : dataModel.getFinder().getByType( TransportOperation.class ) ) {
                // Operations are matched by subsystem identity, so operations in other transport
                // subsystems keep their lists.
                if ( o.getSubSystem() == getSubSystem() ) {
                    o.setIndexLists( indexLists );
                }
            }
        }
    }

}
