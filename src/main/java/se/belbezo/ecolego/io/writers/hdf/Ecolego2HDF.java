/*
 * Writes Ecolego simulation results to HDF5 files, one dataset per output or per index
 * combination, with attributes saying whether the data is time-dependent and probabilistic and how
 * probabilistic samples were reduced. A fluent builder from from(project) collects either output
 * ids plus contexts or explicit output references, turns them into a map from context to ids in
 * makeItSo, and hands that map to export, which writes one file per context. The exportToHDF
 * overloads take a path string and use either the current context or every non-archive context.
 * Both routes end in writeOutputReference, which reads data from a SimulationContext and, for
 * probabilistic outputs, either keeps the raw samples or reduces them with the private mean, min,
 * max and quantile helpers. All file access goes through the static HDF5 helper: each step opens
 * the file by path, writes, and closes it again.
 */
package se.belbezo.ecolego.io.writers.hdf;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import hdf.hdf5lib.H5;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.simulation.OutputIndexList;
import se.belbezo.ecolego.simulation.OutputInfo;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.facilialib.benchmark.Clock;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.util.IProgressSupport;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.CacheUtil;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.math.io.HDF5;

public class Ecolego2HDF
{

    /**
     * Turns off log4j logging for the H5 class as soon as this class loads, so the setting holds
     * for every export in the JVM.
     */
    static
    {
        Logger.getLogger(H5.class).setLevel(Level.OFF);
    }

    /**
     * Decides how probabilistic outputs are stored: ALL keeps every simulation's value, MEAN keeps
     * their mean, and DESCRIPTIVE keeps six statistics; deterministic outputs are written the same
     * way whatever is chosen.
     */
    public static enum Processing
    {
        ALL("- All -"),
        MEAN("Mean"),
        DESCRIPTIVE("Descriptive");

        /**
         * Label returned by toString; the "Probabilistic data" attribute values written to the
         * file are separate strings and do not use it.
         */
        final String name;

        private Processing(String name)
        {
            this.name = name;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    /**
     * Nothing is written until makeItSo is called on the returned builder.
     */
    public static HDFExporterBuilder from(EcolegoProject project)
    {
        return new HDFExporterBuilder(project);
    }

    /**
     * Ids and references are mutually exclusive, and each setter that takes a collection replaces
     * the earlier value rather than merging with it.
     */
    public static class HDFExporterBuilder
    {

        private EcolegoProject project;
        /**
         * Stays empty until ids(...) swaps in an immutable copy; emptiness is how makeItSo and
         * references(...) tell that no ids were given.
         */
        private Set<String> ids = new HashSet<>();
        private Set<OutputReference> references = new HashSet<>();
        /**
         * Starts as a mutable HashSet so addScenario can add to it; contexts(...) swaps in an
         * immutable copy, and an addScenario or allScenarios call after that throws
         * UnsupportedOperationException.
         */
        private Set<ContextReference> contexts = new HashSet<>();
        private boolean includeTime = true;
        private Processing processing = Processing.ALL;
        private File file;
        private IProgressSupport support;

        public HDFExporterBuilder(EcolegoProject project)
        {
            this.project = project;
        }

        public HDFExporterBuilder context(ContextReference ctxRef)
        {
            addContext(ctxRef);
            return this;
        }

        public void addContext(ContextReference ctxRef)
        {

        }

        /**
         * Adds one reference per non-archive context of the project, built from that context's
         * scenario name with null as the second argument.
         */
        public HDFExporterBuilder allScenarios()
        {
            for(SimulationContext context : project.getSimulationModel().getContexts()) {
                if(!context.isArchive()) {
                    addScenario(context.getScenario());
                }
            }
            return this;
        }

        public HDFExporterBuilder addScenario(String scenario)
        {
            contexts.add(new ContextReference(scenario, null));
            return this;
        }

        public HDFExporterBuilder contexts(Collection<ContextReference> ctxRefs)
        {
            Preconditions.checkArgument(!CollectionUtil.isEmpty(ctxRefs), "No contexts given");
            contexts = ImmutableSet.copyOf(ctxRefs);
            return this;
        }

        public HDFExporterBuilder ids(String... ids)
        {
            return ids(ImmutableSet.copyOf(ids));
        }

        public HDFExporterBuilder ids(Collection<String> ids)
        {
            Preconditions.checkArgument(!CollectionUtil.isEmpty(ids), "No ids given");
            // checkState is used because a clash with earlier references is a builder-state error,
            // reported as IllegalStateException rather than IllegalArgumentException.
            Preconditions.checkState(references.isEmpty(), "You cannot add both references and ids to results to the same exporter");
            this.ids = ImmutableSet.copyOf(ids);
            return this;
        }

        public HDFExporterBuilder includeTime(boolean includeTime)
        {
            this.includeTime = includeTime;
            return this;
        }

        public HDFExporterBuilder references(OutputReference... references)
        {
            return references(ImmutableSet.copyOf(references));
        }

        public HDFExporterBuilder references(Collection<OutputReference> references)
        {
            Preconditions.checkArgument(!CollectionUtil.isEmpty(references), "No references given");
            // The mirror of the check in ids(...): whichever of the two is called second fails.
            Preconditions.checkState(ids.isEmpty(), "You cannot add both references and ids to results to the same exporter");
            this.references = ImmutableSet.copyOf(references);
            return this;
        }

        /**
         * A null value is accepted here but makes the switch on processing throw
         * NullPointerException as soon as a probabilistic output is written.
         */
        public HDFExporterBuilder processing(Processing prob)
        {
            processing = prob;
            return this;
        }

        /**
         * Required; export rejects a null file before any HDF work.
         */
        public HDFExporterBuilder to(File file)
        {
            this.file = file;
            return this;
        }

        /**
         * Returns void, so it cannot be chained; a null support is replaced by
         * IProgressSupport.NULL_SUPPORT inside export.
         */
        public void reportTo(IProgressSupport support)
        {
            this.support = support;
        }

        /**
         * Builds the context-to-ids map and exports it. With ids, every context gets the same id
         * set; with references, the map is filled from each reference's context id and output id,
         * so contexts set on the builder are not used. Throws IllegalArgumentException when
         * neither ids nor references were given.
         */
        public List<File> makeItSo() throws Exception
        {
            Map<ContextReference, Set<String>> idsPerContext = new HashMap<>();
            if(references.isEmpty()) {
                if(ids.isEmpty()) {
                    throw new IllegalArgumentException("Neither ids or references given of what to export.");
                }
                if(CollectionUtil.isEmpty(contexts)) {
                    // With no context given, a single ContextReference(null, null) is used; export
                    // sees no scenario on it and keeps the file name. It is stored back into the
                    // builder, so a later makeItSo call reuses it.
                    contexts = ImmutableSet.of(new ContextReference(null, null));
                }
                for(ContextReference ctxRef : contexts) {
                    idsPerContext.put(ctxRef, ids);
                }
            }
            else {
                for(OutputReference ref : references) {
                    CacheUtil.addToSetCache(ref.getContextId(), ref.getOutputId(), idsPerContext);
                }
            }
            return export(project, idsPerContext, file, includeTime, processing, support);
        }
    }

    /**
     * With exactly one context the given file is used unchanged, even when that context has a
     * scenario. With several, a context with a scenario writes to a sibling file where every ".h5"
     * in the name becomes "_<scenario>.h5", e.g. results.h5 with scenario Base gives
     * results_Base.h5, while a context without a scenario writes to the given file itself. The
     * returned files follow the map's iteration order.
     */
    public static List<File> export(EcolegoProject project, Map<ContextReference, Set<String>> idsPerContext, final File file, boolean includeTime, Processing prob, final IProgressSupport support)
            throws Exception
    {
        if(idsPerContext.size() == 1) {
            final ContextReference ctxRef = CollectionUtil.getFirst(idsPerContext.keySet());
            final Set<String> ids = idsPerContext.get(ctxRef);
            export(project, ctxRef, ids, file, includeTime, prob, support);
            return Arrays.asList(file);
        }

        List<File> files = new ArrayList<File>();
        for(Iterator<Map.Entry<ContextReference, Set<String>>> iterator = idsPerContext.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<ContextReference, Set<String>> entry = iterator.next();
            final ContextReference ctxRef = entry.getKey();
            final Set<String> ids = entry.getValue();
            final File targetFile;
            if(ctxRef.getScenario() != null) {
                String fileName = file.getName();
                fileName = file.getName().replace(".h5", "_" + ctxRef.getScenario() + ".h5");
                targetFile = new File(file.getParentFile(), fileName);
            }
            else {
                targetFile = file;
            }
            export(project, ctxRef, ids, targetFile, includeTime, prob, support);
            files.add(targetFile);
        }

        return files;
    }

    /**
     * Rebuilds the file from scratch: it deletes whatever is at the path, writes the index lists
     * used by the requested outputs, then writes each output and, if asked, the time series. Each
     * output step reopens the same path and adds to it.
     */
    public static void export(EcolegoProject project, ContextReference ctxRef, Collection<String> ids, File file, boolean exportTime, Processing processing, IProgressSupport support)
            throws Exception
    {
        Preconditions.checkNotNull(file, "No file was given");
        Preconditions.checkNotNull(ctxRef, "No context given");
        // An empty id collection is rejected here, so a file is never created without outputs.
        Preconditions.checkArgument(!CollectionUtil.isEmpty(ids), "No result ids were given.");

        if(support == null) {
            support = IProgressSupport.NULL_SUPPORT;
        }

        HDF5.disableErrorLogs();
        String path = file.getAbsolutePath();
        // Deleting before creating makes the result hold only this call's data, not outputs left
        // over from an earlier export to the same path.
        HDF5.deleteFile(path);
        HDF5.createFile(path);
        HDF5.openFile(path);
        try {
            final SimulationContext ctx = project.getSimulationModel().getContext(ctxRef);

            // Ids without output info in this context are dropped; collecting into a set writes
            // each distinct index list once, under /IndexLists/<name>, even when several outputs
            // share it.
            Set<OutputIndexList> indexLists = ids.stream()
                    .map(ctx::getOutputInfo)
                    .filter(info -> info != null)
                    .flatMap(info -> Arrays.stream(info.getAllIndexNames()))
                    .collect(Collectors.toSet());

            for(OutputIndexList indexList : indexLists) {
                HDF5.writeData("/IndexLists/", indexList.getName(), indexList.toArray());
            }
        } finally {
            // Closing in finally keeps a failure while reading the index lists from leaving the
            // file open before the per-output writes reopen it.
            HDF5.closeFile();
        }
        for(String id : ids) {
            exportOutput(project, ctxRef, file, id, processing);
        }
        // The time series is added unless "time" was already requested, so it is never written
        // twice; exportOutput writes nothing if the context has no output info for it.
        if(exportTime && !ids.contains("time")) {
            exportOutput(project, ctxRef, file, "time", processing);
        }
        HDF5.close();
    }

    /**
     * Adds one output to an existing file and writes nothing at all when the context has no output
     * info for the id. The id's dots become HDF groups: "a.b.c" gives group path "/a/b/" and
     * dataset name "c", and an id without a dot, such as "x", gives path "/" and name "x". The
     * file is closed in finally even if a write fails.
     */
    public static void exportOutput(EcolegoProject project, ContextReference ctxRef, File file, String id, Processing processing)
            throws Exception
    {
        final SimulationContext ctx = project.getSimulationModel().getContext(ctxRef);
        String filePath = file.getAbsolutePath();
        OutputInfo info = ctx.getOutputInfo(id);
        if(info != null) {

            try {

                String name = id.substring(id.lastIndexOf(".") + 1);
                // The substring keeps everything of the slash-joined id except the last segment;
                // for "a.b.c" that is "a/b/", as 5 minus 1 characters.
                String path = "/" + id.replace(".", "/").substring(0, id.length() - name.length());

                boolean isTime = info.isTimeDependent();
                boolean isProb = info.isAnyIndexProbabilistic();

                HDF5.openFile(filePath);

                // Each index combination from info.iterator becomes its own dataset beneath a
                // group named after the output: for indices i1 and i2 of "a.b.c", the reference is
                // "a.b.c[i1][i2]" and the data goes to path "/a/b/c/i1/" with name "i2", the last
                // index name being split off as the dataset name.
                if(info.getDimension() > 0) {
                    Iterator<String[]> names = info.iterator();
                    while(names.hasNext()) {
                        String idref = id;
                        String thepath = path + name;
                        String[] namev = names.next();
                        for(int j = 0; j < namev.length; j++) {
                            idref += "[" + namev[j] + "]";
                            thepath += "/" + namev[j];
                        }
                        OutputReference oref = OutputReference.create(ctxRef, idref);
                        writeOutputReference(ctx, oref, thepath.substring(0, thepath.lastIndexOf("/") + 1),
                                thepath.substring(thepath.lastIndexOf("/") + 1), processing, isTime, isProb);
                    }

                    // Records the names of the index lists the output runs over, attached to the
                    // object at path and name, which here is the group holding the per-index
                    // datasets.
                    HDF5.writeAttribute(path, name, "IndexList", info.getIndexListNames());
                }
                else {
                    OutputReference oref = OutputReference.create(ctxRef, id);
                    writeOutputReference(ctx, oref, path, name, processing, isTime, isProb);
                }

                // Flags are stored as integers 1 or 0; the "Probabilistic data" string describes
                // the stored layout, and the DESCRIPTIVE column order matches the arrays built in
                // writeOutputReference.
                HDF5.writeAttribute(path, name, "Time", isTime ? 1 : 0);
                HDF5.writeAttribute(path, name, "Probabilistic", isProb ? 1 : 0);
                if(isProb) {
                    switch(processing) {
                        case ALL:
                            HDF5.writeAttribute(path, name, "Probabilistic data", "RAW");
                            break;
                        case MEAN:
                            HDF5.writeAttribute(path, name, "Probabilistic data", "MEAN");
                            break;
                        case DESCRIPTIVE:
                            HDF5.writeAttribute(path, name, "Probabilistic data", "MIN,5%,MEAN,MEDIAN,95%,MAX");
                            break;
                        default:
                    }
                }
            } finally {
                HDF5.closeFile();
            }
        }

    }

    /**
     * These overloads fill in defaults, the current context and Processing.ALL, and turn lists
     * into arrays before reaching the methods that do the work.
     */
    public static void exportToHDF(final EcolegoProject proj, String file, List<String> ids) throws Exception
    {
        exportToHDF(proj, file, ids, true);
    }

    public static void exportToHDF(final EcolegoProject proj, String file, List<String> ids, Processing prob) throws Exception
    {
        exportToHDF(proj, file, ids, true, prob);
    }

    public static void exportToHDF(final EcolegoProject proj, String file, List<String> ids, boolean current) throws Exception
    {
        exportToHDF(proj, file, ids, current, Processing.ALL);
    }

    public static void exportToHDF(final EcolegoProject proj, String file, List<String> ids, boolean current, Processing prob) throws Exception
    {
        exportToHDF(proj, file, ids.toArray(new String[ids.size()]), current, prob);
    }

    public static void exportToHDF(final EcolegoProject proj, String file, String[] ids) throws Exception
    {
        exportToHDF(proj, file, ids, true);
    }

    public static void exportToHDF(final EcolegoProject proj, String file, String[] ids, Processing prob)
            throws Exception
    {
        exportToHDF(proj, file, ids, true, prob);
    }

    public static void exportToHDF(final EcolegoProject proj, String file, String id) throws Exception
    {
        exportToHDF(proj, file, id, true);
    }

    public static void exportToHDF(final EcolegoProject proj, String file, String id, Processing prob)
            throws Exception
    {
        exportToHDF(proj, file, id, true, prob);
    }

    public static void exportToHDF(final EcolegoProject proj, String file, String id, boolean current) throws Exception
    {
        exportToHDF(proj, file, id, current, Processing.ALL);
    }

    /**
     * With current set, only the project's current context is exported; otherwise each non-archive
     * context writes to its own file, named with "_<scenario>" before ".h5" when it has a
     * scenario. This path neither deletes nor creates the file: it writes into whatever is already
     * at that path.
     */
    public static void exportToHDF(final EcolegoProject proj, String file, String id, boolean current, Processing prob)
            throws Exception
    {
        if(current) {
            exportToHDF(proj.getSimulationModel().getCurrentContext(), file, id, prob);
        }
        else {
            for(SimulationContext simulationContext : proj.getSimulationModel().getContexts()) {
                if(simulationContext.isArchive()) {
                    continue;
                }
                String fileName = file;
                if(simulationContext.getScenario() != null) {
                    fileName = fileName.replace(".h5", "_" + simulationContext.getScenario() + ".h5");
                }
                exportToHDF(simulationContext, fileName, id, prob);
            }
        }
    }

    public static void exportToHDF(final EcolegoProject proj, String file, String[] ids, boolean current) throws Exception
    {
        exportToHDF(proj, file, ids, current, Processing.ALL);
    }

    /**
     * Starts a fresh file (one per non-archive context when current is false), writes each
     * requested output and the time series, then reopens the file to add index lists. Unlike
     * export, the lists come from the project's data model rather than from the exported outputs.
     */
    public static void exportToHDF(final EcolegoProject proj, String file, String[] ids, boolean current, Processing prob)
            throws Exception
    {
        if(current) {
            HDF5.deleteFile(file);
            HDF5.createFile(file);
            for(String id : ids) {
                exportToHDF(proj, file, id, true, prob);
            }
            // The time series goes through the overload that passes Processing.ALL, whatever prob
            // was given.
            exportToHDF(proj, file, "time", true);
            HDF5.openFile(file);
            try {
            for(EcolegoIndexList il : proj.getDataModel().getIndexListModel()) {
                List<IIndex> enabledIndices = il.getEnabled();
                // Only lists with at least one enabled index that are also implicitly enabled are
                // written, each as the ids of its enabled indices.
                if(enabledIndices.size() > 0 && il.isImplicitlyEnabled()) {

                    String[] indexIds = new String[enabledIndices.size()];
                    for(int i = 0; i < indexIds.length; i++)
                        indexIds[i] = enabledIndices.get(i).getId();
                    HDF5.writeData("/IndexLists/", il.getName(), indexIds);
                }
            }
            } finally {
                HDF5.closeFile();
            }
        } else {
            for(SimulationContext sc : proj.getSimulationModel().getContexts()) {
                if(sc.isArchive()) {
                    continue;
                }
                String fileName = file;
                if(sc.getScenario() != null) {
                    fileName = fileName.replace(".h5", "_" + sc.getScenario() + ".h5");
                }
                HDF5.deleteFile(fileName);
                HDF5.createFile(fileName);
                for(String id : ids) {
                    // Ids the context does not contain are reported on standard output and
                    // skipped, so one missing output does not stop the other files.
                    if(sc.contains(id)) {
                        exportToHDF(sc, fileName, id, prob);
                    }
                    else {
                        System.out.println("SimulationContext " + sc.getFileName() + " has no id (with data) named " + id);
                    }
                }
                exportToHDF(sc, fileName, "time");
                HDF5.openFile(fileName);
                try {
                for(EcolegoIndexList il : proj.getDataModel().getIndexListModel()) {
                    List<IIndex> enabledIndices = il.getEnabled();
                    if(enabledIndices.size() > 0 && il.isImplicitlyEnabled()) {

                        String[] indexIds = new String[enabledIndices.size()];
                        for(int i = 0; i < indexIds.length; i++)
                            indexIds[i] = enabledIndices.get(i).getId();
                        HDF5.writeData("/IndexLists/", il.getName(), indexIds);
                    }
                }
                } finally {
                    HDF5.closeFile();
                }

            }
        }
    }

    public static void exportToHDF(SimulationContext simulationContext, String file, String id) throws Exception
    {
        exportToHDF(simulationContext, file, id, Processing.ALL);
    }

    /**
     * Writes one output of the given context into an existing file, using the same group and
     * dataset layout and attributes as exportOutput; the output references are built from the
     * context's own reference. Nothing is written when the context has no output info for the id.
     */
    public static void exportToHDF(SimulationContext simulationContext, String file, String id, Processing prob)
            throws Exception
    {
        OutputInfo info = simulationContext.getOutputInfo(id);
        if(info != null) {

            String name = id.substring(id.lastIndexOf(".") + 1);
            String path = "/" + id.replace(".", "/").substring(0, id.length() - name.length());

            boolean isTime = info.isTimeDependent();
            boolean isProb = info.isAnyIndexProbabilistic();

            HDF5.openFile(file);

            if(info.getDimension() > 0) {
                Iterator<String[]> names = info.iterator();
                while(names.hasNext()) {
                    String idref = id;
                    String thepath = path + name;
                    String[] namev = names.next();
                    for(int j = 0; j < namev.length; j++) {
                        idref += "[" + namev[j] + "]";
                        thepath += "/" + namev[j];
                    }
                    OutputReference oref = OutputReference.create(simulationContext.getReference(), idref);
                    writeOutputReference(simulationContext, oref, thepath.substring(0, thepath.lastIndexOf("/") + 1),
                            thepath.substring(thepath.lastIndexOf("/") + 1), prob, isTime, isProb);
                }

                HDF5.writeAttribute(path, name, "IndexList", info.getIndexListNames());
            }
            else {
                OutputReference oref = OutputReference.create(simulationContext.getReference(), id);
                writeOutputReference(simulationContext, oref, path, name, prob, isTime, isProb);
            }

            HDF5.writeAttribute(path, name, "Time", isTime ? 1 : 0);
            HDF5.writeAttribute(path, name, "Probabilistic", isProb ? 1 : 0);
            if(isProb) {
                switch(prob) {
                    case ALL:
                        HDF5.writeAttribute(path, name, "Probabilistic data", "RAW");
                        break;
                    case MEAN:
                        HDF5.writeAttribute(path, name, "Probabilistic data", "MEAN");
                        break;
                    case DESCRIPTIVE:
                        HDF5.writeAttribute(path, name, "Probabilistic data", "MIN,5%,MEAN,MEDIAN,95%,MAX");
                        break;
                    default:
                }
            }

            HDF5.closeFile();
        }

    }

    /**
     * Reads one output reference from the context and writes it as a single dataset whose shape
     * depends on the flags and on prob. The second argument of getDataForAllSimulations is the
     * time-point index, so time-dependent data loops over it while time-independent data reads
     * index 0.
     */
    private static void writeOutputReference(SimulationContext simulationContext, OutputReference oref, String path,
            String name, Processing prob, boolean isTime, boolean isProb) throws Exception
    {
        if(isTime) {
            // We are dealing with time-dependent data here
            if(isProb) {
                int ntime = simulationContext.getNumberOfTimePoints();
                // We are dealing with probabilistic data here
                switch(prob) {
                    case ALL:
                        // ALL writes an ntime by simulations matrix: row i holds every
                        // simulation's value at time point i.
                        double[][] r = new double[ntime][];
                        for(int i = 0; i < r.length; i++) {
                            r[i] = simulationContext.getDataForAllSimulations(oref, i);
                        }
                        HDF5.writeData(path, name, r);
                        break;
                    case MEAN:
                        // MEAN reduces each time point to the mean over simulations, giving one
                        // value per time point.
                        double[] m = new double[ntime];
                        for(int i = 0; i < ntime; i++) {
                            m[i] = mean(simulationContext.getDataForAllSimulations(oref, i));
                        }
                        HDF5.writeData(path, name, m);
                        break;
                    case DESCRIPTIVE:
                        // DESCRIPTIVE writes an ntime by 6 matrix, each row holding min, 5%
                        // quantile, mean, median, 95% quantile and max in the order named by the
                        // "Probabilistic data" attribute.
                        double[][] d = new double[ntime][];
                        for(int i = 0; i < ntime; i++) {
                            double[] rawi = simulationContext.getDataForAllSimulations(oref, i);
                            d[i] = new double[] {min(rawi), quantile(rawi, .05), mean(rawi), quantile(rawi, .5), quantile(rawi, .95), max(rawi)};
                        }
                        HDF5.writeData(path, name, d);
                        break;
                }
            }
            else {
                // Without sampling, the output is a plain series across all time points, read with
                // 0 as the second argument.
                double[] d = simulationContext.getDataForAllTimePoints(oref, 0);
                HDF5.writeData(path, name, d);
            }

        }
        else {
            // We are dealing with time-independent data here
            if(isProb) {
                // We are dealing with probabilistic data here
                double[] d = simulationContext.getDataForAllSimulations(oref, 0);
                // MEAN writes one scalar and DESCRIPTIVE a 6-element vector; a null prob makes
                // this switch throw NullPointerException.
                switch(prob) {
                    case ALL:
                        HDF5.writeData(path, name, d);
                        break;
                    case MEAN:
                        HDF5.writeData(path, name, mean(d));
                        break;
                    case DESCRIPTIVE:
                        HDF5.writeData(path, name,
                                new double[] {min(d), quantile(d, .05), mean(d), quantile(d, .5), quantile(d, .95), max(d)});
                        break;
                }
            }
            else {
                // We are dealing with deterministic data
                double d = simulationContext.getData(oref, 0, 0);
                // A deterministic, time-independent output is one value, read at indices 0 and 0
                // and written as a scalar dataset.
                HDF5.writeData(path, name, d);
            }
        }
    }

    /**
     * Returns NaN for null or empty input, which also keeps sum from being called without a first
     * element; e.g. {1, 2, 6} gives 9 / 3 = 3.
     */
    private static double mean(double... x)
    {
        if(x == null || x.length == 0) {
            return Double.NaN;
        }
        return sum(x) / (double) x.length;
    }

    /**
     * Like min and max below, this needs at least one element: x[0] on an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    private static double sum(double... x)
    {
        double sum = x[0];
        for(int i = 1; i < x.length; ++i) {
            sum += x[i];
        }
        return sum;
    }

    private static double min(double... x)
    {
        double min = x[0];
        for(int i = 1; i < x.length; ++i) {
            if(x[i] < min) {
                min = x[i];
            }
        }
        return min;
    }

    private static double max(double... x)
    {
        double max = x[0];
        for(int i = 1; i < x.length; ++i) {
            if(x[i] > max) {
                max = x[i];
            }
        }
        return max;
    }

    /**
     * Returns NaN for empty input or p outside 0 to 1. The median is computed exactly; any other p
     * is found by linear interpolation between sorted values placed at positions (i - 0.5) / n,
     * padded with min at position 0 and max at position 1. For x = {3, 1, 2} and p = 0.25 the
     * positions are 0, 0.167, 0.5, 0.833, 1 against values 1, 1, 2, 3, 3, so the result is (0.25 -
     * 0.167) / (0.5 - 0.167) * (2 - 1) + 1 = 1.25.
     */
    private static double quantile(double[] x, double p)
    {
        if(x == null || x.length == 0 || p > 1 || p < 0) {
            return Double.NaN;
        }
        int n = x.length;
        // Exact equality holds for the .5 literal passed by writeOutputReference, so the median
        // branch is taken there.
        if(p == .5) {
            // Sorting a copy leaves the caller's array, which is reused for the other statistics,
            // in its original order.
            double[] xx = Arrays.copyOf(x, x.length);
            Arrays.sort(xx);
            // True for odd n: n = 5 returns xx[2], while n = 4 averages xx[1] and xx[2].
            if(n - 2 * (n / 2) == 1) {
                return xx[(n + 1) / 2 - 1];
            }
            else {
                return (xx[n / 2 - 1] + xx[n / 2]) / 2;
            }
        }
        // Two extra slots hold the padding at positions 0 and 1, so p below 0.5 / n or above 1 -
        // 0.5 / n still lands between two entries.
        double[] xx = new double[n + 2];
        double[] pp = new double[n + 2];
        for(int i = 1; i < n + 1; ++i) {
            xx[i] = x[i - 1];
            pp[i] = (i - .5) / n;
        }
        xx[0] = min(x);
        xx[n + 1] = max(x);
        pp[0] = 0;
        pp[n + 1] = 1;

        // Only the values are sorted; pp already ascends by construction and the padded min and
        // max stay at the two ends, so position j of both arrays still pairs the j-th smallest
        // value with its plotting position.
        Arrays.sort(xx);

        // Stops at the first j whose position is not below p; p = 0 stops at j = 1 and returns
        // xx[0], the minimum, and p = 1 stops at the last slot.
        int j = 1;
        while(j < n + 2 && p > pp[j]) {
            j++;
        }
        return ((p - pp[j - 1]) / (pp[j] - pp[j - 1]) * (xx[j] - xx[j - 1])) + xx[j - 1];
    }

    /**
     * Runs the exporter by hand: it initialises the application, exports every configured output
     * of a deterministic project per scenario, then exports a probabilistic project three times,
     * once per Processing mode, printing how long each export took.
     */
    public static void main(String[] args) throws Exception
    {

        String deterministicProjectPath = "H:/Example/Assessment/Simulation/Results/UnitReleaseBase/LandscapeMainChain_UnitReleaseBase.eas";
        String probabilisticProjectPath = "H:/test.eas";

        System.out.println("Initializing..");
        Resources.setApplicationDir(new File("../Ecolego 6/."));
        Initializer.init(false);
        Clock clock = new Clock();

        System.out.println("Opening deterministic assessment file " + deterministicProjectPath);
        EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().openProject(new File(deterministicProjectPath));
        List<EntryDataObject<?>> outputs = project.getDataModel().getSimulationSettings().getOutputs();
        String[] variables = new String[outputs.size()];
        for(int i = 0; i < variables.length; i++) {
            variables[i] = outputs.get(i).getId();
        }
        clock.start();
        System.out.println("Export deterministic ids to results file...");
        Ecolego2HDF.exportToHDF(project, "L:/det.h5", variables, false);
        System.out.println("Export finished in " + clock.getFormattedTime() + "");

        System.out.println("Opening probabilistic assessment file " + probabilisticProjectPath);
        EcolegoProject pproject = (EcolegoProject) Workspace.getWorkspace().openProject(new File(probabilisticProjectPath));
        List<EntryDataObject<?>> poutputs = pproject.getDataModel().getSimulationSettings().getOutputs();
        String[] pvariables = new String[poutputs.size()];
        for(int i = 0; i < pvariables.length; i++) {
            pvariables[i] = poutputs.get(i).getId();
        }

        clock.start();
        System.out.println("Export raw probabilistic ids to results file...");
        Ecolego2HDF.exportToHDF(pproject, "H:/prob_RAW.h5", pvariables, false);
        System.out.println("Export finished in " + clock.getFormattedTime() + "");

        clock.start();
        System.out.println("Export mean probabilistic ids to results file...");
        Ecolego2HDF.exportToHDF(pproject, "H:/prob_MEAN.h5", pvariables, false, Processing.MEAN);
        System.out.println("Export finished in " + clock.getFormattedTime() + "");

        clock.start();
        System.out.println("Export descriptive probabilistic ids to results file...");
        Ecolego2HDF.exportToHDF(pproject, "H:/prob_DESCRIPTIVE.h5", pvariables, false, Processing.DESCRIPTIVE);
        System.out.println("Export finished in " + clock.getFormattedTime() + "");

    }
}
