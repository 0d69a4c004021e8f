/*
 * Wizard step with id "4" that shows an OptimizePanel and leads to step "5". It listens to
 * property changes on its panel, such as the "ok-to-continue" event fired when an optimization
 * finishes, and rechecks whether Next is enabled after each one.
 */
package se.belbezo.ecolego.ui.workbench.wizards.parameteroptimization;

import java.beans.PropertyChangeEvent;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.gui.component.wizard.AbstractWizardStep;
import se.belbezo.facilialib.resources.Resources;

public class OptimizeStep extends AbstractWizardStep<EcolegoProject, OptimizePanel>
{

	public OptimizeStep()
	{
		super("4"); //$NON-NLS-1$
		setTitle(EcolegoMessages.getString("OptimizeStep.Title")); //$NON-NLS-1$
		setIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/wizard/Optimize48.png")); //$NON-NLS-1$
		setDescription(EcolegoMessages.getString("OptimizeStep.Description")); //$NON-NLS-1$
		setBackEnabled(true);
		setFinishEnabled(false);
		panel.addPropertyChangeListener(this);
		setNextStepId("5"); //$NON-NLS-1$
	}

	/**
	 * Finish is enabled without any check on this step.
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
	public OptimizePanel createView()
	{
		return new OptimizePanel();
	}

}
