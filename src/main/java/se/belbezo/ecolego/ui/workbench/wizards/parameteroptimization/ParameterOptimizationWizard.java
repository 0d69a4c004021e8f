/*
 * Dialog wizard for parameter optimization, owned by the workbench frame and kept as one shared
 * instance created on first use. showWizard hands the project to every step, returns to the first
 * step and opens the dialog. The steps run in order: input constraints, output constraints,
 * optimize, then results.
 */
package se.belbezo.ecolego.ui.workbench.wizards.parameteroptimization;

import java.io.File;
import java.util.Set;

import javax.swing.JDialog;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.component.wizard.AbstractWizardStep;
import se.belbezo.facilialib.gui.component.wizard.DefaultWizardModel;
import se.belbezo.facilialib.gui.component.wizard.JWizard;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class ParameterOptimizationWizard extends JWizard
{
	private static ParameterOptimizationWizard instance;

	public static ParameterOptimizationWizard getInstance()
	{
		if (instance == null)
		{
			instance = new ParameterOptimizationWizard();
		}
		return instance;
	}

	public static void showWizard(EcolegoProject project)
	{
		getInstance().setProject(project);
		getInstance().showFirstStep();
		getInstance().getDialog().setVisible(true);
	}

	public ParameterOptimizationWizard()
	{
		super(new JDialog(Workbench.getFrame()));
		getDialog().setTitle(EcolegoLabels.PARAMETER_OPTIMIZATION);
		getDialog().setContentPane(this);
		DefaultWizardModel model = new ParameterOptimizationWizardModel();
		model.addStep(new InputConstraintsStep());
		model.addStep(new OutputConstraintsStep());
		model.addStep(new OptimizeStep());
		model.addStep(new ResultsStep());
		setModel(model);
		getDialog().setSize(600, 400);
		getDialog().setLocationRelativeTo(Workbench.getFrame());
	}

	/**
	 * Each step needs the project before the dialog is shown. The ids come from the model, so
	 * every added step receives it.
	 */
	public void setProject(EcolegoProject project)
	{
		DefaultWizardModel model = getModel();
		Set<String> ids = model.getStepIds();
		for (String id : ids)
		{
			((AbstractWizardStep) model.getStep(id)).setModel(project);
		}
	}

	/**
	 * Stand-alone launcher that initializes the application, opens a project file from disk and
	 * shows the wizard for it.
	 */
	public static void main(String[] args) throws Exception
	{
		Initializer.init(false);
		EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().openProject(
				new File("C:\\paroptexample.eco")); //$NON-NLS-1$
		showWizard(project);
	}
}
