/*
 * Wizard model that makes the optimization wizard undoable. init stores a clone of the project's
 * optimization model, cancel puts that clone back, and finish copies the kept results into the
 * project's parameters. Both end paths clear the backup, so the next init takes a fresh copy.
 */
package se.belbezo.ecolego.ui.workbench.wizards.parameteroptimization;

import java.util.List;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.simulation.model.ParameterOptimizationModel;
import se.belbezo.ecolego.simulation.model.ResultConstraint;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.wizard.AbstractWizardStep;
import se.belbezo.facilialib.gui.component.wizard.DefaultWizardModel;
import se.belbezo.facilialib.gui.component.wizard.IWizardStep;

public class ParameterOptimizationWizardModel extends DefaultWizardModel
{
	/**
	 * Snapshot taken by init; it is null before the first init and after cancel or finish.
	 */
	ParameterOptimizationModel backup;
	@Override
	public void cancel()
	{
		// The project comes from the current step, which setProject gave the same project as every
		// other step.
		EcolegoProject project = (EcolegoProject) ((AbstractWizardStep) getCurrentStep())
				.getModel();
		project.getSimulationModel().setParameterOptimizationModel(backup);
		backup = null;
		super.cancel();
	}

	@Override
	public void finish()
	{
		EcolegoProject project = (EcolegoProject) ((AbstractWizardStep) getCurrentStep())
				.getModel();
		List<ResultConstraint> results = project.getSimulationModel()
				.getParameterOptimizationModel().getResults();
		for (ResultConstraint r : results)
		{
			// Only results marked keep are written. Each sets the parameter entry at the result's
			// indices, creating and storing a new entry when none exists there.
			if (r.getKeep())
			{
				InventoryReference ref = r.getInput();
				EcolegoParameter p = (EcolegoParameter) ref.getInventory();
				ParameterEntry entry = p.get(ref.getIndices()); 
				if (entry == null)
				{
					entry = new ParameterEntry();
					p.put(entry, ref.getIndices());
				}
				entry.setValue(r.getValue());
			}
		}
		backup = null;
		super.finish();
	}

	/* (non-Javadoc)
	 * @see se.belbezo.facilialib.gui.component.wizard.DefaultWizardModel#init()
	 */
	@Override
	public void init()
	{
		super.init();
		EcolegoProject project = (EcolegoProject) ((AbstractWizardStep) getCurrentStep())
		.getModel();
		// The backup == null check keeps a repeated init within one session from overwriting the
		// first snapshot.
		if (project != null && backup == null)
		{
			try
			{
				backup = (ParameterOptimizationModel)project.getSimulationModel().getParameterOptimizationModel().clone();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/* (non-Javadoc)
	 * @see se.belbezo.facilialib.gui.component.wizard.DefaultWizardModel#setCurrentStep(se.belbezo.facilialib.gui.component.wizard.IWizardStep)
	 */
	@Override
	public void setCurrentStep(IWizardStep step)
	{
		super.setCurrentStep(step);
	}
}
