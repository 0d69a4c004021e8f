package se.belbezo.facilialib.gui.component.wizard;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Steps by id and the way through them. The first step added is the first shown; next goes to the
 * step named by the current step, back returns along the way taken.
 */
public class DefaultWizardModel {

	public static final String PROPERTY_CURRENT_STEP = "current-step";
	public static final String PROPERTY_FINISHED = "finished";
	public static final String PROPERTY_CANCELLED = "cancelled";

	private final Map<String, IWizardStep> steps = new LinkedHashMap<String, IWizardStep>();
	private final LinkedList<IWizardStep> history = new LinkedList<IWizardStep>();
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	private IWizardStep currentStep;

	public void addStep(IWizardStep step) {
		steps.put(step.getId(), step);
	}

	public IWizardStep getStep(String id) {
		return steps.get(id);
	}

	/**
	 * @return the step ids in the order the steps were added.
	 */
	public Set<String> getStepIds() {
		return steps.keySet();
	}

	public IWizardStep getCurrentStep() {
		return currentStep;
	}

	/**
	 * Shows the step: it is prepared and the listeners are told.
	 */
	public void setCurrentStep(IWizardStep step) {
		IWizardStep old = currentStep;
		currentStep = step;
		if (step != null) {
			step.prepare();
		}
		support.firePropertyChange(PROPERTY_CURRENT_STEP, old, step);
	}

	/**
	 * Starts over at the first step.
	 */
	public void init() {
		history.clear();
		currentStep = null;
		setCurrentStep(steps.isEmpty() ? null : steps.values().iterator().next());
	}

	public boolean isBackPossible() {
		return !history.isEmpty() && currentStep != null && currentStep.isBackEnabled();
	}

	public boolean isNextPossible() {
		return currentStep != null && currentStep.isNextEnabled() && getStep(currentStep.getNextStepId()) != null;
	}

	public boolean isFinishPossible() {
		return currentStep != null && currentStep.isFinishEnabled();
	}

	public void next() {
		if (isNextPossible()) {
			currentStep.storeValues();
			history.push(currentStep);
			setCurrentStep(getStep(currentStep.getNextStepId()));
		}
	}

	public void back() {
		if (isBackPossible()) {
			currentStep.storeValues();
			setCurrentStep(history.pop());
		}
	}

	/**
	 * Keeps the values of the current step and ends the wizard.
	 */
	public void finish() {
		if (currentStep != null) {
			currentStep.storeValues();
		}
		support.firePropertyChange(PROPERTY_FINISHED, false, true);
	}

	/**
	 * Ends the wizard without keeping the values of the current step.
	 */
	public void cancel() {
		support.firePropertyChange(PROPERTY_CANCELLED, false, true);
	}

	/**
	 * @return the steps passed, the current one and those that follow it.
	 */
	public StepSequence getStepSequence() {
		List<IWizardStep> sequence = new ArrayList<IWizardStep>(history);
		java.util.Collections.reverse(sequence);
		int position = -1;
		if (currentStep != null) {
			position = sequence.size();
			Set<IWizardStep> seen = new HashSet<IWizardStep>(sequence);
			for (IWizardStep step = currentStep; step != null && seen.add(step); step = getStep(step.getNextStepId())) {
				sequence.add(step);
			}
		}
		return new StepSequence(sequence, position);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}
}
