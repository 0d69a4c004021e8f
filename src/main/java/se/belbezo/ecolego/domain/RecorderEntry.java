/*
 * Holds the four equations of one recorder entry: the expression to record and the reset, start
 * and stop triggers. Each equation is owned by the entry. Its setter detaches the old equation
 * (listener, notification, parent) and attaches the new one. It then invalidates the entry and
 * fires a property change named by the matching PROPERTY_ constant. The DiscreteEvent overloads
 * turn an event into an Equation of its id and reuse the same setter. accept, addNotify and
 * removeNotify walk the non-null equations in the order target, reset, start, stop, and hashCode
 * and deepEquals cover all four.
 */
package se.belbezo.ecolego.domain;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.IVisitor;
import se.belbezo.facilialib.util.EventUtil;
import se.belbezo.math.common.PropertyInfo;

public class RecorderEntry extends ValueContainerEntry {

	/** {@value} */
	public static final String PROPERTY_TARGET_EXPRESSION = "targetExpression";
	/** {@value} */
	public static final String PROPERTY_RESET_EVENT = "resetEvent";
	/** {@value} */
	public static final String PROPERTY_START_RECORDING_EVENT = "startRecordingEvent";
	/** {@value} */
	public static final String PROPERTY_STOP_RECORDING_EVENT = "stopRecordingEvent";

	/**
	 * Each descriptor pairs a property name with a display label, the value type Equation and a
	 * description; the target reuses its label as description, while the three events take theirs
	 * from the message bundle.
	 */
	public static final PropertyInfo<Equation> TARGET_EXPRESSION = new PropertyInfo<>(
			PROPERTY_TARGET_EXPRESSION, EcolegoLabels.TARGET_EXPRESSION,
			Equation.class, EcolegoLabels.TARGET_EXPRESSION);

	public static final PropertyInfo<Equation> RESET_EVENT = new PropertyInfo<>(
			PROPERTY_RESET_EVENT, EcolegoLabels.RESET, Equation.class,
			EcolegoMessages.getString("RecorderEntry.PropertyResetEventDescription"));

	public static final PropertyInfo<Equation> START_RECORDING_EVENT = new PropertyInfo<>(
			PROPERTY_START_RECORDING_EVENT, EcolegoLabels.START_RECORDING, Equation.class,
			EcolegoMessages.getString("RecorderEntry.PropertyStartRecordingEventDescription"));

	public static final PropertyInfo<Equation> STOP_RECORDING_EVENT = new PropertyInfo<>(
			PROPERTY_STOP_RECORDING_EVENT, EcolegoLabels.STOP_RECORDING, Equation.class,
			EcolegoMessages.getString("RecorderEntry.PropertyStopRecordingEventDescription"));

	/**
	 * All four stay null until set; a non-null value has this entry as parent and carries the
	 * relay listener added by its setter.
	 */
	private Equation targetExpression;
	private Equation resetEvent;
	private Equation startRecordingEvent;
	private Equation stopRecordingEvent;

	@Override
	public boolean isEmpty() {
		// Empty only when the superclass reports empty and none of the four equations is set.
		return super.isEmpty() && targetExpression == null && resetEvent == null
				&& startRecordingEvent == null && stopRecordingEvent == null;
	}

	//
	//	C O N S T R U C T O R S
	//

	public RecorderEntry() {
		// Each shorter constructor passes null for the missing values and ends in the
		// four-argument constructor, so every value goes through its setter and gets parent,
		// notification and listener exactly like a later edit.
		this((Equation) null);
	}

	public RecorderEntry(Equation targetExpression) {
		this(targetExpression, null);
	}

	public RecorderEntry(Equation targetExpression, Equation resetEvent) {
		this(targetExpression, resetEvent, null, null);
	}

	public RecorderEntry(Equation targetExpression, Equation resetEvent, Equation startRecordingEvent,
			Equation stopRecordingEvent) {
		setTargetExpression(targetExpression);
		setResetEvent(resetEvent);
		setStartRecordingEvent(startRecordingEvent);
		setStopRecordingEvent(stopRecordingEvent);
	}

	public RecorderEntry(RecorderEntry source) {
		// Each non-null equation is wrapped in a new Equation built from the source's, so the copy
		// holds its own instances parented to itself; null fields stay null.
		super(source);
		if (source.targetExpression != null) {
			setTargetExpression(new Equation(source.getTargetExpression()));
		}
		if (source.resetEvent != null) {
			setResetEvent(new Equation(source.getResetEvent()));
		}
		if (source.startRecordingEvent != null) {
			setStartRecordingEvent(new Equation(source.getStartRecordingEvent()));
		}
		if (source.stopRecordingEvent != null) {
			setStopRecordingEvent(new Equation(source.getStopRecordingEvent()));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public EntryDataObject<RecorderEntry> getParent() {
		// Unchecked cast that only narrows the inherited parent for callers; it assumes the parent
		// is an EntryDataObject of RecorderEntry.
		return (EntryDataObject<RecorderEntry>) super.getParent();
	}

	//
	//	targetExpression
	//

	public Equation getTargetExpression() {
		return targetExpression;
	}

	public void setTargetExpression(Equation targetExpression) {
		// No-op when EventUtil.hasChanged reports no change, so setting the current value again
		// fires no event and leaves the attached listener in place.
		if (EventUtil.hasChanged(targetExpression, this.targetExpression)) {
			Equation old = this.targetExpression;
			// The old equation is unhooked in reverse of attach order (listener, then
			// removeNotify, then parent cleared), so it stops relaying changes through this entry.
			if (old != null) {
				old.removePropertyChangeListener(lazilyCreatePropertyChangeRelayer());
				old.removeNotify();
				old.setParent(null);
			}
			this.targetExpression = targetExpression;
			// The parent is set before addNotify and the listener is added last; unlike the three
			// event setters, the target is not marked unitless.
			if (targetExpression != null) {
				this.targetExpression.setParent(this);
				this.targetExpression.addNotify();
				this.targetExpression.addPropertyChangeListener(lazilyCreatePropertyChangeRelayer());
			}
			// Invalidation runs before the event, so listeners see the entry already invalidated;
			// the event carries the old and new equation.
			invalidate();
			firePropertyChange(PROPERTY_TARGET_EXPRESSION, old, targetExpression);
		}
	}

	//
	//	resetEvent
	//

	public Equation getResetEvent() {
		return resetEvent;
	}

	/**
	 * Stores the event by its id as expression text: an event with id 7 becomes new Equation("7"),
	 * and null clears the field. Both paths go through the Equation overload, so the stored
	 * equation is marked unitless.
	 */
	public void setResetEvent(DiscreteEvent discreteEvent) {
		if (discreteEvent != null) {
			setResetEvent(new Equation("" + discreteEvent.getId()));
		} else {
			setResetEvent((Equation) null);
		}
	}

	public void setResetEvent(Equation resetEvent) {
		if (EventUtil.hasChanged(resetEvent, this.resetEvent)) {
			Equation old = this.resetEvent;
			if (old != null) {
				old.removePropertyChangeListener(lazilyCreatePropertyChangeRelayer());
				old.removeNotify();
				old.setParent(null);
			}
			this.resetEvent = resetEvent;
			if (resetEvent != null) {
				// Event equations are marked unitless before being attached, unlike the target
				// expression.
				this.resetEvent.setUnitless(true);
				this.resetEvent.setParent(this);
				this.resetEvent.addNotify();
				this.resetEvent.addPropertyChangeListener(lazilyCreatePropertyChangeRelayer());
			}
			invalidate();
			firePropertyChange(PROPERTY_RESET_EVENT, old, resetEvent);
		}
	}

	//
	//	startRecordingEvent
	//

	public Equation getStartRecordingEvent() {
		return startRecordingEvent;
	}

	public void setStartRecordingEvent(DiscreteEvent discreteEvent) {
		if (discreteEvent != null) {
			setStartRecordingEvent(new Equation("" + discreteEvent.getId()));
		} else {
			setStartRecordingEvent((Equation) null);
		}
	}

	public void setStartRecordingEvent(Equation startRecordingEvent) {
		if (EventUtil.hasChanged(startRecordingEvent, this.startRecordingEvent)) {
			Equation old = this.startRecordingEvent;
			if (old != null) {
				old.removePropertyChangeListener(lazilyCreatePropertyChangeRelayer());
				old.removeNotify();
				old.setParent(null);
			}
			this.startRecordingEvent = startRecordingEvent;
			if (startRecordingEvent != null) {
				this.startRecordingEvent.setUnitless(true);
				this.startRecordingEvent.setParent(this);
				this.startRecordingEvent.addNotify();
				this.startRecordingEvent.addPropertyChangeListener(lazilyCreatePropertyChangeRelayer());
			}
			invalidate();
			firePropertyChange(PROPERTY_START_RECORDING_EVENT, old, startRecordingEvent);
		}
	}

	//
	//	stopRecordingEvent
	//

	public Equation getStopRecordingEvent() {
		return stopRecordingEvent;
	}

	public void setStopRecordingEvent(DiscreteEvent discreteEvent) {
		if (discreteEvent != null) {
			setStopRecordingEvent(new Equation("" + discreteEvent.getId()));
		} else {
			setStopRecordingEvent((Equation) null);
		}
	}

	public void setStopRecordingEvent(Equation stopRecordingEvent) {
		if (EventUtil.hasChanged(stopRecordingEvent, this.stopRecordingEvent)) {
			Equation old = this.stopRecordingEvent;
			if (old != null) {
				old.removePropertyChangeListener(lazilyCreatePropertyChangeRelayer());
				old.removeNotify();
				old.setParent(null);
			}
			this.stopRecordingEvent = stopRecordingEvent;
			if (stopRecordingEvent != null) {
				this.stopRecordingEvent.setUnitless(true);
				this.stopRecordingEvent.setParent(this);
				this.stopRecordingEvent.addNotify();
				this.stopRecordingEvent.addPropertyChangeListener(lazilyCreatePropertyChangeRelayer());
			}
			invalidate();
			firePropertyChange(PROPERTY_STOP_RECORDING_EVENT, old, stopRecordingEvent);
		}
	}

	@Override
	public void accept(IVisitor visitor) {
		// Superclass content is visited first, then each non-null equation; null fields are
		// skipped, so the visitor never receives null from here.
		super.accept(visitor);
		if (targetExpression != null) {
			visitor.visit(targetExpression);
		}
		if (resetEvent != null) {
			visitor.visit(resetEvent);
		}
		if (startRecordingEvent != null) {
			visitor.visit(startRecordingEvent);
		}
		if (stopRecordingEvent != null) {
			visitor.visit(stopRecordingEvent);
		}
	}

	@Override
	public void addNotify() {
		// Forwards the notification to each equation currently held; the setters already call
		// addNotify on attach, so this reaches equations set before the entry itself was notified.
		if (targetExpression != null) {
			targetExpression.addNotify();
		}
		if (resetEvent != null) {
			resetEvent.addNotify();
		}
		if (startRecordingEvent != null) {
			startRecordingEvent.addNotify();
		}
		if (stopRecordingEvent != null) {
			stopRecordingEvent.addNotify();
		}
	}

	@Override
	public void removeNotify() {
		// Mirrors addNotify for the same four equations and order.
		if (targetExpression != null) {
			targetExpression.removeNotify();
		}
		if (resetEvent != null) {
			resetEvent.removeNotify();
		}
		if (startRecordingEvent != null) {
			startRecordingEvent.removeNotify();
		}
		if (stopRecordingEvent != null) {
			stopRecordingEvent.removeNotify();
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Folds in the same four fields that deepEquals compares, with factor 31.
		int result = super.hashCode();
		// Fields fold in the order reset, start, stop, target; with all four null and super hash h
		// the result is h·31^4 = h·923521, with int overflow wrapping.
		result = prime * result + ((resetEvent == null) ? 0 : resetEvent.hashCode());
		result = prime * result
				+ ((startRecordingEvent == null) ? 0 : startRecordingEvent.hashCode());
		result = prime * result
				+ ((stopRecordingEvent == null) ? 0 : stopRecordingEvent.hashCode());
		result = prime * result + ((targetExpression == null) ? 0 : targetExpression.hashCode());
		return result;
	}

	@Override
	public boolean deepEquals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Superclass state is compared first; the exact class check then makes a subclass instance
		// unequal even when its fields match.
		if (!super.deepEquals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		RecorderEntry other = (RecorderEntry) obj;
		// Each field is compared null-safely: both null counts as equal, one null does not,
		// otherwise Equation.equals decides.
		if (resetEvent == null) {
			if (other.resetEvent != null) {
				return false;
			}
		} else if (!resetEvent.equals(other.resetEvent)) {
			return false;
		}
		if (startRecordingEvent == null) {
			if (other.startRecordingEvent != null) {
				return false;
			}
		} else if (!startRecordingEvent.equals(other.startRecordingEvent)) {
			return false;
		}
		if (stopRecordingEvent == null) {
			if (other.stopRecordingEvent != null) {
				return false;
			}
		} else if (!stopRecordingEvent.equals(other.stopRecordingEvent)) {
			return false;
		}
		if (targetExpression == null) {
			if (other.targetExpression != null) {
				return false;
			}
		} else if (!targetExpression.equals(other.targetExpression)) {
			return false;
		}
		return true;
	}
}
