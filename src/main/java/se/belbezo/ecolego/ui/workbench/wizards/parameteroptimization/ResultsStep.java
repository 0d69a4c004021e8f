/*
 * Wizard step "5" shows the optimization results panel as the last step. Next is off, Finish is on
 * and no next step id is set. Panel property changes go to the superclass and then trigger
 * checkNextEnabled, the same way as in the constraint steps.
 */
package se.belbezo.ecolego.ui.workbench.wizards.parameteroptimization;

import java.beans.PropertyChangeEvent;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.wizard.AbstractWizardStep;
import se.belbezo.facilialib.resources.Resources;

public class ResultsStep extends AbstractWizardStep<EcolegoProject, OptimizationResultsPanel>{

	public ResultsStep() {
		super("5");
		setTitle(EcolegoLabels.RESULTS);
		setIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/wizard/Optimize48.png"));
		setDescription(EcolegoMessages.getString("ResultsStep.Description")); //$NON-NLS-1$
		setBackEnabled(true);
		// No next step id is set here, so Next stays disabled.
		setNextEnabled(false);
		setFinishEnabled(true);
		panel.addPropertyChangeListener(this);
	}
	protected void checkFinishEnabled() {
		setFinishEnabled(true);
	}
	public void propertyChange(final PropertyChangeEvent evt){
		super.propertyChange(evt);
		checkNextEnabled();
	}
	@Override
	public OptimizationResultsPanel createView() {
		return new OptimizationResultsPanel();
	}
}
