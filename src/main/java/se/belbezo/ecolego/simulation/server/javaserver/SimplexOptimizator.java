/*
 * Fits model input parameters so that simulated outputs match target values, by running an
 * Fminsearch simplex search over a sum of squared deviations. The constructor reads the
 * optimization model's input constraints (start value, lower and upper bound), output constraints,
 * preconditions and settings, then builds the search around the inner MinimizationFunction.
 * Callers use prepareSolve, then iterate until it returns true, then finalizeSolve. prepareSolve
 * pushes each processed parameter's current value into the simulator, each iterate step logs the
 * solver message, and finalizeSolve writes the best point and a summary back into the optimization
 * model. The inner function shares the constraint lists, preconditions and simulator with the
 * outer class, and position i of the search vector maps to input constraint i.
 */
package se.belbezo.ecolego.simulation.server.javaserver;

import java.util.Arrays;
import java.util.List;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.model.InputConstraint;
import se.belbezo.ecolego.simulation.model.OutputConstraint;
import se.belbezo.ecolego.simulation.model.ParameterOptimizationSettings;
import se.belbezo.ecolego.simulation.model.ResultConstraint;
import se.belbezo.ecolego.simulation.model.SimulationPreconditions;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.valuecontainer.MultiDimUtil;
import se.belbezo.math.common.DefaultSimulationLogMessage;
import se.belbezo.math.common.ISimulationLogMessage;
import se.belbezo.math.ode.solvers.message.ISolverMessage;
import se.belbezo.math.optim.AbstractFun;
import se.belbezo.math.optim.Fminsearch;

/**
 * Optimizes model parameters with a simplex search (fminsearch)
 */
public class SimplexOptimizator implements IOptimizator {
    /**
     * Used both to seed parameter inputs before the search and to evaluate every candidate point;
     * feval overwrites the optimized inputs before each solve.
     */
    private final ISimulator simulator;


    /**
     * Built once in the constructor, which copies the start point and bounds into arrays, so later
     * edits to input constraint values or bounds don't reach this search.
     */
    private Fminsearch fminsearch;
    private List<InputConstraint> inputConstraints;
    private List<OutputConstraint> outputConstraints;

    private final EcolegoProject project;
    private SimulationPreconditions preconditions;


    /**
     * Constructs a new simplex optimizer
     *
     * @param simulator
     * @param project
     */
    public SimplexOptimizator(ISimulator simulator, EcolegoProject project) {
        this.simulator = simulator;
        this.project = project;
        createMinimizationFunction();
    }

    /**
     * x0, LB and UB are parallel arrays, one slot per input constraint; for example, two
     * constraints with values 1 and 5 give x0 = {1, 5}, with their bounds in the same positions.
     */
    private void createMinimizationFunction() {
        MinimizationFunction function = new MinimizationFunction();
        this.inputConstraints = project.getSimulationModel().getParameterOptimizationModel().getInputConstraints();
        this.outputConstraints = project.getSimulationModel().getParameterOptimizationModel().getOutputConstraints();
        this.preconditions = project.getSimulationModel().getPreconditions();

        double[] x0 = new double[inputConstraints.size()];
        double[] LB = new double[inputConstraints.size()];
        double[] UB = new double[inputConstraints.size()];

        for (int i = 0; i < inputConstraints.size(); i++) {
            x0[i] = inputConstraints.get(i).getValue();
            LB[i] = inputConstraints.get(i).getLB();
            UB[i] = inputConstraints.get(i).getUB();
        }
        fminsearch = new Fminsearch(function, x0, LB, UB);

        // Tolerances on x and on the function value, plus the evaluation and iteration limits, are
        // read from the settings by key and handed to the search.
        ParameterOptimizationSettings settings = project.getSimulationModel().getParameterOptimizationModel().getSettings();

        fminsearch.setTolX(settings.getDouble(ParameterOptimizationSettings.SETTING_TOL_X.getKey()));
        fminsearch.setMaxFunEvals(settings.getInteger(ParameterOptimizationSettings.SETTING_MAX_FUN_EVAL.getKey()));
        fminsearch.setMaxIter(settings.getInteger(ParameterOptimizationSettings.SETTING_MAX_ITER.getKey()));
        fminsearch.setTolFun(settings.getDouble(ParameterOptimizationSettings.SETTING_TOL_FUN.getKey()));
    }


    @Override
    public void prepareSolve() throws Exception {
        // Sets every processed parameter in the simulator before the search prepares itself, so
        // evaluations see a complete set of inputs.
        addParameters();
        fminsearch.prepareSolve();
    }


    /**
     * Each parameter processing block gets a scalar, vector or matrix input, depending on how many
     * enabled index lists it has. Linked entries take their value from the result model, and the
     * others take the stored property value. A parameter with three or more index lists reaches
     * the default branch and sets nothing.
     */
    private void addParameters() throws Exception {
        for (EntryDataObject<?> edo : project.getSimulationModel().getPreconditions().getParameterProcessingBlocks()) {
            // The cast requires every processing block to be an EcolegoParameter; any other type
            // throws ClassCastException.
            EcolegoParameter p = (EcolegoParameter) edo;
            @SuppressWarnings("unchecked")
            List<IIndex>[] indexLists = DomainUtil.getEnabledIndexListsForScenario(p);
            switch (indexLists.length) {
            case 0:
                Double value = null;
                // Boolean.TRUE.equals treats a null link flag as not linked.
                if (Boolean.TRUE.equals(PropertyHelper.isLinked(p))) {
                    value = project.getSimulationModel().getResultModel().getLinkedValue(p);
                } else {
                    value = PropertyHelper.getValue(p);
                }
                simulator.setInput(p, MultiDimUtil.<Double> wrap(value));
                break;
            case 1:
                // An index list of three entries gives a three-element vector, and slot i comes
                // from index i.
                List<IIndex> indices = indexLists[0];
                int n = indices.size();
                double[] vector = new double[n];
                for (int i = 0; i < n; i++) {
                    IIndex index = indices.get(i);
                    if (Boolean.TRUE.equals(PropertyHelper.isLinked(p, index))) {
                        vector[i] = project.getSimulationModel().getResultModel().getLinkedValue(p, index);
                    } else {
                        vector[i] = PropertyHelper.getValue(p, index);
                    }
                }
                simulator.setInput(p, MultiDimUtil.<Double> wrap(vector));
                break;
            case 2:
                List<IIndex> indices1 = indexLists[0];
                List<IIndex> indices2 = indexLists[1];
                // Rows follow the first index list and columns the second; lists of 2 and 3
                // indices give a 2x3 matrix.
                double[][] matrix = new double[indices1.size()][indices2.size()];
                for (int i = 0; i < indices1.size(); i++) {
                    for (int j = 0; j < indices2.size(); j++) {
                        IIndex i1 = indices1.get(i);
                        IIndex i2 = indices2.get(j);
                        if (Boolean.TRUE.equals(PropertyHelper.isLinked(p, i1, i2))) {
                            matrix[i][j] = project.getSimulationModel().getResultModel().getLinkedValue(p, i1, i2);
                        } else {
                            matrix[i][j] = PropertyHelper.getValue(p, i1, i2);
                        }
                    }
                }
                simulator.setInput(p, MultiDimUtil.<Double> wrap(matrix));
                break;
            default:
                break;
            }
        }
    }


    @Override
    public boolean iterate() throws Exception {
        // Returns true once the search has stopped, which ends the caller's loop.
        boolean done = fminsearch.solveIteration();
        ISolverMessage message = fminsearch.getLog();

        // Each iteration's solver message becomes an information log entry, with its details as
        // the text and the message itself attached.
        simulator.getLog().log(new DefaultSimulationLogMessage(ISimulationLogMessage.EMessageType.INFORMATION, message.getDetails(), 0, null, Arrays.asList(message)));

        return done;
    }


    @Override
    public void finalizeSolve() throws Exception {
        int exit = fminsearch.finalizeSolve();
        storeResults(exit);
    }

    private void storeResults(int exitflag) {
        // Clearing first makes a rerun replace earlier results instead of appending to them. Each
        // input constraint gets one result that pairs its reference with the final x value.
        project.getSimulationModel().getParameterOptimizationModel().getResults().clear();
        double[] x = fminsearch.getX();
        for (int i = 0; i < inputConstraints.size(); i++) {
            project.getSimulationModel().getParameterOptimizationModel().getResults().add(new ResultConstraint(inputConstraints.get(i).getInput(), x[i]));
        }
        StringBuilder infoString = new StringBuilder();
        // Exit flag 0 selects the evaluation-limit message, 1 the converged message, and any other
        // value the error message. The algorithm name, final function value, and iteration and
        // evaluation counts are then appended through format strings.
        if (exitflag == 0) {
            infoString.append(EcolegoMessages.getString("JavaParameterOptimizator.MaxEvalMessage"));
        } else if (exitflag == 1) {
            infoString.append(EcolegoMessages.getString("JavaParameterOptimizator.ConvergedMessage"));
        } else {
            infoString.append(EcolegoMessages.getString("JavaParameterOptimizator.OptimizationErrorMessage"));
        }
        infoString.append(String.format(EcolegoMessages.getString("JavaParameterOptimizator.AlgorithmMessage"), fminsearch.getAlgorithm()));
        infoString.append(String.format(EcolegoMessages.getString("JavaParameterOptimizator.FunctionValueMessage"), fminsearch.getFval()));
        infoString.append(String.format(EcolegoMessages.getString("JavaParameterOptimizator.NumberOfIterationsMessage"), fminsearch.getIterations()));
        infoString.append(String.format(EcolegoMessages.getString("JavaParameterOptimizator.NumberOfEvaluationsMessage"), fminsearch.getFuncCount()));
        project.getSimulationModel().getParameterOptimizationModel().setLog(infoString.toString());
    }


    /**
     * The objective. For a candidate x it sets each input constraint's reference to x[i], runs a
     * full simulation, and returns the summed squared deviations of the outputs. Checked
     * exceptions are wrapped in RuntimeException because feval declares none.
     */
    public class MinimizationFunction extends AbstractFun {

        @Override
        public double feval(double[] x) {
            try {
                for (int i = 0; i < inputConstraints.size(); i++) {
                    InventoryReference ref = inputConstraints.get(i).getInput();
                    simulator.setInput(ref, x[i]);
                }

                simulator.solve();

                double optimize = 0.;

                for (int i = 0; i < outputConstraints.size(); i++) {
                    OutputConstraint con = outputConstraints.get(i);
                    InventoryReference ref = con.getInput();
                    double value = con.getValue();
                    double target;
                    // Time-dependent outputs are read at the position of the output time nearest
                    // the constraint's time point. Arrays.binarySearch needs those times in
                    // ascending order.
                    if (preconditions.isTimeDependent((EntryDataObject<?>) ref.getInventory())) {
                        double[] outputTimes = simulator.getTimePoints();
                        // With output times {0, 10, 20} and time point 12, binarySearch returns
                        // -3, so ins = 2; 12 - 10 = 2 is no more than 20 - 12 = 8, so t = 1. Point
                        // -5 clamps to 0 and point 30 clamps to index 2. A tie goes to the earlier
                        // time.
                        int t = Arrays.binarySearch(outputTimes, con.getTimePoint());
                        if (t < 0) {
                            int ins = -t - 1;
                            if (ins == 0) {
                                t = 0;
                            } else if (ins >= outputTimes.length) {
                                t = outputTimes.length - 1;
                            } else {
                                t = (con.getTimePoint() - outputTimes[ins - 1] <= outputTimes[ins] - con.getTimePoint()) ? ins - 1 : ins;
                            }
                        }
                        target = simulator.getOutput(ref, t);
                    } else {
                        // An output that is not time dependent is read at position 0.
                        target = simulator.getOutput(ref, 0);
                    }
                    final double test;
                    // Here value is the constraint's target and target is the simulated output. A
                    // target of 4 with an output of 5 gives 0.25, which adds 0.0625. A zero target
                    // uses the raw output, so the term is the output squared.
                    if (value != 0.) {
                        test = (target - value) / value; // normalized deviation
                    } else {
                        test = target;
                    }
                    optimize += test * test;
                }

                return optimize;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
