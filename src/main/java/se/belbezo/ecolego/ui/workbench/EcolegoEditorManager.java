/*
 * Maps domain, presentation and settings objects to the Swing editors that edit them, keeping one
 * shared editor per integer type code. Construction registers an editor class for each code and
 * then starts a background thread that instantiates every registered editor ahead of use.
 * getEditor(Object) picks a code from the object's runtime type, and getEditor(int) returns the
 * cached editor for that code, creating it on first request. editValue and createValue publish the
 * chosen editor as the current one and notify change listeners before handing the object to it,
 * then clear it again.
 */
package se.belbezo.ecolego.ui.workbench;

import java.util.HashMap;
import java.util.Map;

import javax.swing.event.ChangeListener;

import se.belbezo.ecolego.domain.Aggregate;
import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.Connector;
import se.belbezo.ecolego.domain.Delay;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.ExternalModel;
import se.belbezo.ecolego.domain.ExternalModelResult;
import se.belbezo.ecolego.domain.GeneralVariable;
import se.belbezo.ecolego.domain.IndexOperation;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.MinMax;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.TransportOperation;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IModelInterface;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.Glossary;
import se.belbezo.ecolego.domain.model.ProbabilisticSettings;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.domain.model.SimulationSettings;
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
import se.belbezo.ecolego.presentation.model.ReportSettings;
import se.belbezo.ecolego.ui.workbench.editors.blocks.AggregateBlockEditor;
import se.belbezo.ecolego.ui.workbench.editors.blocks.BlockEditor;
import se.belbezo.ecolego.ui.workbench.editors.blocks.ConnectorEditor;
import se.belbezo.ecolego.ui.workbench.editors.blocks.DelayBlockEditor;
import se.belbezo.ecolego.ui.workbench.editors.blocks.ExpressionBlockEditor;
import se.belbezo.ecolego.ui.workbench.editors.blocks.ExternalModelEditor;
import se.belbezo.ecolego.ui.workbench.editors.blocks.ExternalModelResultBlockEditor;
import se.belbezo.ecolego.ui.workbench.editors.blocks.GeneralVariableBlockEditor;
import se.belbezo.ecolego.ui.workbench.editors.blocks.IndexOperationBlockEditor;
import se.belbezo.ecolego.ui.workbench.editors.blocks.LookupTableBlockEditor;
import se.belbezo.ecolego.ui.workbench.editors.blocks.MinMaxBlockEditor;
import se.belbezo.ecolego.ui.workbench.editors.blocks.ModelInterfaceBlockEditor;
import se.belbezo.ecolego.ui.workbench.editors.blocks.TransportOperationBlockEditor;
import se.belbezo.ecolego.ui.workbench.editors.chart.CorrelationPieChartEditor;
import se.belbezo.ecolego.ui.workbench.editors.chart.CorrelationTimeChartEditor;
import se.belbezo.ecolego.ui.workbench.editors.chart.HistogramEditor;
import se.belbezo.ecolego.ui.workbench.editors.chart.MorrisChartEditor;
import se.belbezo.ecolego.ui.workbench.editors.chart.ScatterChartEditor;
import se.belbezo.ecolego.ui.workbench.editors.chart.TimeChartEditor;
import se.belbezo.ecolego.ui.workbench.editors.chart.TornadoChartEditor;
import se.belbezo.ecolego.ui.workbench.editors.document.DocumentEditor;
import se.belbezo.ecolego.ui.workbench.editors.functions.FunctionEditor;
import se.belbezo.ecolego.ui.workbench.editors.glossary.GlossaryEditor;
import se.belbezo.ecolego.ui.workbench.editors.indexlists.IndexListEditor;
import se.belbezo.ecolego.ui.workbench.editors.indexlists.ScenarioEditor;
import se.belbezo.ecolego.ui.workbench.editors.material.MaterialEditor;
import se.belbezo.ecolego.ui.workbench.editors.nuclidedecay.NuclideDecayEditor;
import se.belbezo.ecolego.ui.workbench.editors.settings.probabilistic.ProbabilisticSettingsEditor;
import se.belbezo.ecolego.ui.workbench.editors.settings.project.ProjectPropertiesEditor;
import se.belbezo.ecolego.ui.workbench.editors.settings.report.ReportSettingsEditor;
import se.belbezo.ecolego.ui.workbench.editors.settings.sensitivityanalysis.SensitivityAnalysisSettingsEditor;
import se.belbezo.ecolego.ui.workbench.editors.settings.simulation.SimulationSettingsEditor;
import se.belbezo.ecolego.ui.workbench.editors.subsystem.SubSystemEditor;
import se.belbezo.ecolego.ui.workbench.editors.table.CompareTableEditor;
import se.belbezo.ecolego.ui.workbench.editors.table.CorrelationOverviewTableEditor;
import se.belbezo.ecolego.ui.workbench.editors.table.CorrelationTableEditor;
import se.belbezo.ecolego.ui.workbench.editors.table.IndexTableEditor;
import se.belbezo.ecolego.ui.workbench.editors.table.RawDataTableEditor;
import se.belbezo.ecolego.ui.workbench.editors.table.StatisticsTableEditor;
import se.belbezo.ecolego.ui.workbench.editors.table.TimeTableEditor;
import se.belbezo.facilialib.domain.NuclideDecayPair;
import se.belbezo.facilialib.domain.common.DefaultMaterial;
import se.belbezo.facilialib.domain.common.IFunction;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.valuecontainer.IIndexList;
import se.belbezo.facilialib.domain.workspace.IProject;
import se.belbezo.facilialib.gui.event.ChangeSupport;
import se.belbezo.facilialib.gui.workbench.IEditor;
import se.belbezo.facilialib.gui.workbench.IEditorManager;
import se.belbezo.facilialib.resources.Resources;

public class EcolegoEditorManager implements IEditorManager {

  /**
   * Running total that hands out the type codes below; static initializers run in declaration
   * order, so BLOCK gets 0, EXPRESSION 1 and so on up to FUNCTION at 39, leaving counter at 40.
   */
  public static int counter = 0;
  
  /**
   * Each code depends only on its position, so inserting a constant in the middle renumbers every
   * constant after it; within this class the codes serve only as map keys.
   */
  public static int BLOCK = counter++;
  public static int EXPRESSION = counter++;
  public static int LOOKUP_TABLE = counter++;
  public static int INDEX_OPERATION = counter++;
  public static int AGGREGATE = counter++;
  public static int GENERAL_VARIABLE = counter++;
  public static int TRANSPORT_OPERATION = counter++;
  public static int DELAY = counter++;
  public static int CONNECTOR = counter++;
  public static int MODEL_INTERFACE = counter++;
  public static int MINMAX = counter++;
  public static int EXTERNAL_MODEL_RESULT = counter++;
  public static int EXTERNAL_MODEL = counter++;
  
  public static int MATERIAL = counter++;
  public static int INDEX_LIST = counter++;
  public static int NUCLIDE_DECAY_PAIR = counter++;
  public static int SUB_SYSTEM = counter++;
  public static int PROJECT = counter++;
  public static int SIMULATION_SETTINGS = counter++;
  public static int PROBABILISTIC_SETTINGS = counter++;
  public static int SENSITIVITY_ANALYSIS_SETTINGS = counter++;
  
  public static int HISTOGRAM_CHART = counter++;
  public static int SCATTER_CHART = counter++;
  public static int TIME_CHART = counter++;
  public static int TORNADO_CHART = counter++;
  public static int CORRELATION_PIE_CHART = counter++;
  public static int CORRELATION_TIME_CHART = counter++;
  public static int MORRIS_CHART = counter++;
  
  public static int TIME_TABLE = counter++;
  public static int INDEX_TABLE = counter++;
  public static int CORRELATION_TABLE = counter++;
  public static int RAW_DATA_TABLE = counter++;
  public static int CORRELATION_OVERVIEW_TABLE = counter++;
  public static int STATISTICS_TABLE = counter++;
  
  public static int CONCEPTUAL_ELEMENT = counter++;
  public static int REPORT_SETTINGS = counter++;
  public static int GLOSSARY = counter++;
  public static int SCENARIO = counter++;
  public static int COMPARE_TABLE = counter++;
  
  public static int FUNCTION = counter++;
  
  /**
   * Registered editor class per type code; getEditor(int) instantiates it reflectively, which
   * needs an accessible no-argument constructor.
   */
  Map<Integer, Class> editorClasses;
  /**
   * Lazily filled cache holding one editor instance per type code, shared by every object of that
   * type; it is read and written only inside the synchronized getEditor(int).
   */
  Map<Integer, IEditor> editors;
  
  /**
   * Non-null only while editValue, createValue or editProjectProperties is inside the editor's
   * call, so listeners notified from editValue or createValue can read it through
   * getCurrentEditor.
   */
  IEditor currentEditor;
  ChangeSupport support = new ChangeSupport(this);

  public  EcolegoEditorManager() {
    editorClasses = new HashMap<Integer, Class>();
    // installEditors runs from this constructor before the editors map is created, so an override
    // that registers more types must not call getEditor.
    installEditors();
    editors = new HashMap<Integer, IEditor>();
    // The editors map has to exist before this starts, because the background task calls
    // getEditor(int) straight away.
    createCommonEditors();
  }
  
  /**
   * Registers one editor class per type code; a type registered twice, as GLOSSARY is here, simply
   * keeps the last class put for it.
   */
  protected void installEditors() {
        installEditor(SUB_SYSTEM, SubSystemEditor.class);

        installEditor(MODEL_INTERFACE, ModelInterfaceBlockEditor.class);
        installEditor(CONNECTOR, ConnectorEditor.class);
        installEditor(GENERAL_VARIABLE, GeneralVariableBlockEditor.class);
        installEditor(INDEX_OPERATION, IndexOperationBlockEditor.class);
        installEditor(AGGREGATE, AggregateBlockEditor.class);
        installEditor(TRANSPORT_OPERATION, TransportOperationBlockEditor.class);
        installEditor(DELAY, DelayBlockEditor.class);
        installEditor(EXPRESSION, ExpressionBlockEditor.class);
        installEditor(LOOKUP_TABLE, LookupTableBlockEditor.class);
        installEditor(MINMAX, MinMaxBlockEditor.class);
        // Generic editor that getEditor(Object) uses for any other IBlock and, in ODE mode, for
        // compartments and transfers.
        installEditor(BLOCK, BlockEditor.class);

        installEditor(MATERIAL, MaterialEditor.class);
        installEditor(INDEX_LIST, IndexListEditor.class);
        installEditor(SCENARIO, ScenarioEditor.class);
        installEditor(GLOSSARY, GlossaryEditor.class);
        installEditor(NUCLIDE_DECAY_PAIR, NuclideDecayEditor.class);
        installEditor(PROJECT, ProjectPropertiesEditor.class);

        installEditor(TIME_CHART, TimeChartEditor.class);
        installEditor(SCATTER_CHART, ScatterChartEditor.class);
        installEditor(HISTOGRAM_CHART, HistogramEditor.class);
        installEditor(TORNADO_CHART, TornadoChartEditor.class);
        installEditor(CORRELATION_TIME_CHART, CorrelationTimeChartEditor.class);
        installEditor(CORRELATION_PIE_CHART, CorrelationPieChartEditor.class);
        installEditor(MORRIS_CHART, MorrisChartEditor.class);
        
        installEditor(TIME_TABLE, TimeTableEditor.class);
        installEditor(INDEX_TABLE, IndexTableEditor.class);
        installEditor(CORRELATION_TABLE, CorrelationTableEditor.class);
        installEditor(CORRELATION_OVERVIEW_TABLE, CorrelationOverviewTableEditor.class);
        installEditor(RAW_DATA_TABLE, RawDataTableEditor.class);
        installEditor(STATISTICS_TABLE, StatisticsTableEditor.class);
        installEditor(COMPARE_TABLE, CompareTableEditor.class);

        installEditor(PROBABILISTIC_SETTINGS, ProbabilisticSettingsEditor.class);
        installEditor(SIMULATION_SETTINGS, SimulationSettingsEditor.class);
        installEditor(SENSITIVITY_ANALYSIS_SETTINGS, SensitivityAnalysisSettingsEditor.class);
        installEditor(REPORT_SETTINGS, ReportSettingsEditor.class);
        installEditor(CONCEPTUAL_ELEMENT, DocumentEditor.class);
        
        installEditor(FUNCTION, FunctionEditor.class);
        
        installEditor(GLOSSARY, GlossaryEditor.class);
        
        installEditor(EXTERNAL_MODEL_RESULT, ExternalModelResultBlockEditor.class);
        installEditor(EXTERNAL_MODEL, ExternalModelEditor.class);
	}
  
  // Instantiates all installed editors in a low-priority background thread
  private void createCommonEditors() {
    // Minimum priority and the yield in the loop let the UI thread run ahead while editors are
    // built; because getEditor(int) is synchronized, a UI request for the same type waits and then
    // reuses the one instance.
    Thread t = new Thread(new CreateEditorTask());
    t.setPriority(Thread.MIN_PRIORITY);
    t.start();
  }
  
  private class CreateEditorTask implements Runnable {

    public void run() {
      for (Integer e : editorClasses.keySet()) {
        Thread.yield();
        // An editor already created by an earlier UI request is just returned from the cache, and
        // a failed creation is logged and returns null, so the loop goes on with the next type.
        getEditor(e.intValue());
      }
    }

  }
  
  /**
   * Replaces any class already registered for the type, but an editor already cached for it stays
   * in use, since getEditor(int) consults the class only when the cache has none.
   */
  public void installEditor(Integer type, Class<?> clazz) {
    editorClasses.put(type, clazz);
  }
  
  /**
   * Chooses the type code by testing the object's runtime type against a fixed chain in which the
   * first matching branch wins, so an object implementing several of these types gets the editor
   * of the earliest one. An object matching none, including null, yields null.
   */
  public IEditor getEditor(Object o) {
    int type = 0;
    if (o instanceof ISubSystem)
      type = SUB_SYSTEM;
    else if (o instanceof IModelInterface)
      type = MODEL_INTERFACE;
    else if (o instanceof Connector)
      type = CONNECTOR;
    else if (o instanceof IndexOperation)
      type = INDEX_OPERATION;
    else if (o instanceof Aggregate)
      type = AGGREGATE;
    else if (o instanceof MinMax)
      type = MINMAX;
    else if (o instanceof GeneralVariable)
      type = GENERAL_VARIABLE;
    else if (o instanceof TransportOperation)
      type = TRANSPORT_OPERATION;
    else if (o instanceof Delay)
      type = DELAY;
    else if (o instanceof ExternalModelResult)
      type = EXTERNAL_MODEL_RESULT;
    else if (o instanceof ExternalModel)
      type = EXTERNAL_MODEL;
    else if (o instanceof LookupTable)
      type = LOOKUP_TABLE;
    else if (o instanceof Expression)
      type = EXPRESSION;
    else if (o instanceof Compartment || o instanceof Transfer) {
      // Compartments and transfers get the generic block editor only when Initializer.isODE() is
      // true; otherwise this branch returns null before any later test is reached.
      if (Initializer.isODE())
        type = BLOCK;
      else
        return null;
    } else if (o instanceof IBlock) {
      // Catch-all for remaining blocks, placed after every specific block type so those keep their
      // own editors.
      type = BLOCK;
    } else if (o instanceof Glossary) {
      type = GLOSSARY;
    } else if (o instanceof IIndexList) {
      type = INDEX_LIST;
    } else if (o instanceof Scenario) {
      type = SCENARIO;
    } else if (o instanceof DefaultMaterial) {
      type = MATERIAL;
    } else if (o instanceof NuclideDecayPair) {
      type = NUCLIDE_DECAY_PAIR;
    } else if (o instanceof TimeChart) {
      type = TIME_CHART;
    } else if (o instanceof HistogramChart) {
      type = HISTOGRAM_CHART;
    } else if (o instanceof TornadoChart) {
      type = TORNADO_CHART;
    } else if (o instanceof CorrelationTimeChart) {
      // The correlation time, correlation pie and Morris chart editors are offered only when
      // Initializer.isAnalysis() is true; otherwise the chart gets no editor.
      if (!Initializer.isAnalysis())
        return null;
        
      type = CORRELATION_TIME_CHART;
    } else if (o instanceof CorrelationPieChart) {
      if (!Initializer.isAnalysis())
        return null;
      
      type = CORRELATION_PIE_CHART;
    } else if (o instanceof MorrisChart) {
      if (!Initializer.isAnalysis())
        return null;
        
      type = MORRIS_CHART;
    } else if (o instanceof ScatterChart) {
      type = SCATTER_CHART;
    } else if (o instanceof TimeTable) {
      type = TIME_TABLE;
    } else if (o instanceof IndexTable) {
      type = INDEX_TABLE;
    } else if (o instanceof CorrelationTable) {
      type = CORRELATION_TABLE;
    } else if (o instanceof CorrelationOverviewTable) {
      type = CORRELATION_OVERVIEW_TABLE;
    } else if (o instanceof RawDataTable) {
      type = RAW_DATA_TABLE;
    } else if (o instanceof StatisticsTable) {
      type = STATISTICS_TABLE;
    } else if (o instanceof CompareTable) {
      type = COMPARE_TABLE;
    } else if (o instanceof DefaultDocument) {
      type = CONCEPTUAL_ELEMENT;
    } else if (o instanceof IProject) {
      type = PROJECT;
    } else if (o instanceof SimulationSettings) {
      type = SIMULATION_SETTINGS;
    } else if (o instanceof ProbabilisticSettings) {
      type = PROBABILISTIC_SETTINGS;
    } else if (o instanceof SensitivityAnalysisSettings) {
      type = SENSITIVITY_ANALYSIS_SETTINGS;      
    } else if (o instanceof ReportSettings) {
      type = REPORT_SETTINGS;      
      
    } else if (o instanceof IFunction) {
      type = FUNCTION;
    } else return null;
    
    return getEditor(type);
  }

  /**
   * Returns the cached editor, or creates, caches and returns a new one. If the type has no
   * registered class or construction throws, the failure is logged and null is returned; nothing
   * is cached, so the next call for that type tries again.
   */
  public synchronized IEditor getEditor(int type) {
    IEditor editor = editors.get(type);
    if (editor == null) {
      try {
        Class editorClass = editorClasses.get(type);
        editor = (IEditor)editorClass.newInstance();
        editors.put(type, editor);
      } catch (Exception e) {
        Resources.log("Failed get editor for " + type, e);
        e.printStackTrace();
      } 
    }
    return editor;
  }


  /**
   * getEditor may return null for an unmatched object, a mode restriction or a failed creation. In
   * that case nothing is edited and listeners are not notified.
   */
  public void editValue(Object model, Object o) {
    IEditor e = getEditor(o);
    if (e == null)
      return;
    // The editor is published before listeners are notified, so a listener calling
    // getCurrentEditor during fireStateChange sees it; it is cleared once the editor's call
    // returns, and no second notification is sent.
    currentEditor = e;
    fireStateChange();
    e.editValue(model, o);
    currentEditor = null;
  }


  /**
   * Follows the same publish, notify, delegate and clear sequence as editValue but asks the editor
   * to create a value instead of editing one; a null editor likewise skips everything.
   */
  public void createValue(Object model, Object o) {
    IEditor e = getEditor(o);
    if (e == null)
      return;
    currentEditor = e;
    fireStateChange();
    e.createValue(model, o);
    currentEditor = null;
  }

  /**
   * Goes straight to the PROJECT editor with the data model's project properties; unlike editValue
   * it sends no change notification, so listeners are not told that an editor became current.
   */
  public void editProjectProperties(DataModel model) {
    IEditor e = getEditor(PROJECT);
    currentEditor = e;
    e.editValue(model, model.getProjectProperties());
    currentEditor = null;
  }

  public IEditor getCurrentEditor() {
    return currentEditor;
  }

  public void addChangeListener(ChangeListener listener) {
    support.addChangeListener(listener);
  }

  public void fireStateChange() {
    support.fireStateChange();
  }

  public void removeChangeListener(ChangeListener listener) {
    support.removeChangeListener(listener);
  }

}
