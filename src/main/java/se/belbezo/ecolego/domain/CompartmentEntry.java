/*
 * Holds one compartment entry's settings: an initial-condition equation, a differential equation,
 * lower and upper saturation bounds, an absolute error tolerance and a non-negative flag, each
 * described by a PropertyInfo with its name, label and default or data type. Every setter checks
 * EventUtil.hasChanged and, only on a change, stores the value, calls invalidate and fires a
 * property change under the matching PROPERTY_ key. The two equation setters also move parent,
 * notification and a relayed listener from the old equation to the new one, so edits inside an
 * attached equation reach this entry's listeners. Copying, visiting, hashing and deep equality all
 * cover the same six fields.
 */
package se.belbezo.ecolego.domain;

import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.IVisitor;
import se.belbezo.facilialib.util.EventUtil;
import se.belbezo.math.common.PropertyInfo;

public class CompartmentEntry extends ValueContainerEntry {
    /**
     * Each key is used twice: as the event name its setter fires and as the name stored in the
     * matching PropertyInfo below.
     */
    public static final String PROPERTY_UPPER_SATURATION = "upperSaturation";
    public static final String PROPERTY_LOWER_SATURATION = "lowerSaturation";
    public static final String PROPERTY_INITIAL_CONDITION = "initialCondition";
    /**
     * The key string is "absTol", matching the field name rather than the constant's name.
     */
    public static final String PROPERTY_ABSOLUTE_ERROR_TOLERANCE = "absTol";
    public static final String PROPERTY_NON_NEGATIVE = "nonNegative";
    public static final String PROPERTY_DIFFERENTIAL_EQUATION = "differentialEquation";
    /**
     * Contains the metadata for the property {@link #upperSaturation}.
     * 
     */
    public static final
    @SuppressWarnings("unchecked")
    PropertyInfo<Double> UPPER_SATURATION = new PropertyInfo(
        PROPERTY_UPPER_SATURATION, //                property name
        EcolegoLabels.UPPER_SATURATION, //           property label
        Double.POSITIVE_INFINITY, // default value
        EcolegoLabels.UPPER_SATURATION); //  description
    /**
     * Contains the metadata for the property {@link #lowerSaturation}.
     * 
     */
    public static final
    @SuppressWarnings("unchecked")
    PropertyInfo<Double> LOWER_SATURATION = new PropertyInfo(
        PROPERTY_LOWER_SATURATION, //                property name
        EcolegoLabels.LOWER_SATURATION, //           property label
        0.0, // default value
        EcolegoLabels.LOWER_SATURATION); //  description
    /**
     * Contains the metadata for the property {@link #initialCondition}.
     * 
     */
    public static final
    @SuppressWarnings("unchecked")
    PropertyInfo<Equation> INITIAL_CONDITION = new PropertyInfo(
        PROPERTY_INITIAL_CONDITION, //               property name                              
        EcolegoLabels.INITAL_CONDITION, //           property label              
        Equation.class, //                           data type                              
        EcolegoLabels.INITAL_CONDITION); //  description             
    /**
     * Contains the metadata for the property {@link #absTol}.
     * 
     */
    public static final
    @SuppressWarnings("unchecked")
    PropertyInfo<Double> ABSOLUTE_ERROR_TOLERANCE = new PropertyInfo(
        PROPERTY_ABSOLUTE_ERROR_TOLERANCE, //        property name                              
        EcolegoLabels.ABS_TOL, //                    property label              
        Double.class, //                             data type                              
        EcolegoLabels.ABS_TOL); //           description             
    /**
     * Contains the metadata for the property {@link #nonNegative}.
     * 
     */
    public static final
    @SuppressWarnings("unchecked")
    PropertyInfo<Boolean> NON_NEGATIVE = new PropertyInfo(
        PROPERTY_NON_NEGATIVE, //                    property name                              
        EcolegoLabels.NON_NEGATIVE, //               property label              
        Boolean.TRUE, //                             default value                              
        EcolegoLabels.NON_NEGATIVE); //              description             
    /**
     * Contains the metadata for the property {@link #differentialEquation}.
     * 
     */
    public static final
    @SuppressWarnings("unchecked")
    PropertyInfo<Equation> DIFFERENTIAL_EQUATION = new PropertyInfo(
        PROPERTY_DIFFERENTIAL_EQUATION, //           property name                              
        EcolegoLabels.DY_DT, //                      property label              
        Equation.class, //                           data type                              
        EcolegoLabels.DIFFERENTIAL_EQUATION); //     description             
    /**
     * All six fields may be null, which marks the setting as unset; isEmpty depends on that.
     */
    private Equation initialCondition;
    private Double lowerSaturation;
    private Double upperSaturation;
    private Double absTol;
    private Boolean nonNegative;
    private Equation differentialEquation;

    /**
     * An entry is empty only when the superclass reports empty and every field is null, so an
     * entry from the no-argument constructor is not empty, because it holds 0.0, positive infinity
     * and true.
     */
    @Override
    public boolean isEmpty() {
        return super.isEmpty()//
            && (initialCondition == null)//
            && (lowerSaturation == null)//
            && (upperSaturation == null)//
            && (absTol == null)//
            && (nonNegative == null)//
            && (differentialEquation == null);
    }
    
    public CompartmentEntry() {
        // Delegates down the chain to the three-argument constructor, which supplies the defaults.
        this((Equation)null);
    }
    public CompartmentEntry(Equation ic) {
        this(ic, (Equation)null);
    }
    public CompartmentEntry(Equation ic, Equation diffEq) {
        // These defaults equal the PropertyInfo defaults: lower saturation 0.0, upper saturation
        // positive infinity, non-negative true; the tolerance stays null.
        this(ic, 0d, Double.POSITIVE_INFINITY, null, true, diffEq);
    }
    public CompartmentEntry(Equation initialCondition, Double lowerSaturation, Double upperSaturation, Double absTol) {
        // Unlike the chain above, this leaves nonNegative and the differential equation null
        // rather than defaulting nonNegative to true.
        this(initialCondition, lowerSaturation, upperSaturation, absTol, null, null);
    }

    /**
     * Going through the setters wires each equation's parent and listener; as every field starts
     * null, a null argument counts as no change and fires no event.
     */
    public CompartmentEntry(Equation initialCondition, Double lowerSaturation, Double upperSaturation, Double absTol,
        Boolean nonNegative, Equation diffEq) {
        setInitialCondition(initialCondition);
        setLowerSaturation(lowerSaturation);
        setUpperSaturation(upperSaturation);
        setAbsTol(absTol);
        setNonNegative(nonNegative);
        setDifferentialEquation(diffEq);
    }

    /**
     * The equations are deep-copied with the Equation copy constructor because the setter
     * reparents whatever it is given; passing d's own equation would make this entry its parent
     * and move its relayed events here.
     */
    public CompartmentEntry(CompartmentEntry d) {
        super(d);
        if (d.initialCondition != null) {
            setInitialCondition(new Equation(d.getInitialCondition()));
        }
        if (d.differentialEquation != null) {
            setDifferentialEquation(new Equation(d.getDifferentialEquation()));
        }
        // the values are immutable, no need to copying.
        setLowerSaturation(d.lowerSaturation);
        setUpperSaturation(d.upperSaturation);
        setAbsTol(d.absTol);
        setNonNegative(d.nonNegative);
    }

    @Override
    public Compartment getParent() {
        // The cast throws ClassCastException if the parent is not a Compartment.
        return (Compartment)super.getParent();
    }

    /**
     * Returns the initialCondition.
     * 
     * @return Equation.
     */
    public Equation getInitialCondition() {
        return initialCondition;
    }

    /**
     * Sets the initialCondition to the specified value.
     * 
     * @param initialCondition
     *            The inital condition.
     */
    public void setInitialCondition(Equation initialCondition) {
        // Detaching runs in reverse of attaching: the listener is removed first, then
        // removeNotify, then the parent is cleared; the new equation gets its parent before
        // addNotify and its listener last.
        if (EventUtil.hasChanged(initialCondition, this.initialCondition)) {
            Equation old = this.initialCondition;
            if (old != null) {
                old.removePropertyChangeListener(lazilyCreatePropertyChangeRelayer());
                old.removeNotify();
                old.setParent(null);
            }
            this.initialCondition = initialCondition;
            if (this.initialCondition != null) {
                this.initialCondition.setParent(this);
                this.initialCondition.addNotify();
                this.initialCondition.addPropertyChangeListener(lazilyCreatePropertyChangeRelayer());
            }
            // Runs before the event, so listeners called from firePropertyChange already see the
            // entry invalidated.
            invalidate();
            // The event carries the old and new equation objects, not their texts.
            firePropertyChange(PROPERTY_INITIAL_CONDITION, old, initialCondition);
        }
    }

    /**
     * Returns the lowerSaturation.
     * 
     * @return Double.
     */
    public Double getLowerSaturation() {
        return lowerSaturation;
    }

    /**
     * Sets the lowerSaturation to the specified value.
     * 
     * @param lowerSaturation
     *            The lowerSaturation to set.
     */
    public void setLowerSaturation(Double lowerSaturation) {
        // Any Double is stored as given, null included; this setter does not compare it with the
        // upper saturation.
        if (EventUtil.hasChanged(lowerSaturation, this.lowerSaturation)) {
            Double old = this.lowerSaturation;
            this.lowerSaturation = lowerSaturation;
            invalidate();
            firePropertyChange(PROPERTY_LOWER_SATURATION, old, lowerSaturation);
        }
    }

    /**
     * Returns the upperSaturation.
     * 
     * @return Double.
     */
    public Double getUpperSaturation() {
        return upperSaturation;
    }

    /**
     * Sets the upperSaturation to the specified value.
     * 
     * @param upperSaturation
     *            The upperSaturation to set.
     */
    public void setUpperSaturation(Double upperSaturation) {
        // Positive infinity is the default and means no upper bound is set by default.
        if (EventUtil.hasChanged(upperSaturation, this.upperSaturation)) {
            Double old = this.upperSaturation;
            this.upperSaturation = upperSaturation;
            invalidate();
            firePropertyChange(PROPERTY_UPPER_SATURATION, old, upperSaturation);
        }
    }

    /**
     * Returns whether this compartment must be non negative.
     * 
     * @return Boolean.
     */
    public Boolean isNonNegative() {
        // May return null, as the four-argument constructor leaves it unset, so callers that unbox
        // it must check first.
        return nonNegative;
    }

    /**
     * States whether this compartment must always be non negative.
     * 
     * @param nonNegative
     *            The nonNegative to set.
     */
    public void setNonNegative(Boolean nonNegative) {
        // Boolean values are compared with hasChanged, so switching from null to false still fires
        // an event.
        if (EventUtil.hasChanged(nonNegative, this.nonNegative)) {
            Boolean old = this.nonNegative;
            this.nonNegative = nonNegative;
            invalidate();
            firePropertyChange(PROPERTY_NON_NEGATIVE, old, nonNegative);
        }
    }

    /**
     * Returns the absTol.
     * 
     * @return Double.
     */
    public Double getAbsTol() {
        // Null unless a value was passed explicitly; no constructor gives it a default.
        return absTol;
    }

    /**
     * Sets the absTol to the specified value.
     * 
     * @param absTol
     *            The absTol to set.
     */
    public void setAbsTol(Double absTol) {
        if (EventUtil.hasChanged(absTol, this.absTol)) {
            Double old = this.absTol;
            this.absTol = absTol;
            invalidate();
            firePropertyChange(PROPERTY_ABSOLUTE_ERROR_TOLERANCE, old, absTol);
        }
    }

    /**
     * Returns the differentialEquation.
     * 
     * @return Equation.
     */
    public Equation getDifferentialEquation() {
        return differentialEquation;
    }

    /**
     * Sets the differentialEquation to the specified value.
     * 
     * @param differentialEquation
     *            The differentialEquation to set.
     */
    public void setDifferentialEquation(Equation differentialEquation) {
        // Same detach and attach order as setInitialCondition, for the same reason.
        if (EventUtil.hasChanged(differentialEquation, this.differentialEquation)) {
            Equation old = this.differentialEquation;
            if (old != null) {
                old.removePropertyChangeListener(lazilyCreatePropertyChangeRelayer());
                old.removeNotify();
                old.setParent(null);
            }
            this.differentialEquation = differentialEquation;
            if (this.differentialEquation != null) {
                this.differentialEquation.setParent(this);
                this.differentialEquation.addNotify();
                this.differentialEquation.addPropertyChangeListener(lazilyCreatePropertyChangeRelayer());
            }
            invalidate();
            firePropertyChange(PROPERTY_DIFFERENTIAL_EQUATION, old, differentialEquation);
        }
    }
    
    /**
     * Calls super first, then visits the initial condition and the differential equation.
     * 
     * @param v
     */
    @Override
    public void accept(IVisitor v) {
        // The superclass is visited first, then the initial condition, then the differential
        // equation; null equations are skipped, not passed to the visitor.
        super.accept(v);
        if (initialCondition != null) {
            v.visit(initialCondition);
        }
        if (differentialEquation != null) {
            v.visit(differentialEquation);
        }
    }
    
    @Override
    public void addNotify() {
        // Forwards only to the two attached equations, skipping any that are null.
        if (initialCondition != null) {
            initialCondition.addNotify();
        }
        if (differentialEquation != null) {
            differentialEquation.addNotify();
        }
    }
    
    @Override
    public void removeNotify() {
        // Mirrors addNotify for the same two equations.
        if (initialCondition != null) {
            initialCondition.removeNotify();
        }
        if (differentialEquation != null) {
            differentialEquation.removeNotify();
        }
    }
    
    @Override
    public int hashCode() {
        // Starts from the superclass hash and folds each field in with multiplier 31 and int
        // overflow, a null field counting as 0; with superclass hash 1 and all fields null the
        // result is 31^6 = 887503681.
        final int prime = 31;
        int result = super.hashCode();
        // The fold order here differs from the constructor's parameter order but matches the field
        // order in deepEquals.
        result = prime * result + ((absTol == null) ? 0 : absTol.hashCode());
        result = prime * result + ((differentialEquation == null) ? 0 : differentialEquation.hashCode());
        result = prime * result + ((initialCondition == null) ? 0 : initialCondition.hashCode());
        result = prime * result + ((lowerSaturation == null) ? 0 : lowerSaturation.hashCode());
        result = prime * result + ((nonNegative == null) ? 0 : nonNegative.hashCode());
        result = prime * result + ((upperSaturation == null) ? 0 : upperSaturation.hashCode());
        return result;
    }
    
    /**
     * Returns true at once for the same instance, otherwise requires superclass deep equality, the
     * exact same class and equal values in all six fields.
     */
    @Override
    public boolean deepEquals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.deepEquals(obj)) {
            return false;
        }
        // An exact class match is required, so a subclass instance with identical values is never
        // deep-equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        // The cast cannot fail here, since the class check above has passed.
        CompartmentEntry other = (CompartmentEntry)obj;
        if (absTol == null) {
            if (other.absTol != null) {
                return false;
            }
        } else if (!absTol.equals(other.absTol)) {
            return false;
        }
        if (differentialEquation == null) {
            if (other.differentialEquation != null) {
                return false;
            }
        } else if (!differentialEquation.equals(other.differentialEquation)) {
            return false;
        }
        if (initialCondition == null) {
            if (other.initialCondition != null) {
                return false;
            }
        } else if (!initialCondition.equals(other.initialCondition)) {
            return false;
        }
        // Double.equals treats 0.0 and -0.0 as different and NaN as equal to NaN, which also
        // matches the hashCode above.
        if (lowerSaturation == null) {
            if (other.lowerSaturation != null) {
                return false;
            }
        } else if (!lowerSaturation.equals(other.lowerSaturation)) {
            return false;
        }
        // Boolean.equals makes a null flag differ from both true and false.
        if (nonNegative == null) {
            if (other.nonNegative != null) {
                return false;
            }
        } else if (!nonNegative.equals(other.nonNegative)) {
            return false;
        }
        if (upperSaturation == null) {
            if (other.upperSaturation != null) {
                return false;
            }
        } else if (!upperSaturation.equals(other.upperSaturation)) {
            return false;
        }
        return true;
    }
    
}
