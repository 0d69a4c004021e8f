/*
 * Entry of an Expression that holds one Equation alongside the inherited value container data.
 * setEquation owns the attach and detach sequence: the old equation loses its relayed listener,
 * its notify and its parent before the new one gains parent, notify and listener. addNotify and
 * removeNotify forward to the held equation, and the equation also takes part in hashing,
 * deepEquals and visiting.
 */
package se.belbezo.ecolego.domain;

import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.IVisitor;
import se.belbezo.facilialib.util.EventUtil;
import se.belbezo.math.common.PropertyInfo;

/**
 * An entry of an {@link Expression}.
 * 
 */
public class ExpressionEntry extends ValueContainerEntry {
	/** Property equation. */
	public static final String PROPERTY_EQUATION = "equation";
	/** Property information. */
	public static final PropertyInfo<Equation> EQUATION = new PropertyInfo<Equation>(PROPERTY_EQUATION, EcolegoLabels.EQUATION, Equation.class, EcolegoLabels.EQUATION);

	/**
	 * Every constructor shown assigns this through setEquation, which keeps the parent link and
	 * listener in step.
	 */
	Equation equation;

	@Override
	public boolean isEmpty() {
		// Empty only when the inherited data is empty and no equation is held.
		return super.isEmpty() && equation == null;
	}

	/**
	 * Constructs an ExpressionEntry with the given equation
	 * 
	 * @param equation equation
	 */
	public ExpressionEntry(Equation equation) {
		setEquation(equation);
	}

	/**
	 * Constructs a copy of the given entry.
	 * 
	 * @param entry the given entry.
	 */
	public ExpressionEntry(ExpressionEntry entry) {
		super(entry);
		// Equation(Equation) builds a new equation from the unparsed text, so tokens are rebuilt
		// when it is parsed again.
		if (entry.getEquation() != null)
			setEquation(new Equation(entry.getEquation()));
	}

	/**
	 * Constructor with unit.
	 * 
	 * @param unit unit.
	 */
	public ExpressionEntry(IUnit unit) {
		setValueUnit(unit);
	}

	/**
	 * Constructor for an empty entry.
	 */
	public ExpressionEntry() {
	}

	/**
	 * @return the equation
	 */
	public Equation getEquation() {
		return equation;
	}

	public ETimeDependence getTimeDependence() {
		// UNKNOWN when no equation is held.
		return equation == null ? ETimeDependence.UNKNOWN : equation.getTimeDependence();
	}

	public void setEquation(Equation equation) {
		// Does nothing, not even an event, when EventUtil.hasChanged reports no change.
		if (EventUtil.hasChanged(equation, this.equation)) {
			Equation old = this.equation;
			if (old != null) {
				old.removePropertyChangeListener(lazilyCreatePropertyChangeRelayer());
				old.removeNotify();
				old.setParent(null);
			}

			this.equation = equation;

			if (equation != null) {
				// The parent must be set before addNotify. Equation.addNotify parses when
				// unparsed, and Equation.parse reaches its data object through
				// getParent().getParent(), so without a parent it would not parse.
				this.equation.setParent(this);
				this.equation.addNotify();
				this.equation.addPropertyChangeListener(lazilyCreatePropertyChangeRelayer());
			}
			invalidate();
			firePropertyChange(PROPERTY_EQUATION, old, equation);
		}
	}

	@Override
	public String toString() {
		return equation == null ? "<empty>" : equation.toString();
	}

	@Override
	public void accept(IVisitor v) {
		v.visit(this);
		// The visitor sees the entry first, then its equation.
		if (equation != null)
			v.visit(equation);
	}

	@Override
	public void addNotify() {
		if (equation != null)
			equation.addNotify();
	}

	@Override
	public void removeNotify() {
		if (equation != null)
			equation.removeNotify();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Equation.hashCode folds in only Value's hash, so two entries whose equations differ in
		// tokens alone can still hash alike.
		result = prime * result + ((equation == null) ? 0 : equation.hashCode());
		return result;
	}
	@Override
	public boolean deepEquals(final Object obj) {
		if (this == obj)
			return true;
		if (!super.deepEquals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		final ExpressionEntry other = (ExpressionEntry) obj;
		// Equation.equals compares tokens only when both equations are parsed; otherwise the Value
		// comparison decides.
		if (equation == null) {
			if (other.equation != null)
				return false;
		} else
			if (!equation.equals(other.equation))
				return false;
		return true;
	}
}
