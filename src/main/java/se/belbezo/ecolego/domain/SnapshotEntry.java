/*
 * Holds the three equations of one snapshot entry: the target, the triggering event and the
 * initial value. Each setter detaches the old equation and attaches the new one with this entry as
 * parent and a relay listener. It then invalidates the entry and fires a change named by the
 * matching PROPERTY_ constant. setEvent turns a DiscreteEvent into an Equation of its id.
 * Visiting, notification, hashing and deep equality cover all three equations.
 */
package se.belbezo.ecolego.domain;

import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.IVisitor;
import se.belbezo.facilialib.util.EventUtil;
import se.belbezo.math.common.PropertyInfo;

public class SnapshotEntry extends ValueContainerEntry {

	/** {@value} */
	public static final String PROPERTY_SNAPSHOT_TARGET = "snapshotTarget";
	/** {@value} */
	public static final String PROPERTY_SNAPSHOT_EVENT = "snapshotEvent";
	/** {@value} */
	public static final String PROPERTY_SNAPSHOT_INITIAL_VALUE = "snapshotInitialValue";

	/**
	 * Each descriptor pairs a property name with its label and value type Equation; the
	 * description is a label constant, not message bundle text.
	 */
	public static final PropertyInfo<Equation> SNAPSHOT_TARGET = new PropertyInfo<>(
			PROPERTY_SNAPSHOT_TARGET, EcolegoLabels.TARGET, Equation.class,
			EcolegoLabels.TARGET_EXPRESSION);

	public static final PropertyInfo<Equation> SNAPSHOT_EVENT = new PropertyInfo<>(
			PROPERTY_SNAPSHOT_EVENT, EcolegoLabels.EVENT, Equation.class,
			EcolegoLabels.EVENT);

	public static final PropertyInfo<Equation> SNAPSHOT_INITIAL_VALUE = new PropertyInfo<>(
			PROPERTY_SNAPSHOT_INITIAL_VALUE, EcolegoLabels.INITIAL_VALUE, Equation.class,
			EcolegoLabels.INITIAL_VALUE);

	/**
	 * Null until set; the event and initial value are marked unitless when set, the target is not.
	 */
	private Equation snapshotTarget;
	private Equation snapshotEvent;
	private Equation snapshotInitialValue;

	@Override
	public boolean isEmpty() {
		// Empty only when the superclass is empty and all three equations are null.
		return super.isEmpty() && snapshotEvent == null && snapshotTarget == null
				&& snapshotInitialValue == null;
	}

	//
	//	C O N S T R U C T O R S
	//

	public SnapshotEntry() {
		// Shorter constructors fill missing values with null and end in the three-argument one,
		// which routes every value through its setter so parent, notification and listener are
		// attached as in later edits.
		this((Equation) null);
	}

	public SnapshotEntry(Equation targetExpression) {
		this(targetExpression, null);
	}

	public SnapshotEntry(Equation target, Equation event) {
		this(target, event, null);
	}

	public SnapshotEntry(Equation target, Equation event, Equation initialValue) {
		setSnapshotTarget(target);
		setSnapshotEvent(event);
		setSnapshotInitialValue(initialValue);
	}

	/**
	 * Copy constructor.
	 * 
	 * @param source
	 *            source
	 */
	public SnapshotEntry(SnapshotEntry source) {
		super(source);
		// Each non-null source equation is wrapped in a new Equation, so the copy owns distinct
		// instances parented to itself; null fields stay null.
		if (source.snapshotTarget != null) {
			setSnapshotTarget(new Equation(source.getSnapshotTarget()));
		}
		if (source.snapshotEvent != null) {
			setSnapshotEvent(new Equation(source.getSnapshotEvent()));
		}
		if (source.snapshotInitialValue != null) {
			setSnapshotInitialValue(new Equation(source.getSnapshotInitialValue()));
		}
	}

	@Override
	public Snapshot getParent() {
		// Plain checked cast, so a parent that is not a Snapshot throws ClassCastException here.
		return (Snapshot) super.getParent();
	}

	//
	//	snapshotTarget
	//

	public Equation getSnapshotTarget() {
		return snapshotTarget;
	}

	public void setSnapshotTarget(Equation target) {
		// Nothing happens when EventUtil.hasChanged sees no change, so no event fires and the
		// listener stays attached.
		if (EventUtil.hasChanged(target, snapshotTarget)) {
			Equation old = snapshotTarget;
			// The old value is unhooked in reverse of attach order: listener, then removeNotify,
			// then parent cleared.
			if (old != null) {
				old.removePropertyChangeListener(lazilyCreatePropertyChangeRelayer());
				old.removeNotify();
				old.setParent(null);
			}
			snapshotTarget = target;
			if (target != null) {
				snapshotTarget.setParent(this);
				snapshotTarget.addNotify();
				snapshotTarget.addPropertyChangeListener(lazilyCreatePropertyChangeRelayer());
			}
			// Invalidation comes before the change event, which carries the old and new values.
			invalidate();
			firePropertyChange(PROPERTY_SNAPSHOT_TARGET, old, target);
		}
	}

	//
	//	snapshotEvent
	//

	public Equation getSnapshotEvent() {
		return snapshotEvent;
	}

	/**
	 * An event with id 3 becomes new Equation("3"), and null clears the field. Both routes end in
	 * setSnapshotEvent, so the stored equation is unitless and the change fires under
	 * PROPERTY_SNAPSHOT_EVENT.
	 */
	public void setEvent(DiscreteEvent discreteEvent) {
		if (discreteEvent != null) {
			setSnapshotEvent(new Equation("" + discreteEvent.getId()));
		} else {
			setSnapshotEvent((Equation) null);
		}
	}

	public void setSnapshotEvent(Equation event) {
		if (EventUtil.hasChanged(event, snapshotEvent)) {
			Equation old = snapshotEvent;
			if (old != null) {
				old.removePropertyChangeListener(lazilyCreatePropertyChangeRelayer());
				old.removeNotify();
				old.setParent(null);
			}
			snapshotEvent = event;
			if (event != null) {
				// Unlike the target, the event and initial value are marked unitless before being
				// attached.
				snapshotEvent.setUnitless(true);
				snapshotEvent.setParent(this);
				snapshotEvent.addNotify();
				snapshotEvent.addPropertyChangeListener(lazilyCreatePropertyChangeRelayer());
			}
			invalidate();
			firePropertyChange(PROPERTY_SNAPSHOT_EVENT, old, event);
		}
	}

	//
	//	snapshotInitialValue
	//

	public Equation getSnapshotInitialValue() {
		return snapshotInitialValue;
	}

	public void setSnapshotInitialValue(Equation initialValue) {
		if (EventUtil.hasChanged(initialValue, snapshotInitialValue)) {
			Equation old = snapshotInitialValue;
			if (old != null) {
				old.removePropertyChangeListener(lazilyCreatePropertyChangeRelayer());
				old.removeNotify();
				old.setParent(null);
			}
			snapshotInitialValue = initialValue;
			if (initialValue != null) {
				snapshotInitialValue.setUnitless(true);
				snapshotInitialValue.setParent(this);
				snapshotInitialValue.addNotify();
				snapshotInitialValue.addPropertyChangeListener(lazilyCreatePropertyChangeRelayer());
			}
			invalidate();
			firePropertyChange(PROPERTY_SNAPSHOT_INITIAL_VALUE, old, initialValue);
		}
	}

	@Override
	public void accept(IVisitor visitor) {
		// Superclass first, then the non-null equations in the order target, event, initial value.
		super.accept(visitor);
		if (snapshotTarget != null) {
			visitor.visit(snapshotTarget);
		}
		if (snapshotEvent != null) {
			visitor.visit(snapshotEvent);
		}
		if (snapshotInitialValue != null) {
			visitor.visit(snapshotInitialValue);
		}
	}

	@Override
	public void addNotify() {
		// Forwards to each non-null equation; removeNotify mirrors this for the same three.
		if (snapshotTarget != null) {
			snapshotTarget.addNotify();
		}
		if (snapshotEvent != null) {
			snapshotEvent.addNotify();
		}
		if (snapshotInitialValue != null) {
			snapshotInitialValue.addNotify();
		}
	}

	@Override
	public void removeNotify() {
		if (snapshotTarget != null) {
			snapshotTarget.removeNotify();
		}
		if (snapshotEvent != null) {
			snapshotEvent.removeNotify();
		}
		if (snapshotInitialValue != null) {
			snapshotInitialValue.removeNotify();
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Folds event, initial value, then target; with all null and super hash h the result is
		// h·31^3 = h·29791, with int overflow wrapping.
		result = prime * result + ((snapshotEvent == null) ? 0 : snapshotEvent.hashCode());
		result = prime * result
				+ ((snapshotInitialValue == null) ? 0 : snapshotInitialValue.hashCode());
		result = prime * result + ((snapshotTarget == null) ? 0 : snapshotTarget.hashCode());
		return result;
	}

	@Override
	public boolean deepEquals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Superclass comparison comes first, and the exact class check then rejects subclasses.
		// After that, each field matches when both are null or when Equation.equals holds.
		if (!super.deepEquals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		SnapshotEntry other = (SnapshotEntry) obj;
		if (snapshotEvent == null) {
			if (other.snapshotEvent != null) {
				return false;
			}
		} else if (!snapshotEvent.equals(other.snapshotEvent)) {
			return false;
		}
		if (snapshotInitialValue == null) {
			if (other.snapshotInitialValue != null) {
				return false;
			}
		} else if (!snapshotInitialValue.equals(other.snapshotInitialValue)) {
			return false;
		}
		if (snapshotTarget == null) {
			if (other.snapshotTarget != null) {
				return false;
			}
		} else if (!snapshotTarget.equals(other.snapshotTarget)) {
			return false;
		}
		return true;
	}
}
