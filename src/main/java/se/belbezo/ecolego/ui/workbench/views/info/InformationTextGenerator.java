/*
 * Builds the HTML fragments shown as information text for model objects, simulation results,
 * functions, validation messages and plain values. addInfo is the entry point: it picks a builder
 * by the runtime type of its argument, and every builder appends table markup to the caller's
 * StringBuilder. Data objects are laid out as three buffers (a header, detail rows and summary
 * tables) that appendSection joins in that order. Equations go through a pipeline: parseConditions
 * rewrites ternary tokens into Condition objects, and writeEquationConditions prints them as
 * indented if/else/end blocks. Three instance flags shape the output (detailed,
 * autoGenerateSymbols and writeEquationDescription), and addInfo resets the last two on every call
 * from a preference and a constant.
 */
package se.belbezo.ecolego.ui.workbench.views.info;

import com.google.common.collect.Sets;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.message.AbstractValidationMessage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileSystemView;

import org.jfree.chart.JFreeChart;

import se.belbezo.ecolego.domain.Aggregate;
import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.CompartmentEntry;
import se.belbezo.ecolego.domain.Connector;
import se.belbezo.ecolego.domain.Delay;
import se.belbezo.ecolego.domain.DelayEntry;
import se.belbezo.ecolego.domain.DiscreteEvent;
import se.belbezo.ecolego.domain.DiscreteEventEntry;
import se.belbezo.ecolego.domain.ETimeDependence;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.ExpressionEntry;
import se.belbezo.ecolego.domain.ExternalModelResult;
import se.belbezo.ecolego.domain.GeneralVariable;
import se.belbezo.ecolego.domain.IndexOperation;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.MinMax;
import se.belbezo.ecolego.domain.ModelInput;
import se.belbezo.ecolego.domain.ModelOutput;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.PDF;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.domain.RecorderEntry;
import se.belbezo.ecolego.domain.RunningMean;
import se.belbezo.ecolego.domain.Snapshot;
import se.belbezo.ecolego.domain.SnapshotEntry;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.TransferEntry;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.block.EEvaluationMode;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.block.IModelInterface;
import se.belbezo.ecolego.domain.model.ChangeTracker;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.ProbabilisticSettings;
import se.belbezo.ecolego.domain.model.ProjectProperties;
import se.belbezo.ecolego.domain.model.ScriptInfo;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.domain.model.SolverSettingInfo;
import se.belbezo.ecolego.domain.parser.ParserUtil;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.io.ImageRepository;
import se.belbezo.ecolego.presentation.DefaultDocument;
import se.belbezo.ecolego.presentation.model.DocumentModel;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.ecolego.simulation.model.SimulationInfo;
import se.belbezo.ecolego.simulation.server.javaserver.writers.ClassWriterUtil;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.editors.LookupTableEditingTool;
import se.belbezo.ecolego.ui.workbench.views.errors.ErrorTablePanel;
import se.belbezo.ecolego.ui.workbench.views.report.ReportUtil;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.IValidateable;
import se.belbezo.facilialib.domain.NuclideDecayPair;
import se.belbezo.facilialib.domain.common.DefaultIndex;
import se.belbezo.facilialib.domain.common.DefaultNuclide;
import se.belbezo.facilialib.domain.common.DefaultSymbol;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.IComment;
import se.belbezo.facilialib.domain.common.ICommentable;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.common.IFunction;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.Pair;
import se.belbezo.facilialib.domain.model.NuclideDecayModel;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.parser.OperatorSource;
import se.belbezo.facilialib.domain.validation.SourceValidationMessage;
import se.belbezo.facilialib.domain.valuecontainer.IIndexList;
import se.belbezo.facilialib.gui.component.AbstractInformationTextGenerator;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.facilialib.util.HTMLUtil;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;
import se.belbezo.math.common.PropertyInfo;

/**
 * Generates the HTML information text shown for model objects.
 */
public class InformationTextGenerator extends AbstractInformationTextGenerator {

    /**
     * Orders index tuples by the text of Arrays.toString, so the order is purely lexicographic on
     * each element's toString. For the texts "[10]" and "[9]", "[10]" sorts first because '1'
     * precedes '9'.
     */
    public static class IndexComparator implements Comparator<Object[]> {

        public int compare(Object[] o1, Object[] o2) {

            // Simple hack to get it fast while not fully reliable

            String t1 = Arrays.toString(o1);
            String t2 = Arrays.toString(o2);

            return t1.compareTo(t2);
        }
    }

    /**
     * Sorts the index-column strings of writeSummaryTable so that a row keyed by the DEFAULT label
     * is listed before every other row, and the rest follow natural String order.
     */
    public static class DefaultRowComparator implements Comparator<String> {
        public int compare(String o1, String o2) {
            if (EcolegoLabels.DEFAULT.equals(o1)) {
                return -1;
            }

            if (EcolegoLabels.DEFAULT.equals(o2)) {
                return 1;
            }

            return o1.compareTo(o2);
        }
    }

    /**
     * A one-element index tuple. writeEquationSummary puts it in place of the real indices of the
     * default row, so writeSummaryTable renders that row's index cell from it rather than from the
     * explicit indices that shared the default's values.
     */
    public static final Object[] DEFAULT_INDEX = new Object[] { new DefaultIndex(EcolegoLabels.DEFAULT) };

    /**
     * If object is a collection, addInfo will only print out something for a
     * certain amount of objects.
     */
    private static final int MAX_NUMBER_OF_OBJECTS = 10;

    /**
     * When false, addEntryInfo writes only the header, and addDataObjectInfo skips the detail
     * rows, comments and validation table. A root subsystem still gets its contents listing.
     */
    private boolean detailed = true;;

    /**
     * Chooses in createSymbol between symbol HTML and raw names, and turns multiplication tokens
     * into a middle dot. addInfo overwrites it from the "information.symbols" preference on each
     * call, so setting it before addInfo has no effect there.
     */
    private boolean autoGenerateSymbols = false;
    /**
     * Gates the "where" table of referenced objects that addDetailedInfo writes after an equation
     * summary. addInfo sets it to true on every call.
     */
    private boolean writeEquationDescription = false;

    public Comparator<Object> getComparator() {
        return RendererUtil.BY_TEXT;
    }

    /**
     * Returns the autoGenerateSymbols.
     * 
     * @return boolean
     */
    public boolean isAutoGenerateSymbols() {
        return autoGenerateSymbols;
    }

    /**
     * See {@link #isAutoGenerateSymbols()}
     * 
     * @param autoGenerateSymbols
     *            The autoGenerateSymbols to set.
     */
    public void setAutoGenerateSymbols(boolean autoGenerateSymbols) {
        this.autoGenerateSymbols = autoGenerateSymbols;
    }

    /**
     * Returns the writeEquationDescription.
     * 
     * @return boolean
     */
    public boolean isWriteEquationDescription() {
        return writeEquationDescription;
    }

    /**
     * See {@link #isWriteEquationDescription()}
     * 
     * @param writeEquationDescription
     *            The writeEquationDescription to set.
     */
    public void setWriteEquationDescription(boolean writeEquationDescription) {
        this.writeEquationDescription = writeEquationDescription;
    }

    /**
     * @return boolean
     */
    public boolean isDetailed() {
        return detailed;
    }

    /**
     * @param detailed
     */
    @Override
    public void setDetailed(boolean detailed) {
        this.detailed = detailed;
    }

    private final boolean prettyPrint = true;

    /**
     * Each call first consumes the thread's interrupt flag: Thread.interrupted both tests and
     * clears it, so a cancelled generation returns at once with nothing appended. The branch order
     * matters because some types fit several checks; functions are tested before data objects, and
     * source validation messages before general validateables.
     */
    @SuppressWarnings("unchecked")
    public void addInfo(Object o, StringBuilder tooltip) {
        if (Thread.interrupted()) {
            return;
        }
        // The preference is read fresh on each call, so a change takes effect with the next text
        // generated, including the recursive calls for collection elements.
        boolean autoGenerateSymbols = Resources.getBooleanPreference("information.symbols");

        setAutoGenerateSymbols(autoGenerateSymbols);
        setWriteEquationDescription(true);

        // Index lists are collections but are left out of this branch, so they fall through to the
        // type checks below instead of being expanded element by element.
        if (o instanceof Collection && !(o instanceof IIndexList)) {
            Iterator<?> i = ((Collection) o).iterator();

            int c = 0;
            // The post-increment admits c = 0 through 9 and fails at 10, so at most ten elements
            // are rendered. hasNext is tested first, so the short-circuit never skips an element
            // without counting it.
            while (i.hasNext() && c++ < MAX_NUMBER_OF_OBJECTS) {
                // Each element gets its own buffer so that elements producing no text can be
                // dropped without leaving a separator behind.
                StringBuilder tip = new StringBuilder();
                addInfo(i.next(), tip);

                if (tip.length() > 0) {
                    tooltip.append(tip);

                    // The separator depends only on the iterator having more elements. With twelve
                    // elements, one is still appended after the tenth even though the loop stops
                    // there.
                    if (i.hasNext()) {
                        tooltip.append("<tr></tr>");
                    }
                }

            }
        } else if (o instanceof IFunction) {
            addFunctionInfo(tooltip, (IFunction) o);
            writeReferencedBy(tooltip, (IFunction) o);
        } else if (o instanceof IDataObject) {

            Util.breakpointEventThread();
            // Only the project itself or an object that belongs to a data model gets the full
            // description. printHistory is still called for every data object.
            DataModel dataModel = DataModel.getDataModel((IModelNode) o);

            if (o instanceof EcolegoProject || dataModel != null) {
                addDataObjectInfo(tooltip, (IDataObject) o);
            }

            printHistory(tooltip, (IDataObject) o);

        } else if (o instanceof ContextReference) {
            addContextInfo(tooltip, (ContextReference) o);
        } else if (o instanceof ValueContainerEntry) {
            addEntryInfo(tooltip, (ValueContainerEntry) o);

        } else if (o instanceof OutputReference) {

            writeTableRow(tooltip, EcolegoLabels.OUTPUT, o.toString());

            // The output reference is shown by its own text, and its id is then looked up in the
            // global finder. The block row appears only when that lookup finds an object.
            DataObjectFinder finder = Util.getFinder();
            IDataObject dataObject = finder.getById(((OutputReference) o).getOutputId());

            if (dataObject != null) {
                writeTableRow(tooltip, EcolegoLabels.BLOCK, dataObject);
            }

        } else if (o instanceof SourceValidationMessage) {
            addValidationInfo(tooltip, (SourceValidationMessage) o);

        } else if (o instanceof IValidateable) {
            addValidatableInfo(tooltip, (IValidateable) o);

        } else if (o != null) {
            tooltip.append(o.toString());
        }
    }

    /**
     * Describes a finished simulation run. Nothing is appended when the project's simulation model
     * has no context for the reference. The header, settings and totals go into three separate
     * buffers that appendSection combines.
     */
    private void addContextInfo(StringBuilder tooltip, ContextReference o) {
        final EcolegoProject project = Util.getProject();

        SimulationContext ctx = project.getSimulationModel().getContext(o);
        if (ctx != null) {

            SimulationInfo info = ctx.getSimulationInfo();
            StringBuilder basic = new StringBuilder();
            basic.append("<table><tr><td class=\"basic\">");
            basic.append("<b>");
            String name = info.getName();
            // The title falls back from the run's name to its scenario, and then to its formatted
            // date. The date is therefore read whenever both name and scenario are null.
            if (name == null) {
                name = info.getScenario();
            }
            if (name == null) {
                name = StringUtil.getFormattedTime(info.getDate().getTime());
            }

            basic.append(EcolegoLabels.SIMULATION).append(" ");

            basic.append(name);
            basic.append("</b>");
            basic.append("</td></tr></table>");
            StringBuilder detail = new StringBuilder();

            writeTableRow(detail, EcolegoLabels.DATE, info.getDate());

            writeTableRow(detail, EcolegoLabels.SCENARIO, info.getScenario());

            writeTableRow(detail, EcolegoLabels.TYPE, info.getSimulationType());
            writeTableRow(detail, EcolegoLabels.METHOD, info.getMethod());

            // Without a time unit the times are shown as the number followed by a single trailing
            // space, since the empty unit is still joined with " ".
            String timeUnit = info.getTimeUnit() != null ? info.getTimeUnit().getFullName() : "";

            writeTableRow(detail, SimulationSettings.SETTING_START_TIME.getName(), info.getStartTime() + " "
                    + timeUnit);
            writeTableRow(detail, SimulationSettings.SETTING_END_TIME.getName(),
                    info.getEndTime() + " " + timeUnit);
            // The solver row appears only when a solver is recorded, and shows its display name
            // followed by its internal name in parentheses.
            if (info.getSolver() != null) {
                writeTableRow(detail, EcolegoLabels.SOLVER,
                        info.getSolver().getDisplayName() + " (" + info.getSolver().getName() + ")");
            }

            writeTableRow(detail, SolverSettingInfo.ABS_ERROR_TOLERANCE.getName(), info.getAbsTol());
            writeTableRow(detail, SolverSettingInfo.REL_ERROR_TOLERANCE.getName(), info.getRelTol());
            writeTableRow(detail, SimulationSettings.SETTING_BATCH_MODE.getName(),
                    info.isBatchMode() ? EcolegoLabels.YES : EcolegoLabels.NO);
            writeTableRow(detail, SimulationSettings.SETTING_USE_CACHE.getName(), info.isCacheMode() ? EcolegoLabels.YES
                    : EcolegoLabels.NO);
            writeTableRow(detail, SimulationSettings.SETTING_USE_INTERNAL_CACHE.getName(),
                    info.isInternalCacheMode() ? EcolegoLabels.YES : EcolegoLabels.NO);

            StringBuilder summary = new StringBuilder();
            writeTableRow(summary, EcolegoMessages.getString("TotalSimulationTimeLabel"),
                    StringUtil.getFormattedTimeShort(info.getTotalSimulationTime()));
            writeTableRow(summary, EcolegoMessages.getString("NumberOfOutputsLabel"), ctx.getNumberOfOutputs());
            writeTableRow(summary, ProbabilisticSettings.SETTING_NUMBER_OF_SIMULATIONS.getName(),
                    ctx.getNumberOfSimulations());
            writeTableRow(summary, EcolegoMessages.getString("NumberOfTimePointsLabel"), ctx.getNumberOfTimePoints());
            writeTableRow(summary, EcolegoMessages.getString("SizeOfDataLabel"),
                    StringUtil.getFormattedMemoryShort(ctx.getFileSize()));

            appendSection(tooltip, basic, detail, summary);
        }
    }

    private void printHistory(StringBuilder tooltip, IDataObject o) {
    }

    /**
     * Lays out a single validation message as a label/value table. The severity row is always
     * written, while the owner and message rows are written only when ErrorTablePanel resolves an
     * owner and the formatted text is non-null.
     */
    private void addValidationInfo(StringBuilder tooltip, SourceValidationMessage o) {
        tooltip.append("<table>");

        tooltip.append("<tr><td>").append(":").append(EcolegoLabels.TYPE).append("</td><td>")
                .append(o.severity()).append("</td></tr>");

        Object source = ErrorTablePanel.getOwner(o);
        if (source != null) {
            tooltip.append("<tr><td>").append(":").append(EcolegoLabels.OBJECT).append("</td><td>")
                    .append(source).append("</td></tr>");
        }

        String message = o.formattedText();
        if (message != null) {
            tooltip.append("<tr><td>").append(":").append(EcolegoLabels.MESSAGE).append("</td><td>")
                    .append(message).append("</td></tr>");
        }

        tooltip.append("</table>");
    }

    /**
     * Equations are rendered with condition formatting plus a table of the objects they reference;
     * any other validateable is shown by toString. In both cases the private ValidationResult
     * overload then appends its error and warning table.
     */
    private void addValidatableInfo(StringBuilder tooltip, IValidateable o) {
        ValidationResult result = o.getValidationResult();

        if (o instanceof Equation) {
            writeEquation(tooltip, (Equation) o);
            writeEquationDescription(tooltip,
                    DataObjectFinder.getReferencesFrom((Equation) o));
        } else {
            tooltip.append(o.toString());
        }
        addValidationInfo(tooltip, result);
    }

    /**
     * Describes one indexed entry of a container. The entry's index tuple comes from its parent
     * and is used for the header and for every property lookup. The detail rows depend on the
     * entry subtype, and only the first matching subtype branch runs.
     */
    public void addEntryInfo(StringBuilder tooltip, ValueContainerEntry entry) {
        Object[] indices = entry.getParent().indexOf(entry);

        EntryDataObject<?> d = entry.getParent();
        // Passing the Object[] straight into the varargs parameter hands over the indices
        // themselves, not an array wrapped in another array.
        writeBasicInfo(tooltip, d, indices);

        if (detailed) {

            StringBuilder details = new StringBuilder();

            writeTableRow(details, EcolegoLabels.AUTHOR, PropertyHelper.getAuthor(d, indices));
            writeTableRow(details, EcolegoLabels.REFERENCE, PropertyHelper.getReference(d, indices));
            writeTableRow(details, EcolegoLabels.UNIT, DomainUtil.getUnit(d, indices));

            if (entry instanceof ExpressionEntry) {
                writeEntryTableRow(details, PropertyHelper.getEquation(
                        (EntryDataObject<?>) d, indices), EcolegoLabels.EXPRESSION);
            } else if (entry instanceof TransferEntry) {
                writeEntryTableRow(details, PropertyHelper.getTransferEquation((Transfer) d,
                        indices), EcolegoLabels.EXPRESSION);
                writeTableRow(details, EcolegoLabels.TC, PropertyHelper.isMultiplyWithDonor(
                        (Transfer) d, indices));
                writeEntryTableRow(details, PropertyHelper.getTransferEvent((Transfer) d, indices),
                        EcolegoLabels.EVENT);

            } else if (entry instanceof RecorderEntry) {
                writeEntryTableRow(details, PropertyHelper.getTargetExpression(
                        (EntryDataObject<?>) d, indices), EcolegoLabels.TARGET);
                writeEntryTableRow(details, PropertyHelper.getResetEvent((EntryDataObject<?>) d,
                        indices), EcolegoLabels.RESET);
                writeEntryTableRow(details, PropertyHelper.getStartRecordingEvent(
                        (EntryDataObject<?>) d, indices), EcolegoLabels.START_RECORDING);
                writeEntryTableRow(details, PropertyHelper.getStopRecordingEvent(
                        (EntryDataObject<?>) d, indices), EcolegoLabels.STOP_RECORDING);
            } else if (entry instanceof SnapshotEntry) {
                writeEntryTableRow(details, PropertyHelper.getTarget((Snapshot) d, indices),
                        EcolegoLabels.TARGET);
                writeEntryTableRow(details, PropertyHelper.getEvent((Snapshot) d, indices),
                        EcolegoLabels.EVENT);
                writeEntryTableRow(details, PropertyHelper.getInitialValue((Snapshot) d, indices),
                        EcolegoLabels.INITIAL_VALUE);
            } else if (entry instanceof DiscreteEventEntry) {
                writeEntryTableRow(details, PropertyHelper.getFirstExpression((DiscreteEvent) d,
                        indices), EcolegoLabels.FIRST);
                writeEntryTableRow(details, PropertyHelper.getSecondExpression((DiscreteEvent) d,
                        indices), EcolegoLabels.SECOND);
            } else if (entry instanceof CompartmentEntry) {
                writeEntryTableRow(details, PropertyHelper.getInitialCondition((Compartment) d,
                        indices), EcolegoLabels.INITAL_CONDITION);
            } else if (entry instanceof ParameterEntry) {
                writeTableRow(details, EcolegoLabels.VALUE, PropertyHelper.getValue(
                        (EcolegoParameter) d, indices));

                PDF pdf = PropertyHelper.getPDF((EcolegoParameter) d, indices);
                // The PDF row is left out when the entry has no distribution, so parameters with a
                // fixed value show only their value.
                if (!StringUtil.isEmpty(pdf)) {
                    writeTableRow(details, EcolegoLabels.PDF, pdf);
                }
                // Adds the value recorded before changes when the project tracks changes; see
                // writeHistory.
                writeHistory(details, (EcolegoParameter) d, indices);
            }

            // The rule and detail table are written only when some row was produced, which keeps
            // entries without details down to a header alone.
            if (details.length() > 0) {
                tooltip.append("<hr size=\"0\" noshade=\"true\">");

                tooltip.append("<table cellpadding=\"1\">");
                tooltip.append(details);
                tooltip.append("</table>");
            }

        }
    }

    /**
     * Writes the function's key in bold and its display name after a dash. The description row is
     * added only for functions that take parameters, so a zero-argument function shows just its
     * key and name. addInfo appends the referenced-by row afterwards.
     */
    public void addFunctionInfo(StringBuilder tooltip, IFunction o) {
        FunctionMetadata meta = o.getMetadata();
        String key = meta.getKey();
        String name = meta.getDisplayName();

        tooltip.append("<table width=\"100%\" cellpadding=\"0\">");
        tooltip.append("<tr><td class=\"basic\">");

        tooltip.append("<B>").append(key).append("</B>");
        tooltip.append("-").append(name);
        tooltip.append("</td></tr>");
        tooltip.append("<tr>");
        tooltip.append("<td><hr size=\"0\" noshade=\"true\"></td>");
        tooltip.append("</tr>");
        if (meta.getNumberOfParameters() > 0) {
            tooltip.append("<tr><td>").append(meta.getDescription()).append("</td></tr>");
        }
        tooltip.append("</table>");

    }

    /**
     * A root subsystem gets only its contents listing, placed in the detail buffer. Its header
     * buffer stays empty, so appendSection writes an empty header cell followed by the rule. Other
     * objects get a header, and in detailed mode also details, comments and validation.
     */
    public void addDataObjectInfo(StringBuilder tooltip, IDataObject d) {
        boolean rootSubSystem = d instanceof ISubSystem && ((ISubSystem) d).isRoot();

        StringBuilder basic = new StringBuilder();

        StringBuilder details = new StringBuilder();
        StringBuilder summary = new StringBuilder();

        if (rootSubSystem) {
            addSubSystemInfo(details, (ISubSystem) d);
        } else {
            writeBasicInfo(basic, d);
            if (detailed) {
                addDetailedInfo(d, details, summary);
                addComments(summary, d);
                // For this call to compile, IDataObject must be usable as an IValidateable, so it
                // resolves to the overload that reads the object's own validation result.
                addValidationInfo(summary, d);
            }
        }

        appendSection(tooltip, basic, details, summary);
    }

    /**
     * @param tooltip
     * @param basic
     * @param details
     * @param summary
     */
    protected void appendSection(StringBuilder tooltip, StringBuilder basic, StringBuilder details,
            StringBuilder summary) {
        // The header table and its horizontal rule are always written, even when basic is empty.
        // The details and summary tables appear only when their buffers hold something. The empty
        // row after the details gives a gap before the summary.
        tooltip.append("<table width=\"100%\" cellpadding=\"0\">");
        tooltip.append("<tr>");
        tooltip.append("<td>").append(basic).append("</td>");
        tooltip.append("</tr>");
        tooltip.append("<tr>");
        tooltip.append("<td><hr size=\"0\" noshade=\"true\"></td>");
        tooltip.append("</tr>");
        tooltip.append("</table>");

        if (details.length() > 0) {
            tooltip.append("<table width=\"100%\" cellpadding=\"0\">");
            tooltip.append(details);
            tooltip.append("<tr></tr>");
            tooltip.append("</table>");

        }

        if (summary.length() > 0) {
            tooltip.append("<table width=\"100%\" cellpadding=\"1\">");
            tooltip.append(summary);
            tooltip.append("</table>");
        }

    }

    /**
     * Runs a series of independent type checks rather than an else-if chain, so an object matching
     * several types receives each matching section in turn. Rows go into details and tables into
     * summary. The lookup-table loop can return early on interruption and leave the later sections
     * unwritten.
     */
    protected void addDetailedInfo(IDataObject d, StringBuilder details, StringBuilder summary) {

        if (d instanceof DefaultDocument) {
            DefaultDocument doc = (DefaultDocument) d;

            File file = doc.getFile();
            if (ImageRepository.isImage(file)) {
                File fullPath = doc.getFile();
                if (fullPath != null) {
                    details.append("<tr><td colspan=\"2\">");
                    writeImage(details, fullPath);
                    details.append("</td></tr>");
                }
            } else {
                writeTableRow(details, EcolegoLabels.FILE, getDocumentLink(doc));
            }
        }

        writeTableRow(details, EcolegoLabels.ID, d.getId());

        writeTableRow(details, EcolegoLabels.FULL_NAME, d.getFullName());

        if (d instanceof IBlock) {
            writeTableRow(details, EcolegoLabels.DISPLAY_NAME, ((IBlock) d).getDisplayName());
        }

        // An explicit symbol wins. Without one, a generated default symbol is shown for every type
        // except compartments and transfers; see shouldAutoCreateSymbol.
        if (d.getSymbol() != null) {
            writeTableRow(details, EcolegoLabels.SYMBOL, d.getSymbol().toHTML(false));
        } else if (shouldAutoCreateSymbol(d)) {
            writeTableRow(details, EcolegoLabels.SYMBOL, DefaultSymbol.createSymbol(d));
        }

        writeTableRow(details, EcolegoLabels.CATEGORY, d.getCategory());
        writeTableRow(details, EcolegoLabels.AUTHOR, d.getAuthor());
        writeTableRow(details, EcolegoLabels.URL, d.getURL());
        writeTableRow(details, EcolegoLabels.DESCRIPTION, d.getDescription());

        // The subsystem row is omitted for objects placed directly in the root subsystem.
        if (d.getSubSystem() != null && !d.getSubSystem().isRoot()) {
            writeTableRow(details, EcolegoLabels.SUB_SYSTEM, d.getSubSystem());
        }

        if (d instanceof INuclide) {
            INuclide nuc = (INuclide) d;

            writeTableRow(details, EcolegoLabels.HALFLIFE, DefaultNuclide.getHalfLifeString(nuc));

            writeTableRow(details, EcolegoLabels.ATOMIC_NUMBER, nuc.getAtomicNumber());
            writeTableRow(details, EcolegoLabels.MASS_NUMBER, nuc.getMassNumber());

            writeNuclideDecayChain(details, nuc);
        }

        // When units are auto-managed, only entry data objects get a unit row, built from the
        // units of their entries. Any other auto-managed object gets no unit row at all.
        if (DomainUtil.isUnitAutoManaged(d)) {
            if (d instanceof EntryDataObject) {
                writeTableRow(details, EcolegoLabels.UNIT, DomainUtil
                        .getUnits((EntryDataObject<?>) d));
            }
        } else {
            writeTableRow(details, EcolegoLabels.UNIT, d.getUnit());
        }

        if (d instanceof IConnection) {
            writeTableRow(details, EcolegoLabels.SOURCE, ((IConnection) d).getSource());
            writeTableRow(details, EcolegoLabels.TARGET, ((IConnection) d).getTarget());
        } else if (d instanceof IComponent) {
            writeComponentDetails(details, (IComponent) d);
        }

        if (d instanceof Expression) {
            // The evaluation mode is shown only when it differs from AUTO, so the default mode
            // adds no row.
            if (((Expression) d).getEvaluationMode() != EEvaluationMode.AUTO) {
                writeTableRow(details, EcolegoLabels.EVALUATION_MODE, ((Expression) d)
                        .getEvaluationMode());
            }
            if (((Expression) d).getNumberOfArguments() > 0) {

            }
        }

        // A project adds its decay unit, the author and description from its project properties,
        // its attached documents, and the contents of its root subsystem.
        if (d instanceof EcolegoProject) {
            ProjectProperties pp = ((EcolegoProject) d).getDataModel().getProjectProperties();

            writeTableRow(details, EcolegoLabels.FULL_NAME, d.getFullName());
            writeTableRow(details, EcolegoLabels.DECAY_UNIT, ((EcolegoProject) d).getDataModel()
                    .getMaterialModel().getDecayUnit());

            writeTableRow(details, EcolegoLabels.AUTHOR, pp.getAuthor());
            writeTableRow(details, EcolegoLabels.DESCRIPTION, pp.getDescription());

            addDocumentInfo(details, ((EcolegoProject) d).getPresentationModel().getDocumentModel());
            addSubSystemInfo(details, ((EcolegoProject) d).getDataModel().getRootSubSystem());

        }
        if (d instanceof ISubSystem) {
            addSubSystemInfo(details, (ISubSystem) d);
        }

        // For entry data objects: dimension and referenced-by rows come first. If the object is an
        // input fed from another model's outputs, those outputs are listed instead of the
        // operation and equation sections below.
        if (d instanceof EntryDataObject) {
            EntryDataObject<?> edo = (EntryDataObject<?>) d;
            writeDimensionInfo(details, edo);

            writeReferencedBy(details, edo);

            DataObjectFinder finder = DataModel.getDataModel(edo).getFinder();
            if (finder.isConnectedInput(edo)) {
                writeTableRow(details, EcolegoLabels.INPUT_FROM, finder.getOutputsForInput(edo),
                        true, true);
            } else {

                // MinMax adds its operation row here and then falls through the else-if chain to
                // the equation summary, since it matches none of the special types.
                if (d instanceof MinMax) {
                    writeTableRow(details, EcolegoLabels.OPERATION, ((MinMax) d).getOperation());
                }
                if (d instanceof Aggregate) {
                    Aggregate aggregate = (Aggregate) d;
                    Aggregate.Operation operation = aggregate.getOperation();
                    List<EntryDataObject<?>> targets = PropertyHelper.getTargets(aggregate);

                    writeTableRow(details, EcolegoLabels.OPERATION, operation);
                    writeTableRow(details, EcolegoLabels.TARGET, targets);
                } else if (d instanceof IndexOperation) {
                    IndexOperation indexOperation = (IndexOperation) d;

                    IndexOperation.Operation operation = indexOperation.getOperation();
                    EntryDataObject<?> target = PropertyHelper.getTarget(indexOperation);
                    writeTableRow(details, EcolegoLabels.OPERATION, operation);
                    writeTableRow(details, EcolegoLabels.TARGET, target);
                } else if (d instanceof LookupTable) {
                    LookupTable lookupTable = (LookupTable) d;
                    LookupTable.Option option = lookupTable.getOption();
                    writeTableRow(details, EcolegoLabels.INTERPOLATION, option);
                    writeTableRow(details, EcolegoLabels.CYCLIC,
                            lookupTable.isCyclic() ? EcolegoLabels.YES : EcolegoLabels.NO);
                    // Shows which lookup key the table uses: the call argument when
                    // isUseArgumentAsLookup is true, otherwise the current time.
                    writeTableRow(details, EcolegoLabels.LOOKUP_KEY,
                            lookupTable.isUseArgumentAsLookup() ? LookupTable.OptionArgument.LOOKUPKEY_ARGUMENT
                                    : LookupTable.OptionArgument.LOOKUPKEY_CURRENTTIME);

                } else if (d instanceof ExternalModelResult) {
                    ExternalModelResult externalModelResult = (ExternalModelResult) d;
                    writeTableRow(details, EcolegoLabels.TIME_DEPENDENT, externalModelResult
                            .getTimeDependence() == ETimeDependence.TIME_DEPENDENT);
                } else if (d instanceof Delay) {
                    Delay delay = (Delay) d;
                    EntryDataObject<?> target = PropertyHelper.getTarget(delay);
                    Equation delayTime = PropertyHelper.getDelayTime(delay);

                    // The delay time is rendered into its own buffer so it can go in a table cell.
                    // When there is no delay time, the row receives an empty buffer.
                    StringBuilder delayTimeBuffer = new StringBuilder();
                    if (delayTime != null) {
                        writeEquation(delayTimeBuffer, delayTime);
                    }
                    writeTableRow(details, EcolegoLabels.TARGET, target);
                    writeTableRow(details, EcolegoLabels.DELAY_TIME, delayTimeBuffer);
                } else {
                    // The returned set holds every value written in the summary table, and any
                    // equations among them supply the objects for the "where" table. When the
                    // summary is suppressed, the set is empty and so is the table.
                    Set<Object> values = writeEquationSummary(summary, edo);
                    if (writeEquationDescription) {

                        List<EntryDataObject<?>> refs = findEquationReferences(values);
                        writeEquationDescription(summary, refs);
                    }
                }

            }

        }

        if (d instanceof EcolegoIndexList) {
            EcolegoIndexList list = (EcolegoIndexList) d;

            // A mapped list and a subset list both point to the same root list; they differ only
            // in the label of the row.
            if (list.isMapped()) {
                writeTableRow(details, EcolegoLabels.MAPPED_TO, (IDataObject) list
                        .getRootIndexList());
            } else if (list.isSubSet()) {
                writeTableRow(details, EcolegoLabels.SUB_SET_OF, (IDataObject) list
                        .getRootIndexList());
            }

            writeReferencedBy(details, list);
            writeIndexListTable(details, list);
        }

        if (d instanceof IModelInterface) {
            List<IDataObject> objects = new ArrayList<IDataObject>();

            DataObjectFinder finder = DataModel.getDataModel(d).getFinder();
            // Interface objects are stored as GUIDs. Any GUID the finder cannot resolve is dropped
            // from the list.
            for (GUID guid : ((IModelInterface) d).getInterfaceObjects()) {
                IDataObject ref = (IDataObject) finder.getByGUID(guid);
                if (ref != null) {
                    objects.add(ref);
                }
            }

            writeTableRow(details, EcolegoLabels.OBJECTS, objects);
        }

        if (d instanceof Connector) {
            // The connector's source/target table goes into the summary buffer, so it appears
            // below the detail rows.
            writeConnectorTable(summary, (Connector) d);
        }

        if (d instanceof ScriptInfo) {
            addScriptInfo(details, (ScriptInfo) d);
        }

        if (d instanceof LookupTable) {
            LookupTable lt = (LookupTable) d;

            // Draws one chart image for each index combination of the table. The interrupt check
            // inside the loop lets a cancelled generation stop between images, since each image
            // means writing a file.
            Iterator<Object[]> i = DomainUtil.iterateIndices(lt, false, false, true);
            while (i.hasNext()) {
                if (Thread.interrupted()) {
                    return;
                }
                File image = generateImage((LookupTable) d, i.next());
                details.append("<tr><td colspan=\"2\"> ");
                writeImage(details, image);
                details.append("</td></tr>");
            }

        }

        // A category lists all objects assigned to it, as found by the data model's finder.
        if (d instanceof ICategory) {
            DataObjectFinder finder = DataModel.getDataModel(d).getFinder();

            List<IDataObject> objects = finder.getByCategory((ICategory) d);

            writeTableRow(details, EcolegoLabels.OBJECTS, objects);
        }

    }

    /**
     * Renders the full decay chains that pass through this nuclide, starting from each root parent
     * that the decay model reports. Every occurrence of the nuclide is made bold, and nothing is
     * written for a nuclide that has no data model.
     */
    private void writeNuclideDecayChain(StringBuilder details, INuclide nuc) {
        DataModel dataModel = DataModel.getDataModel(nuc);
        if (dataModel != null) {
            NuclideDecayModel model = dataModel.getNuclideDecayModel();

            Set<INuclide> roots = model.getRootParentNuclides(nuc);

            StringBuilder buffer = new StringBuilder();

            for (INuclide n : roots) {
                if (n == nuc) {
                    buffer.append("<b>");
                }
                writeReference(buffer, n);
                if (n == nuc) {
                    buffer.append("</b>");
                }

                writeNuclideDecayChainFor(buffer, model, n, nuc);
            }

            writeTableRow(details, Labels.DECAY_CHAIN, buffer);
        }
    }

    /**
     * Depth-first recursion: each decay pair of the parent becomes a list item holding the
     * daughter, its ratio, and the daughter's own nested list. It stops at daughters that have no
     * pairs.
     */
    private void writeNuclideDecayChainFor(StringBuilder buffer, NuclideDecayModel model,
            INuclide nuclide, INuclide highlight) {

        List<NuclideDecayPair> pairs = model.getPairsByParent(nuclide);

        if (!CollectionUtil.isEmpty(pairs)) {
            buffer.append("<ul class=\"nobullet\">");
            for (NuclideDecayPair pair : pairs) {

                INuclide daughter = pair.getDaughterNuclide();

                buffer.append("<li class=\"nobullet\">");

                if (daughter == highlight) {
                    buffer.append("<b>");
                }
                writeReference(buffer, daughter);
                if (daughter == highlight) {
                    buffer.append("</b>");
                }

                // The percent format uses the default locale with at least two fraction digits. A
                // ratio of 0.123 prints as "12.30%" in an English locale, and 1.0 as "100.00%".
                NumberFormat format = NumberFormat.getPercentInstance();
                format.setMinimumFractionDigits(2);

                buffer.append(" ").append(format.format(pair.getRatio()));

                writeNuclideDecayChainFor(buffer, model, daughter, highlight);

                buffer.append("</li>");
            }

            buffer.append("</ul>");
        }
    }

    /**
     * Sorts the subsystem's visible objects into fixed groups, testing the types in order, so an
     * object lands in the first group whose type it has. Model inputs and outputs are not listed
     * themselves; their visible interface objects are listed instead. Objects matching no listed
     * type go to "other".
     */
    private void addSubSystemInfo(StringBuilder buffer, ISubSystem subSystem) {

        DataObjectFinder finder = DataModel.getDataModel(subSystem).getFinder();

        List<IDataObject> all = finder.getBySubSystem(subSystem);

        List<IDataObject> inputs = new ArrayList<IDataObject>();
        List<IDataObject> outputs = new ArrayList<IDataObject>();
        List<IDataObject> subSystems = new ArrayList<IDataObject>();
        List<IDataObject> comps = new ArrayList<IDataObject>();
        List<IDataObject> expr = new ArrayList<IDataObject>();
        List<IDataObject> lookup = new ArrayList<IDataObject>();
        List<IDataObject> misc = new ArrayList<IDataObject>();
        List<IDataObject> trans = new ArrayList<IDataObject>();
        List<IDataObject> params = new ArrayList<IDataObject>();

        for (IDataObject d : all) {

            if (d.isVisible()) {
                if (d instanceof ISubSystem) {
                    subSystems.add(d);
                } else if (d instanceof Compartment) {
                    comps.add(d);
                } else if (d instanceof Expression) {
                    expr.add(d);
                } else if (d instanceof LookupTable) {
                    lookup.add(d);
                } else if (d instanceof Transfer) {
                    trans.add(d);
                } else if (d instanceof EcolegoParameter) {
                    params.add(d);
                } else if (d instanceof ModelInput) {

                    for (GUID guid : ((IModelInterface) d).getInterfaceObjects()) {
                        IDataObject ref = (IDataObject) finder.getByGUID(guid);
                        if (ref != null && ref.isVisible()) {
                            inputs.add(ref);
                        }
                    }
                } else if (d instanceof ModelOutput) {
                    for (GUID guid : ((IModelInterface) d).getInterfaceObjects()) {
                        IDataObject ref = (IDataObject) finder.getByGUID(guid);
                        if (ref != null && ref.isVisible()) {
                            outputs.add(ref);
                        }
                    }
                } else {
                    misc.add(d);
                }

            }
        }

        // The groups are written in this fixed order whatever order the finder returned the
        // objects in.
        writeTableRow(buffer, EcolegoLabels.INPUTS, inputs);
        writeTableRow(buffer, EcolegoLabels.OUTPUTS, outputs);

        writeTableRow(buffer, EcolegoLabels.SUB_SYSTEMS, subSystems);

        writeTableRow(buffer, EcolegoLabels.COMPARTMENTS, comps);

        writeTableRow(buffer, EcolegoLabels.TRANSFERS, trans);

        writeTableRow(buffer, EcolegoLabels.EXPRESSIONS, expr);

        writeTableRow(buffer, EcolegoLabels.LOOKUP_TABLES, lookup);

        writeTableRow(buffer, EcolegoLabels.PARAMETERS, params);

        writeTableRow(buffer, EcolegoMessages
                .getString("InformationTextGenerator.OtherBlocksLabel"), misc);

    }

    /**
     * Writes a header row across three columns followed by one indented row per object, showing
     * its reference and full name. Nothing at all is written for an empty list.
     */
    public void writeList(StringBuilder buffer, String header, List<? extends IDataObject> objects) {
        if (objects.size() > 0) {
            buffer.append("<tr></tr>");
            buffer.append("<tr><td colspan=\"3\">");
            buffer.append(header);
            buffer.append("</td></tr>");
            for (IDataObject d : objects) {
                buffer.append("<tr>");

                buffer.append("<td width=10></td>");
                buffer.append("<td>");
                writeReference(buffer, d);
                buffer.append("</td>");

                buffer.append("<td>");
                if (!StringUtil.isEmpty(d.getFullName())) {
                    buffer.append(d.getFullName());
                }
                buffer.append("</td>");

                buffer.append("</tr>");
            }
        }
    }

    /**
     * Inlines the script source as a one-column table: each newline closes the current row and
     * opens the next, and each tab becomes four non-breaking spaces. If the file cannot be read,
     * nothing is appended.
     */
    private void addScriptInfo(StringBuilder details, ScriptInfo script) {
        File file = script.getSourceFile();
        try {
            String text = IOUtil.readText(file);

            text = text.replace("\n", "</td></tr><tr><td>").replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");

            details.append("<table><tr><td>");
            details.append(text);
            details.append("</td></tr>");
            details.append("</table></td></tr>");
        } catch (IOException e) {

        }

    }

    /**
     * Writes a nested table with one row per attached document. When a document has no
     * description, the platform's file-type description is used instead, and any exception from
     * that lookup is ignored.
     */
    private void addDocumentInfo(StringBuilder details, DocumentModel documentModel) {
        if (documentModel.size() > 0) {
            details.append("<tr>").append(EcolegoLabels.DOCUMENTS).append(":</tr>");
            details.append("<tr><td colspan=\"2\">");
            details.append("<table width=\"100%\" cellpadding=\"1\">");

            for (DefaultDocument doc : documentModel) {
                String description = doc.getDescription();

                if (StringUtil.isEmpty(description)) {

                    FileSystemView view = FileSystemView.getFileSystemView();
                    try {
                        description = view.getSystemTypeDescription(doc.getFile());
                    } catch (Exception e) {

                    }

                }

                details.append("<tr>");
                details.append("<td width=10>");
                details.append("</td>");

                details.append("<td>");
                details.append(getDocumentLink(doc));
                details.append("</td>");

                details.append("<td>");
                details.append(description);
                details.append("</td>");
                details.append("</tr>");
            }
            details.append("</table></td></tr>");

        }

    }

    private String getDocumentLink(DefaultDocument doc) {
        return "<a href=\"doc://" + doc.getFileName() + "\">" + doc.getName() + "</a>";
    }

    /**
     * Lists the list's indices, with a second column of mapped indices when the list is mapped. At
     * most 200 rows are written, so a list of 350 indices shows only its first 200.
     */
    public void writeIndexListTable(StringBuilder details, EcolegoIndexList list) {

        details.append("<tr>");

        details.append("<tr>");
        details.append("<td>");
        details.append("<b>").append(EcolegoLabels.INDEX).append("</b>");
        details.append("</td>");

        if (list.isMapped()) {
            details.append("<td width=\"100\">");
            details.append("<b>").append(EcolegoLabels.MAPPED_INDICES).append("</b>");
            details.append("</td>");

        }
        details.append("</tr>");

        final int max = Math.min(list.size(), 200);
        for (int i = 0; i < max; i++) {
            IIndex index = list.get(i);

            details.append("<tr><td>");
            details.append(index.getName());
            details.append("</td>");
            if (list.isMapped()) {
                List<IIndex> mappedIndices = list.getMapping().getNuclides(index);
                details.append("<td>");
                details.append(StringUtil.toString(mappedIndices));
                details.append("</td>");
            }

            details.append("</tr>");
        }
    }

    /**
     * Two-column table of the connector's source/target pairs. The GUIDs are resolved through the
     * finder, and the casts assume both ends are entry data objects.
     */
    public void writeConnectorTable(StringBuilder details, Connector con) {
        details.append("<table class=\"entries\" width=\"100%\">");
        details.append("<tr>");
        details.append("<th>");
        details.append(EcolegoLabels.SOURCE);
        details.append("</th>");
        details.append("<th>");
        details.append(EcolegoLabels.TARGET);
        details.append("</th>");
        details.append("</tr>");

        List<Pair<GUID>> guids = con.getModelConnections();

        DataObjectFinder finder = DataModel.getDataModel(con).getFinder();

        // The TreeMap keeps the rows sorted by source symbol. Sources whose symbols compare equal
        // share one key, so for such sources only the last target put survives.
        Map<EntryDataObject<?>, EntryDataObject<?>> pairs = new TreeMap<EntryDataObject<?>, EntryDataObject<?>>(
                new SymbolComparator());

        for (Pair<GUID> guid : guids) {
            EntryDataObject<?> source = (EntryDataObject<?>) finder.getByGUID(guid.getSource());
            EntryDataObject<?> target = (EntryDataObject<?>) finder.getByGUID(guid.getTarget());
            pairs.put(source, target);

        }

        for (Map.Entry<EntryDataObject<?>, EntryDataObject<?>> entry : pairs.entrySet()) {
            IDataObject source = entry.getKey();
            IDataObject target = entry.getValue();

            details.append("<tr><td>");
            // With the path flag set, each end shows its subsystem's symbol in parentheses, so
            // identically named objects in different subsystems can be told apart.
            writeReference(details, source, true);
            details.append("</td>");

            details.append("<td>");
            writeReference(details, target, true);

            details.append("</td></tr>");
        }

        details.append("</table>");

    }

    /**
     * An inner class because it calls the instance createSymbol, whose result depends on the
     * current autoGenerateSymbols setting. Collator compares the symbol texts by the rules of the
     * default locale.
     */
    public class SymbolComparator implements Comparator<IDataObject> {
        public int compare(IDataObject o1, IDataObject o2) {

            String string1 = createSymbol(o1);
            String string2 = createSymbol(o2);

            return Collator.getInstance().compare(string1, string2);
        }
    }

    /**
     * Write the dimension table.
     * 
     * @param details
     * @param edo
     */
    public void writeDimensionInfo(StringBuilder details, EntryDataObject<?> edo) {
        writeTableRow(details, EcolegoLabels.DIMENSION, Arrays.asList(edo.getIndexLists()));
    }

    public void addValidationInfo(StringBuilder tooltip, IValidateable v) {
        addValidationInfo(tooltip, v.getValidationResult());
    }

    /**
     * Reaches the data model through the component's parent's parent, which the cast requires to
     * be a DataModel. Its incoming and outgoing connections are copied into lists for the two
     * rows.
     */
    public void writeComponentDetails(StringBuilder details, IComponent d) {
        DataModel model = (DataModel) d.getParent().getParent();

        DataObjectFinder finder = model.getFinder();
        List<IConnection> inputs = new ArrayList<IConnection>(finder.getInputConnections(d));
        List<IConnection> outputs = new ArrayList<IConnection>(finder.getOutputConnections(d));

        writeTableRow(details, EcolegoLabels.INPUTS, inputs);
        writeTableRow(details, EcolegoLabels.OUTPUTS, outputs);
    }

    /**
     * Lists every entry data object whose equations refer to this object, using the finder of the
     * data model two parent levels up.
     */
    public void writeReferencedBy(StringBuilder details, EntryDataObject<?> edo) {

        final DataModel model = (DataModel) edo.getParent().getParent();

        DataObjectFinder finder = model.getFinder();
        Set<EntryDataObject<?>> refs = finder.getObjectsReferringTo(edo);

        writeTableRow(details, EcolegoLabels.REFERENCED_BY, refs);
    }

    /**
     * Functions do not belong to a model, so the references are looked up in the project currently
     * selected in the workbench.
     */
    public void writeReferencedBy(StringBuilder details, IFunction edo) {

        final EcolegoProject project = (EcolegoProject) Workbench.getSelectionManager()
                .getSelectedProject();

        DataObjectFinder finder = project.getDataModel().getFinder();
        Set<EntryDataObject<?>> refs = finder.getObjectsReferringTo(edo);

        writeTableRow(details, EcolegoLabels.REFERENCED_BY, refs);
    }

    /**
     * For index lists, "referenced by" means the entry data objects that use this list as a
     * dimension.
     */
    public void writeReferencedBy(StringBuilder details, EcolegoIndexList list) {

        DataModel model = list.getParent().getParent();

        DataObjectFinder finder = model.getFinder();
        List<EntryDataObject<?>> refs = finder.getByIndexList(list);

        writeTableRow(details, EcolegoLabels.REFERENCED_BY, refs);
    }

    /**
     * Writes the header cell. An italic status line comes first, joining in fixed order the
     * connection state, disabled, not editable and not visible with ", ", so a disabled,
     * non-editable object shows two labels. Then comes the object's display name in bold, with its
     * type name in parentheses when the factory knows the class.
     */
    public void writeBasicInfo(StringBuilder tooltip, IDataObject d, Object... indices) {

        tooltip.append("<table><tr><td class=\"basic\">");

        StringBuilder notify = new StringBuilder();

        DataModel dataModel = DataModel.getDataModel(d);
        // Status notes need the finder, so objects without a data model get only the name line.
        if (dataModel != null) {

            DataObjectFinder finder = dataModel.getFinder();
            if (d instanceof EntryDataObject) {

                if (finder.isConnectedInput((EntryDataObject<?>) d)) {
                    notify.append(EcolegoLabels.CONNECTED_OUTPUT);
                } else if (finder.isConnectedOutput((EntryDataObject<?>) d)) {
                    notify.append(EcolegoLabels.CONNECTED_INPUT);
                }
            }

            if (!d.isImplicitlyEnabled()) {
                if (notify.length() > 0) {
                    notify.append(", ");
                }
                notify.append(EcolegoLabels.DISABLED);
            }

            if (!d.isEditable()) {
                if (notify.length() > 0) {
                    notify.append(", ");
                }
                notify.append(EcolegoLabels.NOT_EDITABLE);
            }

            if (!d.isVisible()) {
                if (notify.length() > 0) {
                    notify.append(", ");
                }
                notify.append(EcolegoLabels.NOT_VISIBLE_IN_PLAYER);
            }

            if (notify.length() > 0) {
                tooltip.append("<em>").append(notify).append("</em><br/>");
            }

        }

        tooltip.append("<b>");
        writeReference(tooltip, d, RendererUtil.getDisplayName(d, false));
        tooltip.append("</b>");
        String type = DataObjectFactory.getTypeName(d.getClass());
        if (type != null) {
            tooltip.append(" (").append(type).append(")");
        }
        tooltip.append("</td></tr></table>");

    }

    public void writeEntryTableRow(StringBuilder details, Equation equation, String header) {
        // Empty equations produce no row. Otherwise the formatted equation gets its own row,
        // followed by a "where" table of the objects it references.
        if (!StringUtil.isEmpty(equation)) {

            StringBuilder equationBuffer = new StringBuilder();
            writeEquation(equationBuffer, equation);
            writeTableRow(details, header, equationBuffer);

            List<EntryDataObject<?>> refs = DataObjectFinder.getReferencesFrom(equation);

            writeEquationDescription(details, refs);
        }
    }

    /**
     * Writes the formatted equation, then a bulleted list with one line per referenced object
     * showing its name, full name when present, and type.
     */
    public void writeEquationWithDescriptions(StringBuilder buffer, Equation equation) {
        writeEquation(buffer, equation);

        buffer.append("<br>");

        List<EntryDataObject<?>> refs = DataObjectFinder.getReferencesFrom(equation);

        if (refs.size() > 0) {

            buffer.append("<table cellspacing=\"3\"><tr><td>");
            buffer.append("<table cellspacing=\"0\" cellpadding=\"0\">");

            for (EntryDataObject<?> ref : refs) {
                buffer.append("<tr>");

                buffer.append("<td><b>").append("\u00b7&nbsp;").append("</b></td>");
                buffer.append("<td nowrap=\"true\"><tt>").append(ref.getName()).append("</tt></td>");
                buffer.append("<td>");
                if (!StringUtil.isEmpty(ref.getFullName())) {
                    buffer.append("&nbsp;-&nbsp;").append(ref.getFullName());
                }
                buffer.append("</td><td>");

                String type = DataObjectFactory.getTypeName(ref.getClass());

                buffer.append("&nbsp;-&nbsp;").append(type);
                buffer.append("</td>");

                buffer.append("</tr>");
            }
            buffer.append("</table>");
            buffer.append("</td></tr></table>");

        }
    }

    /**
     * Column definitions for writeEquationSummary. Each PropertyInfo gives a column header and the
     * key getRow uses to read the value, and their order sets the order of the columns.
     */
    private static PropertyInfo<?>[] EXPRESSION_VALUES = { ExpressionEntry.EQUATION };

    private static PropertyInfo<?>[] TRANSFER_VALUES = { TransferEntry.TRANSFER_EQUATION,
            TransferEntry.MULTIPLY_WITH_DONOR,
            TransferEntry.TRANSFER_EVENT, };

    private static PropertyInfo<?>[] GENERAL_VARIABLE_VALUES = { ExpressionEntry.EQUATION };

    /**
     * Compartments are not read through these keys: getRow writes the initial condition and the
     * full differential equation itself, one cell for each of these two headers.
     */
    private static PropertyInfo<?>[] COMPARTMENT_VALUES = { CompartmentEntry.INITIAL_CONDITION,
            CompartmentEntry.DIFFERENTIAL_EQUATION };

    private static PropertyInfo<?>[] MINMAX_VALUES = { RecorderEntry.TARGET_EXPRESSION,
            RecorderEntry.RESET_EVENT, RecorderEntry.START_RECORDING_EVENT,
            RecorderEntry.STOP_RECORDING_EVENT, };

    private static PropertyInfo<?>[] RUNNING_MEAN_VALUES = { RecorderEntry.TARGET_EXPRESSION,
            RecorderEntry.RESET_EVENT, RecorderEntry.START_RECORDING_EVENT,
            RecorderEntry.STOP_RECORDING_EVENT, };

    private static PropertyInfo<?>[] SNAPSHOT_VALUES = { SnapshotEntry.SNAPSHOT_TARGET,
            SnapshotEntry.SNAPSHOT_EVENT, SnapshotEntry.SNAPSHOT_INITIAL_VALUE, };

    private static PropertyInfo<?>[] DISCRETE_EVENT_VALUES = { DiscreteEventEntry.FIRST_EXPRESSION,
            DiscreteEventEntry.DIRECTION, DiscreteEventEntry.SECOND_EXPRESSION };

    private static PropertyInfo<?>[] DELAY_VALUES = { DelayEntry.TARGET, DelayEntry.DELAY_TIME, };

    private static PropertyInfo<?>[] PARAMETER_VALUES = { ParameterEntry.VALUE, ParameterEntry.PDF, };

    /**
     * Builds the per-index summary table. The first type match in the chain picks the columns, so
     * a type matching several gets only the first. Each index tuple's cells are rendered to a
     * string, and tuples producing the same string share one row. Example: default "1.0", indices
     * a and b also "1.0", index c "2.0" gives a Default row and a c row. Unknown types, and more
     * than 100 distinct rows, produce no table and an empty set.
     */
    public Set<Object> writeEquationSummary(StringBuilder buffer, EntryDataObject<?> edo) {

        PropertyInfo<?>[] headers = null;

        if (edo instanceof EcolegoParameter) {
            headers = PARAMETER_VALUES;
        } else if (edo instanceof Expression) {
            headers = EXPRESSION_VALUES;
        } else if (edo instanceof Transfer) {
            headers = TRANSFER_VALUES;
        } else if (edo instanceof GeneralVariable) {
            headers = GENERAL_VARIABLE_VALUES;
        } else if (edo instanceof Compartment) {
            headers = COMPARTMENT_VALUES;
        } else if (edo instanceof MinMax) {
            headers = MINMAX_VALUES;
        } else if (edo instanceof RunningMean) {
            headers = RUNNING_MEAN_VALUES;
        } else if (edo instanceof Snapshot) {
            headers = SNAPSHOT_VALUES;
        } else if (edo instanceof DiscreteEvent) {
            headers = DISCRETE_EVENT_VALUES;
        } else if (edo instanceof Delay) {
            headers = DELAY_VALUES;
        } else {
            return Collections.emptySet();
        }

        // Each index row
        Map<String, List<Object[]>> rowToIndices = new HashMap<String, List<Object[]>>();

        // A container whose only value is its default needs no index column or grouping, so a
        // single row is written.
        boolean onlyDefault = edo.getValues().size() == 1 && edo.get() != null;

        Set<Object> objects = new HashSet<Object>();
        if (onlyDefault) {
            // Only default
            String row = getRow(objects, headers, edo);
            if (row != null) {
                rowToIndices.put(row, Collections.emptyList());
            }

        } else {
            // Default
            String defaultRow = getRow(objects, headers, edo);
            if (defaultRow != null) {
                rowToIndices.put(defaultRow, new LinkedList<Object[]>());
            }

            // Loop all other
            Iterator<Object[]> indices = DomainUtil.iterateIndices(edo, false, false, true, true);
            while (indices.hasNext()) {
                Object[] index = indices.next();
                String row = getRow(objects, headers, edo, index);

                if (row != null) {

                    List<Object[]> indicesForRow = rowToIndices.get(row);

                    if (indicesForRow == null) {
                        indicesForRow = new ArrayList<Object[]>(10);
                        rowToIndices.put(row, indicesForRow);
                    }

                    indicesForRow.add(index);
                }
            }

            // Remove default if not used
            List<Object[]> defaultIndices = rowToIndices.get(defaultRow);
            if (defaultIndices != null) {
                // The default row is dropped when other rows exist and no index matched it.
                // Otherwise it is kept, and the indices it collected are replaced by
                // DEFAULT_INDEX, so it shows as Default rather than as a list of indices. It is
                // also kept when it is the only row.
                if (rowToIndices.size() > 1 && defaultIndices.size() == 0) {
                    rowToIndices.remove(defaultRow);
                } else {
                    // Update default indices
                    defaultIndices.clear();
                    defaultIndices.add(DEFAULT_INDEX);
                }
            }

        }

        // Past 100 distinct rows the table is skipped, and so is the "where" table, because an
        // empty set is returned.
        if (rowToIndices.size() > 100) {
            return Collections.emptySet();
        }

        writeSummaryTable(buffer, rowToIndices, headers);

        return objects;
    }

    /**
     * Create a row of table cells for one index and collect the written
     * values in objects.
     */
    private String getRow(Set<Object> objects, PropertyInfo<?>[] headers, EntryDataObject<?> edo,
            Object... indices) {
        // Returns the concatenated <td> cells for one index tuple and adds each written value to
        // objects, so the caller can find the equations' references. Null values give an empty
        // cell, Booleans print as yes/no labels, and other values print their toString.
        StringBuilder buffer = new StringBuilder();
        if (edo instanceof Compartment) {
            Equation ic = PropertyHelper.getInitialCondition((Compartment) edo, indices);
            Equation diffEq = ReportUtil.getFullDifferentialEquation((Compartment) edo, indices);

            buffer.append("<td>");
            if (ic != null) {
                writeEquation(buffer, ic);
                objects.add(ic);
            }

            buffer.append("</td>");

            buffer.append("<td>");
            if (diffEq != null) {
                writeEquation(buffer, diffEq);
                objects.add(diffEq);
            }
            buffer.append("</td>");

        } else {

            for (PropertyInfo<?> header : headers) {
                buffer.append("<td>");

                Object value = PropertyHelper.getValue(header.getKey(), edo, indices);

                if (value != null) {

                    if (value instanceof Equation) {
                        writeEquation(buffer, (Equation) value);
                    } else if (value instanceof Boolean) {
                        if (Boolean.TRUE.equals(value)) {
                            buffer.append(EcolegoLabels.YES);
                        } else {
                            buffer.append(EcolegoLabels.NO);
                        }
                    } else {
                        buffer.append(value.toString());
                    }
                    objects.add(value);
                }

                buffer.append("</td>");
            }

        }

        return buffer.toString();
    }

    /**
     * Inverts the map so that each row is keyed by its rendered index string, then writes the rows
     * with the Default row first. The index column is added only when there is more than one row.
     * Each index list is sorted in place, and each tuple is written as comma-separated symbols,
     * with tuples separated by line breaks: tuples (a,x) and (b,y) give "a,x<br></br>b,y".
     */
    public void writeSummaryTable(StringBuilder tooltip, Map<String, List<Object[]>> rowToIndices,
            PropertyInfo<?>... headers) {
        if (rowToIndices.size() == 0) {
            return;
        }

        boolean addIndexColumn = rowToIndices.size() > 1;

        tooltip.append("<table class=\"entries\" width=\"100%\"><tr>");

        if (addIndexColumn) {
            tooltip.append("<th width=\"100\">");
            tooltip.append("<b>").append(EcolegoLabels.INDEX).append("</b>");
            tooltip.append("</th>");
        }

        // Write header
        for (PropertyInfo<?> header : headers) {
            tooltip.append("<th><b>" + header.getName() + "</b></th>");
        }

        tooltip.append("</tr>");

        Map<String, String> indiceToRows = new HashMap<String, String>();

        String indexString = null;
        for (String row : rowToIndices.keySet()) {

            List<Object[]> indices = rowToIndices.get(row);
            Collections.sort(indices, new IndexComparator());

            StringBuilder indexBuffer = new StringBuilder();
            Iterator<Object[]> i = indices.iterator();
            while (i.hasNext()) {
                Object[] in = i.next();

                StringBuilder indexSymbols = new StringBuilder();
                for (int x = 0; x < in.length; x++) {
                    if (x > 0) {
                        indexSymbols.append(",");
                    }
                    indexSymbols.append(createSymbol((IIndex) in[x]));
                }

                indexBuffer.append(indexSymbols);

                if (i.hasNext()) {
                    indexBuffer.append("<br></br>");
                }
            }

            indexString = indexBuffer.toString();
            indiceToRows.put(indexString, row);
        }

        List<String> indices = new ArrayList<String>(indiceToRows.keySet());
        Collections.sort(indices, new DefaultRowComparator());

        // Write table
        for (String index : indices) {
            tooltip.append("<tr>");
            if (addIndexColumn) {
                tooltip.append("<td align=\"top\"> ");
                tooltip.append(index);
                tooltip.append("</td>");
            }
            String row = indiceToRows.get(index);

            tooltip.append(row);

            tooltip.append("</tr>");
        }

        tooltip.append("</table>");
    }

    /**
     * Writes a table with one row per function parameter, showing its key, name and description,
     * beneath a row of column headers.
     */
    public void writeArguments(StringBuilder tooltip, List<FunctionParameterMetadata<?>> metadata) {

        beginTable(tooltip, "entries", "100%");
        beginTableRow(tooltip);

        writeTableHeader(tooltip, Labels.ARGUMENT);
        writeTableHeader(tooltip, Labels.NAME);
        writeTableHeader(tooltip, Labels.DESCRIPTION);
        endTableRow(tooltip);
        tooltip.append("</tr>");

        for (FunctionParameterMetadata<?> m : metadata) {
            beginTableRow(tooltip);

            writeTableCell(tooltip, m.getKey());
            writeTableCell(tooltip, m.getName());
            writeTableCell(tooltip, m.getDescription());

            endTableRow(tooltip);
        }

        endTable(tooltip);
    }

    //
    // Helper methods
    //

    private void beginTable(StringBuilder tooltip, String clazz, String width) {

        // Null class or width leaves that attribute out of the opening tag.
        tooltip.append("<table");
        if (clazz != null) {
            tooltip.append(" class=\"").append(clazz).append("\"");
        }
        if (width != null) {
            tooltip.append(" width=\"").append(width).append("\"");
        }
        tooltip.append(">");
    }

    private void endTable(StringBuilder tooltip) {
        tooltip.append("</table>");
    }

    private void beginTableRow(StringBuilder tooltip) {
        tooltip.append("<tr>");
    }

    private void endTableRow(StringBuilder tooltip) {
        tooltip.append("</tr>");
    }

    /**
     * A null value yields an empty cell rather than the text "null".
     */
    private void writeTableCell(StringBuilder tooltip, String key) {
        tooltip.append("<td>");
        if (key != null) {
            tooltip.append(key);
        }
        tooltip.append("</td>");
    }

    private void writeTableHeader(StringBuilder tooltip, String key) {
        tooltip.append("<th>");
        if (key != null) {
            tooltip.append(key);
        }
        tooltip.append("</th>");
    }

    //
    // General write methods
    //

    public void writeEquation(StringBuilder buffer, Equation eq) {
        // Equations without tokens are shown as their escaped text. Tokenized ones go through
        // condition formatting so that ternaries print as if/else blocks.
        List<?> tokens = eq.getTokens();
        if (tokens == null || tokens.size() == 0) {
            buffer.append(HTMLUtil.quoteCharacters(eq.toString()));
        } else {
            writeEquationConditions(buffer, eq);
        }

    }

    /**
     * Only valid equations are converted to Java-style condition operators and rewritten into
     * Condition objects. Invalid ones are printed token by token as they are.
     */
    private void writeEquationConditions(StringBuilder buffer, Equation equation) {
        List<Object> tokens;
        if (equation.isValid()) {
            tokens = ClassWriterUtil.adjustToJavaConditionOperator(equation.getTokens());
            parseConditions(tokens);
        } else {
            // Don't parse condition statements
            tokens = equation.getTokens();
        }
        writeEquationConditions(buffer, tokens);

    }

    /**
     * Holds the condition, then branch and else branch of one ternary as token lists. After
     * parseConditions these lists can contain further Condition objects for nested ternaries.
     */
    public static class Condition {
        List<Object> ifStatement;
        List<Object> thenStatement;
        List<Object> elseStatement;

        /**
         * Returns the ifStatement.
         * 
         * @return List<Object>
         */
        public List<Object> getIfStatement() {
            return ifStatement;
        }

        /**
         * See {@link #getIfStatement()}
         * 
         * @param ifStatement
         *            The ifStatement to set.
         */
        public void setIfStatement(List<Object> ifStatement) {
            this.ifStatement = ifStatement;
        }

        /**
         * Returns the thenStatement.
         * 
         * @return List<Object>
         */
        public List<Object> getThenStatement() {
            return thenStatement;
        }

        /**
         * See {@link #getThenStatement()}
         * 
         * @param thenStatement
         *            The thenStatement to set.
         */
        public void setThenStatement(List<Object> thenStatement) {
            this.thenStatement = thenStatement;
        }

        /**
         * Returns the elseStatement.
         * 
         * @return List<Object>
         */
        public List<Object> getElseStatement() {
            return elseStatement;
        }

        /**
         * See {@link #getElseStatement()}
         * 
         * @param elseStatement
         *            The elseStatement to set.
         */
        public void setElseStatement(List<Object> elseStatement) {
            this.elseStatement = elseStatement;
        }
    }

    /*
     * Parses through the list of tokens. If we find a IF/THEN/ELSE statement we
     * parse it and replace all the tokens to a Condition object
     */
    public static void parseConditions(List<Object> tokens) {

        for (int i = 0; i < tokens.size(); i++) {
            Object token = tokens.get(i);
            if (token.equals(OperatorSource.QUESTION)) {

                // Start from the left find the first open parenthesis
                int leftStart = ParserUtil.findOpeningParenthesis(tokens, i);
                // Without an opening parenthesis to the left, the ternary is taken to start at the
                // first token.
                if (leftStart == -1) {
                    leftStart = 0;
                }

                // Now get the index conditions
                int leftEnd = i;

                // Copy the condition for if statement
                List<Object> conditionTokens = new ArrayList<Object>(tokens.subList(leftStart + 1, leftEnd));

                // Drops each "0.0 !=" pair in the condition, scanning backwards so that removals
                // do not shift positions not yet visited. For [(, 0.0, !=, x, )] the pair at 1 and
                // 2 is removed, leaving [(, x, )]. The r = r - 1 step skips past the removed 0.0.
                for (int r = conditionTokens.size() - 1; r >= 2; r--) {
                    Object previous = conditionTokens.get(r - 1);
                    Object current = conditionTokens.get(r);

                    if (previous.equals(0.0) && current.equals(OperatorSource.NOT_EQUAL)) {
                        conditionTokens.remove(r); // Remove the !=

                        conditionTokens.remove(r - 1); // Remove the 0.0
                        r = r - 1;
                    }
                }

                // Get thenStatement
                // Search from the end to find the closing parenthesis
                int rightEnd = ParserUtil.findClosingParenthesis(tokens, i + 1);

                // Now search the "then" statement from the right to the left
                // taking consideration to the parenthesis and the functions
                int parenthesisCount = 0;
                // Scanning right to left, a RIGHT token is met before its LEFT, so the count goes
                // negative inside nested parentheses and returns to zero after them. Only a colon
                // at depth zero separates the then and else branches of this ternary.
                for (i = rightEnd - 2; i >= 0; i--) {
                    Object t = tokens.get(i);
                    if (t == OperatorSource.LEFT) {
                        parenthesisCount++;
                    } else if (t == OperatorSource.RIGHT) {
                        parenthesisCount--;
                    } else if (t.equals(OperatorSource.COLON) && parenthesisCount == 0) {
                        break;
                    }
                }

                // Copy the sublists for the "then" and the "else" statement
                List<Object> thenTokens = new ArrayList<Object>(tokens.subList(leftEnd + 1, i));
                List<Object> elseTokens = new ArrayList<Object>(tokens.subList(i + 1, rightEnd - 1));

                // Now remove the old if construction
                for (int r = rightEnd - 1; r >= leftStart; r--) {
                    tokens.remove(r);
                }

                // The pieces are parsed recursively, so ternaries nested in the condition or in
                // either branch also become Condition objects.
                parseConditions(conditionTokens);
                parseConditions(thenTokens);
                parseConditions(elseTokens);

                // Create the new object
                Condition c = new Condition();
                c.setIfStatement(conditionTokens);
                c.setThenStatement(thenTokens);
                c.setElseStatement(elseTokens);

                // The Condition takes the construct's place. Scanning resumes just after it, which
                // covers ternaries that follow in the same list.
                i = leftStart;

                tokens.add(i, c);
            }

        }
    }
  
    /**
     * Analyze the equation list and writes it in the execution order
     * if It is IF/THEN/ELSE statement it will be written without parenthesis
     * 
     * @param buffer
     *            - the StringBuilder
     * @param conditions
     *            -List of objects
     */
    private void writeEquationConditions(StringBuilder buffer, List<Object> conditions) {
        writeEquationConditions(0, buffer, conditions);
    }

    /**
     * Writes plain tokens inline and prints each Condition as "if cond", an indented then branch,
     * "else", an indented else branch, and "end". The line break before "if" is omitted when the
     * Condition is the first token, so an equation that is only a ternary starts with "if".
     */
    private void writeEquationConditions(int indent, StringBuilder buffer, List<Object> conditions) {
        for (int i = 0; i < conditions.size(); i++) {
            Object token = conditions.get(i);

            if (token instanceof Condition) {

                if (i > 0) {
                    newLine(buffer, indent);
                }

                Condition condition = (Condition) token;
                buffer.append("if ");
                writeEquationConditions(indent, buffer, condition.getIfStatement());

                indent++;

                newLine(buffer, indent);

                writeEquationConditions(indent, buffer, condition.getThenStatement());
                indent--;
                newLine(buffer, indent);
                buffer.append("else");

                indent++;
                newLine(buffer, indent);
                writeEquationConditions(indent, buffer, condition.getElseStatement());

                indent--;

                newLine(buffer, indent);
                buffer.append("end");

                newLine(buffer, indent);
            } else {
                writeEquationToken(buffer, token);
            }
        }
    }

    /**
     * Each indent level is four non-breaking spaces, so level 2 writes a line break followed by
     * eight.
     */
    private void newLine(StringBuilder buffer, int indent) {
        buffer.append("<br></br>");
        for (int i = 0; i < indent * 4; i++) {
            buffer.append("&nbsp;");
        }
    }

    /**
     * Inventory references are written as links with their symbol and any indices, and functions
     * as gray italic links. Multiplication becomes a middle dot only in symbol mode, and all other
     * tokens are HTML-escaped text.
     */
    private void writeEquationToken(StringBuilder buffer, Object token) {
        if (token instanceof InventoryReference) {

            InventoryReference ir = (InventoryReference) token;

            writeReference(buffer, ir);

        } else if (token instanceof IFunction) {
            buffer.append("<font color=gray><i>");
            writeReference(buffer, (IFunction) token);
            buffer.append("</i></font>");

        } else if (token == OperatorSource.MULT && isAutoGenerateSymbols()) {
            buffer.append("&middot;");
        } else {
            buffer.append(HTMLUtil.quoteCharacters(token.toString()));
        }
    }

    /**
     * Writes the "where" table describing each referenced object. The caller's list is sorted in
     * place by symbol. Whether a subsystem column is shown is decided from the data model of the
     * first reference alone, and the short name is used when the full name is empty.
     */
    private void writeEquationDescription(StringBuilder summary, List<EntryDataObject<?>> refs) {
        if (refs.size() > 0) {
            Collections.sort(refs, new SymbolComparator());

            boolean subSystems = DataModel.getDataModel(refs.get(0)).getFinder().hasSubSystems();

            summary.append("<tr></tr><tr><td><em>where</em></td></tr>");

            summary.append("<table  class=\"entries\">");
            summary.append("<tr><th>").append(EcolegoLabels.NAME).append("</th>").append("<th>")
                    .append(EcolegoLabels.UNIT).append("</th>").append("<th>").append(
                            EcolegoLabels.FULL_NAME).append("</th>").append("<th>").append(
                            EcolegoLabels.TYPE).append("</th>");

            if (subSystems) {
                summary.append("<th>").append(EcolegoLabels.SUB_SYSTEM).append("</th>");
            }

            summary.append("</tr>");

            for (EntryDataObject<?> token : refs) {

                summary.append("<td nowrap>");
                writeEquationToken(summary, new InventoryReference((IEntryDataObject) token));
                summary.append("</td><td nowrap>");

                Collection<IUnit> units = DomainUtil.getUnits(token);
                if (units.size() > 0) {
                    writeCollection(summary, units);

                }

                summary.append("</td><td>");

                summary.append(" ");
                String name = token.getFullName();
                if (StringUtil.isEmpty(name)) {
                    name = token.getName();
                }
                summary.append(name).append("</td><td>");
                summary.append(DataObjectFactory.getTypeName(token.getClass()));

                if (subSystems) {
                    summary.append("</td><td>");
                    if (!StringUtil.isEmpty(token.getSubSystem().getId())) {
                        summary.append(token.getSubSystem().getId());
                    }
                }

                summary.append("</td></tr>");
            }

            summary.append("</td></tr></table>");
        }
    }

    /**
     * Finds all references in the collection of values
     * 
     */
    public static List<EntryDataObject<?>> findEquationReferences(Collection<Object> values) {

        // The identity set removes repeated references to the same object that several equations
        // share. Values that are not equations are ignored, and the order of the result is
        // unspecified; writeEquationDescription sorts it afterwards.
        Set<EntryDataObject<?>> objects = Sets.newIdentityHashSet();
        for (Object o : values) {
            if (o instanceof Equation) {
                List<EntryDataObject<?>> refs = DataObjectFinder.getReferencesFrom((Equation) o);
                objects.addAll(refs);
            }
        }

        return new ArrayList<EntryDataObject<?>>(objects);
    }

    /**
     * Generate an image for the lookuptable.
     */
    public static synchronized File generateImage(LookupTable table, Object[] indices) {
        try {
            return generateImage(Resources.createTempFile("lookup", ".png"), 400, 100, table,
                    indices);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Generate an image for the lookuptable.
     */
    public static File generateImage(File file, int width, int height, LookupTable table,
            Object... indices) throws IOException {
        // A table without time points yields null and writes no file. The chart spans from the
        // first listed time to the last.
        List<Double> timeSeries = CollectionUtil.asList(DomainUtil.getTimes(table, indices));

        if (CollectionUtil.isEmpty(timeSeries)) {
            return null;
        }

        double startTime = timeSeries.get(0);
        double endTime = timeSeries.get(timeSeries.size() - 1);

        JFreeChart chart = LookupTableEditingTool.generateChart(new InventoryReference(table,
                indices), startTime, endTime);

        BufferedImage image = chart.createBufferedImage(width, height);
        ImageIO.write(image, "png", file);

        return file;
    }

    public void writeReference(StringBuilder buffer, InventoryReference ir) {
        writeReference(buffer, ir.getInventory(), toSymbol(ir));
    }

    /**
     * Builds the symbol followed by each index in brackets, for example "C[a][b]". Indices are
     * left out when all of them are null.
     */
    private String toSymbol(InventoryReference ir) {
        StringBuilder text = new StringBuilder();

        text.append(createSymbol(ir.getInventory()));

        if (!ir.allIndicesNull()) {
            for (Object index : ir.getIndices()) {
                text.append("[").append(createSymbol((IIndex) index)).append("]");
            }
        }

        return text.toString();
    }

    public String createSymbol(IDataObject o) {
        return createSymbol(o, autoGenerateSymbols);
    }

    /**
     * Creates the symbol text for the object.
     * 
     * @return String
     */
    public static String createSymbol(IDataObject o, boolean autoGenerateSymbols) {
        String symbolText = null;

        if (autoGenerateSymbols) {
            if (o.getSymbol() != null) {
                symbolText = o.getSymbol().toHTML(false);
            }

            if (StringUtil.isEmpty(symbolText)) {

                if (shouldAutoCreateSymbol(o)) {
                    symbolText = DefaultSymbol.createSymbol(o).toHTML(false);
                } else {
                    if (o.getName() != null) {
                        symbolText = o.getName().replace("_", " ");
                    } else {
                        symbolText = "";
                    }
                }

            }
        } else {
            symbolText = o.getName();
        }

        return symbolText;
    }

    /**
     * With includePath, appends the subsystem's symbol in parentheses when it is non-empty, for
     * example "C(sub)". This requires the object to have a subsystem.
     */
    protected void writeReference(StringBuilder buffer, IDataObject ref, boolean includePath) {
        if (ref != null) {
            String text = createSymbol(ref);

            if (includePath) {
                String path = createSymbol(ref.getSubSystem());

                if (!StringUtil.isEmpty(path)) {
                    text = new StringBuilder(text).append("(").append(path).append(")").toString();
                }

            }
            writeReference(buffer, ref, text);
        }
    }

    /**
     * Compartments and transfers never get a generated default symbol; every other type does.
     */
    public static boolean shouldAutoCreateSymbol(IDataObject ref) {
        return !(ref instanceof Compartment || ref instanceof Transfer);
    }

    protected void writeReference(StringBuilder buffer, IDataObject ref) {
        if (ref != null) {
            writeReference(buffer, ref, RendererUtil.getDisplayName(ref, false));
        }
    }

    /**
     * Writes errors before warnings. Each group is deduplicated by formatted text through a
     * HashSet, so identical messages appear once and the order within a group is unspecified. Each
     * message is cast to AbstractValidationMessage to read its text.
     */
    private void addValidationInfo(StringBuilder summary, ValidationResult result) {
        if (result != null && result.size() > 0) {
            summary.append("<tr></tr>");

            summary.append("<table  class=\"entries\">");
            summary.append("<tr><th nowrap>").append(EcolegoLabels.TYPE).append("</th><th>").append(
                    EcolegoLabels.MESSAGE).append("</th>");

            summary.append("</tr>");

            Set<String> messages = new HashSet<String>();
            for (Object message : result.getErrors()) {
                messages.add(((AbstractValidationMessage) message).formattedText());
            }

            for (String message : messages) {
                summary.append("<td nowrap>");
                summary.append(EcolegoLabels.ERROR);
                summary.append("</td><td>");
                summary.append(message);
                summary.append("</td></tr>");
            }

            messages = new HashSet<String>();
            for (Object message : result.getWarnings()) {
                messages.add(((AbstractValidationMessage) message).formattedText());
            }

            for (Object message : messages) {
                summary.append("<td nowrap>");
                summary.append(EcolegoLabels.WARNING);
                summary.append("</td><td>");
                summary.append(message);
                summary.append("</td></tr>");
            }

            summary.append("</td></tr></table>");
        }
    }

    /**
     * @param summary
     * @param v
     */
    public void addComments(StringBuilder summary, ICommentable v) {
        // Optional priority and type columns are added only when at least one comment has that
        // field. The scan stops early once both have been seen. Resolved comments are struck
        // through, comment text is HTML-escaped, and dates use the default locale's short format.
        List<IComment> comments = v.getComments();
        if (comments.size() > 0) {
            boolean hasPrio = false;
            boolean hasType = false;

            int i = 0;
            // With comments where only the second has a priority and type, the loop ends after two
            // iterations, because both flags are set by then.
            while (i < comments.size() && (!hasPrio || !hasType)) {
                IComment c = comments.get(i);
                hasPrio |= c.getPriority() != null;
                hasType |= c.getType() != null;
                i++;
            }

            summary.append("<tr></tr>");

            summary.append("<table  class=\"entries\">");
            summary.append("<tr><th nowrap>").append(EcolegoLabels.COMMENTS);
            if (hasPrio) {
                summary.append("</th><th>").append(Labels.PRIORITY);
            }
            if (hasType) {
                summary.append("</th><th>").append(Labels.TYPE);
            }

            summary.append("</th><th>").append(Labels.BY).append("</th><th>").append(Labels.DATE)
                    .append("</th></tr>");

            for (IComment c : v.getComments()) {
                summary.append("<tr><td>");
                if (c.isResolved()) {
                    summary.append("<strike>");
                }
                summary.append(HTMLUtil.quoteCharacters(c.getText()));

                if (c.isResolved()) {
                    summary.append("</strike>");
                }

                if (hasPrio) {
                    summary.append("</td><td>");
                    if (c.getPriority() != null) {
                        summary.append(c.getPriority());
                    }
                }

                if (hasType) {
                    summary.append("</td><td>");
                    if (c.getType() != null) {
                        summary.append(c.getType());
                    }
                }

                summary.append("</td><td>");
                if (c.getReporter() != null) {
                    summary.append(c.getReporter());
                }

                summary.append("</td><td>");
                summary.append(DateFormat.getDateInstance(DateFormat.SHORT).format(c.getDate()));

                summary.append("</td></tr>");
            }
            summary.append("</table>");
        }
    }

    /**
     * @param edo
     */
    private void writeHistory(StringBuilder buffer, EntryDataObject<?> edo, Object... indices) {
        // Reaches the project through the data model's parent. When change tracking is on, it
        // writes the value recorded before changes for the "value" property at the given indices.
        EcolegoProject project = DataModel.getDataModel(edo).getParent();
        ChangeTracker tracker = project.getChangeTracker();

        if (tracker.isTrackChanges()) {
            String originalValue = tracker.getOriginalValue("value", edo,
                    indices);

            writeTableRow(buffer, EcolegoMessages
                    .getString("InformationTextGenerator.OriginalValueLabel"), originalValue);
        }
    }

}
