/*
 * Exports the sample values of selected outputs to a delimited text file. exportSamples gathers
 * data from the one archive the references share. It builds a flat column per output, with an
 * iteration column first and an optional time column, and orders the rows by iteration and then by
 * time. writeDelimitedFile writes a header line and one line per row. Iteration values are written
 * as integers, and every field, including the last on a line, is followed by the delimiter.
 */
package se.belbezo.ecolego.io.samplesIO;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Collection;
import java.util.LinkedHashMap;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.facilialib.util.DefaultProgressSupport;

public class SamplesWriter {

    public static enum EExportedVariableType {

        OUTPUTS, INPUTS, ALL
    };

    /**
     * Column order follows the map's insertion order: iteration, then time if present, then
     * outputs in reference order. The number of rows is taken from the iteration column.
     */
    private static void writeDelimitedFile(EcolegoProject project, File file, LinkedHashMap<String, double[]> samplesToExport, String delimiter, DefaultProgressSupport progressSupport) throws Exception {
        BufferedWriter w = new BufferedWriter(new FileWriter(file));
        try {

        //Write header
        String[] header = samplesToExport.keySet().toArray(new String[0]);

        for (String pn : header) {
            w.write(pn);
            w.write(delimiter);
        }
        w.newLine();

        double[] iterationColumn = samplesToExport.get("iteration");
        int nRows = iterationColumn.length;
        //Write values

        for (int k = 0; k < nRows; k++) {
            for (String name : samplesToExport.keySet()) {
                double itk = samplesToExport.get(name)[k];
                if (name.equals("iteration")) {
                    // Iteration values must be whole numbers so they can be written without a
                    // fraction.
                    if ((int) itk != itk) {
                        throw new Exception(EcolegoMessages.getString("SamplesWriter.IterationValueNotIntegerErrorMessage") + itk);
                    } else {
                        w.write("" + (int) itk);
                    }
                } else {
                    w.write("" + itk);
                }
                w.write(delimiter);
            }
            w.newLine();
        }
        } finally {
            w.close();
        }
    }

    /**
     * Signals start and finish to progressSupport; a null result from the collection step means
     * the references span more than one archive.
     */
    public static void exportSamples(Collection<OutputReference> refs, EcolegoProject project, File file, DefaultProgressSupport progressSupport, String delimiter, boolean alwaysIncludeTime) throws Exception {
        progressSupport.notifyStarted();
        LinkedHashMap<String, double[]> samplesToExport = getSamplesForAllTimeAllSimulations(project, refs, alwaysIncludeTime);
        if (samplesToExport == null) {
            throw new Exception("The selected outputs must all belong to the same archive.");
        }
        writeDelimitedFile(project, file, samplesToExport, delimiter, progressSupport);
        progressSupport.notifyFinished();
    }

    /**
     * Collects the sample values of the given outputs. An iteration column is always included; a time column is
     * included if any output is time dependent and the context has time set, or if alwaysIncludeTime is set.
     *
     * @return A Map from output names to flat arrays of values, one entry per iteration and time point (time
     * varies fastest), or null if the references belong to different archives.
     */
    private static LinkedHashMap<String, double[]> getSamplesForAllTimeAllSimulations(EcolegoProject project, Collection<OutputReference> refs, boolean alwaysIncludeTime) throws RepositoryException {
        boolean includeTime = false;
        ContextReference gid = null;
        for (OutputReference ref : refs) {
            ContextReference cid = ref.getContextId();
            includeTime |= project.getSimulationModel().getResultModel().getOutputInfo(ref).isTimeDependent();
            // The first reference fixes the context that is read; later ones only have their
            // archive GUID compared with it.
            if (gid == null) {
                gid = cid;
            } else {
                if (gid.getArchiveGUID() != cid.getArchiveGUID()) {
                    return null;
                }
            }
        }
        SimulationContext context = project.getSimulationModel().getContext(gid);
        includeTime &= context.isTimeSet();
        if (alwaysIncludeTime) {
            includeTime = true;
        }
        int nIter = context.getNumberOfSimulations();
        int nTime = 1;
        if (includeTime) {
            nTime = context.getNumberOfTimePoints();
        }
        double[] parameterSamples;

        LinkedHashMap<String, double[]> inputValues = new LinkedHashMap<String, double[]>();
        double[] iterations = new double[nIter];
        for (int k = 0; k < nIter; k++) {
            iterations[k] = k + 1;
        }
        // The row index is nTime * iter + time; with 3 time points, iteration 2 (iter 1) at its
        // first time point is row 3.
        parameterSamples = new double[(nIter) * (nTime)];
        for (int iter = 0; iter < nIter; iter++) {
            for (int time = 0; time < nTime; time++) {
                parameterSamples[(nTime) * iter + time] = iterations[iter];
            }
        }
        inputValues.put("iteration", parameterSamples);

        if (includeTime) {
            parameterSamples = new double[(nIter) * (nTime)];
            double[] time = context.getTime();
            for (int iter = 0; iter < nIter; iter++) {
                // Repeats the first nTime time values once for each iteration's block of rows.
                System.arraycopy(time, 0, parameterSamples, iter * (nTime), nTime);
            }
            inputValues.put("time", parameterSamples);
        }

        for (OutputReference ref : refs) {
            String name = ref.getName();
            // Outputs named time or iteration are skipped so they do not overwrite the generated
            // columns.
            if (!name.equals("time") && !name.equals("iteration")) {
                parameterSamples = new double[(nIter) * (nTime)];
                for (int iter = 0; iter < nIter; iter++) {
                    double[] resAllTime = new double[nTime];
                    for (int k = 0; k < nTime; k++) {
                        // Builds a reference from the name with an empty first argument; without
                        // time, only time index 0 is read.
                        resAllTime[k] = context.getData(OutputReference.create("", name), k, iter);
                    }
                    System.arraycopy(resAllTime, 0, parameterSamples, iter * (nTime), nTime);
                }
                inputValues.put(name, parameterSamples);
            }
        }

        return inputValues;
    }

}
