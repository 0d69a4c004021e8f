/*
 * Imports sample values from a delimited text file into a simulation context. readFile must run
 * first: it loads each column into an array keyed by its header and expects an iteration column.
 * It checks that the iteration numbers are integers 1..n with no gaps and, when a time column
 * exists, that every iteration has the same number of distinct time points. store then picks or
 * creates the context. storeSamples groups the columns by inventory id, registers index lists and
 * an OutputInfo for each id, and writes the values for each iteration and time point. The parsed
 * columns and the iteration count are held in fields between these calls.
 */
package se.belbezo.ecolego.io.samplesIO;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.simulation.ESimulationStage;
import se.belbezo.ecolego.simulation.OutputIndexList;
import se.belbezo.ecolego.simulation.OutputInfo;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.ecolego.simulation.model.SimulationModel;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.valuecontainer.MultiDimUtil;
import se.belbezo.facilialib.util.ArrayUtil;
import se.belbezo.facilialib.util.DefaultProgressSupport;

public class SamplesReader {

    /**
     * Column arrays keyed by header text, one value per data row; set by readFile and read by
     * store.
     */
    private HashMap<String, double[]> data;
    private Double[] time;
    /**
     * Highest iteration number, which equals the number of distinct iterations once readFile's
     * checks pass.
     */
    private int nIterations;
    /**
     * Count of columns other than time and iteration.
     */
    private int numberOfParameters;

    public static enum EImportedVariableType {
        OUTPUTS, INPUTS
    };

    public void readFile(File file, DefaultProgressSupport support, String delimiter) throws Exception {
        data = readDelimitedFile(file, delimiter, support);
        double[] iterationValues = data.get("iteration");
        // Works on a clone so the row-ordered iterationValues used below is not reordered by the
        // sort.
        double[] iterationSorted = iterationValues.clone();
        iterationSorted = ArrayUtil.unique(iterationSorted);
        Arrays.sort(iterationSorted);
        numberOfParameters = data.keySet().size();
        if (data.keySet().contains("time")) {
            numberOfParameters--;
        }
        if (data.keySet().contains("iteration")) {
            numberOfParameters--;
        }
        // After sorting, the distinct values must be exactly 1, 2, ..., n: rows {1,1,2,3,3} give
        // {1,2,3} and pass, while {1,3} fails at 3 because k+1 is 2 there.
        if (iterationSorted[0] != 1.0) {
            throw new Exception("Iteration values does not start with 1");
        }
        for (int k = 0; k < iterationSorted.length; k++) {
            double val = iterationSorted[k];
            if ((int) val != val) {
                throw new Exception("Iteration value is not an integer: " + val);
            } else if (val != k + 1) {
                throw new Exception("Iteration value is inconsistent: " + val);
            }
        }
        // Once the sequence check has passed, the last value is both the maximum and the number of
        // iterations.
        nIterations = (int) iterationSorted[iterationSorted.length - 1];
        double[] timeValues = data.get("time");
        if (timeValues != null) {
            // Distinct time values in first-seen order; only its size is used.
            ArrayList<Double> timeSet = new ArrayList<Double>();
            for (int k = 0; k < timeValues.length; k++) {
                double val = timeValues[k];
                if (!timeSet.contains(val)) {
                    timeSet.add(val);
                }
            }
            // Collects each iteration's time values; a time repeated within one iteration is
            // rejected.
            HashMap<Integer, HashSet<Double>> iterationToTimePointsMap = new HashMap<Integer, HashSet<Double>>();
            for (int k = 0; k < iterationValues.length; k++) {
                int iteration = (int) iterationValues[k];
                HashSet<Double> currhits = iterationToTimePointsMap.get(iteration);
                if (currhits == null) {
                    currhits = new HashSet<Double>();
                    iterationToTimePointsMap.put(iteration, currhits);
                }
                Double time = timeValues[k];
                if (currhits.contains(time)) {
                    throw new Exception("Time already specified for iteration " + iteration);
                } else {
                    currhits.add(time);
                }
            }
            // Every iteration must hold as many distinct times as the whole file; with times
            // {0,1,2} overall and iteration 2 holding only {0,1}, this throws.
            int nTime = timeSet.size();
            for (int k = 0; k < iterationValues.length; k++) {
                int iteration = (int) iterationValues[k];
                HashSet<Double> timesForIteration = iterationToTimePointsMap.get(iteration);
                if (timesForIteration.size() != nTime) {
                    throw new Exception("Each iteration must have the same number of time points");
                }
            }
            // The rows must fill the iteration-by-time grid exactly: 3 iterations and 4 time
            // points need 12 rows.
            int nTotal = nIterations * nTime;
            if (iterationValues.length != nTotal) {
                throw new Exception("Each iteration must have the same number of time points");
            }
        } else {
            this.time = new Double[]{0.0};
        }
    }

    public int getIterations() {
        return nIterations;
    }

    /**
     * Cuts the name at its first dot, so run.final.csv gives run; a name with no dot, or one that
     * starts with a dot, is returned whole.
     */
    public static String createArchiveNameFromFile(File file) {
        String name = file.getName();
        int ind = name.indexOf(".");
        if (ind > 0) {
            name = name.substring(0, ind);
        }
        return name;
    }

    /**
     * Requires the context to already hold nIterations simulations. Writes the samples, then
     * reports the distinct inventory ids of the stored columns to the result model. For inputs,
     * the new column ids come first and any probabilistic input ids already recorded are appended
     * after them.
     */
    private void store(SimulationContext context, EImportedVariableType storageType, boolean createArchive) throws Exception {
        if (context.getNumberOfSimulations() != nIterations) {
            throw new ArrayIndexOutOfBoundsException("Number of simulation mismatch");
        }
        storeSamples(context, data, nIterations, storageType);
        List<String> addedIDs = new ArrayList<String>();
        List<String> addedNames = new ArrayList<String>();
        for (String s : data.keySet()) {
            if (!s.equals("iteration") && !s.equals("time")) {
                addedIDs.add(s);
                String name = InventoryReference.getInventoryId(s);
                if (!addedNames.contains(name)) {
                    addedNames.add(name);
                }
            }
        }
        SimulationModel simulationModel = context.getParent();
        simulationModel.getResultModel().notifyAdded(addedNames, context);

        if (storageType == EImportedVariableType.INPUTS) {
            List<String> currIDs = context.getSimulationInfo().getProbablisticInputIds();
            if (currIDs != null) {
                addedIDs.addAll(currIDs);
            }
            context.getSimulationInfo().setProbablisticInputIds(addedIDs);
        }
    }

    /**
     * Turns the column map into context data. Input samples may not have a time column. Time
     * values are de-duplicated and sorted ascending, so each row's time maps to one fixed index.
     */
    private static void storeSamples(SimulationContext cx, HashMap<String, double[]> from, int nIter, EImportedVariableType variableType) throws RepositoryException,
            IllegalArgumentException {
        cx.setNumberOfSimulations(nIter);
        double[] timeValues = from.get("time");
        double[] iterationValues = from.get("iteration");
        boolean isTimeDep = timeValues != null;
        if (isTimeDep && variableType == EImportedVariableType.INPUTS) {
            throw new IllegalArgumentException("Data for input parameters cannot be time dependent");
        }
        int nTime = 0;
        Double[] time = null;
        if (timeValues != null) {
            HashSet<Double> timeSet = new HashSet<Double>();
            for (int k = 0; k < timeValues.length; k++) {
                timeSet.add(timeValues[k]);
            }
            time = timeSet.toArray(new Double[0]);
            Arrays.sort(time);
            nTime = time.length;
        } else {
            time = new Double[]{0.0};
            nTime = 1;
        }
        // Per inventory id, one list per index position holding the distinct index names seen in
        // its columns, in first-seen order; columns with index pairs (a,p), (b,p), (a,q) give
        // [a,b] and [p,q].
        Map<String, List<String>[]> collectedIndices = new HashMap<String, List<String>[]>();
        int count = 1;
        for (String ref : from.keySet()) {
            String id = InventoryReference.getInventoryId(ref);
            String[] indices = InventoryReference.getIndexIds(ref);
            List<String>[] lists = collectedIndices.get(id);
            if (lists == null) {
                lists = new List[indices.length];
                for (int i = 0; i < lists.length; i++) {
                    lists[i] = new ArrayList<String>();
                }
                collectedIndices.put(id, lists);
            }
            for (int i = 0; i < indices.length; i++) {
                String index = indices[i];
                if (lists[i].indexOf(index) == -1) {
                    lists[i].add(index);
                }
            }
        }
        Map<String, OutputInfo> outputInfos = new HashMap<String, OutputInfo>();
        // Keyed by list content, because List equality compares elements, so ids with the same
        // index names in the same order share one OutputIndexList.
        Map<List<String>, OutputIndexList> outputListCache = new HashMap<List<String>, OutputIndexList>();
        for (String id : collectedIndices.keySet()) {
            List<String>[] lists = collectedIndices.get(id);
            OutputIndexList[] outputIndices = new OutputIndexList[lists.length];
            for (int i = 0; i < lists.length; i++) {
                List<String> list = lists[i];
                outputIndices[i] = outputListCache.get(list);
                if (outputIndices[i] == null) {
                    // The counter is never reset during the call, and names already in the context
                    // are skipped, so each new list gets a numeric name the context does not yet
                    // use.
                    while (cx.getIndexList("" + count) != null) {
                        count++;
                    }
                    outputIndices[i] = new OutputIndexList("" + count, list);
                    outputListCache.put(list, outputIndices[i]);
                    cx.addIndexList(outputIndices[i]);

                }
            }
            // Inputs are tagged for parameter processing, outputs for the simulation stage.
            ESimulationStage simStage = variableType == EImportedVariableType.INPUTS ? ESimulationStage.PARAMETER_PROCESSING : ESimulationStage.SIMULATION;
            OutputInfo info = new OutputInfo(GUID.create(), id, simStage, isTimeDep, outputIndices);
            info.setPublished(true);
            info.setAllProbabilistic(true);
            outputInfos.put(id, info);
        }
        //All infos are prepared for the coming import and we can safely put it in the context
        for (OutputInfo info : outputInfos.values()) {
            cx.putInfo(info);
        }
        if (isTimeDep) {
            cx.setTime(ArrayUtil.toDoubleArray(time));
        }
        HashMap<String, Object> to = new HashMap<String, Object>();
        for (String name : from.keySet()) {
            if (!name.equals("time") && !name.equals("iteration")) {
                String parName = InventoryReference.getInventoryId(name);
                OutputInfo info = outputInfos.get(parName);
                int dim = info.getDimension();
                Object currValue = to.get(parName);
                if (currValue == null) {
                    // The shape is iteration, time, then one extent per index dimension. Scalars
                    // use boxed Double and the other cases use primitive double, so every case can
                    // be cast to Object[][] at the end.
                    int[] dims = new int[dim + 1 + 1];
                    switch (dim) {
                        case 0:
                            dims[0] = nIter;
                            dims[1] = nTime;
                            currValue = java.lang.reflect.Array.newInstance(Double.class, dims);
                            break;
                        case 1:
                            dims[0] = nIter;
                            dims[1] = nTime;
                            dims[2] = info.getSize(0);
                            currValue = java.lang.reflect.Array.newInstance(Double.TYPE, dims);
                            break;
                        case 2:
                            dims[0] = nIter;
                            dims[1] = nTime;
                            dims[2] = info.getSize(0);
                            dims[3] = info.getSize(1);
                            currValue = java.lang.reflect.Array.newInstance(Double.TYPE, dims);
                            break;
                    }
                    to.put(parName, currValue);
                }
                double[] readValues = from.get(name);
                String[] indexNames = InventoryReference.getIndexIds(name);
                // Each column needs one value per iteration and time pair; 5 iterations by 3 time
                // points need 15 rows.
                int nTotalRows = nTime * nIter;
                if (nTotalRows != readValues.length) {
                    throw new RepositoryException("The number of time points are not equal for all iterations.");
                }
                for (int rowIndex = 0; rowIndex < nTotalRows; rowIndex++) {
                    // Iterations are numbered from 1 in the file, so iteration 1 fills slot 0.
                    int iterationIndex = (int) iterationValues[rowIndex] - 1;
                    int timeIndex = 0;
                    if (isTimeDep) {
                        double timeValue = timeValues[rowIndex];
                        // The position in the sorted distinct times; time 2.5 among {0.0, 2.5,
                        // 10.0} gives 1.
                        timeIndex = ArrayUtil.indexOf(time, timeValue);
                    }
                    switch (dim) {
                        case 0:
                            // Scalar value
                            Double[][] scalarValue = (Double[][]) currValue;
                            scalarValue[iterationIndex][timeIndex] = readValues[rowIndex];
                            break;
                        case 1:
                            // Vector value
                            double[][][] vectorValue = (double[][][]) currValue;
                            // Maps this column's index names to positions within the id's index
                            // lists.
                            int ix1 = info.getIndices(indexNames)[0];
                            vectorValue[iterationIndex][timeIndex][ix1] = readValues[rowIndex];
                            break;
                        case 2:
                            // Matrix value
                            double[][][][] matrixValue = (double[][][][]) currValue;
                            ix1 = info.getIndices(indexNames)[0];
                            int ix2 = info.getIndices(indexNames)[1];
                            matrixValue[iterationIndex][timeIndex][ix1][ix2] = readValues[rowIndex];
                            break;
                    }
                }
            }
        }
        // Gives the context one slice per iteration and time point; each slice is a Double,
        // double[] or double[][], wrapped by MultiDimUtil.
        for (String id : to.keySet()) {
            Object value = to.get(id);
            for (int it = 0; it < nIter; it++) {
                for (int tk = 0; tk < nTime; tk++) {
                    cx.putData(id, tk, it, MultiDimUtil.wrap(((Object[][]) value)[it][tk]));
                }
            }
        }
    }

    /**
     * Creates a new context with a fresh GUID, marks it probabilistic with sampleSize simulations,
     * and names it archiveName followed by a space and any name the context already had.
     */
    public static SimulationContext createArchive(EcolegoProject project, int sampleSize, String archiveName) throws RepositoryException {
        SimulationModel model = project.getSimulationModel();
        SimulationContext context = null;
        context = model.createContext(null, GUID.create(), true);
        String name = archiveName;
        String oldName = context.getSimulationInfo().getName();
        if (oldName != null) {
            name = archiveName + " " + oldName;
        }
        context.getSimulationInfo().setName(name);
        context.setNumberOfSimulations(sampleSize);
        context.getSimulationInfo().setSimulationType(SimulationSettings.SimulationType.PROBABILISTIC);
        return context;
    }

    /**
     * Sizes every column by counting lines first, starting at -1 so the header is excluded. The
     * header tokens name the columns. Each later line fills the columns left to right, with tokens
     * parsed as doubles. Scanner treats the delimiter as a regular expression. Before each row,
     * progress is reported as the percentage of data rows already read.
     */
    private static HashMap<String, double[]> readDelimitedFile(File file, String delimiter, DefaultProgressSupport progressSupport) throws FileNotFoundException {

        HashMap<String, double[]> res = new HashMap<String, double[]>();

        int nRows = -1;
        Scanner sc3 = new Scanner(file);
        while (sc3.hasNext()) {
            sc3.nextLine();
            nRows++;
        }
        sc3.close();
        Scanner outerScanner = new Scanner(file);
        try {
        outerScanner.useDelimiter(delimiter);
        String line = outerScanner.nextLine();
        Scanner innerScanner = new Scanner(line);
        innerScanner.useDelimiter(delimiter);
        List<String> header = new ArrayList<String>();
        while (innerScanner.hasNext()) {
            String tok = innerScanner.next();
            header.add(tok);
            res.put(tok, new double[nRows]);
        }
        int rowCount = 0;
        while (outerScanner.hasNext()) {
            progressSupport.notifyProgress((int) ((rowCount * 1.0 / nRows) * 100));
            line = outerScanner.nextLine();
            innerScanner = new Scanner(line);
            innerScanner.useDelimiter(delimiter);
            int c = 0;
            while (innerScanner.hasNext()) {
                String tok = innerScanner.next();
                res.get(header.get(c))[rowCount] = Double.parseDouble(tok);
                c++;
            }
            rowCount++;
        }
        return res;
        } finally {
            outerScanner.close();
        }
    }

    /**
     * Prefers the model's current context. Otherwise returns the single non-archived context, or
     * null when there is none or more than one.
     */
    private SimulationContext getCurrentOrActiveContext(EcolegoProject project) {
        SimulationModel sm = project.getSimulationModel();
        ContextReference cxref = sm.getCurrentContextReference();
        SimulationContext cx = null;
        if (cxref != null) {
            cx = project.getSimulationModel().getContext(cxref);
        } else {
            // Counts the contexts that are not archived; the loop below runs only when exactly one
            // remains.
            int nonArchives = sm.getContexts().size() - sm.getArchivedContexts().size();
            boolean hasValidContext = nonArchives == 1;
            if (hasValidContext) {
                for (SimulationContext context : sm.getContexts()) {
                    if (!sm.getArchivedContexts().contains(context)) {
                        cx = context;
                    }
                }
            }
        }

        return cx;
    }

    /**
     * A non-null archiveName creates a new archive sized by the iteration count from readFile.
     * Otherwise the samples go into the current or only active context, and the private store
     * checks that its simulation count matches.
     */
    public SimulationContext store(EcolegoProject project, EImportedVariableType type, String archiveName) throws Exception {
        SimulationContext cx = null;
        boolean createNewArchive = archiveName != null;
        if (createNewArchive) {
            cx = createArchive(project, getIterations(), archiveName);
        } else {
            cx = getCurrentOrActiveContext(project);
        }
        if (cx == null) {
            throw new Exception("Cannot import samples. There was no simulation context");
        }
        store(cx, type, archiveName != null);
        return cx;
    }

    /**
     * Only meaningful after readFile.
     */
    public int getNumberOfParameters() {
        return numberOfParameters;
    }
}
