/*
 * State block whose constructor puts in a default CompartmentEntry holding the equation 0.0, the
 * values 0.0 and positive infinity, and Boolean.TRUE. It also holds a handle-decay flag, true by
 * default; setting it through setHandleDecay fires a handle-decay event. Its time dependence is
 * fixed.
 */
package se.belbezo.ecolego.domain;

import java.awt.Color;
import java.beans.PropertyVetoException;

import se.belbezo.ecolego.domain.block.AbstractEntryBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ISubSystem;

public class Compartment extends AbstractEntryBlock<CompartmentEntry> implements IComponent, IStateBlock {
    public static final String PROPERTY_HANDLE_DECAY = "handle-decay";

    private static final long serialVersionUID = -1539136306024681217L;

    public static final Color DEFAULT_COLOR = new Color(192, 255, 192);
    public static final String DEFAULT_IMAGE_FILE_NAME = "Compartment.gif";

    boolean handleDecay;

    public Compartment(Compartment block) {
        super(block);
    }

    public Compartment(String name, ISubSystem subSystem, EcolegoIndexList... indices) {
        this((GUID) null, name, subSystem, indices);
    }

    public Compartment(GUID guid, String name, ISubSystem subSystem, EcolegoIndexList... indices) {
        super(guid, name, subSystem, indices);       
        CompartmentEntry defaultItem = new CompartmentEntry(new Equation("0.0"), Double.valueOf(0.0), Double
                .valueOf(Double.POSITIVE_INFINITY), null, Boolean.TRUE, null);

        put(defaultItem);

        this.handleDecay = true;
    }

   
    public boolean isHandleDecay() {
        return handleDecay;
    }

    public void setHandleDecay(boolean handleDecay) {
        boolean old = this.handleDecay;
        this.handleDecay = handleDecay;
        firePropertyChange(PROPERTY_HANDLE_DECAY, old, handleDecay);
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
    public void update(Object o) throws PropertyVetoException {
        Compartment comp = (Compartment) o;
        // The flag is assigned directly, before the base update, so copying another compartment
        // fires no handle-decay event.
        this.handleDecay = comp.handleDecay;
        super.update(o);
    }

    @Override
    public CompartmentEntry createDefaultEntry() {
        // Returns a bare CompartmentEntry, not the populated entry the constructor puts in.
        return new CompartmentEntry();
    }

    @Override
    public ETimeDependence getTimeDependence() {
        // The value is fixed, so setTimeDependent leaves it unchanged.
        return ETimeDependence.TIME_DEPENDENT;
    }
    
    public void setTimeDependent(ETimeDependence t) {       
    }
}
