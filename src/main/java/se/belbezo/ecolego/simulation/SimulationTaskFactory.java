/*
 * Builds the Task subclasses that SimulationManager runs, each bound to a project, an optional
 * scenario and the shared Client. A task splits its work into setUp, which prepares the project's
 * SimulationModel, execute, which drives the client or server, and done, which publishes results
 * back into the model. When queued, TaskService runs setUp and done on the Swing event thread and
 * execute on its worker thread. The task classes are inner classes, so each instance is tied to
 * the factory that created it.
 */
package se.belbezo.ecolego.simulation;

import java.util.Collections;
import java.util.List;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.client.Client;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.ecolego.simulation.model.SimulationModel;
import se.belbezo.ecolego.simulation.model.SimulationPreconditions;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.ecolego.simulation.server.AbstractServer;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.math.common.SimulationException;

public class SimulationTaskFactory {

    public Task createRunTask(EcolegoProject project, Scenario scenario, Client client) {
        return new RunTask(project, scenario, client);
    }
    
    public Task createOptimizeParametersTask(EcolegoProject project, Client client) {
        return new OptimizeParametersTask(project, client);
    }
    
    public Task createExportModelTask(EcolegoProject project, Client client, String path) {
        return new ExportModelTask(project, client, path);
    }
    
    public Task createClearTask(EcolegoProject project, Client client) {
        return new ClearTask(project, client);
    }
    
    public Task createClearTask(EcolegoProject project, Client client, ESimulationStage stage) {
        return new ClearTask(project, client, stage);
    }

    public Task createParameterProcessTask(EcolegoProject project, Scenario scenario, Client client) {
        return new ParameterProcessTask(project, scenario, client);
    }
    
    /**
     * Prepares the given scenario, runs the simulation on the client, then adds the produced
     * outputs to the project.
     */
    public class RunTask extends Task {
        
        private final EcolegoProject project;
        private final Scenario scenario;

        public RunTask(EcolegoProject project, Scenario scenario, Client client) {
            // The title names the scenario when there is one: a scenario called Base gives the
            // RunForScenarioTitle message formatted with Base. With a null scenario the plain RUN
            // label is used.
            super((scenario != null ? String.format(EcolegoMessages.getString("SimulationTaskFactory.RunForScenarioTitle"), scenario.getName()) : EcolegoLabels.RUN), client);
            
            this.scenario = scenario;
            this.project = project;
        }

        @Override
        public void setUp() throws Exception {
            SimulationModel simulationModel = project.getSimulationModel();
            simulationModel.prepareScenario(scenario);
        }
        
        /**
         * Replaces the base flag-setting abort with a stop request to the client; isAborted stays
         * false, so TaskService still calls done once execute returns.
         */
        @Override
        public void abort() {
            getClient().stopSimulation();
        }
        
        @Override
        public void execute() {
            // setProject comes first so the client starts on this project.
            getClient().setProject(project);
            getClient().startSimulation();
        }
        
        @Override
        public void done() {
            SimulationUtil.addOutputsAfterSimulation(project);
        }
    }
    
    /**
     * Does all its work in setUp, which TaskService runs on the Swing event thread; execute and
     * done do nothing.
     */
    public class ClearTask extends Task {
        private final EcolegoProject project;
        private ESimulationStage stage;
        
        public ClearTask(EcolegoProject project, Client client) {
            super(EcolegoMessages.getString("SimulationTaskFactory.PrepareSimulationTitle"), client);
            this.project = project;
            stage = null;
        }
        
        public ClearTask(EcolegoProject project, Client client, ESimulationStage stage) {
            this(project, client);
            this.stage = stage;
        }
        
        @Override
        public void setUp() throws Exception {
            project.getSimulationModel().prepareSimulation();
        }
        
        @Override
        public void execute() throws Exception {
            
        }
    }
    
    /**
     * Optimises parameters without a scenario: setUp prepares the model with a null scenario
     * before the client is asked to optimise.
     */
    public class OptimizeParametersTask extends Task {
        private final EcolegoProject project;
        
        public OptimizeParametersTask(EcolegoProject project, Client client) {
            super(EcolegoLabels.PARAMETER_OPTIMIZATION, client);
            this.project = project;
        }
        
        @Override
        public void setUp() throws SimulationException, RepositoryException {
            SimulationModel simulationModel = project.getSimulationModel();
            simulationModel.prepareScenario(null);
        }
        
        @Override
        public void abort() {
            
        }
        
        @Override
        public void execute() {
            getClient().setProject(project);
            getClient().optimizeParameters();
        }
        
        @Override
        public void done() {

        }
    }
    
    /**
     * Has no preparation step; execute points the client at the project and exports the model to
     * path. Abort is inherited, so it sets the flag and skips phases not yet started.
     */
    public class ExportModelTask extends Task {
        private final EcolegoProject project;
        private final String path;
        public ExportModelTask(EcolegoProject project, Client client, String path) {
            super(EcolegoMessages.getString("SimulationTaskFactory.ExportModelTitle"), client);
            this.path = path;
            this.project = project;
        }
        
        @Override
        public void setUp() {
            
        }
        
        @Override
        public void execute() {
            getClient().setProject(project);
            getClient().exportModel(path);
        }
    }
    
    /**
     * Generates parameter values for one scenario on the server, then announces the published
     * parameter outputs to the result model.
     */
    public class ParameterProcessTask extends Task {

        private final EcolegoProject project;
        private final Scenario scenario;

        public ParameterProcessTask(EcolegoProject project, Scenario scenario, Client client) {
            super(EcolegoMessages.getString("SimulationTaskFactory.GenerateParametersTitle"), client);
            
            this.project = project;
            this.scenario = scenario;
        }

        @Override
        public void setUp() throws Exception {
            SimulationModel simulationModel = project.getSimulationModel();
            simulationModel.prepareScenario(scenario);
        }
        
        @Override
        public void abort() {
            getClient().stopSimulation();
        }
        
        @Override
        public void execute() {
            // The server is cast to AbstractServer to reach generateParameterValues; a server of
            // another type throws ClassCastException, which TaskService catches and prints.
            getClient().setProject(project);
            ((AbstractServer) getClient().getServer()).generateParameterValues();
        }
        
        @Override
        public void done() {
            
            SimulationModel simulationModel = project.getSimulationModel();
            SimulationPreconditions preconditions = simulationModel.getPreconditions();
            SimulationContext ctx = simulationModel.getCurrentContext();

            // Ids are sorted so the result model receives them in a fixed order, for example [q,
            // a] becomes [a, q], together with the context current after generation.
            List<String> ids = DomainUtil.getIds(preconditions.getPublishedParameterOutputs());
            Collections.sort(ids);
            project.getSimulationModel().getResultModel().notifyAdded(ids, ctx);

        }
    }

    public Task createGenerateSAInputsTask(EcolegoProject project, Scenario scenario, Client client) {
        return new GenerateSAParametervaluesTask(project, scenario, client);
    }
    
    public Task createSimulateSAOutputsProcessTask(EcolegoProject project, Scenario scenario, Client client) {
        return new SimulateSAOutputsProcessTask(project, scenario, client);
    }
    
    public Task createRunAllSAProcessTask(EcolegoProject project, Scenario scenario, Client client) {
        return new RunAllSAProcessTask(project, scenario, client);
    }
}
