/*
 * Runs a full sensitivity analysis for one scenario, with the server generating parameter values
 * and then simulating output values in the same execute call. setUp saves the current simulation
 * type, switches the settings to sensitivity analysis and prepares the scenario. Abort, a failed
 * execute and done all restore the saved type. done announces the published output ids to the
 * result model only when execute finished both steps without an exception.
 */
package se.belbezo.ecolego.simulation;

import java.util.Collections;
import java.util.List;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.client.Client;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.ecolego.simulation.model.SimulationModel;
import se.belbezo.ecolego.simulation.model.SimulationPreconditions;
import se.belbezo.ecolego.simulation.server.AbstractServer;
import se.belbezo.facilialib.domain.common.DomainUtil;

public class RunAllSAProcessTask extends Task {

    /**
     * Saved in setUp before the switch to sensitivity analysis, so abort and done rely on setUp
     * having run first.
     */
    private SimulationSettings.SimulationType oldType;
    private final EcolegoProject project;
    private final Scenario scenario;
    private SimulationSettings settings;
    private boolean done;


    public RunAllSAProcessTask(EcolegoProject project, Scenario scenario, Client client) {
        super((scenario != null) ? String.format(EcolegoMessages.getString("RunAllSAProcessTask.ForScenarioTitle"), scenario.getName())
                : EcolegoMessages.getString("RunAllSAProcessTask.Title"), client);
        this.project = project;
        this.scenario = scenario;
    }


    @Override
    public void setUp() throws Exception {
        settings = project.getDataModel().getSimulationSettings();
        oldType = settings.getSimulationType();

        // Must follow the read of the old type above, or every later restore would bring
        // sensitivity analysis back.
        settings.setSensitivityAnalysis();

        /*
         * Get the simulation model and prepare it.
         */
        final SimulationModel simulationModel = project.getSimulationModel();
        simulationModel.prepareScenario(scenario);
    }


    @Override
    public void abort() {
        getClient().stopSimulation();
        settings.setSimulationType(oldType);
    }

    @Override
    public void execute() {
        // Cleared first so a failed run cannot inherit success from an earlier call.
        done = false;
        try {
            try {
                // The project is handed to the client first, and parameter values are generated
                // before outputs are simulated. An exception in either step, including a failed
                // cast to AbstractServer, skips the remaining step.
                getClient().setProject(project);
                ((AbstractServer) getClient().getServer()).generateParameterValues();
                ((AbstractServer)getClient().getServer()).simulateOutputValues();
            } catch (Exception e) {
                // The exception is printed and not rethrown; execute returns with done left
                // false.
                settings.setSimulationType(oldType);
                e.printStackTrace();
                return;
            }
        } finally {
        }
        // Reached only when both server calls returned normally.
        done = true;

    }

    @Override
    public void done() {
        if (done) {
            final SimulationModel simulationModel = project.getSimulationModel();
            final SimulationPreconditions preconditions = simulationModel.getPreconditions();
            final SimulationContext ctx = simulationModel.getCurrentContext();
            List<String> ids;
            // Ids of published parameter, pre-processing, simulation and post-processing outputs
            // are joined with "time" and sorted in natural string order. For example, ids "x" and
            // "a" become "a", "time", "x" before the result model is notified with the current
            // context.
            ids = DomainUtil.getIds(preconditions.getPublishedParameterOutputs());
            ids.addAll(DomainUtil.getIds(preconditions.getPublishedPreProcessingOutputs()));
            ids.addAll(DomainUtil.getIds(preconditions.getPublishedSimulationOutputs()));
            ids.addAll(DomainUtil.getIds(preconditions.getPublishedPostProcessingOutputs()));
            ids.add("time");
            Collections.sort(ids);
            project.getSimulationModel().getResultModel().notifyAdded(ids, ctx);
        }
        // Runs on success and failure alike.
        settings.setSimulationType(oldType);
    }
}
