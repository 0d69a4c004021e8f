/*
 * Defines the first parameter-optimization wizard step, which shows an InputConstraintsPanel, has
 * no Back, starts with Finish disabled and leads to step "2". It listens to the panel's property
 * changes and re-checks Next on each one, so Next can follow the panel's state.
 */
package se.belbezo.ecolego.ui.workbench.wizards.parameteroptimization;

import java.beans.PropertyChangeEvent;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.wizard.AbstractWizardStep;
import se.belbezo.facilialib.resources.Resources;

public class InputConstraintsStep extends AbstractWizardStep<EcolegoProject, InputConstraintsPanel> {

	public InputConstraintsStep() {
		super("1");
		setTitle(EcolegoLabels.PARAMETERS);
		setIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/wizard/Optimize48.png"));
		setDescription(EcolegoMessages.getString("InputConstraintsStep.Description"));
		setBackEnabled(false);
		setFinishEnabled(false);
		panel.addPropertyChangeListener(this);
		setNextStepId("2");
	}

	protected void checkFinishEnabled() {
		// Finish is enabled whenever this check runs, with no condition.
		setFinishEnabled(true);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		checkNextEnabled();
	}

	@Override
	public InputConstraintsPanel createView() {
		return new InputConstraintsPanel();
	}
}
