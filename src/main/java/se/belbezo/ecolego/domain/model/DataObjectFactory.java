/*
 * Keeps a static registry that maps model, presentation and library classes to a display type
 * name, a short name, a color and tree icon paths. The static initializer fills the registry once,
 * and lookups fall back to superclasses. Instances bound to a DataModel create new model objects.
 * Most create methods generate a unique name through createName when none is given, put a null
 * sub-system under the model's root, and attach the all-material index list when no lists are
 * passed. Static helpers clone and copy entries, convert an object to another registered class,
 * and decide which index lists and how many dimensions an object may use. Instance methods merge
 * same-typed objects into the first one, retarget equation references, and extract a general
 * variable; each does its work with model validation off and restores the earlier validation state
 * in a finally block.
 */
package se.belbezo.ecolego.domain.model;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.RenderingHints;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

import se.belbezo.ecolego.domain.Aggregate;
import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.CompartmentEntry;
import se.belbezo.ecolego.domain.Connector;
import se.belbezo.ecolego.domain.Delay;
import se.belbezo.ecolego.domain.DelayEntry;
import se.belbezo.ecolego.domain.DiscreteEvent;
import se.belbezo.ecolego.domain.DiscreteEventEntry;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.ExpressionEntry;
import se.belbezo.ecolego.domain.ExternalModel;
import se.belbezo.ecolego.domain.ExternalModelResult;
import se.belbezo.ecolego.domain.ExternalSubSystem;
import se.belbezo.ecolego.domain.FunctionFactory;
import se.belbezo.ecolego.domain.GeneralVariable;
import se.belbezo.ecolego.domain.GlossaryItem;
import se.belbezo.ecolego.domain.GroupSubSystem;
import se.belbezo.ecolego.domain.IndexOperation;
import se.belbezo.ecolego.domain.Influence;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.LookupTableEntry;
import se.belbezo.ecolego.domain.MinMax;
import se.belbezo.ecolego.domain.ModelInput;
import se.belbezo.ecolego.domain.ModelOutput;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.domain.RecorderEntry;
import se.belbezo.ecolego.domain.RunningMean;
import se.belbezo.ecolego.domain.Snapshot;
import se.belbezo.ecolego.domain.SnapshotEntry;
import se.belbezo.ecolego.domain.SourceSink;
import se.belbezo.ecolego.domain.SubSystemBlock;
import se.belbezo.ecolego.domain.TimePoint;
import se.belbezo.ecolego.domain.TimeSeries;
import se.belbezo.ecolego.domain.TimeSeriesEntry;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.TransferEntry;
import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.TransportElementCounter;
import se.belbezo.ecolego.domain.TransportEnd;
import se.belbezo.ecolego.domain.TransportNumber;
import se.belbezo.ecolego.domain.TransportOperation;
import se.belbezo.ecolego.domain.TransportSubSystem;
import se.belbezo.ecolego.domain.UserDefinedFunction;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.converters.DefaultConverter;
import se.belbezo.ecolego.domain.parser.ParserUtil;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.IConverter;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.presentation.CompareTable;
import se.belbezo.ecolego.presentation.CorrelationOverviewTable;
import se.belbezo.ecolego.presentation.CorrelationPieChart;
import se.belbezo.ecolego.presentation.CorrelationTable;
import se.belbezo.ecolego.presentation.CorrelationTimeChart;
import se.belbezo.ecolego.presentation.DefaultDocument;
import se.belbezo.ecolego.presentation.HistogramChart;
import se.belbezo.ecolego.presentation.IndexTable;
import se.belbezo.ecolego.presentation.MorrisChart;
import se.belbezo.ecolego.presentation.RawDataTable;
import se.belbezo.ecolego.presentation.ScatterChart;
import se.belbezo.ecolego.presentation.StatisticsTable;
import se.belbezo.ecolego.presentation.TimeChart;
import se.belbezo.ecolego.presentation.TimeTable;
import se.belbezo.ecolego.presentation.TornadoChart;
import se.belbezo.ecolego.presentation.model.MatrixTreeConnectionModel;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.NuclideDecayPair;
import se.belbezo.facilialib.domain.common.DefaultCategory;
import se.belbezo.facilialib.domain.common.DefaultFunction;
import se.belbezo.facilialib.domain.common.DefaultIndex;
import se.belbezo.facilialib.domain.common.DefaultMaterial;
import se.belbezo.facilialib.domain.common.DefaultNuclide;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.Pair;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Errors;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.ArrayUtil;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.facilialib.util.Util;
import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;
import se.belbezo.math.common.PropertyInfo;

/**
 * A factory class for creating DataObject from their
 * basic parts, and for finding information about them
 */
public class DataObjectFactory
{
  /**
   * Target edge length in pixels for block images; the one-argument adjustBlockImage uses it for
   * both width and height, so the default result is a 64 by 64 square.
   */
  public static final int DEFAULT_IMAGE_HEIGHT = 64;
  /** Type information registered per class */
  protected static Map<Class<?>, TypeInfo> typeInfos = new HashMap<Class<?>, TypeInfo>();
  /**
   * One converter shared by every factory; convert points it at the owning model's factory before
   * each conversion, so the factory it uses is whichever one the last convert call set.
   */
  private static IConverter converter;
  /** The data model objects are created for */
  protected final DataModel dataModel;

  /**
   * Graphics configuration of the default screen, read once in the static initializer and used by
   * adjustBlockImage to make compatible images.
   */
  static GraphicsConfiguration configuration;

  /** Properties that are skipped by default when merging entries */
  public static final Set<PropertyInfo<?>> DEFAULT_IGNORED_INFOS;

  /**
   * Registration runs once, when the class loads, and fills typeInfos before any lookup can run.
   * Icons and names for the same class go into one TypeInfo because install and installIcons both
   * go through createInfo, so the order of the two calls does not matter.
   */
  static
  {
    // These block types get tree icons only when Initializer.isODE() holds; otherwise
    // getCollapsedTreeIcon for them walks up to a registered superclass, if there is one, or
    // yields an empty string.
    if (Initializer.isODE())
    {
      installIcons(Compartment.class, "se/belbezo/ecolego/resources/images/tree/CompartmentCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/CompartmentExpanded16.png");
      installIcons(Delay.class, "se/belbezo/ecolego/resources/images/tree/DelayCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/DelayExpanded16.png");
      installIcons(DiscreteEvent.class, "se/belbezo/ecolego/resources/images/tree/DiscreteEventCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/DiscreteEventExpanded16.png");
      installIcons(RunningMean.class, "se/belbezo/ecolego/resources/images/tree/RecorderCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/RecorderExpanded16.png");
      installIcons(Snapshot.class, "se/belbezo/ecolego/resources/images/tree/RecorderCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/RecorderExpanded16.png");
      installIcons(SourceSink.class, "se/belbezo/ecolego/resources/images/tree/SourceCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/SourceExpanded16.png");
      installIcons(Transfer.class, "se/belbezo/ecolego/resources/images/tree/TransferCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/TransferExpanded16.png");
      installIcons(TransportBegin.class, "se/belbezo/ecolego/resources/images/tree/CompartmentCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/CompartmentExpanded16.png");
      installIcons(TransportEnd.class, "se/belbezo/ecolego/resources/images/tree/CompartmentCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/CompartmentExpanded16.png");
      installIcons(TransportNumber.class, "se/belbezo/ecolego/resources/images/tree/ExpressionCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/ExpressionExpanded16.png");
      installIcons(TransportElementCounter.class, "se/belbezo/ecolego/resources/images/tree/ExpressionCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/ExpressionExpanded16.png");
      installIcons(TransportOperation.class, "se/belbezo/ecolego/resources/images/tree/IndexOperationCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/IndexOperationExpanded16.png");
      installIcons(TransportSubSystem.class, "se/belbezo/ecolego/resources/images/tree/ModelCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/ModelExpanded16.png");
    }

    // Icons registered in every mode; most chart and table types reuse the parameter icons.
    installIcons(GlossaryItem.class, "se/belbezo/ecolego/resources/images/tree/ParameterCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/ParameterExpanded16.png");
    installIcons(Connector.class, "se/belbezo/ecolego/resources/images/tree/InfluenceCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/InfluenceExpanded16.png");
    installIcons(Expression.class, "se/belbezo/ecolego/resources/images/tree/ExpressionCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/ExpressionExpanded16.png");
    installIcons(GeneralVariable.class, "se/belbezo/ecolego/resources/images/tree/GeneralVariableCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/GeneralVariableExpanded16.png");
    installIcons(IndexOperation.class, "se/belbezo/ecolego/resources/images/tree/IndexOperationCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/IndexOperationExpanded16.png");
    installIcons(Aggregate.class, "se/belbezo/ecolego/resources/images/tree/AggregateCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/AggregateExpanded16.png");
    installIcons(Influence.class, "se/belbezo/ecolego/resources/images/tree/InfluenceCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/InfluenceExpanded16.png");
    installIcons(LookupTable.class, "se/belbezo/ecolego/resources/images/tree/LookupTableCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/LookupTableExpanded16.png");
    installIcons(ModelInput.class, "se/belbezo/ecolego/resources/images/tree/ExternalModelInputCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/ExternalModelInputExpanded16.png");
    installIcons(ModelOutput.class, "se/belbezo/ecolego/resources/images/tree/ExternalModelOutputCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/ExternalModelOutputExpanded16.png");
    installIcons(EcolegoParameter.class, "se/belbezo/ecolego/resources/images/tree/ParameterCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/ParameterExpanded16.png");
    installIcons(MinMax.class, "se/belbezo/ecolego/resources/images/tree/RecorderCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/RecorderExpanded16.png");
    installIcons(SubSystemBlock.class, "se/belbezo/ecolego/resources/images/tree/ModelCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/ModelExpanded16.png");
    installIcons(GroupSubSystem.class, "se/belbezo/ecolego/resources/images/tree/GroupCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/GroupExpanded16.png");
    installIcons(ExternalSubSystem.class, "se/belbezo/ecolego/resources/images/tree/ModelCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/ModelExpanded16.png");
    installIcons(ExternalModel.class, "se/belbezo/ecolego/resources/images/tree/ExpressionCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/ExpressionExpanded16.png");
    installIcons(ExternalModelResult.class, "se/belbezo/ecolego/resources/images/tree/ExternalModelOutputCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/ExternalModelOutputExpanded16.png");
    installIcons(ScriptInfo.class, "se/belbezo/ecolego/resources/images/tree/JavaFunctionLeaf16.png", "se/belbezo/ecolego/resources/images/tree/JavaFunctionLeaf16.png");
    installIcons(DefaultCategory.class, "se/belbezo/ecolego/resources/images/tree/FolderCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/FolderExpanded16.png");
    installIcons(DefaultMaterial.class, "se/belbezo/ecolego/resources/images/tree/MaterialCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/MaterialExpanded16.png");
    installIcons(DefaultIndex.class, "se/belbezo/ecolego/resources/images/tree/ParameterLeaf16.png", "se/belbezo/ecolego/resources/images/tree/ParameterExpanded16.png");
    installIcons(TimeChart.class, "se/belbezo/ecolego/resources/images/tree/ParameterCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/ParameterExpanded16.png");
    installIcons(ScatterChart.class, "se/belbezo/ecolego/resources/images/tree/ParameterCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/ParameterExpanded16.png");
    installIcons(HistogramChart.class, "se/belbezo/ecolego/resources/images/tree/ParameterCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/ParameterExpanded16.png");
    installIcons(TornadoChart.class, "se/belbezo/ecolego/resources/images/tree/ParameterCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/ParameterExpanded16.png");
    installIcons(CorrelationTimeChart.class, "se/belbezo/ecolego/resources/images/tree/ParameterCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/ParameterExpanded16.png");
    installIcons(MorrisChart.class, "se/belbezo/ecolego/resources/images/tree/ParameterCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/ParameterExpanded16.png");
    installIcons(CorrelationPieChart.class, "se/belbezo/ecolego/resources/images/tree/ParameterCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/ParameterExpanded16.png");
    installIcons(TimeTable.class, "se/belbezo/ecolego/resources/images/tree/ParameterCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/ParameterExpanded16.png");
    installIcons(IndexTable.class, "se/belbezo/ecolego/resources/images/tree/ParameterCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/ParameterExpanded16.png");
    installIcons(CorrelationTable.class, "se/belbezo/ecolego/resources/images/tree/ParameterCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/ParameterExpanded16.png");
    installIcons(CorrelationOverviewTable.class, "se/belbezo/ecolego/resources/images/tree/ParameterCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/ParameterExpanded16.png");
    installIcons(RawDataTable.class, "se/belbezo/ecolego/resources/images/tree/ParameterCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/ParameterExpanded16.png");
    installIcons(StatisticsTable.class, "se/belbezo/ecolego/resources/images/tree/ParameterCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/ParameterExpanded16.png");
    installIcons(CompareTable.class, "se/belbezo/ecolego/resources/images/tree/ParameterCollapsed16.png", "se/belbezo/ecolego/resources/images/tree/ParameterExpanded16.png");

    // Type names, colors and short names for the ODE-only block types; without this branch
    // getTypeName and getDefaultName for these classes depend on superclass registrations.
    if (Initializer.isODE())
    {
      install(Compartment.class, Compartment.DEFAULT_COLOR, EcolegoLabels.COMPARTMENT_TYPE, "Comp");
      install(Delay.class, Delay.DEFAULT_COLOR, EcolegoLabels.DELAY_TYPE, "Dly");
      install(DiscreteEvent.class, DiscreteEvent.DEFAULT_COLOR, EcolegoLabels.DISCRETE_EVENT_TYPE, "Event");
      install(RunningMean.class, RunningMean.DEFAULT_COLOR, EcolegoLabels.RUNNING_MEAN_TYPE, "Mean");
      install(SourceSink.class, SourceSink.DEFAULT_COLOR, EcolegoLabels.SOURCE_SINK_TYPE, "SrcSink");
      install(TransportBegin.class, TransportBegin.DEFAULT_COLOR, EcolegoLabels.TRANSPORT_BEGIN_TYPE, "Begin");
      install(TransportEnd.class, TransportEnd.DEFAULT_COLOR, EcolegoLabels.TRANSPORT_END_TYPE, "End");
      // The element counter has its own type name and short name "i" but borrows the color of
      // TransportNumber.
      install(TransportElementCounter.class, TransportNumber.DEFAULT_COLOR, EcolegoLabels.TRANSPORT_COUNTER_TYPE, "i");
      install(TransportNumber.class, TransportNumber.DEFAULT_COLOR, EcolegoLabels.TRANSPORT_NUMBER_TYPE, "N");
      install(TransportOperation.class, TransportOperation.DEFAULT_COLOR, EcolegoLabels.TRANSPORT_OPERATION_TYPE, "TransportOp");
      install(TransportSubSystem.class, TransportSubSystem.DEFAULT_COLOR, EcolegoLabels.TRANSPORT_TYPE, "Transport");
    }

    // Short names registered here become the base for generated object names, for example "Expr"
    // leads to "Expr", then "Expr_2", "Expr_3" through createName.
    install(Connector.class, Connector.DEFAULT_COLOR, EcolegoLabels.CONNECTOR_TYPE, "Conn");
    install(Expression.class, Expression.DEFAULT_COLOR, EcolegoLabels.EXPRESSION_TYPE, "Expr");
    install(GeneralVariable.class, GeneralVariable.DEFAULT_COLOR, EcolegoLabels.GENERAL_VARIABLE_TYPE, "Variable");
    install(Influence.class, Influence.DEFAULT_COLOR, EcolegoLabels.INFLUENCE_TYPE, "Infl");
    install(EcolegoIndexList.class, Color.BLACK, EcolegoLabels.INDEX_LIST_TYPE, "IndexList");
    // ExternalSubSystem and ExternalModel are registered with the same type name, so getClass for
    // that name returns whichever of the two comes first in the map's iteration.
    install(ExternalSubSystem.class, ExternalSubSystem.DEFAULT_COLOR, EcolegoLabels.EXTERNAL_MODEL_TYPE, "External");
    install(ExternalModel.class, ExternalModel.DEFAULT_COLOR, EcolegoLabels.EXTERNAL_MODEL_TYPE, "Model");
    install(ExternalModelResult.class, ExternalModelResult.DEFAULT_COLOR, EcolegoLabels.EXTERNAL_MODEL_RESULT_TYPE, "Result");
    install(Aggregate.class, Aggregate.DEFAULT_COLOR, EcolegoLabels.AGGREGATE_TYPE, "Aggregate");
    install(IndexOperation.class, IndexOperation.DEFAULT_COLOR, EcolegoLabels.INDEX_OPERATION_TYPE, "IndexOp");
    install(LookupTable.class, LookupTable.DEFAULT_COLOR, EcolegoLabels.LOOKUP_TABLE_TYPE, "Lookup");
    install(TimeSeries.class, TimeSeries.DEFAULT_COLOR, "Time series", "TimeSeries");
    install(TimePoint.class, TimePoint.DEFAULT_COLOR, "Time point", "TimePoint");
    install(ModelInput.class, ModelInput.DEFAULT_COLOR, EcolegoLabels.MODEL_INPUT_TYPE, "Input");
    install(ModelOutput.class, ModelOutput.DEFAULT_COLOR, EcolegoLabels.MODEL_OUTPUT_TYPE, "Output");

    // Library types have no DEFAULT_COLOR constant of their own here, so their colors are given as
    // explicit RGB values.
    install(DefaultMaterial.class, new Color(128, 223, 255), EcolegoLabels.MATERIAL_TYPE, "Material");
    install(DefaultNuclide.class, new Color(223, 255, 128), EcolegoLabels.RADIONUCLIDE_TYPE, "Radionuclide");
    install(DefaultDocument.class, new Color(223, 255, 128), EcolegoLabels.DOCUMENT, "Document");
    install(DefaultFunction.class, new Color(223, 255, 128), EcolegoLabels.FUNCTIONS, "Function");
    install(UserDefinedFunction.class, new Color(223, 255, 128), EcolegoLabels.USER_DEFINED_FUNCTION_TYPE, "User defined function");
    install(NuclideDecayPair.class, Color.orange, EcolegoLabels.RADIONUCLIDE_DECAY_TYPE, "Decay");
    install(Scenario.class, new Color(223, 255, 128), EcolegoLabels.SCENARIO_TYPE, "Scenario");
    install(EcolegoParameter.class, EcolegoParameter.DEFAULT_COLOR, EcolegoLabels.PARAMETER_TYPE, "Parameter");
    install(MinMax.class, MinMax.DEFAULT_COLOR, EcolegoLabels.MIN_MAX_TYPE, "MinMax");
    install(Snapshot.class, Snapshot.DEFAULT_COLOR, EcolegoLabels.SNAPSHOT_TYPE, "Snapshot");
    install(SubSystemBlock.class, SubSystemBlock.DEFAULT_COLOR, EcolegoLabels.SUBSYSTEM_TYPE, "Mdl");
    install(GroupSubSystem.class, GroupSubSystem.DEFAULT_COLOR, EcolegoLabels.GROUP_TYPE, "Group");
    install(Transfer.class, Transfer.DEFAULT_COLOR, EcolegoLabels.TRANSFER_TYPE, "TF");
    // Several table classes share the short name "Table" but have different type names, so only
    // getTypeName tells them apart.
    install(TimeTable.class, Color.BLACK, EcolegoLabels.TIME_TABLE_TYPE, "Table");
    install(IndexTable.class, Color.BLACK, EcolegoLabels.MATERIAL_TABLE_TYPE, "Table");
    install(CorrelationTable.class, Color.BLACK, EcolegoLabels.CORRELATION_TABLE_TYPE, "Table");
    install(CorrelationOverviewTable.class, Color.BLACK, EcolegoLabels.CORRELATION_OVERVIEW_TABLE_TYPE, "Table");
    install(RawDataTable.class, Color.BLACK, EcolegoLabels.RAW_DATA_TABLE_TYPE, "Table");
    install(StatisticsTable.class, Color.BLACK, EcolegoLabels.STATISTICS_TABLE_TYPE, "Table");
    install(CompareTable.class, Color.BLACK, EcolegoLabels.COMPARE_TABLE_TYPE, "Table");

    install(TimeChart.class, Color.BLACK, EcolegoLabels.TIME_CHART_TYPE, "Time Chart");
    install(ScatterChart.class, Color.BLACK, EcolegoLabels.SCATTER_CHART_TYPE, "Scatter Chart");
    install(HistogramChart.class, Color.BLACK, EcolegoLabels.HISTOGRAM_TYPE, "Histogram");
    install(TornadoChart.class, Color.BLACK, EcolegoLabels.TORNADO_CHART_TYPE, "Tornado");
    install(CorrelationPieChart.class, Color.BLACK, EcolegoLabels.CORRLEATION_PIE_CHART_TYPE, "Correlation Pie Chart");
    install(CorrelationTimeChart.class, Color.BLACK, EcolegoLabels.CORRLEATION_TIME_CHART_TYPE, "Correlation Time Chart");
    install(MorrisChart.class, Color.BLACK, EcolegoLabels.MORRIS_CHART_TYPE, "Morris Chart");
   
    install(ScriptInfo.class, Color.GREEN, EcolegoLabels.SCRIPT_INFO_TYPE, "Script");
    install(DefaultCategory.class, Color.PINK, EcolegoLabels.CATEGORY, EcolegoLabels.CATEGORY);
    install(DefaultIndex.class, Color.BLUE, EcolegoLabels.INDEX_TYPE, "Index");
    install(GlossaryItem.class, Color.GREEN, EcolegoLabels.GLOSSARY_ITEM_TYPE, "Name");

    // Both of these must be set after registration; the converter is only read by convert, and
    // configuration is only read by adjustBlockImage.
    converter = new DefaultConverter();
    // GraphicsEnvironment.getDefaultScreenDevice throws HeadlessException in a headless JVM, and
    // here it runs inside the static initializer, so loading this class needs a graphics
    // environment.
    configuration = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
    // Identity properties are excluded so that merging or comparing entries never copies or
    // compares GUIDs between distinct entries.
    DEFAULT_IGNORED_INFOS = new HashSet<PropertyInfo<?>>(Arrays.<PropertyInfo<?>>asList(ValueContainerEntry.GUID_IDENTITY, ValueContainerEntry.DB_GUID));
  }

  /** Constructor for the DataObjectFactory object */
  public DataObjectFactory()
  {
    // A factory without a data model can only use the static members and the few create methods
    // that never touch dataModel; naming, root sub-system and index-list lookups dereference it.
    this(null);
  }

  /**
	 * Constructor for the DataObjectFactory object
	 * 
	 * @param dataModel
	 *          the data model objects are created for
	 */
  public DataObjectFactory(DataModel dataModel)
  {
    this.dataModel = dataModel;
  }

  /**
   * Copies an entry by calling the copy constructor of its concrete entry class. The first
   * instanceof test that matches wins, so if one listed type extends another, the subtype has to
   * be tested first. Entry types not listed here, and a null argument, produce null.
   */
  public static <T extends ValueContainerEntry> T clone(T d)
  {
    T clone = null;
    if (d instanceof CompartmentEntry)
    {
      clone = (T) new CompartmentEntry((CompartmentEntry) d);
    }
    else if (d instanceof SnapshotEntry)
    {
      clone = (T) new SnapshotEntry((SnapshotEntry) d);
    }
    else if (d instanceof RecorderEntry)
    {
      clone = (T) new RecorderEntry((RecorderEntry) d);
    }
    else if (d instanceof DelayEntry)
    {
      clone = (T) new DelayEntry((DelayEntry) d);
    }
    else if (d instanceof DiscreteEventEntry)
    {
      clone = (T) new DiscreteEventEntry((DiscreteEventEntry) d);
    }
    else if (d instanceof ExpressionEntry)
    {
      clone = (T) new ExpressionEntry((ExpressionEntry) d);
    }
    else if (d instanceof LookupTableEntry)
    {
      clone = (T) new LookupTableEntry((LookupTableEntry) d);
    }
    else if (d instanceof ParameterEntry)
    {
      clone = (T) new ParameterEntry((ParameterEntry) d);
    }
    else if (d instanceof TransferEntry)
    {
      clone = (T) new TransferEntry((TransferEntry) d);
    }
    else if (d instanceof TimeSeriesEntry)
    {
      clone = (T) new TimeSeriesEntry((TimeSeriesEntry) d);
    }
    // Still null when no branch matched; copy(ValueContainerEntry) passes this null through
    // unchanged.
    return clone;
  }

  /**
	 * Registers the color, type name and short name of a class.
	 * 
	 * @param clazz
	 *          the type class
	 * @param color
	 *          the default color
	 * @param typeName
	 *          a full type name.
	 * @param shortName
	 *          a short name.
	 */
  public static void install(Class<?> clazz, Color color, String typeName, String shortName)
  {
    // Creates or reuses the class's TypeInfo and overwrites its names and color; calling it again
    // for the same class replaces the earlier values.
    TypeInfo info = createInfo(clazz);
    info.setShortName(shortName);
    info.setTypeName(typeName);
    info.setColor(color);
  }

  /**
	 * Registers the tree icons of a class.
	 * 
	 * @param clazz
	 *          the type class
	 * @param collapsedPath
	 *          resource path of the collapsed icon
	 * @param expandedPath
	 *          resource path of the expanded icon
	 */
  public static void installIcons(Class<?> clazz, String collapsedPath, String expandedPath)
  {
    TypeInfo info = createInfo(clazz); // This use of createInfo allows icons to
    // be installed before shortnames
    // and types.
    info.setCollapsedIcon(collapsedPath);
    info.setExpandedIcon(expandedPath);
  }

  /**
	 * Returns the TypeInfo object of a class, creating it if missing
	 * 
	 * @param clazz
	 *          the type class
	 * @return the type info
	 */
  private static TypeInfo createInfo(Class<?> clazz)
  {
    // Lazily adds an entry to the shared registry, so the first install or installIcons call for a
    // class creates it and later calls fill in more fields.
    TypeInfo info = typeInfos.get(clazz);
    if (info == null)
    {
      info = new TypeInfo(clazz);
      typeInfos.put(clazz, info);
    }
    return info;
  }

  /**
	 * Gets the typeClasses attribute of the DataObjectFactory class
	 * 
	 * @return The typeClasses value
	 */
  public static Set<Class<?>> getTypeClasses()
  {
    // Read-only view backed by the live key set, so classes registered later show up in it.
    return Collections.unmodifiableSet(typeInfos.keySet());
  }

  /**
	 * Gets the typeNames attribute of the DataObjectFactory class
	 * 
	 * @return The typeNames value
	 */
  public static List<String> getTypeNames()
  {
    // Collects one name per registered class, so a name shared by two classes appears twice. A
    // class registered only through installIcons would add a null name, and Collections.sort
    // throws NullPointerException on null elements.
    List<String> types = new ArrayList<String>();
    for (TypeInfo info : typeInfos.values())
    {
      types.add(info.getTypeName());
    }
    Collections.sort(types);
    return types;
  }

  /**
	 * Gets the blockTypeNames attribute of the DataObjectFactory class
	 * 
	 * @return The blockTypeNames value
	 */
  public static List<String> getBlockTypeNames()
  {
    List<String> types = new ArrayList<String>();
    for (TypeInfo info : typeInfos.values())
    {
      // Util.implementing decides whether the registered class counts as a block, based on IBlock.
      if (Util.implementing(info.getTypeClass(), IBlock.class))
      {
        types.add(info.getTypeName());
      }
    }
    Collections.sort(types);
    return types;
  }

  /**
	 * Gets the entryDataObjectTypeNames attribute of the DataObjectFactory class
	 * 
	 * @return The entryDataObjectTypeNames value
	 */
  public static List<String> getEntryDataObjectTypeNames()
  {
    List<String> types = new ArrayList<String>();
    for (TypeInfo info : typeInfos.values())
    {
      // Same filter as above but on IEntryDataObject, giving the type names offered for entry data
      // objects.
      if (Util.implementing(info.getTypeClass(), IEntryDataObject.class))
      {
        types.add(info.getTypeName());
      }
    }
    Collections.sort(types);
    return types;
  }

  /**
	 * Gets the entryDataObjectClasses attribute of the DataObjectFactory class
	 * 
	 * @return The entryDataObjectClasses value
	 */
  public static List<Class<?>> getEntryDataObjectClasses()
  {
    List<Class<?>> types = new ArrayList<Class<?>>();
    for (TypeInfo info : typeInfos.values())
    {
      if (Util.implementing(info.getTypeClass(), IEntryDataObject.class))
      {
        types.add(info.getTypeClass());
      }
    }
    // Sorted by registered type name rather than class name, so the order matches
    // getEntryDataObjectTypeNames; a class whose name resolves to null would make compareTo throw.
    Collections.sort(types, new Comparator<Class<?>>()
    {
      @Override
      public int compare(Class<?> o1, Class<?> o2)
      {
        String n1 = getTypeName(o1);
        String n2 = getTypeName(o2);
        return n1.compareTo(n2);
      }
    });
    return types;
  }

  /**
	 * Sets the typeInfos attribute of the DataObjectFactory class
	 * 
	 * @param typeInfos
	 *          The new typeInfos value
	 */
  protected static void setTypeInfos(Map<Class<?>, TypeInfo> typeInfos)
  {
    // Replaces the whole registry; later install calls and lookups use the new map, and entries
    // from the old map are not carried over.
    DataObjectFactory.typeInfos = typeInfos;
  }

  /**
	 * Clones an entry and assigns new GUIDs to the clone.
	 * 
	 * @param <T>
	 * 
	 * @param d
	 *          the entry to copy
	 * @return the copy, or <code>null</code> if the entry type is not supported
	 */
  public static <T extends ValueContainerEntry> T copy(T d)
  {
    // The result is a new entry object, so giving it fresh GUID and database GUID makes it
    // distinct from the source when both live in the same model.
    d = clone(d);
    if (d != null)
    {
      try
      {
        // Both identifiers are replaced. If either setter throws, the failure is only logged, and
        // the copy may keep the source's identifiers.
        d.setGUID(GUID.create());
        d.setDBGUID(GUID.create());
      }
      catch (Exception e)
      {
        Resources.log("GUID.create vetoed", e);
        e.printStackTrace();
      }
    }
    return d;
  }
  
  //
  // Clone
  //
  public static <T extends IDataObject> T clone(T d)
  {
    // Reflection looks up a public constructor whose single parameter is exactly the runtime
    // class, for example new Scenario(Scenario). Any failure is caught, including a missing
    // constructor or a null argument, whose getClass() throws NullPointerException; it is logged,
    // printed, and the method returns null.
    T clone = null;
	try
    {
      clone = (T) d.getClass().getConstructor(d.getClass()).newInstance(d); 
    }
    catch (Exception e)
    {
      Resources.log("Failed to clone", e);
      e.printStackTrace();      
    }
	return clone;
  }
  
  /**
	 * Creates a copy of an input data object. The returned object is set up to 
   * be used as a new data object.
	 * 
	 * @param <T>
	 * 
	 * @param d
	 *          input data object
	 * @return A new data object that is an exact copy of the input data object. 
   *         Assigned a new GUID, but otherwise identical to the input.
	 */
  public static <T extends IDataObject> T copy(T d)
  {
	// Null from clone, on any reflection failure, is passed back unchanged and no GUID is set.
	d = clone(d);
    if (d != null)
    {
       try
      {
        // Only the GUID is replaced, not a database GUID. If the setter refuses, the copy is still
        // returned with the source's GUID.
        d.setGUID(GUID.create());
      }
      catch (Exception e)
      {
        Resources.log("GUID.create vetoed", e);
        e.printStackTrace();
      }
    }
    return d;
  }

  /**
	 * Convert this DataObject to another implementation. The EntryDataObject must
	 * be in a DataModel.
	 * 
	 * @param o
	 *          the object to convert
	 * @param c
	 *          the target class
	 */
  public static void convert(EntryDataObject<?> o, Class<?> c)
  {
    // Nothing happens when the object already has the target class. Otherwise the object must sit
    // in a BlockModel whose parent is a DataModel, because both casts below assume that layout.
    if (!o.getClass().equals(c))
    {
      DataModel model = (DataModel) o.getParent().getParent();
      
      // Find any matrix entries we might have to update...
      DefaultMutableTreeNode oldMatrixParentNode = null;
      int oldMatrixParentPosition = -1;
      DefaultMutableTreeNode oldNode = null;
      // Only components of a model that belongs to a project can appear in the matrix tree, so the
      // matrix bookkeeping is skipped in other cases.
      if (o instanceof IComponent && model.getParent() != null)
      {
        EcolegoProject project = model.getParent();
        MatrixTreeConnectionModel matrixModel = project.getPresentationModel().getTreeConnectionModel();
        // The parent node and the object's position under it are captured before the object is
        // removed, so the converted object can be inserted into the same slot.
        oldNode = matrixModel.getTreeNodeFactory().getNodeForValue(o);
        if (oldNode != null)
        {
          oldMatrixParentNode = (DefaultMutableTreeNode) oldNode.getParent();
          oldMatrixParentPosition = oldMatrixParentNode.getIndex(oldNode);
        }
      }

      // The shared converter is given this model's factory before each conversion, so new objects
      // are created against the right model even when several models exist.
      converter.setFactory(model.getFactory());
      EntryDataObject<?> newObject = converter.convertTo(o, c);

      // Validation is switched off for the remove and add steps, so the model is not checked while
      // the object is missing or while the two versions briefly coexist.
      boolean wasChanging = model.isValidationEnabled();
      try
      {
        model.setValidationEnabled(false);
        // Insert the new converted object....
        BlockModel parent = (BlockModel) o.getParent();
        // Remove comes before add, so the new object can take the same name and id without a
        // clash.
        parent.remove(o);
        parent.add((IBlock) newObject);

        // A new tree node is created and inserted only when the old object had a node; its index
        // is the one recorded before removal.
        if (oldMatrixParentNode != null)
        {
          // Handle the matrix entries we might have to update...
          MatrixTreeConnectionModel matrixModel = model.getParent().getPresentationModel().getTreeConnectionModel();
          DefaultMutableTreeNode newNode = matrixModel.getTreeNodeFactory().createTreeNode(oldMatrixParentNode, newObject);
          matrixModel.insertNodeInto(newNode, oldMatrixParentNode, oldMatrixParentPosition);
        }
      }
      finally
      {
        // Restores the flag as it was before, not simply true, so nested callers that had
        // validation off keep it off.
        model.setValidationEnabled(wasChanging);
      }
    }
  }

  /**
	 * Returns the short name registered for a type
	 * 
	 * @param c
	 *          the type class
	 * @return The defaultName value
	 */
  public static String getDefaultName(Class<?> c)
  {
    // Returns the short name that install registered, which the create methods use as the base for
    // generated names; null when neither the class nor any superclass is registered.
    TypeInfo info = getTypeInfo(c);
    return info != null ? info.getShortName() : null;
  }
  
  /**
   * Walks up the superclass chain until a registered class is found. A subclass of Expression with
   * no entry of its own resolves to Expression's info. The walk stops with null at Object; for an
   * interface or null, getSuperclass gives null, and the null lookup that follows also returns
   * null.
   */
  private static TypeInfo getTypeInfo(Class<?> c)
  {
    TypeInfo info = typeInfos.get(c);
    if (info == null && c != null)
    {
      Class<?> sup = c.getSuperclass();
      if (sup == Object.class)
      {
        return null;
      }
      else
      {
        return getTypeInfo(sup);
      }
    }
    return info;
  }

  /**
	 * Returns the type name registered for the class of an object
	 * 
	 * @param c
	 *          the data object
	 * @return The typeName value
	 */
  public static String getTypeName(IDataObject c)
  {
    return c != null ? getTypeName(c.getClass()) : null;
  }

  /**
	 * Returns the type name registered for a type
	 * 
	 * @param c
	 *          the type class
	 * @return The typeName value
	 */
  public static String getTypeName(Class<?> c)
  {
    TypeInfo info = getTypeInfo(c);
    return info != null ? info.getTypeName() : null;
  }

  /**
	 * Returns the default color registered for a type
	 * 
	 * @param c
	 *          the type class
	 * @return The defaultColor value
	 */
  public static Color getDefaultColor(Class<?> c)
  {
    TypeInfo info = getTypeInfo(c);
    return info != null ? info.getColor() : null;
  }

  /**
	 * Returns the expanded tree icon path registered for a type
	 * 
	 * @param c
	 *          the type class
	 * @return The expandedTreeIcon value
	 */
  public static String getExpandedTreeIcon(Class<?> c)
  {
    TypeInfo info = getTypeInfo(c);
    if (info != null)
    {
      return info.getExpandedIcon();
    }
    else
    {
      // Unregistered types get an empty path rather than null, so callers can build a resource
      // path without a null check.
      return "";
    }
  }

  /**
   * Resolves the type name to a class first; an unknown name gives a null class, which getTypeInfo
   * maps to no info and so to the empty path.
   */
  public static String getExpandedTreeIcon(String type)
  {
    return getExpandedTreeIcon(getClass(type));
  }

  /**
	 * Returns the collapsed tree icon path registered for a type
	 * 
	 * @param c
	 *          the type class
	 * @return The collapsedTreeIcon value
	 */
  public static String getCollapsedTreeIcon(Class<?> c)
  {
    TypeInfo info = getTypeInfo(c);
    if (info != null)
    {
      return info.getCollapsedIcon();
    }
    else
    {
      return "";
    }
  }

  public static String getCollapsedTreeIcon(String type)
  {
    return getCollapsedTreeIcon(getClass(type));
  }

  /**
   * Linear search over the registry comparing registered type names exactly; returns the first
   * class in map iteration order, or null when no class has that name.
   */
  public static Class<?> getClass(String typeName)
  {
    for (Class<?> c : typeInfos.keySet())
    {
      TypeInfo info = typeInfos.get(c);
      if (info.getTypeName() != null && info.getTypeName().equals(typeName))
      {
        return c;
      }
    }
    return null;
  }

  /**
	 * @param type
	 * @return 
	 */
  protected String createName(Class<?> type)
  {
    // Generates a name in the root namespace by passing a null sub-system to the overload below.
    return createName(type, null);
  }

  /**
	 * @param type
	 * @return 
	 */
  protected String createName(Class<?> type, ISubSystem subSystem)
  {
    // A type with no registered short name passes null as the suggestion, so generated names are
    // built from the string "null".
    return createName(getDefaultName(type), subSystem);
  }

  /**
   * Checks uniqueness on the fully qualified id, but returns only the local name. If the namespace
   * of the sub-system is "top" and the suggestion is "Comp", the method tests "top.Comp". If that
   * is taken, it tests "top.Comp_2", "top.Comp_3" and so on, and returns "Comp_2" or the first
   * free local name. With no namespace, the bare name is tested.
   */
  public String createName(String suggestedName, ISubSystem subSystem)
  {
    // Counter starts at 1 and is pre-incremented, so the first suffix tried is _2 and the
    // unsuffixed name counts as number one.
    int counter = 1;
    String namespaceId = DataObjectFinder.getNamespace(subSystem);
    String suggestedId = namespaceId != null ? namespaceId + "." + suggestedName : suggestedName;
    if (isNameUnique(suggestedId))
    {
      return suggestedName;
    }

    // Find an id not taken

    String id;

    // Loops until isNameUnique accepts an id; each pass asks the finder and the function model
    // again, so the cost grows with the number of taken suffixes.
    do
    {
      id = suggestedId + "_" + (++counter);
    }
    while (!isNameUnique(id));

    // return name instead of id

    return suggestedName + "_" + counter;
  }

  /**
	 * Creates a name that is not used before
	 * 
	 * @param defaultName
	 * @param list the objects whose names must not be reused
	 * @return
	 */
  public static String createName(String defaultName, List<?> list)
  {
    // Static variant that checks against a plain list, matched through DomainUtil.getByToString.
    // If "Index" and "Index_2" are already in the list, it returns "Index_3". The result is the
    // bare name, with no namespace.
    if (DomainUtil.getByToString(defaultName, list) == null)
    {
      return defaultName;
    }

    // Same numbering as the instance variant: the unsuffixed name counts as one, so the first
    // alternative tried is _2.
    int counter = 1;
    String suggestedName;
    do
    {
      suggestedName = defaultName + "_" + (++counter);
    }
    while (DomainUtil.getByToString(suggestedName, list) != null);

    return suggestedName;
  }

  private boolean isNameUnique(String id)
  {
    // find unique name in the data base

    DataObjectFinder finder = dataModel.getFinder();
    // An id is taken when the model's finder resolves it to any object, of any type.
    if (finder.getById(id) != null)
    {
      return false;
    }

    // Find a function name that's not taken
    String name = id;
    // Function names have no namespace, so only the part after the last dot is checked against
    // functions. An id "top.exp" is rejected when a function named "exp" exists, even if no block
    // uses that id.
    int index = name.lastIndexOf('.');
    if (index != -1)
    {
      name = name.substring(index + 1);
    }
    // A model without a function model skips this check, so only the finder decides uniqueness.
    if (dataModel.getFunctionModel() != null && dataModel.getFunctionModel().getByName(name) != null)
    {
      return false;
    }

    return true;
  }

  /**
	 * Creates a block from a type name
	 * 
	 * @param typeName
	 *          a registered type name
	 * @param name
	 *          a name
	 * @param subSystem
	 *          a sub system
	 * @return the created block or <code>null</code> if a block could not be
	 *         created.
	 */
  public EntryDataObject<?> createBlock(String typeName, String name, ISubSystem subSystem)
  {
    // An unknown type name resolves to a null class; the reflective call below then fails, and the
    // method returns null.
    Class<?> clazz = getClass(typeName);
    return createBlock(clazz, name, subSystem);
  }

  /**
   * Create a new entry data object using a type class, name and a 
   * subsystem.
   * @param clazz A type class.
   * @param name A name.
   * @param subSystem 
   * @return A new entry data object.
   */
  public EntryDataObject<?> createBlock(Class<?> clazz, String name, ISubSystem subSystem)
  {
    // Unlike the typed create methods, no name is generated and no sub-system default is applied;
    // name and sub-system go to the constructor as given.
    EntryDataObject<?> edo = null;
    try
    {
      // Prefers the constructor that takes index lists, passing an empty array, so the block
      // starts with dimension zero.
      edo = (EntryDataObject<?>) clazz.getConstructor(String.class, ISubSystem.class, EcolegoIndexList[].class).newInstance(name, subSystem, new EcolegoIndexList[0]);
    }
    catch (Exception e)
    {
      // Fall back to the constructor without index lists
      try
      {
        // Second attempt for block classes without an index-list constructor; if this also fails,
        // only a stack trace is printed, and null is returned.
        edo = (EntryDataObject<?>) clazz.getConstructor(String.class, ISubSystem.class).newInstance(name, subSystem);
      }
      catch (Exception e2)
      {
        e2.printStackTrace();
      }
    }
    return edo;
  }

  public EcolegoParameter createParameter()
  {
    return createParameter((String) null);
  }

  public EcolegoParameter createParameter(String name)
  {
    return createParameter(name, null);
  }

  /**
	 * Creates a parameter
	 * 
	 * @param subSystem
	 *          sub system to place the parameter in
	 * @return the new parameter
	 */
  public EcolegoParameter createParameter(ISubSystem subSystem)
  {
    return createParameter(null, subSystem);
  }

  /**
	 * Creates a parameter
	 * 
	 * @param name
	 *          a name, or <code>null</code> to generate one
	 * @param subSystem
	 *          a sub system, or <code>null</code> for the root sub system
	 * @param indices
	 * @return the new parameter
	 */
  public EcolegoParameter createParameter(String name, ISubSystem subSystem, EcolegoIndexList... indices)
  {
    // The name is generated against the sub-system as passed, before a null sub-system becomes the
    // root, so a null sub-system is named in the namespace DataObjectFinder.getNamespace(null)
    // gives.
    if (name == null)
    {
      name = this.createName(EcolegoParameter.class, subSystem);
    }
    if (subSystem == null)
    {
      subSystem = getRootSubSystem();
    }
    return new EcolegoParameter(name, subSystem, indices);
  }

  /**
	 * @return
	 */
  protected ISubSystem getRootSubSystem()
  {
    // Requires a factory created with a data model; with the no-argument constructor this
    // dereferences null.
    return dataModel.getRootSubSystem();
  }

  public Scenario createScenario()
  {
    return createScenario(null);
  }

  /**
	 * Creates a scenario
	 * 
	 * @param name
	 *          a name, or <code>null</code> to generate one
	 * @return the new scenario
	 */
  public Scenario createScenario(String name)
  {
    if (name == null)
    {
      // Scenario names are made unique against the scenario model as a list, not through the
      // finder, so they can coincide with block ids.
      name = this.createName(getDefaultName(Scenario.class), dataModel.getScenarioModel());
    }
    return new Scenario(name);
  }

  public static GlossaryItem createGlossaryItem(String name)
  {
    return createGlossaryItem(null, name);
  }
  public static GlossaryItem createGlossaryItem(Glossary glossary)
  {
    return createGlossaryItem(glossary, null);
  }
  
  public static GlossaryItem createGlossaryItem(Glossary glossary, String name)
  {
    if (name == null)
    {
      // Glossary names are made unique only within the glossary passed in; the one-argument
      // overload passes a null glossary, which is only used when no name is given.
      name = createName(getDefaultName(GlossaryItem.class), glossary);
    }
    return new GlossaryItem(name);
  }
  
  public INuclide createNuclide()
  {
    return createNuclide(null);
  }

  public INuclide createNuclide(String name)
  {
    // Default nuclide is created with an infinite half-life and mass and atomic numbers of zero.
    return createNuclide(name, Double.POSITIVE_INFINITY, 0, 0);
  }

  public INuclide createNuclide(String name, double halfLife, int a, int z)
  {
    if (name == null)
    {
      name = this.createName(DefaultNuclide.class);
    }
    // Every new nuclide takes the material model's current decay unit, so the data model and its
    // material model must exist.
    IUnit unit = dataModel.getMaterialModel().getDecayUnit();
    INuclide nuc = new DefaultNuclide(name, halfLife, a, z);
    nuc.setUnit(unit);

    return nuc;
  }

  public IMaterial createMaterial()
  {
    return createMaterial(null);
  }

  public IMaterial createMaterial(String name)
  {
    if (name == null)
    {
      name = createName(DefaultMaterial.class);
    }
    return new DefaultMaterial(name);
  }

  public DefaultIndex createIndex(EcolegoIndexList list)
  {
    // Index names are only made unique within the target index list, so the same name may appear
    // in different lists.
    String name = createName(getDefaultName(DefaultIndex.class), list);
    return createIndex(name);
  }
  
  public DefaultIndex createIndex(String name)
  {
    // Explicit check so a missing name fails at once, rather than creating an unnamed index.
    if (name == null) throw new IllegalArgumentException("Name cannot be null");
    return new DefaultIndex(name);
  }

  public UserDefinedFunction createUserDefinedFunction(FunctionFactory.ESourceType type)
  {
    return createUserDefinedFunction(null, type, null);
  }

  public UserDefinedFunction createUserDefinedFunction(String name, FunctionFactory.ESourceType type, String functionFileName, FunctionParameterMetadata<?>... metadata)
  {
    if (name == null)
    {
      // Without a name, the function is named after the default short name of DefaultFunction,
      // made unique against the function model's entries.
      name = createName(getDefaultName(DefaultFunction.class), dataModel.getFunctionModel());
    }

    // The name serves as both the identifying and the display name in the metadata, and the
    // function is always typed as imported.
    FunctionMetadata metaData = new FunctionMetadata(name, name, EFunctionType.IMPORTED, metadata);

    UserDefinedFunction function = new UserDefinedFunction(name, metaData, type, functionFileName);

    // Create a file for the function if one doesn't exist
    if (functionFileName == null)
    {
      // With no source file given, the function file is located through FunctionFactory under the
      // model's parent, and its file name is stored on the function before the template source is
      // generated.
      File functionFile = FunctionFactory.getInstance().getFunctionFile(dataModel.getParent(), function);
      function.setSourceFileName(functionFile.getName());
      String source = FunctionFactory.getInstance().createFunctionText(function);
      try
      {
        // A failed write is only logged, and the function is still returned pointing at a file
        // that may not exist.
        IOUtil.writeText(source, functionFile);
      }
      catch (IOException e)
      {
        Resources.log("Failed to write function", e);
        e.printStackTrace();
      }
    }
    else
    {
      function.setSourceFileName(functionFileName);
    }

    return function;
  }

  public EcolegoIndexList createIndexList()
  {
    return createIndexList(null);
  }

  /**
	 * @param name
	 * @return
	 */
  public EcolegoIndexList createIndexList(String name)
  {
    return createIndexList(name, new DefaultIndex[0]);
  }

  /**
	 * Creates an index list
	 * 
	 * @param name
	 *          a name, or <code>null</code> to generate one
	 * @return the new index list
	 * @param indices
	 */
  public EcolegoIndexList createIndexList(String name, DefaultIndex... indices)
  {
    if (name == null)
    {
      // Passing a null sub-system names the list in the root namespace, and the list itself is
      // created with no parent model.
      name = createName(EcolegoIndexList.class, null);
    }

    // The index list is created without a parent model
    return new EcolegoIndexList(null, name, indices);
  }

  public NuclideDecayPair createNuclideDecayPair()
  {
    // The default pair has no parent or daughter nuclide, a branching ratio of 1, and an empty
    // decay type.
    return createNuclideDecayPair(null, null, 1, "");
  }

  /**
	 * Creates a nuclide decay pair
	 * 
	 * @param parent
	 *          the parent nuclide
	 * @param daughter
	 *          the daughter nuclide
	 * @param ratio
	 *          the branching ratio
	 * @param type
	 *          the decay type; <code>null</code> is treated as empty
	 * @return the new decay pair
	 */
  public NuclideDecayPair createNuclideDecayPair(INuclide parent, INuclide daughter, double ratio, String type)
  {
    // Null is normalized to an empty string, so NuclideDecayPair never receives a null decay type.
    if (type == null)
    {
      type = "";
    }
    return new NuclideDecayPair(parent, daughter, ratio, type);
  }

  public Compartment createCompartment()
  {
    return createCompartment((String) null);
  }

  public Compartment createCompartment(String name)
  {
    return createCompartment(name, null);
  }

  public Compartment createCompartment(ISubSystem subSystem)
  {
    return createCompartment(null, subSystem);
  }

  public Compartment createCompartment(String name, ISubSystem subSystem)
  {
    // Index lists are chosen by findSuitableIndexLists. With a non-empty all-material list the
    // compartment has one dimension over all materials; with no materials it is scalar.
    return createCompartment(name, subSystem, findSuitableIndexLists());
  }

  public Compartment createCompartment(String name, ISubSystem subSystem, EcolegoIndexList... indices)
  {
    if (name == null)
    {
      name = this.createName(Compartment.class, subSystem);
    }
    if (subSystem == null)
    {
      subSystem = this.getRootSubSystem();
    }

    // At this point name and sub-system are non-null whenever the data model could provide them,
    // and the index lists are used as passed.
    return new Compartment(name, subSystem, indices);
  }

  public MinMax createMinMax()
  {
    return createMinMax((String) null);
  }

  public MinMax createMinMax(String name)
  {
    return createMinMax(name, null);
  }

  public MinMax createMinMax(ISubSystem subSystem)
  {
    return createMinMax(null, subSystem);
  }

  public MinMax createMinMax(String name, ISubSystem subSystem)
  {
    // Same pattern as compartments: the shorter overloads pick the all-material list when it is
    // non-empty.
    return createMinMax(name, subSystem, findSuitableIndexLists());
  }

  public MinMax createMinMax(String name, ISubSystem subSystem, EcolegoIndexList... indices)
  {
    if (name == null)
    {
      name = this.createName(MinMax.class, subSystem);
    }
    if (subSystem == null)
    {
      subSystem = this.getRootSubSystem();
    }

    return new MinMax(name, subSystem, indices);
  }

  public RunningMean createRunningMean()
  {
    return createRunningMean((String) null);
  }

  public RunningMean createRunningMean(String name)
  {
    return createRunningMean(name, null);
  }

  public RunningMean createRunningMean(ISubSystem subSystem)
  {
    return createRunningMean(null, subSystem);
  }

  public RunningMean createRunningMean(String name, ISubSystem subSystem)
  {
    // Like the other recorders, a running mean defaults to the all-material dimension when
    // materials exist.
    return createRunningMean(name, subSystem, findSuitableIndexLists());
  }

  public RunningMean createRunningMean(String name, ISubSystem subSystem, EcolegoIndexList... indices)
  {
    if (name == null)
    {
      name = this.createName(RunningMean.class, subSystem);
    }
    if (subSystem == null)
    {
      subSystem = this.getRootSubSystem();
    }

    return new RunningMean(name, subSystem, indices);
  }

  public Snapshot createSnapshot()
  {
    return createSnapshot((String) null);
  }

  public Snapshot createSnapshot(String name)
  {
    return createSnapshot(name, null);
  }

  public Snapshot createSnapshot(ISubSystem subSystem)
  {
    return createSnapshot(null, subSystem);
  }

  public Snapshot createSnapshot(String name, ISubSystem subSystem)
  {
    // Snapshots follow the same defaults: generated unique name, root sub-system, and all-material
    // index list when available.
    return createSnapshot(name, subSystem, findSuitableIndexLists());
  }

  public Snapshot createSnapshot(String name, ISubSystem subSystem, EcolegoIndexList... indices)
  {
    if (name == null)
    {
      name = this.createName(Snapshot.class, subSystem);
    }
    if (subSystem == null)
    {
      subSystem = this.getRootSubSystem();
    }
    return new Snapshot(name, subSystem, indices);
  }

  public TransportBegin createTransportBegin(TransportSubSystem subSystem)
  {
    return createTransportBegin(subSystem, findSuitableIndexLists());
  }

  public TransportBegin createTransportBegin(TransportSubSystem subSystem, EcolegoIndexList... indices)
  {
    return createTransportBegin(null, subSystem, indices);
  }

  public TransportBegin createTransportBegin(String name, TransportSubSystem subSystem, EcolegoIndexList... indices)
  {
    if (name == null)
    {
      // Transport begin and end get the bare short name without a uniqueness check, since the
      // generated name is not passed through createName; the sub-system is also not defaulted.
      name = getDefaultName(TransportBegin.class);
    }
    return new TransportBegin(name, subSystem, indices);
  }
  
  public TransportEnd createTransportEnd(TransportSubSystem subSystem, EcolegoIndexList... indices)
  {
    return createTransportEnd(null, subSystem, indices);
  }

  public TransportEnd createTransportEnd(String name, TransportSubSystem subSystem, EcolegoIndexList... indices)
  {
    if (name == null)
    {
      name = getDefaultName(TransportEnd.class);
    }
    return new TransportEnd(name, subSystem, indices);
  }

  public TransportNumber createTransportNumber(TransportSubSystem subSystem)
  {
    return createTransportNumber(null, subSystem);
  }

  public TransportNumber createTransportNumber(String name, TransportSubSystem subSystem, EcolegoIndexList... scenarioList)
  {
    if (name == null)
    {
      name = getDefaultName(TransportNumber.class);
    }
    // Created without index lists; lists are set only when exactly one is passed. The one-argument
    // overload passes none, so its result has no index lists.
    TransportNumber comp = new TransportNumber(name, subSystem);
    // A transport number accepts at most one dimension, the scenario dimension; zero lists or more
    // than one are ignored rather than rejected.
    if (scenarioList.length == 1)
    {
      comp.setIndexLists(scenarioList);
    }
    return comp;
  }

  public TransportElementCounter createTransportElementCounter(TransportSubSystem subSystem)
  {
    return createTransportElementCounter(null, subSystem);
  }

  public TransportElementCounter createTransportElementCounter(String name, TransportSubSystem subSystem)
  {
    if (name == null)
    {
      name = getDefaultName(TransportElementCounter.class);
    }
    return new TransportElementCounter(name, subSystem);
  }

  public TransportOperation createTransportOperation(TransportSubSystem subSystem)
  {
    return createTransportOperation(null, subSystem);
  }

  public TransportOperation createTransportOperation(String name, TransportSubSystem subSystem)
  {
    // Takes its dimensions from the sub-system's TransportBegin, so a begin block must exist and
    // be findable before an operation is created.
    TransportBegin begin = dataModel.getFinder().getTransportBegin(subSystem);
    EcolegoIndexList[] indices = begin.getIndexLists();
    return createTransportOperation(name, subSystem, indices);
  }

  public TransportOperation createTransportOperation(String name, TransportSubSystem subSystem, EcolegoIndexList... indices)
  {
    if (name == null)
    {
      // Only the name is generated here; a null sub-system stays null because no root default is
      // applied.
      name = this.createName(TransportOperation.class, subSystem);
    }
    return new TransportOperation(name, subSystem, indices);
  }

  public Expression createExpression()
  {
    return createExpression((String) null);
  }

  public Expression createExpression(String name)
  {
    return createExpression(name, null);
  }

  public Expression createExpression(ISubSystem subSystem)
  {
    return createExpression(null, subSystem);
  }

  public Expression createExpression(String name, ISubSystem subSystem)
  {
    // Expressions get the all-material dimension by default, like compartments.
    return createExpression(name, subSystem, findSuitableIndexLists());
  }

  public Expression createExpression(String name, ISubSystem subSystem, EcolegoIndexList... indices)
  {
    if (name == null)
    {
      name = this.createName(Expression.class, subSystem);
    }
    if (subSystem == null)
    {
      subSystem = this.getRootSubSystem();
    }
    return new Expression(name, subSystem, indices);
  }

  public RunScriptAction createRunScriptAction(String scriptName)
  {
    return new RunScriptAction(scriptName);
  }

  public TimeSeries createTimeSeries(ISubSystem subSystem)
  {
    // Here the sub-system is defaulted before naming, so the name is unique in the root namespace,
    // unlike most create methods, which name first.
    if (subSystem == null)
    {
      subSystem = this.getRootSubSystem();
    }
    // The third constructor argument is null, and the all-material lists are attached when
    // available.
    return new TimeSeries(createName(TimeSeries.class, subSystem), subSystem, null, findSuitableIndexLists());
  }

  public TimePoint createTimePoint(ISubSystem subSystem)
  {
    if (subSystem == null)
    {
      subSystem = this.getRootSubSystem();
    }
    // Time points follow the same order: root default first, then a generated name in that
    // namespace.
    return new TimePoint(createName(TimePoint.class, subSystem), subSystem, findSuitableIndexLists());
  }

  public LookupTable createLookupTable()
  {
    return createLookupTable((String) null);
  }

  public LookupTable createLookupTable(String name)
  {
    return createLookupTable(name, null);
  }

  public LookupTable createLookupTable(ISubSystem subSystem)
  {
    return createLookupTable(null, subSystem);
  }

  public LookupTable createLookupTable(String name, ISubSystem subSystem)
  {
    // Lookup tables get the all-material dimension by default.
    return createLookupTable(name, subSystem, findSuitableIndexLists());
  }

  public LookupTable createLookupTable(String name, ISubSystem subSystem, EcolegoIndexList... indices)
  {
    if (name == null)
    {
      name = this.createName(LookupTable.class, subSystem);
    }
    if (subSystem == null)
    {
      subSystem = this.getRootSubSystem();
    }
    return new LookupTable(name, subSystem, indices);
  }

  public Delay createDelay()
  {
    return createDelay((String) null);
  }

  public Delay createDelay(String name)
  {
    return createDelay(name, null);
  }

  public Delay createDelay(ISubSystem subSystem)
  {
    return createDelay(null, subSystem);
  }

  public Delay createDelay(String name, ISubSystem subSystem)
  {
    // Delays get the all-material dimension by default.
    return createDelay(name, subSystem, findSuitableIndexLists());
  }

  public Delay createDelay(String name, ISubSystem subSystem, EcolegoIndexList... indices)
  {
    if (name == null)
    {
      name = this.createName(Delay.class, subSystem);
    }
    if (subSystem == null)
    {
      subSystem = this.getRootSubSystem();
    }
    return new Delay(name, subSystem, indices);
  }

  public DiscreteEvent createDiscreteEvent()
  {
    return createDiscreteEvent((String) null);
  }

  public DiscreteEvent createDiscreteEvent(String name)
  {
    return createDiscreteEvent(name, null);
  }

  public DiscreteEvent createDiscreteEvent(ISubSystem subSystem)
  {
    return createDiscreteEvent((String) null, subSystem);
  }

  public DiscreteEvent createDiscreteEvent(String name, ISubSystem subSystem)
  {
    // Unlike most block types, a discrete event gets no index lists by default and starts scalar.
    return createDiscreteEvent(name, subSystem, new EcolegoIndexList[0]);
  }

  public DiscreteEvent createDiscreteEvent(String name, ISubSystem subSystem, EcolegoIndexList... indices)
  {
    if (name == null)
    {
      name = this.createName(DiscreteEvent.class, subSystem);
    }
    if (subSystem == null)
    {
      subSystem = this.getRootSubSystem();
    }
    return new DiscreteEvent(name, subSystem, indices);
  }

  public ModelInput createModelInput(ISubSystem subSystem)
  {
    return createModelInput(null, subSystem);
  }

  public ModelInput createModelInput(String name, ISubSystem subSystem)
  {
    if (name == null)
    {
      name = this.createName(ModelInput.class, subSystem);
    }
    if (subSystem == null)
    {
      subSystem = this.getRootSubSystem();
    }
    // Model inputs and outputs are created without index lists; the constructor receives only name
    // and sub-system.
    return new ModelInput(name, subSystem);
  }

  public ModelOutput createModelOutput(ISubSystem subSystem)
  {
    return createModelOutput(null, subSystem);
  }

  public ModelOutput createModelOutput(String name, ISubSystem subSystem)
  {
    if (name == null)
    {
      name = this.createName(ModelOutput.class, subSystem);
    }
    if (subSystem == null)
    {
      subSystem = this.getRootSubSystem();
    }
    return new ModelOutput(name, subSystem);
  }

  public SourceSink createSource()
  {
    return createSource(null, null);
  }

  public SourceSink createSource(String name)
  {
    return createSource(name, null);
  }

  public SourceSink createSource(ISubSystem subSystem)
  {
    return createSource(null, subSystem);
  }

  /**
   * Source and sink blocks take only a name and sub-system, with the usual name generation and
   * root default.
   */
  public SourceSink createSource(String name, ISubSystem subSystem)
  {
    if (name == null)
    {
      name = createName(SourceSink.class, subSystem);
    }
    if (subSystem == null)
    {
      subSystem = getRootSubSystem();
    }
    return new SourceSink(name, subSystem);
  }

  public IndexOperation createIndexOperation()
  {
    return createIndexOperation((String) null);
  }

  public IndexOperation createIndexOperation(String name)
  {
    return createIndexOperation(name, null);
  }

  public IndexOperation createIndexOperation(ISubSystem subSystem)
  {
    return createIndexOperation(null, subSystem);
  }

  /**
   * The shorter overloads pass no index lists, so an index operation created through them starts
   * scalar.
   */
  public IndexOperation createIndexOperation(String name, ISubSystem subSystem, EcolegoIndexList... indices)
  {
    if (name == null)
    {
      name = this.createName(IndexOperation.class, subSystem);
    }
    if (subSystem == null)
    {
      subSystem = this.getRootSubSystem();
    }
    return new IndexOperation(name, subSystem, indices);
  }

  public Aggregate createAggregate()
  {
    return createAggregate((String) null);
  }

  public Aggregate createAggregate(String name)
  {
    return createAggregate(name, null);
  }

  public Aggregate createAggregate(ISubSystem subSystem)
  {
    return createAggregate(null, subSystem);
  }

  /**
   * An aggregate created through the shorter overloads also starts without index lists.
   */
  public Aggregate createAggregate(String name, ISubSystem subSystem, EcolegoIndexList... indices)
  {
    if (name == null)
    {
      name = this.createName(Aggregate.class, subSystem);
    }
    if (subSystem == null)
    {
      subSystem = this.getRootSubSystem();
    }
    return new Aggregate(name, subSystem, indices);
  }

  public GeneralVariable createGeneralVariable()
  {
    return createGeneralVariable((String) null);
  }

  public GeneralVariable createGeneralVariable(String name)
  {
    return createGeneralVariable(name, null);
  }

  public GeneralVariable createGeneralVariable(ISubSystem subSystem)
  {
    return createGeneralVariable(null, subSystem);
  }

  /**
   * extractGeneralVariable calls this with an explicit name and index lists, so no name is
   * generated on that path.
   */
  public GeneralVariable createGeneralVariable(String name, ISubSystem subSystem, EcolegoIndexList... indices)
  {
    if (name == null)
    {
      name = this.createName(GeneralVariable.class, subSystem);
    }
    if (subSystem == null)
    {
      subSystem = this.getRootSubSystem();
    }
    return new GeneralVariable(name, subSystem, indices);
  }

  public EcolegoIndexList[] findSuitableIndexLists()
  {
    // The all-material list comes from the model's index-list model. When it has at least one
    // entry the result is a one-element array holding it; otherwise the result is an empty array,
    // so new blocks are scalar.
    EcolegoIndexList allMaterial = dataModel.getIndexListModel().getAllMaterialIndexList();
    if (allMaterial.size() > 0)
    {
      return new EcolegoIndexList[] { allMaterial };
    }
    else
    {
      return new EcolegoIndexList[0];
    }
  }

  public Transfer createTransfer()
  {
    return createTransfer(null, null);
  }

  public Transfer createTransfer(IComponent source, IComponent target)
  {
    return createTransfer(null, source, target);
  }

  /**
   * A transfer lives in its source's sub-system. With no source, it goes in the root sub-system,
   * and the name is generated there.
   */
  public Transfer createTransfer(
      /* @ maybe_null */String name, /* @ maybe_null */
      IComponent source, /* @ maybe_null */
      IComponent target)
  {
    ISubSystem subSystem = null;
    if (source != null)
    {
      subSystem = source.getSubSystem();
    }
    else
    {
      subSystem = this.getRootSubSystem();
    }
    if (name == null)
    {
      name = this.createName(Transfer.class, subSystem);
    }
    Transfer tfe = new Transfer(name);
    try
    {
      // Source and target are set before the sub-system, and the sub-system is assigned directly
      // only when there is no source to take it from.
      tfe.setSource(source);
      tfe.setTarget(target);
      if (source == null)
      {
        tfe.setSubSystem(subSystem);
      }
      else if (source instanceof SourceSink)
      {
        // A transfer out of a source or sink turns off multiply-with-donor on its default entry,
        // so its rate is not scaled by the source.
        tfe.get().setMultiplyWithDonor(false);
      }
    }
    catch (PropertyVetoException ex)
    {
      // A vetoed property change is logged, and the transfer is still returned, possibly without
      // source, target or sub-system.
      Resources.log("Failed to set sub-system", ex);
      ex.printStackTrace();
    }
    return tfe;
  }

  public Connector createConnector()
  {
    return createConnector(null, null);
  }

  public Connector createConnector(IComponent source, IComponent target)
  {
    return createConnector(null, source, target);
  }

  public Connector createConnector(/* @ maybe_null */String name, /* @ maybe_null */
  IComponent source, /* @ maybe_null */
  IComponent target)
  {
    return createConnector(name, source, target, false);
  }

  /**
   * Connector naming and sub-system work like transfers, but a connector between two known
   * components gets a suggested name built from their sub-systems.
   */
  public Connector createConnector(/* @ maybe_null */String name, /* @ maybe_null */
  IComponent source, /* @ maybe_null */
  IComponent target, boolean autoConnect)
  {
    ISubSystem subSystem = null;
    if (source != null)
    {
      subSystem = source.getSubSystem();
    }
    else
    {
      subSystem = this.getRootSubSystem();
    }
    if (name == null)
    {
      String suggestedName = null;
      if (source != null && target != null)
      {
        // Built from the names of the two sub-systems, not the components. A source in "Bio" and a
        // target in "Geo" suggest "Bio_to_Geo", which createName may turn into "Bio_to_Geo_2".
        suggestedName = (source.getSubSystem().getName() + "_to_" + target.getSubSystem().getName());
      }
      else
      {
        suggestedName = getDefaultName(Connector.class);
      }
      // The suggestion is made unique in the source's sub-system, or in the root namespace when
      // there is no source.
      name = this.createName(suggestedName, subSystem);
    }
    Connector con = new Connector(name);

    try
    {
      // On a veto the connector is still returned; the autoConnect step below then runs on
      // whatever state was set.
      con.setSource(source);
      con.setTarget(target);
      if (source == null)
      {
        con.setSubSystem(subSystem);
      }
    }
    catch (PropertyVetoException ex)
    {
      Resources.log("Failed to set sub-system", ex);
      ex.printStackTrace();
    }

    // Auto-connect requires the target to be a ModelInput and the source a ModelOutput; other
    // component types fail with ClassCastException at these casts.
    if (source != null && target != null && autoConnect)
    {
      ModelInput input = (ModelInput) target;
      ModelOutput output = (ModelOutput) source;
      DataObjectFinder finder = dataModel.getFinder();
      // Pairs are only created when DomainUtil.getMatchingNames finds at least one name match
      // between output and input; otherwise the connector stays empty.
      List<Pair<EntryDataObject<?>>> matchingNames = DomainUtil.getMatchingNames(input, output, finder);
      if (matchingNames.size() > 0)
      {
        DomainUtil.createPairs(input, output, finder, matchingNames, con);
      }
    }

    return con;
  }

  public Influence createInfluence(IComponent source, IComponent target)
  {
    return createInfluence(null, source, target);
  }

  public Influence createInfluence(/* @ maybe_null */String name, /* @ maybe_null */
  IComponent source, /* @ maybe_null */
  IComponent target)
  {
    ISubSystem subSystem = null;
    if (source != null)
    {
      subSystem = source.getSubSystem();
    }
    else
    {
      subSystem = this.getRootSubSystem();
    }
    if (name == null)
    {
      name = this.createName(Influence.class, subSystem);
    }
    Influence influence = new Influence(name);

    // Unlike transfers and connectors, any exception here is caught, not only property vetoes, and
    // the influence is still returned.
    try
    {
      influence.setSource(source);
      influence.setTarget(target);
      if (source == null)
      {
        influence.setSubSystem(subSystem);
      }
    }
    catch (Exception e)
    {
      Resources.log("Failed to set source target or sub-system", e);
      e.printStackTrace();
    }
    return influence;
  }

  public SubSystemBlock createSubSystem()
  {
    return createSubSystem(null, null);
  }

  public SubSystemBlock createSubSystem(String name)
  {
    return createSubSystem(name, null);
  }

  public SubSystemBlock createSubSystem(ISubSystem subSystem)
  {
    return createSubSystem(null, subSystem);
  }

  public SubSystemBlock createSubSystem(String name, ISubSystem subSystem)
  {
    // Plain, group, transport and external sub-systems all follow the same pattern: generated
    // name, then root default.
    if (name == null)
    {
      name = this.createName(SubSystemBlock.class, subSystem);
    }
    if (subSystem == null)
    {
      subSystem = this.getRootSubSystem();
    }
    return new SubSystemBlock(name, subSystem);
  }

  public GroupSubSystem createGroupSubSystem()
  {
    return createGroupSubSystem(null, null);
  }

  public GroupSubSystem createGroupSubSystem(String name)
  {
    return createGroupSubSystem(name, null);
  }

  public GroupSubSystem createGroupSubSystem(ISubSystem subSystem)
  {
    return createGroupSubSystem(null, subSystem);
  }

  public GroupSubSystem createGroupSubSystem(String name, ISubSystem subSystem)
  {
    if (name == null)
    {
      name = this.createName(GroupSubSystem.class, subSystem);
    }
    if (subSystem == null)
    {
      subSystem = this.getRootSubSystem();
    }
    return new GroupSubSystem(name, subSystem);
  }

  public TransportSubSystem createTransportSubSystem()
  {
    return createTransportSubSystem(null, null);
  }

  public TransportSubSystem createTransportSubSystem(String name)
  {
    return createTransportSubSystem(name, null);
  }

  public TransportSubSystem createTransportSubSystem(ISubSystem subSystem)
  {
    return createTransportSubSystem(null, subSystem);
  }

  public TransportSubSystem createTransportSubSystem(/* @ maybe_null */String name, ISubSystem subSystem)
  {
    if (name == null)
    {
      name = this.createName(TransportSubSystem.class, subSystem);
    }
    if (subSystem == null)
    {
      subSystem = this.getRootSubSystem();
    }
    return new TransportSubSystem(name, subSystem);
  }

  public ExternalSubSystem createExternalSubSystem()
  {
    return createExternalSubSystem(null, null);
  }

  public ExternalSubSystem createExternalSubSystem(String name)
  {
    return createExternalSubSystem(name, null);
  }

  public ExternalSubSystem createExternalSubSystem(ISubSystem subSystem)
  {
    return createExternalSubSystem(null, subSystem);
  }

  public ExternalSubSystem createExternalSubSystem(/* @ maybe_null */String name, /* @ maybe_null */ISubSystem subSystem)
  {
    if (name == null)
    {
      name = this.createName(ExternalSubSystem.class, subSystem);
    }
    if (subSystem == null)
    {
      subSystem = this.getRootSubSystem();
    }
    return new ExternalSubSystem(name, subSystem);
  }

  public ExternalModel createExternalModel(ExternalSubSystem subSystem)
  {
    return createExternalModel(null, subSystem);
  }

  public ExternalModel createExternalModel(String name, ExternalSubSystem subSystem)
  {
    // External models and their results stay in the given external sub-system; a null sub-system
    // is not replaced by the root.
    if (name == null)
    {
      name = this.createName(ExternalModel.class, subSystem);
    }
    return new ExternalModel(name, subSystem);
  }

  public ExternalModelResult createExternalModelResult(ExternalSubSystem subSystem)
  {
    // External model results get the all-material dimension by default.
    return createExternalModelResult(subSystem, findSuitableIndexLists());
  }

  public ExternalModelResult createExternalModelResult(ExternalSubSystem subSystem, EcolegoIndexList... indices)
  {
    return createExternalModelResult(null, subSystem, indices);
  }

  public ExternalModelResult createExternalModelResult(String name, ExternalSubSystem subSystem, EcolegoIndexList... indices)
  {
    if (name == null)
    {
      name = this.createName(ExternalModelResult.class, subSystem);
    }
    return new ExternalModelResult(name, subSystem, indices);
  }
  
  /**
   * Create a new TransportEnd object
   * 
   * @param subSystem
   *        Associated transport sub system of the new TransportEnd object
   */
  public TransportEnd createTransportEnd(TransportSubSystem subSystem)
  {
    // Convenience overload that attaches the all-material index list when available; the name is
    // the bare short name.
    return createTransportEnd(subSystem, findSuitableIndexLists());
  }

  /**
   * Adjusts images to match block size
   */
  public static Image adjustBlockImage(Image image)
  {
    // Scales to a 64 by 64 square regardless of the source aspect ratio.
    return adjustBlockImage(image, DEFAULT_IMAGE_HEIGHT, DEFAULT_IMAGE_HEIGHT);
  }

  public static Image adjustBlockImage(Image image, int transWidth, int transHeight)
  {
    // A new image compatible with the screen configuration is drawn into, so the source image is
    // never modified.
    Image transImage = configuration.createCompatibleImage(transWidth, transHeight);
    // Quality hints trade speed for smoother scaling: bicubic interpolation and antialiasing.
    Graphics2D g2 = (Graphics2D) transImage.getGraphics();
    g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
    // The whole source is stretched to fill the target size. A null observer means an image that
    // is not fully loaded may be drawn incompletely.
    g2.drawImage(image, 0, 0, transWidth, transHeight, null);
    // The graphics context is released right after drawing; the returned image stays usable.
    g2.dispose();
    return transImage;
  }

  /**
	 * Names, color and icons registered for a type
	 * 
	 */
  public static class TypeInfo
  {
    /**
     * Registry record for one class; every field except the class may stay null until install or
     * installIcons sets it.
     */
    private Class<?> typeClass;

    private String typeName;

    private String shortName;

    private String collapsedIcon;

    private String expandedIcon;

    private Color color;

    /**
	   * Gets the color attribute of the TypeInfo object
	   * 
	   * @return The color value
	   */
    public Color getColor()
    {
      return color;
    }

    /**
	   * Sets the color attribute of the TypeInfo object
	   * 
	   * @param color
	   *          The new color value
	   */
    public void setColor(Color color)
    {
      this.color = color;
    }

    /**
	   * Returns a short name of this type.
	   * 
	   * @return A short name.
	   */
    public String getShortName()
    {
      return shortName;
    }

    /**
	   * Returns the name of this type.
	   * 
	   * @return The name as a string.
	   */
    public String getTypeName()
    {
      return typeName;
    }

    /**
	   * Sets the typeName attribute of the TypeInfo object
	   * 
	   * @param typeName
	   *          The new typeName value
	   */
    public void setTypeName(String typeName)
    {
      this.typeName = typeName;
    }

    /**
	   * Gets the collapsedIcon attribute of the TypeInfo object
	   * 
	   * @return The collapsedIcon value
	   */
    public String getCollapsedIcon()
    {
      return collapsedIcon;
    }

    /**
	   * Sets the collapsedIcon attribute of the TypeInfo object
	   * 
	   * @param collapsedIcon
	   *          The new collapsedIcon value
	   */
    public void setCollapsedIcon(String collapsedIcon)
    {
      this.collapsedIcon = collapsedIcon;
    }

    /**
	   * Gets the expandedIcon attribute of the TypeInfo object
	   * 
	   * @return The expandedIcon value
	   */
    public String getExpandedIcon()
    {
      return expandedIcon;
    }

    /**
	   * Sets the expandedIcon attribute of the TypeInfo object
	   * 
	   * @param expandedIcon
	   *          The new expandedIcon value
	   */
    public void setExpandedIcon(String expandedIcon)
    {
      this.expandedIcon = expandedIcon;
    }

    /**
	   * Sets the typeClass attribute of the TypeInfo object
	   * 
	   * @param typeClass
	   *          The new typeClass value
	   */
    public void setTypeClass(Class<?> typeClass)
    {
      this.typeClass = typeClass;
    }

    /**
	   * Sets the shortName attribute of the TypeInfo object
	   * 
	   * @param shortName
	   *          The new shortName value
	   */
    public void setShortName(String shortName)
    {
      this.shortName = shortName;
    }

    /**
	   * Gets the typeClass attribute of the TypeInfo object
	   * 
	   * @return The typeClass value
	   */
    public Class<?> getTypeClass()
    {
      return typeClass;
    }

    /** Constructor for the TypeInfo object */
    public TypeInfo(Class<?> typeClass)
    {
      // Names start null; install fills them later through the setters.
      this(typeClass, null, null);
    }

    /**
	   * Constructor for the TypeInfo object
	   * 
	   * @param typeClass
	   *          the type class
	   * @param typeName
	   *          a full type name
	   * @param shortName
	   *          a short name
	   */
    public TypeInfo(Class<?> typeClass, String typeName, String shortName)
    {
      this.typeClass = typeClass;
      this.typeName = typeName;
      this.shortName = shortName;
    }

    @Override
    public String toString()
    {
      // Debug text shows both the type name and the class.
      return typeName + " " + typeClass;
    }
  }

  /**
   * Creates any missing sub-systems on the path of the given id and returns
   * the sub-system the id belongs to.
   */
  public ISubSystem createSubSystemsFor(String id) throws Exception
  {
    // Makes sure every ancestor of an id exists as a sub-system. For an id whose parent and
    // grandparent are both missing, the recursion first reaches an ancestor with an empty ancestor
    // id and returns the root. It then creates the grandparent under the root, then the parent
    // under it, and returns the parent.
    String parentId = DataObjectFinder.getAncestorId(id);
    // An id with no ancestor belongs to the root sub-system.
    if (StringUtil.isEmpty(parentId))
    {
      return getRootSubSystem();
    }
    else
    {
      DataObjectFinder finder = dataModel.getFinder();
      IDataObject byId = finder.getById(parentId);
      
      // Missing ancestors are created outermost first, through recursion, so each new sub-system
      // is created inside an existing parent.
      if (byId == null)
      {
        ISubSystem parent = createSubSystemsFor(parentId);        
        // The new sub-system takes the last part of the ancestor id as its name and is added to
        // the block model at once, so later lookups by id in the same recursion find it.
        ISubSystem subSystem = createSubSystem(DataObjectFinder.getName(parentId), parent);
        dataModel.getBlockModel().add((IBlock) subSystem);
        return subSystem;
      }
      else if (byId instanceof ISubSystem)
      {
        // An existing sub-system is reused as is.
        return (ISubSystem) byId;
      }
      else
      {
        // An ancestor id used by a non-sub-system object cannot be turned into a container, so the
        // whole operation fails with this IOException.
        throw new IOException("Cannot create sub-system " + id + " because there is a " + getTypeName(byId.getClass()) + " with the same id");
      }
    }
  }
  
  /**
   * Filters the model's index lists down to those the edited object may use, keeping the model's
   * iteration order. Empty lists are never offered.
   */
  public static EcolegoIndexList[] getAvailableIndexLists(EntryDataObject<?> editedObject, EcolegoIndexListModel listModel)
  {
    List<EcolegoIndexList> lists = new ArrayList<EcolegoIndexList>();
    for (EcolegoIndexList list : listModel)
    {
      if (list.size() > 0)
      {
        boolean canAdd = true;
        // You can't place compartment and transfers on transfers and compartments
        if (editedObject instanceof Transfer || editedObject instanceof Compartment)
        {
          // Compared by root, so subsets of the compartment or transfer lists are excluded too.
          if (list.getRootIndexList() == listModel.getAllCompartmentsIndexList() ||
              list.getRootIndexList() == listModel.getAllTransfersIndexList())
          {
            canAdd = false;
          }
        }
        // Transport numbers only accept scenario index lists
        else if (editedObject instanceof TransportNumber)
        {
          // Starts from rejection and allows only lists whose root is the all-scenarios list,
          // subsets included.
          canAdd = false;
          if (list.getRootIndexList() == listModel.getAllScenariosIndexList())
          {
            canAdd = true;
          }
        }
        if (canAdd)
        {
          lists.add(list);
        }
      }
    }
    // Other object types accept every non-empty list.
    return lists.toArray(new EcolegoIndexList[lists.size()]);
  }
  
  
  public static boolean isMultipleDimensionsAllowed(EntryDataObject<?> editedObject)
  {
    // Only transport numbers are limited to a single dimension.
    return !(editedObject instanceof TransportNumber);
  }

  /**
   * Checks a proposed set of index lists for an object. Compartments and transfers may not use
   * lists rooted in all compartments or all transfers. No two lists may share a root: lists
   * "Materials" and a subset of "Materials" together return false.
   */
  public static boolean isAllowedIndexList(DataModel dataModel, EntryDataObject<?> edo, EcolegoIndexList... indexLists)
  {
    // Can't use transfers or compartments
    if (edo instanceof Compartment || edo instanceof Transfer)
    {
      // Is the list using compartments or transfers?
      EcolegoIndexList allComp = dataModel.getIndexListModel().getAllCompartmentsIndexList();
      EcolegoIndexList allTrans = dataModel.getIndexListModel().getAllTransfersIndexList();
      for (int i = 0; i < indexLists.length; i++)
      {
        if (indexLists[i].getRootIndexList() == allComp || indexLists[i].getRootIndexList() == allTrans)
        {
          return false;
        }
      }
    }
    // Can't have the same index list twice
    if (indexLists.length > 1)
    {
      // Pairwise comparison over all later lists, quadratic in the number of dimensions, which is
      // small in practice.
      for (int i = 0; i < indexLists.length; i++)
      {
        for (int j = i + 1; j < indexLists.length; j++)
        {
          if (i != j)
          {
            if (indexLists[i].getRootIndexList() == indexLists[j].getRootIndexList())
            {
              return false;
            }
          }
        }
      }
    }
    // An empty or single list passes the duplicate check.
    return true;
  }
  
  /**
	 * Computes the highest allowed dimension, which is the number of non-empty root index lists. Compartments and transfers
	 * are counted as one, and not at all for compartments and transfers.
	 */
  public static int findHighestAllowedDimension(EntryDataObject<?> object, EcolegoIndexListModel indexModel)
  {
    // Returns how many dimensions the object may have. For a transport number the answer is 1 when
    // scenarios exist and 0 otherwise.
    if (object instanceof TransportNumber)
    {
      return indexModel.getAllScenariosIndexList().size() > 0 ? 1 : 0;
    }
    
    // Count root index lists. Compartments and transfers count as one
    int numberOfNonEmptyRootIndexLists = 0;
    EcolegoIndexList allComps = indexModel.getAllCompartmentsIndexList();
    EcolegoIndexList allTrans = indexModel.getAllTransfersIndexList();
    // Flag so the compartment and transfer lists together add at most one dimension.
    boolean hasAddedCompsOrTrans = false;
    for (EcolegoIndexList list : indexModel)
    {
      // Only non-empty root lists count; mapped lists and subsets are skipped, since they share a
      // root with a list already counted.
      if (list.size() > 0 && !list.isMapped() && !list.isSubSet())
      {
        boolean isCompsOrTrans = list == allComps || list == allTrans;
        // Don't add compartments and transfers for transfers and compartments
        // because you can't use these as dimension in transfers and compartments
        if (isCompsOrTrans)
        {
          // Example: non-empty materials, scenarios, compartments and transfers give 3 for an
          // expression (materials, scenarios, and one for compartments and transfers) but 2 for a
          // compartment.
          if (!(object instanceof Transfer || object instanceof Compartment) && !hasAddedCompsOrTrans )
          {
            numberOfNonEmptyRootIndexLists++;
            hasAddedCompsOrTrans = true;
          }
        }
        else
        {
          numberOfNonEmptyRootIndexLists++;
        }
      }
    }
    return numberOfNonEmptyRootIndexLists;
  }
  
  /**
   * Make this object be scenario dependent or not depending on the dependent
   * flag. Not recursive!
   * @param edo An entry data objects.
   * @param dependent <code>true</code> to make it scenario dependent; otherwise
   * it becomes scenario independent.
   */
  public void setScenarioDependent(EntryDataObject<?> edo, boolean dependent)
  {
    // The current state comes from whether DomainUtil finds a scenario index list on the object;
    // nothing changes when it already matches the request.
    boolean now = DomainUtil.getScenarioIndexList(edo) != null;
    if (now != dependent)
    {
      EcolegoIndexList[] lists;
      if (dependent)
      {
        EcolegoIndexList[] scenarioList = new EcolegoIndexList[] { dataModel.getIndexListModel().getAllScenariosIndexList() };
        // The all-scenarios list is appended after the existing lists, so it becomes the last
        // dimension.
        lists = ArrayUtil.join(edo.getIndexLists(), scenarioList);
      }
      else
      {
        // Removal uses DomainUtil.getIndexListsForScenario to get the lists without the scenario
        // dimension.
        lists = DomainUtil.getIndexListsForScenario(edo);
      }
      // Setting the lists reshapes the object's value storage; this method does not touch
      // dependent objects.
      edo.setIndexLists(lists);
    }
  }
  
  public void merge(List<? extends IDataObject> selected, boolean overwrite)
  {
    // Merges with GUID and database GUID excluded, so entries keep their identity.
    merge(selected, overwrite, DEFAULT_IGNORED_INFOS);
  }
  
  public void merge(List<? extends IDataObject> selected, boolean overwrite, Set<PropertyInfo<?>> ignoredProperties)
  {
    // A null list or a single object leaves everything unchanged. All objects must have the same
    // runtime class; a subclass next to its superclass is rejected.
    if (selected != null && selected.size() > 1)
    {
      Class<?> typeA = selected.get(0).getClass();
      for (int i = 1; i < selected.size(); i++)
      {
        if (!selected.get(i).getClass().equals(typeA))
        {
          throw new IllegalArgumentException(EcolegoMessages.getString("DataObjectFactory.MergeDifferentTypeErrorMessage"));
        }
      }

      // Objects that are not entry data objects pass the type check and are then left unchanged.
      if (selected.get(0) instanceof EntryDataObject<?>)
      {
        EntryDataObject first = (EntryDataObject) selected.get(0);
        // Dimensions must match exactly; index lists are reconciled per dimension below.
        int dimA = first.getDimension();
        for (int i = 1; i < selected.size(); i++)
        {
          EntryDataObject<?> b = (EntryDataObject<?>) selected.get(i);
          if (b.getDimension() != dimA)
          {
            throw new IllegalArgumentException(EcolegoMessages.getString("DataObjectFactory.MergeDifferentDimensionErrorMessage"));
          }
        }

        // Computed before validation is disabled and outside the try, so incompatible index lists
        // throw IllegalArgumentException to the caller before anything is changed.
        EcolegoIndexList[] lists = findLeastDominatorIndexLists(selected);
        boolean wasEnabled = dataModel.isValidationEnabled();
        try
        {
          dataModel.setValidationEnabled(false);

          // The first object is widened to the common lists, so its index combinations cover every
          // other object's.
          first.setIndexLists(lists);
          // Walks every index combination of the first object's new lists and builds one merged
          // entry per combination.
          Iterator<Object[]> i = DomainUtil.iterateIndices(first, false, true, false);
          while (i.hasNext())
          {
            Object[] indices = i.next();
            ValueContainerEntry firstEntry = first.get(indices);
            for (int j = 1; j < selected.size(); j++)
            {
              EntryDataObject<?> second = (EntryDataObject<?>) selected.get(j);
              // ParserUtil maps the combination onto the other object's own lists. Null means that
              // object has no such cell, so it adds nothing there.
              Object[] indicesForSecond = ParserUtil.getIndicesFor(second, indices);
              if (indicesForSecond != null)
              {
                ValueContainerEntry secondEntry = second.get(indicesForSecond);
                // Other objects are folded in order. With overwrite, the last object that has a
                // non-null property wins; without it, the first non-null value found, starting
                // with the first object, is kept.
                firstEntry = merge(firstEntry, secondEntry, overwrite, ignoredProperties);
              }
            }
            // The merged entry is written back into the first object at that combination; only the
            // first object changes.
            first.put(firstEntry, indices);
          }
        }
        catch (Exception e)
        {
          // Failures inside the loop are logged and not rethrown, so combinations processed before
          // the failure stay merged.
          e.printStackTrace();
          Resources.log(e.getMessage(), e);
        }
        finally
        {
          dataModel.setValidationEnabled(wasEnabled);
        }
      }
    }
  }
  
  /**
   * Finds one index list per dimension that covers all selected objects. Identical lists are kept.
   * Different lists with the same root and no mapping widen to the root: "Soils", a subset of
   * "Materials", and "Materials" itself give "Materials". Anything else throws with both list
   * names.
   */
  public EcolegoIndexList[] findLeastDominatorIndexLists(List<? extends IDataObject> selected)
  {
    EntryDataObject<?> first = (EntryDataObject<?>) selected.get(0);
    // Sized by the first object's dimension; merge has already checked that all objects have the
    // same one.
    EcolegoIndexList[] lists = new EcolegoIndexList[first.getDimension()];
    for (int i = 0; i < lists.length; i++)
    {
      EcolegoIndexList e1 = first.getIndexList(i);
      for (int j = 1; j < selected.size(); j++)
      {
        EntryDataObject<?> b = (EntryDataObject<?>) selected.get(j);
        EcolegoIndexList e2 = b.getIndexList(i);
        if (e1 == e2)
        {
          // Set only if still empty, so a dimension widened to the root by an earlier object is
          // not narrowed back.
          if (lists[i] == null) lists[i] = e1;
        }
        // Find common parent index list or fail
        else if (e1.isMapped() || e2.isMapped() || e1.getRootIndexList() != e2.getRootIndexList())
        {
          String message = String.format(EcolegoMessages.getString("DataObjectFactory.MergeIncompatibleIndexListsErrorMessage"), e1.getName(), e2.getName());
          throw new IllegalArgumentException(message);
        }
        else
        {
          // Widening to the root drops subset limits: values of the other objects can later land
          // in cells none of them had before.
          lists[i] = e1.getRootIndexList();
        }
      }
    }
    return lists;
  }
  
  /**
   * Copies properties from b into a, which is changed in place and returned. If a is null, a copy
   * of b is returned, so b itself is never shared; if both are null, the result is null.
   */
  public ValueContainerEntry merge(ValueContainerEntry a, ValueContainerEntry b, boolean overwrite, Set<PropertyInfo<?>> ignoredInfos)
  {
    if (a == null)
    {
      if (b == null)
      {
        return null;
      }
      return copy(b);
    }
    else if (b == null)
    {
      return a;
    }

    // Properties come from a's class only; properties b has and a lacks are not carried over.
    Set<PropertyInfo<?>> infos = PropertyHelper.getPropertyInfos(a);
    for (PropertyInfo<?> info : infos)
    {
      if (!ignoredInfos.contains(info))
      {
        Object oa = PropertyHelper.getProperty(info, a);
        // Without overwrite, only properties that are null in a are filled; with overwrite, every
        // non-null value of b replaces a's.
        if (oa == null || overwrite)
        {
          Object ob = PropertyHelper.getProperty(info, b);
          if (ob != null)
          {
            // Equations are copied so that a and b do not share one mutable Equation object after
            // the merge.
            if (ob instanceof Equation)
            {
              ob = new Equation((Equation) ob);
            }
            // The raw cast lets any property be set from the value read; it relies on b having the
            // same property type as a.
            PropertyHelper.setProperty(a, (PropertyInfo<Object>) info, ob);
          }
        }
      }
    }
    
    return a;
  }
  
  /**
   * Compares two entries property by property, skipping the ignored infos.
   */
  public static boolean equals(ValueContainerEntry a, ValueContainerEntry b, Set<PropertyInfo<?>> ignoredInfos)
  {
    if (a != null && b != null)
    {
      // Uses the union of both entries' properties, so a property only one entry has makes them
      // unequal unless its value is null.
      Set<PropertyInfo<?>> infos = new HashSet<PropertyInfo<?>>(PropertyHelper.getPropertyInfos(a));
      infos.addAll(PropertyHelper.getPropertyInfos(b));
      for (PropertyInfo<?> info : infos)
      {
        if (!ignoredInfos.contains(info))
        {
          Object oa = PropertyHelper.getProperty(info, a);
          Object ob = PropertyHelper.getProperty(info, b);
          // Two nulls count as equal; one null and one value do not.
          if (oa != null && ob != null)
          {
            if (!oa.equals(ob))
            {
              return false;
            }
          }
          else if (oa != ob)
          {
            return false;
          }
        }
      }
      return true;
    }
    // With at least one null argument, the result is true only when both are null.
    return a == b;
  }
  
  /**
   * <p>A replacer finds equations referencing the object to replace and then updates
   * the equations with the <code>replacement</code> object.</p>
   * @param objectToReplace An object
   * @param replacementObject The replacement
   * @param delete <code>true</code> to remove the replaced object from the block model
   */
  public void replace(EntryDataObject<?> objectToReplace, EntryDataObject<?> replacementObject, boolean delete)
  {
    // The finder collects every equation that references the old object, and the tokens are
    // rewritten before any removal, so no equation is left pointing at a deleted object.
    replace(objectToReplace, replacementObject, dataModel.getFinder().getEquationsReferringTo(objectToReplace));
    if (delete)
    {
      // Removal is optional; extractGeneralVariable keeps the old object because the new variable
      // still selects it.
      dataModel.getBlockModel().remove(objectToReplace);
    }
  }
  
  /**
   * <p>A replacer finds equations in <code>equations</code> referencing the object
   * to replace and then updates the equations with the <code>replacement</code> object.</p>
   * @param objectToReplace An object
   * @param replacementObject The replacement
   * @param equations A list of equations
   */
  public void replace(EntryDataObject<?> objectToReplace, EntryDataObject<?> replacementObject, Collection<Equation> equations)
  {
    // Validation is off while tokens are rewritten, so equations are not checked while their
    // references are partly swapped.
    boolean wasEnabled = dataModel.isValidationEnabled();
    dataModel.setValidationEnabled(false);
    try
    {
      // Replace references to the old object with the replacement object
      for (Equation e : equations)
      {
        // Works on a copy of the token list and installs it with setTokens, so the equation sees
        // one complete update.
        List<Object> tokens = new ArrayList<Object>(e.getTokens());
        for (int i = 0; i < tokens.size(); i++)
        {
          Object token = tokens.get(i);
          if (token instanceof InventoryReference)
          {
            InventoryReference ref = (InventoryReference) token;
            // Matches by identity, not equality, so only references to this exact object are
            // replaced.
            if (ref.getInventory() == objectToReplace)
            {
              // The new reference keeps the original indices, so a reference to one cell of the
              // old object points at the same cell of the replacement.
              tokens.set(i, new InventoryReference((IEntryDataObject<?, ?>) replacementObject, ref.getIndices()));
            }
          }
        }
        // Every equation in the collection gets setTokens, even when no token changed.
        e.setTokens(tokens);
      }
    }
    finally
    {
      dataModel.setValidationEnabled(wasEnabled);
    }
  }
  
  /**
   * <p>Extracting a general variable has two steps: (1) Rename the selected object (<b><code>selected.get(0)</code></b>)
   * and (2) create a general variable. This method requires that at least one object is selected.</p> 
   * @param selected A list of data objects
   */
  public void extractGeneralVariable(List<? extends IDataObject> selected)
  {
    // Nothing happens for a null or empty selection. The first object must be editable, and every
    // selected object must be an entry data object, or IllegalArgumentException is thrown before
    // any change.
    if (selected != null && selected.size() > 0)
    {
      if (!selected.get(0).isEditable())
      {
        throw new IllegalArgumentException(Errors.NOT_EDITABLE);
      }
      
      for (int i = 0; i < selected.size(); i++)
      {
        if (!(selected.get(i) instanceof EntryDataObject<?>)) { throw new IllegalArgumentException(String.format(EcolegoMessages.getString("DataObjectFactory.CannotBeReferencedErrorMessage"))); }
      }
      
      // The first object is the one renamed and replaced in equations; the rest only become
      // choices of the variable.
      EntryDataObject<?> first = (EntryDataObject<?>) selected.get(0);

      // Disable validation of the first object and its references
      boolean wasEnabled = dataModel.isValidationEnabled();
      try
      {
        dataModel.setValidationEnabled(false);
          
        // The original name is saved before renaming so the new variable can take it.
        String name = first.getName();
        
        // Create a new name for the selected data object object and rename it
        first.setName(createName(name + "_old", first.getSubSystem()));
        
        // Create a general variable with the original name and add it to the block model
        GeneralVariable variable = createGeneralVariable(name, first.getSubSystem(), DomainUtil.getIndexListsForScenario(first));
        // Every selected object becomes selectable in the variable, and the original object is the
        // initial choice, so model results stay as before.
        variable.setAvailableObjects((List) selected);
        // Keeps the renamed object in the model so the variable can still select it.
        variable.setSelectedObject(first);
        // The variable is added before references are replaced, so equations are moved to an
        // object already in the model. The old object was renamed first so the two do not share a
        // name: "K" becomes "K_old", or "K_old_2" if "K_old" is taken.
        dataModel.getBlockModel().add(variable);

        // Replace references
        replace(first, variable, false);
      }
      catch (Exception e)
      {
        // Failures after the rename are only logged, and earlier steps are not rolled back, so the
        // object may stay renamed without a variable.
        Resources.log(e.getMessage(), e);
      }
      finally
      {
        // Restores the validation flag the caller had.
        dataModel.setValidationEnabled(wasEnabled);
      }      
    }
  }
}
