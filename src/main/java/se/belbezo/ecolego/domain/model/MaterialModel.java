package se.belbezo.ecolego.domain.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.domain.model.DataObjectModel;

/**
 * Manages materials.
 */
public class MaterialModel extends DataObjectModel< IMaterial> {
    private static final long serialVersionUID = -1752898345750315574L;
    /**
     * Triggered when the decay unit has been changed.
     */
	public static final String PROPERTY_DECAY_UNIT = "decay-unit";

    /**
     * Tracks the decay unit and will change the decay unit as the state
     * of the containing matrial changes.
     */
    private class DecayUnitHandler implements PropertyChangeListener {
        /**
         * Reacts to two kinds of events. A nuclide added to this model makes its unit the
         * model-wide decay unit. A "unit" change whose source is a nuclide is adopted as the decay
         * unit.
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() == MaterialModel.this && "elements".equals(evt.getPropertyName())) {
                if (evt.getNewValue() instanceof INuclide) {
                    setDecayUnit(((INuclide) evt.getNewValue()).getUnit());
                }
            } else if (evt.getSource() instanceof INuclide && "unit".equals(evt.getPropertyName())) {
                setDecayUnit((IUnit) evt.getNewValue());
            }
        }
    };

    /** Stores the decay unit; Bq by default */
    private IUnit decayUnit = UnitFactory.BQ();

    public MaterialModel(DataModel parent) {
        super(parent);
        // The handler listens on this model itself, so nuclide additions reported by this model
        // reach it.
        addPropertyChangeListener(new DecayUnitHandler());
    }

    @Override
    public DataModel getParent() {
        // The cast holds because the only constructor takes a DataModel parent.
        return (DataModel) super.getParent();
    }

    @Deprecated
    public List< IMaterial> getEnabledMaterials() {
        return getEnabled();
    }

    /**
     * Gets the decay unit.
     * @return The decay unit, Bq unless another unit has been set.
     */
    public IUnit getDecayUnit() {
        return decayUnit;
    }

    /**
     * Sets the decay unit and applies it to all nuclides in this model.
     * @param unit
     *            the new decay unit
     */
    public void setDecayUnit(IUnit unit) {
        // Units are compared by identity, so an equal but distinct unit instance still triggers
        // the update. The field is assigned before the nuclides are updated. If their "unit"
        // events reach the handler, the re-entrant call sees the same unit and returns.
        if (decayUnit != unit) {
            IUnit old = decayUnit;
            decayUnit = unit;
            for (IMaterial material : this) {
                if (material instanceof INuclide) {
                    material.setUnit(unit);
                }
            }
            // Fired only after every nuclide carries the new unit. The old value is captured
            // before the assignment.
            firePropertyChange(PROPERTY_DECAY_UNIT, old, unit);
        }
    }

}
