package se.belbezo.ecolego.domain;

import java.awt.Color;

import se.belbezo.ecolego.domain.block.AbstractEntryBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.IUnit;

/**
 * Block whose single DelayEntry holds a delay time and a target compartment. Its unit and index
 * lists follow the target.
 */
public class Delay extends AbstractEntryBlock<DelayEntry> implements IComponent {

    private static final long serialVersionUID = -1539136306024681217L;
    public static final Color DEFAULT_COLOR = new Color(128, 192, 192);
    public static final String DEFAULT_IMAGE_FILE_NAME = "Delay.gif";

    /**
     * 
     * @param delay
     */
    public Delay(Delay delay) {
        super(delay);
    }

    /**
     * Creates an instance of this class.
     * 
     * @param name
     *            The name
     * @param subSystem
     *            The sub system.
     * @param indices
     *            The indices.
     */
    public Delay(String name, ISubSystem subSystem, EcolegoIndexList... indices) {
        this(null, name, subSystem, indices);
    }

    /**
     * Creates an instance of this class.
     * 
     * @param guid
     *            The guid.
     * @param name
     *            The name.
     * @param subSystem
     *            The subSystem.
     * @param indices
     *            The indices.
     */
    public Delay(GUID guid, String name, ISubSystem subSystem, EcolegoIndexList... indices) {
        super(guid, name, subSystem, indices);
        // Every new delay starts with an entry whose third argument is the equation "0.0".
        put(new DelayEntry(null, null, new Equation("0.0")));
    }

    @Override
    public Color getDefaultBlockColor() {
        return DEFAULT_COLOR;
    }

    @Override
    public String getDefaultImageFileName() {
        return DEFAULT_IMAGE_FILE_NAME;
    }

    /**
     * Sets the target.
     * 
     * @param target
     *            The target.
     */
    public void setTarget(Compartment target) {
        if (target != null) {
            // The delay takes over the target's index lists. The target itself is stored as an
            // equation of the target's id, and getTarget resolves it back. A null target changes
            // nothing.
            setIndexLists(target.getIndexLists());
            Equation targetEquation = new Equation(target.getId());
            DelayEntry entry = get();
            if (entry == null) {
                entry = new DelayEntry();
                put(entry);
            }
            entry.setTarget(targetEquation);
        }
    }

    /**
     * Returns the target.
     * 
     * @return Compartment.
     */
    public Compartment getTarget() {
        return PropertyHelper.getTarget(this);
    }

    /**
     * Sets the delay time.
     * 
     * @param delayTime
     *            The delay time.
     */
    public void setDelayTime(Equation delayTime) {
        DelayEntry entry = get();
        // Recreates the entry if it is missing, so the delay time is never lost.
        if (entry == null) {
            entry = new DelayEntry();
            put(entry);
        }
        entry.setDelayTime(delayTime);
    }

    @Override
    public IUnit getUnit() {
        Compartment target = getTarget();
        // The unit always follows the target; null while no target is set.
        return (target != null) ? target.getUnit() : null;
    }

    @Override
    public void setUnit(IUnit unit) {
        // do nothing, auto synced with target.
    }

    /**
     * Factory method to create the default entry.
     * 
     * @return The new entry.
     */
    @Override
    public DelayEntry createDefaultEntry() {
        return new DelayEntry();
    }

    /**
     * The delay is always time dependent.
     */
    @Override
    public ETimeDependence getTimeDependence() {
        return ETimeDependence.TIME_DEPENDENT;
    }

    /**
     * A delay is always time dependent. This value cannot be altered.
     */
    public void setTimeDependent(ETimeDependence t) {
        // don't do anything here.
    }

}
