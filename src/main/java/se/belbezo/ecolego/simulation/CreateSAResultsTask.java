/*
 * Prepares and runs a sensitivity-analysis task for one project. setUp switches the project's
 * simulation settings to sensitivity analysis, execute hands the project to the client, and abort
 * asks the client to stop its simulation.
 */
package se.belbezo.ecolego.simulation;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.client.Client;

public class CreateSAResultsTask extends Task {
	
	private final EcolegoProject project;

	public CreateSAResultsTask(EcolegoProject project, Client client) {
		super(EcolegoMessages.getString("CreateSAResultsTask.Title"), client); //$NON-NLS-1$
		this.project = project;
	}

	@Override
	public void setUp() {
		project.getDataModel().getSimulationSettings().setSensitivityAnalysis();
	}

	@Override
	public void abort() {
		getClient().stopSimulation();
	}

	@Override
	public void execute() {
		getClient().setProject(project);
	}
	
	@Override
	public void done() {
		project.getDataModel().getProjectProperties();
	}
}
