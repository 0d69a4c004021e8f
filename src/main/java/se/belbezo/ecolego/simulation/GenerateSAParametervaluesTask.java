/*
 * Switches the project's simulation settings to sensitivity analysis, has the client's server
 * generate parameter values for a scenario, and then reports the probabilistic parameter ids to
 * the result model. setUp records the current simulation type before switching and prepares the
 * scenario. execute runs the generation and records success in the done flag, and done publishes
 * results only when that flag is set. A failed execute, abort and done each restore the recorded
 * simulation type.
 */
package se.belbezo.ecolego.simulation;

import java.util.List;
import java.util.Set;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.client.Client;
import se.belbezo.ecolego.simulation.model.SimulationModel;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.ecolego.simulation.server.AbstractServer;

public class GenerateSAParametervaluesTask extends Task {

    private final EcolegoProject project;
    private boolean done;
    /**
     * Simulation type in effect before setUp switched to sensitivity analysis; it is read back by
     * abort, by the catch in execute and by done, so those paths depend on setUp having run first.
     */
    private SimulationSettings.SimulationType oldType;
    private SimulationSettings settings;
    private final Scenario scenario;

    public GenerateSAParametervaluesTask(EcolegoProject project,
            Scenario scenario, Client client) {
        // With a scenario, the title is the scenario-specific message formatted with the
        // scenario's name; with a null scenario, the generic title is used.
        super((scenario != null) ? String.format(EcolegoMessages.getString("GenerateSAParametervaluesTask.ForScenarioTitle" ),scenario.getName()) :EcolegoMessages.getString("GenerateSAParametervaluesTask.Title" ), client);
        this.project = project;
        this.scenario = scenario;

    }


    @Override
    public void setUp() throws Exception {

        final SimulationModel simulationModel = project.getSimulationModel();
        settings = project.getDataModel().getSimulationSettings();
        // Read before setSensitivityAnalysis; swapping these two lines would make every later
        // restore put sensitivity analysis back instead of the earlier type.
        oldType = settings.getSimulationType();
        settings.setSensitivityAnalysis();
        simulationModel.prepareScenario(scenario);

    }


    @Override
    public void abort() {
        getClient().stopSimulation();
        settings.setSimulationType(oldType);
    }

    @Override
    public void execute() {
        // Reset at the start so a failed run never keeps a success flag left by an earlier run.
        done = false;
        try {
            try {
                getClient().setProject(project);
                ((AbstractServer) getClient().getServer()).generateParameterValues();
            } catch (Exception e) {
                // The exception is printed and not rethrown; execute returns before setting done =
                // true.
                settings.setSimulationType(oldType);
                e.printStackTrace();
                return;
            }
        } finally {
        }
        done = true;
    }

    @Override
    public void done() {
        if (done) {
            // Only after successful generation are the parameter processing blocks narrowed to the
            // ids that are probabilistic in the current context, and those ids announced to the
            // result model.
            final Set<EcolegoParameter> params = project.getSimulationModel().getPreconditions().getParameterProcessingBlocks();
            final List<String> allParameterIds = SimulationUtil.getProbabilisticIds(project.getSimulationModel().getCurrentContext(), params);
            project.getSimulationModel().getResultModel().notifyAdded(allParameterIds, project.getSimulationModel().getCurrentContext());
            project.getSimulationModel().getResultModel().getAllOutputReferences();
            final SimulationModel simulationModel = project.getSimulationModel();
            simulationModel.getPreconditions();
        }
        // Runs whether or not generation succeeded.
        settings.setSimulationType(oldType);

    }


}
