/*
 * Wizard step with id "2" that shows an OutputConstraintsPanel and names "4", the id OptimizeStep
 * uses, as its next step. Every property change from the panel is passed to the base step and
 * followed by a recheck of whether Next is enabled.
 */
package se.belbezo.ecolego.ui.workbench.wizards.parameteroptimization;

import java.beans.PropertyChangeEvent;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.gui.component.wizard.AbstractWizardStep;
import se.belbezo.facilialib.resources.Resources;

public class OutputConstraintsStep extends AbstractWizardStep<EcolegoProject, OutputConstraintsPanel>
{

	public OutputConstraintsStep()
	{
		super("2"); //$NON-NLS-1$
		setTitle(EcolegoMessages.getString("OutputConstraintsStep.Title")); //$NON-NLS-1$
		setIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/wizard/Optimize48.png")); //$NON-NLS-1$
		setDescription(EcolegoMessages.getString("OutputConstraintsStep.Description")); //$NON-NLS-1$
		setBackEnabled(true);
		setFinishEnabled(false);
		panel.addPropertyChangeListener(this);
		setNextStepId("4"); //$NON-NLS-1$
	}

	/**
	 * Finish is enabled without checking the constraints.
	 */
	protected void checkFinishEnabled()
	{
		setFinishEnabled(true);
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		super.propertyChange(evt);
		checkNextEnabled();
	}

	@Override
	public OutputConstraintsPanel createView()
	{
		return new OutputConstraintsPanel();
	}

}
