/*
 * Simulates output values for sensitivity analysis without generating parameter values, using
 * whatever context the simulation model currently holds. setUp looks up the context for the
 * scenario, saves the old simulation type and switches the settings to sensitivity analysis;
 * unlike the other tasks, it does not prepare the scenario. execute does nothing unless the model
 * has a current context, and it sets the done flag only when the server call completes. done
 * announces the published output ids only in that case. The saved type is restored by done, by
 * abort and by a failed execute.
 */
package se.belbezo.ecolego.simulation;

import java.util.Collections;
import java.util.List;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.client.Client;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.ecolego.simulation.model.SimulationModel;
import se.belbezo.ecolego.simulation.model.SimulationPreconditions;
import se.belbezo.ecolego.simulation.server.AbstractServer;
import se.belbezo.facilialib.domain.common.DomainUtil;

public class SimulateSAOutputsProcessTask extends Task {

    private final EcolegoProject project;
    private boolean done;
    private SimulationSettings.SimulationType oldType;
    private SimulationSettings settings;
    private final Scenario scenario;
    private SimulationContext simulationContext;
    private ContextReference contextRef;

    public SimulateSAOutputsProcessTask(EcolegoProject project,
            Scenario scenario, Client client) {
        super((scenario != null) ? String.format(EcolegoMessages.getString("SimulateSAOutputsProcessTask.ForScenarioTitle" ),scenario.getName())
                : EcolegoMessages.getString("SimulateSAOutputsProcessTask.Title" ), client);
        this.project = project;
        this.scenario = scenario;

    }


    @Override
    public void setUp() throws Exception {

        final SimulationModel simulationModel = project.getSimulationModel();
        simulationContext = simulationModel.getContext(scenario, null);

        settings = project.getDataModel().getSimulationSettings();
        // Captured before setSensitivityAnalysis, so that every restore returns to the earlier
        // type rather than sensitivity analysis.
        oldType = settings.getSimulationType();
        settings.setSensitivityAnalysis();


    }


    @Override
    public void abort() {
        // The client's simulation is stopped before the settings are put back.
        getClient().stopSimulation();
        settings.setSimulationType(oldType);
    }


    @Override
    public void execute() {
        // Cleared so that a skipped or failed run never reports success left over from an earlier
        // call.
        done = false;
        // Without a current context no simulation is attempted, done stays false, and done() only
        // restores the simulation type.
        if(project.getSimulationModel().getCurrentContext() != null){
            try {
                try {
                    // The project is set on the client before the server, cast to AbstractServer,
                    // simulates outputs; any failure, including the cast, restores the type and
                    // returns with done still false.
                    getClient().setProject(project);
                    ((AbstractServer)getClient().getServer()).simulateOutputValues();
                } catch (Exception e) {
                    // The exception is printed and not rethrown; done stays false after a
                    // failed simulation.
                    settings.setSimulationType(oldType);
                    e.printStackTrace();
                    return;
                }
            } finally {
            }
            // Reached only when a current context existed and the simulation call returned
            // normally.
            done = true;
        }
    }

    @Override
    public void done() {
        // Collects the published outputs of all four stages plus "time", sorts them by string
        // order and passes them to the result model with the current context, as
        // RunAllSAProcessTask does.
        if (done) {
            final SimulationModel simulationModel = project.getSimulationModel();
            final SimulationPreconditions preconditions = simulationModel.getPreconditions();
            final SimulationContext ctx = simulationModel.getCurrentContext();
            List<String> ids;
            ids = DomainUtil.getIds(preconditions.getPublishedParameterOutputs());
            ids.addAll(DomainUtil.getIds(preconditions.getPublishedPreProcessingOutputs()));
            ids.addAll(DomainUtil.getIds(preconditions.getPublishedSimulationOutputs()));
            ids.addAll(DomainUtil.getIds(preconditions.getPublishedPostProcessingOutputs()));
            ids.add("time");
            Collections.sort(ids);
            project.getSimulationModel().getResultModel().notifyAdded(ids, ctx);
        }
        // Restored on every call, including when execute skipped the simulation for lack of a
        // context.
        settings.setSimulationType(oldType);
    }

}
