package se.belbezo.facilialib.gui.component.wizard;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps of a wizard run in order: those already passed, the current one, and those that
 * follow it by their next step ids.
 */
public class StepSequence {

	private final List<IWizardStep> steps;
	private final int currentStepPosition;

	public StepSequence(List<IWizardStep> steps, int currentStepPosition) {
		this.steps = new ArrayList<IWizardStep>(steps);
		this.currentStepPosition = currentStepPosition;
	}

	public Object get(int index) {
		return steps.get(index);
	}

	public int size() {
		return steps.size();
	}

	/**
	 * @return the index of the current step, or -1 if there is none.
	 */
	public int getCurrentStepPosition() {
		return currentStepPosition;
	}
}
