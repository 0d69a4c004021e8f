/*
 * Builds the main application window: it registers every user action, lays out the menus, toolbar,
 * status bar and title, and handles start-up, saving and exit. The work is split across framework
 * hooks (createActions, createMenus, createToolBar, configureStatusBar, postInit, showFrame), each
 * of which fills in its part and then calls up to the Workbench superclass. Actions are first
 * stored in ActionRepository under string keys. The menus, toolbar and keyboard ActionMap then
 * fetch them by those keys, so a key used here must have been registered beforehand. Database
 * features are gated by the same Initializer.isParameterDB() and isNuclideDB() checks at every
 * step. A worker thread logs in to the parameter database, and the recent-files menus are kept up
 * to date from the save, open and script-run callbacks.
 */
package se.belbezo.ecolego.ui.workbench;

import com.jidesoft.swing.JideSplitButton;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import org.jdesktop.swingx.JXStatusBar;
import org.jdesktop.swingx.action.AbstractActionExt;
import org.tmatesoft.svn.core.SVNDirEntry;

import se.belbezo.ecolego.db.RadionuclideDatabase;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.Config;
import se.belbezo.ecolego.io.Library;
import se.belbezo.ecolego.main.ApplicationInfo;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.scripts.ScriptEnvironment;
import se.belbezo.ecolego.scripts.menu.BookmarksMenuEditAction;
import se.belbezo.ecolego.scripts.menu.BookmarksMenuHandler;
import se.belbezo.ecolego.scripts.menu.ProjectScriptsMenuHandler;
import se.belbezo.ecolego.scripts.menu.UserScriptsMenuHandler;
import se.belbezo.ecolego.simulation.SimulationManager;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.actions.AddScriptAction;
import se.belbezo.ecolego.ui.workbench.actions.AddToLibraryAction;
import se.belbezo.ecolego.ui.workbench.actions.BugzillaAction;
import se.belbezo.ecolego.ui.workbench.actions.CheckForLibraryUpdatesAction;
import se.belbezo.ecolego.ui.workbench.actions.CheckoutAssessmentAction;
import se.belbezo.ecolego.ui.workbench.actions.CheckoutProjectAction;
import se.belbezo.ecolego.ui.workbench.actions.CommitAssessmentAction;
import se.belbezo.ecolego.ui.workbench.actions.CommitProjectAction;
import se.belbezo.ecolego.ui.workbench.actions.ConvertToGroupAction;
import se.belbezo.ecolego.ui.workbench.actions.ConvertToSubSystemAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateAggregateAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateCompareTableAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateCompartmentAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateCorrelationPieChartAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateCorrelationTableAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateCorrelationTimeChartAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateDecayPairAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateDelayAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateDiscreteEventAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateExpressionAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateExternalModelResultAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateExternalSubSystemAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateFunctionAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateGeneralVariableAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateGroupSubSystemAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateHistogramAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateIndexListAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateIndexOperationAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateIndexTableAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateInfluenceAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateLookupTableAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateMaterialAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateMinMaxAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateMorrisChartAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateNuclideAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateParameterAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateRawDataTableAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateRunningMeanAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateScatterChartAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateScenarioAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateSimpleModelAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateSnapshotAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateSourceAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateStatisticsTableAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateSubSystemAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateTimeChartAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateTimeTableAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateTornadoChartAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateTransferAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateTransportOperationAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateTransportSubSystemAction;
import se.belbezo.ecolego.ui.workbench.actions.DecoratedAction;
import se.belbezo.ecolego.ui.workbench.actions.DestroySubSystemAction;
import se.belbezo.ecolego.ui.workbench.actions.EditGlossaryAction;
import se.belbezo.ecolego.ui.workbench.actions.EditSelectedAction;
import se.belbezo.ecolego.ui.workbench.actions.EnterSerialNumberAction;
import se.belbezo.ecolego.ui.workbench.actions.ExportArchiveAction;
import se.belbezo.ecolego.ui.workbench.actions.ExportBlocksToExcelAction;
import se.belbezo.ecolego.ui.workbench.actions.ExportGlossaryToExcelAction;
import se.belbezo.ecolego.ui.workbench.actions.ExportMatrixAction;
import se.belbezo.ecolego.ui.workbench.actions.ExportModelAction;
import se.belbezo.ecolego.ui.workbench.actions.ExportParametersToDatabaseAction;
import se.belbezo.ecolego.ui.workbench.actions.FindAction;
import se.belbezo.ecolego.ui.workbench.actions.FindReferencesAction;
import se.belbezo.ecolego.ui.workbench.actions.ForumAction;
import se.belbezo.ecolego.ui.workbench.actions.GCAction;
import se.belbezo.ecolego.ui.workbench.actions.GetFromLibraryAction;
import se.belbezo.ecolego.ui.workbench.actions.HelpAction;
import se.belbezo.ecolego.ui.workbench.actions.ImportArchiveAction;
import se.belbezo.ecolego.ui.workbench.actions.ImportBlocksFromExcelAction;
import se.belbezo.ecolego.ui.workbench.actions.ImportGlossaryFromExcelAction;
import se.belbezo.ecolego.ui.workbench.actions.ImportIndexListsFromDatabaseAction;
import se.belbezo.ecolego.ui.workbench.actions.ImportIndexListsFromExcelAction;
import se.belbezo.ecolego.ui.workbench.actions.ImportParametersFromDatabaseAction;
import se.belbezo.ecolego.ui.workbench.actions.ImportRadionuclidesFromDatabaseAction;
import se.belbezo.ecolego.ui.workbench.actions.ManageCategoriesAction;
import se.belbezo.ecolego.ui.workbench.actions.ManageGlossaryAction;
import se.belbezo.ecolego.ui.workbench.actions.ManageLibraryAction;
import se.belbezo.ecolego.ui.workbench.actions.OpenWorkspaceDirAction;
import se.belbezo.ecolego.ui.workbench.actions.ParameterDbLoginAction;
import se.belbezo.ecolego.ui.workbench.actions.ProjectPropertiesAction;
import se.belbezo.ecolego.ui.workbench.actions.RandomizeModelAction;
import se.belbezo.ecolego.ui.workbench.actions.ReplaceWithLibraryAction;
import se.belbezo.ecolego.ui.workbench.actions.RunLatestScriptAction;
import se.belbezo.ecolego.ui.workbench.actions.RunProjectScriptAction;
import se.belbezo.ecolego.ui.workbench.actions.RunScriptAction;
import se.belbezo.ecolego.ui.workbench.actions.ShowAboutDialogAction;
import se.belbezo.ecolego.ui.workbench.actions.ShowLogFileAction;
import se.belbezo.ecolego.ui.workbench.actions.ShowParameterOptimizationWizardAction;
import se.belbezo.ecolego.ui.workbench.actions.ShowPreferencesDialogAction;
import se.belbezo.ecolego.ui.workbench.actions.ToggleInputAction;
import se.belbezo.ecolego.ui.workbench.actions.ToggleOutputAction;
import se.belbezo.ecolego.ui.workbench.actions.ToggleVisibleOnGraphAction;
import se.belbezo.ecolego.ui.workbench.actions.TrackChangesAction;
import se.belbezo.ecolego.ui.workbench.actions.UpdateAction;
import se.belbezo.ecolego.ui.workbench.actions.UpdateParametersFromDatabaseAction;
import se.belbezo.ecolego.ui.workbench.actions.UpdateParametersFromExcelAction;
import se.belbezo.ecolego.ui.workbench.dialogs.ChangelogDialog;
import se.belbezo.ecolego.ui.workbench.help.SearchHelpPanel;
import se.belbezo.ecolego.ui.workbench.preferences.EcolegoPreferencesDialog;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions.CreateResultsCorrelationOverviewTableAction;
import se.belbezo.ecolego.ui.workbench.views.simulation.DeterministicSimulationAction;
import se.belbezo.ecolego.ui.workbench.views.simulation.ProbabilisticSettingsAction;
import se.belbezo.ecolego.ui.workbench.views.simulation.ProbabilisticSimulationAction;
import se.belbezo.ecolego.ui.workbench.views.simulation.RunAllAction;
import se.belbezo.ecolego.ui.workbench.views.simulation.ScenarioSimulationAction;
import se.belbezo.ecolego.ui.workbench.views.simulation.SensitivityAnalysisAction;
import se.belbezo.ecolego.ui.workbench.views.simulation.SensitivityAnalysisSimulationAction;
import se.belbezo.ecolego.ui.workbench.views.simulation.SimulationSettingsAction;
import se.belbezo.ecolego.ui.workbench.views.simulation.StopAction;
import se.belbezo.ecolego.update.UpdateCenter;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.workspace.IProject;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.domain.workspace.WorkspaceEvent;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.RecentFilesMenu;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.IDisposable;
import se.belbezo.facilialib.gui.workbench.IEditorManager;
import se.belbezo.facilialib.gui.workbench.IViewManager;
import se.belbezo.facilialib.gui.workbench.SelectedProjectMenuHandler;
import se.belbezo.facilialib.gui.workbench.SelectionManager;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.newdb.domain.DefaultDatabaseModel;
import se.belbezo.newdb.gui.DatabaseLoginPanel;

/**
 * Singleton workbench, reached through getWorkbench(). It extends the framework Workbench with its
 * own selection, view and editor managers and its full set of actions. Static members such as
 * getFrame(), viewManager and the cursor helpers assume that the single instance exists.
 */
public class EcolegoWorkbench extends Workbench {

  /**
   * Keys for the parameter-database and radionuclide-database actions. They are registered and put
   * into the ActionMap only when Initializer.isParameterDB() or isNuclideDB() reports the toolbox,
   * so ActionRepository lookups on these keys elsewhere depend on the same check.
   */
  public static final String ACTION_EXPORT_PARAMETERS_TO_DB = "export-parameters-to-db";
  public static final String ACTION_IMPORT_PARAMETERS_FROM_DB = "import-parameters-from-db";
  public static final String ACTION_IMPORT_INDEX_LISTS_FROM_DB = "import-index-lists-from-db";
  public static final String ACTION_IMPORT_RADIONUCLIDES_FROM_DB = "import-radionuclides-from-db";
  public static final String ACTION_UPDATE_PARAMETERS_FROM_DB = "update-parameters-from-db";

  /**
   * Keys for the spreadsheet import and export actions. ACTION_UPDATE_BLOCKS_FROM_EXCEL is bound
   * to UpdateParametersFromExcelAction in createActions, not to a block-specific class.
   */
  public static final String ACTION_EXPORT_BLOCKS_TO_EXCEL = "export-blocks-to-excel";
  public static final String ACTION_EXPORT_GLOSSARY_TO_EXCEL = "export-glossary-to-excel";
  public static final String ACTION_IMPORT_BLOCKS_FROM_EXCEL = "import-blocks-from-excel";
  public static final String ACTION_IMPORT_GLOSSARY_FROM_EXCEL = "import-glossary-from-excel";
  public static final String ACTION_IMPORT_INDEX_LISTS_FROM_EXCEL = "import-index-lists-from-excel";
  public static final String ACTION_UPDATE_BLOCKS_FROM_EXCEL = "update-blocks-from-excel";

  /**
   * These three keys are declared but receive no registration in createActions.
   */
  public static final String ACTION_EXPORT_EXCEL_SKB = "export-excel-skb";
  public static final String ACTION_IMPORT_FROM_EXCEL_SKB = "import-from-excel-skb";
  public static final String ACTION_SYNCHRONIZE_WITH_EXCEL = "synchronize-with-excel";

  /**
   * Keys for the version-control actions. The checkout and commit keys are registered and placed
   * in the Subversion submenu of the File menu. The "as" and disconnect keys receive no
   * registration here.
   */
  public static final String ACTION_CHECKOUT_PROJECT = "checkout-project";
  public static final String ACTION_COMMIT_PROJECT = "commit-project";
  public static final String ACTION_COMMIT_PROJECT_AS = "commit-project-as";
  public static final String ACTION_DISCONNECT_PROJECT = "disconnect-project";

  /**
   * ACTION_SAVE_ASSESSMENT is bound to the nested SaveAssessmentAction, and it appears in both the
   * File menu and the ActionMap.
   */
  public static final String ACTION_CHECKOUT_ASSESSMENT = "checkout-assessment";
  public static final String ACTION_COMMIT_ASSESSMENT = "commit-assessment";
  public static final String ACTION_SAVE_ASSESSMENT = "save-assessment";

  public static final String ACTION_ADD_TO_LIBRARY = "add-to-library";

  public static final String ACTION_GET_FROM_LIBRARY = "get-from-library";

  public static final String ACTION_REPLACE_WITH_LIBRARY = "replace-with-library";

  /**
   * Archive export and import sit at the bottom of the Export and Import submenus, after a
   * separator.
   */
  public static final String ACTION_EXPORT_ARCHIVE = "export-archive";
  public static final String ACTION_IMPORT_ARCHIVE = "import-archive";

  /**
   * The convert actions are registered but added to no menu or map here, so other components must
   * fetch them from ActionRepository by key.
   */
  public static final String ACTION_CONVERT_TO_SUB_SYSTEM = "convert-to-sub-system";
  public static final String ACTION_CONVERT_TO_GROUP = "convert-to-group";

  /**
   * Keys for the block-creation actions. All of them begin with "create", which keeps them out of
   * the accelerator binding loop at the end of createActions even when they are in the ActionMap.
   */
  public static final String ACTION_CREATE_SOURCE_SINK = "create-source-sink";
  public static final String ACTION_CREATE_LOOKUP_TABLE = "create-lookup-table";
  public static final String ACTION_CREATE_EXPRESSION = "create-expression";
  public static final String ACTION_CREATE_COMPARTMENT = "create-compartment";
  public static final String ACTION_CREATE_MIN_MAX = "create-min-max";
  public static final String ACTION_CREATE_RUNNING_MEAN = "create-running-mean";
  public static final String ACTION_CREATE_SNAPSHOT = "create-snapshot";
  public static final String ACTION_CREATE_DELAY = "create-delay";
  public static final String ACTION_CREATE_DISCRETE_EVENT = "create-discrete-event";
  public static final String ACTION_CREATE_TRANSFER = "create-transfer";
  public static final String ACTION_CREATE_TRANSPORT_OPERATION = "create-transport-operation";
  public static final String ACTION_CREATE_INFLUENCE = "create-influence";
  public static final String ACTION_CREATE_INDEX_OPERATION = "create-index-operation";
  public static final String ACTION_CREATE_AGGREGATE = "create-aggregate";

  /**
   * Keys for structural elements such as sub-systems, groups, parameters and index lists. Like the
   * block keys, their "create" prefix excludes them from accelerator binding.
   */
  public static final String ACTION_CREATE_GENERAL_VARIABLE = "create-general-variable";
  public static final String ACTION_CREATE_SUB_SYSTEM = "create-sub-system";
  public static final String ACTION_CREATE_GROUP = "create-group";
  public static final String ACTION_CREATE_TRANSPORT_SUB_SYSTEM = "create-transport-sub-system";
  public static final String ACTION_CREATE_PARAMETER = "create-parameter";
  public static final String ACTION_CREATE_DECAY_PAIR = "create-decay-pair";
  public static final String ACTION_CREATE_INDEX_LIST = "create-index-list";

  public static final String ACTION_CREATE_NUCLIDE = "create-nuclide";
  public static final String ACTION_CREATE_MATERIAL = "create-material";
  public static final String ACTION_CREATE_SCENARIO = "create-scenario";

  public static final String ACTION_CREATE_FUNCTION = "create-function";
  public static final String ACTION_ADD_SCRIPT = "add-script";
  public static final String ACTION_RUN_PROJECT_SCRIPT = "run-project-script";

  /**
   * Keys for library, export, preferences, glossary and help actions. ACTION_IMPORT_MATERIAL and
   * ACTION_EXPORT_MATERIAL are put into the ActionMap even though no action is registered under
   * them in createActions.
   */
  public static final String ACTION_DESTROY_SUB_SYSTEM = "destroy-sub-system";
  public static final String ACTION_MANAGE_LIBRARY = "manage-library";
  public static final String ACTION_CHECK_FOR_LIBRARY_UPDATES = "check-for-library-updates";
  public static final String ACTION_IMPORT_MATERIAL = "import-material";
  public static final String ACTION_EXPORT_MATERIAL = "export-material";
  public static final String ACTION_EXPORT_MATRIX = "export-matrix";
  public static final String ACTION_EXPORT_MODEL = "export-model";
  public static final String ACTION_SHOW_PREFERENCES = "show-preferences";
  public static final String ACTION_SHOW_PARAMETER_OPTIMIZATION_WIZARD =
      "show-parameter-optimization-wizard";
  public static final String ACTION_SHOW_PROJECT_PROPERTIES = "show-project-properties";
  public static final String ACTION_EDIT_GLOSSARY = "edit-glossary";
  public static final String ACTION_MANAGE_GLOSSARY = "manage-glossary";
  public static final String ACTION_MANAGE_CATEGORIES = "manage-categories";
  public static final String ACTION_SHOW_HELP = "show-help";

  /**
   * Keys for the Help menu entries, in the order that createMenus adds them, with randomize and
   * save-layout used only by the debug menu.
   */
  public static final String ACTION_SHOW_FIND = "show-find";
  public static final String ACTION_ENTER_SERIAL = "enter-serial";
  public static final String ACTION_SHOW_BUGZILLA = "show-bugzilla";
  public static final String ACTION_SHOW_FORUM = "show-forum";
  public static final String ACTION_SHOW_LOG_FILE = "show-log-file";
  public static final String ACTION_UPDATE = "update";
  public static final String ACTION_SHOW_ABOUT = "show-about";
  public static final String ACTION_RANDOMIZE_MODEL = "randomize-model";
  public static final String ACTION_SAVE_LAYOUT = "save-layout";

  /**
   * These keys are used only for the debug menu, which createMenus builds only when
   * ApplicationInfo.isDebug() is true.
   */
  protected static final String ACTION_OPEN_WORKSPACE_DIR = "open-workspace-dir";
  protected static final String ACTION_GC = "gc";
  protected static final String ACTION_SIMPLE = "simple";
  protected static final String ACTION_SCREENSHOT = "screenshot";
  public static final String ACTION_TOGGLE_VISIBLE_ON_GRAPH = "toggle-visible-on-graph";
  /**
   * Private because the run-script entries are built here in the Scripts menu, and the
   * latest-script action is also bound through the ActionMap.
   */
  private static final String ACTION_RUN_SCRIPT = "run-script";
  private static final String ACTION_RUN_LATEST_SCRIPT = "run-latest-script";
  public static final String ACTION_TRACK_CHANGES = "track-changes";
  public static final String ACTION_CREATE_EXTERNAL_SUB_SYSTEM = "create-external-sub-system";
  public static final String ACTION_CREATE_EXTERNAL_MODEL_RESULT = "create-external-model-result";
  public static final String ACTION_EDIT_SELECTED = "edit-selected";
  /**
   * These quick-creation toggle keys receive no registration in this class.
   */
  public static final String ACTION_TOGGLE_QUICK_CHART_CREATION = "toggle-quick-chart-creation";
  public static final String ACTION_TOGGLE_QUICK_TABLE_CREATION = "toggle-quick-table-creation";

  /**
   * The toggle-input and toggle-output actions are registered, but they go into no menu or
   * ActionMap here.
   */
  public static final String ACTION_TOGGLE_INPUT = "toggle-input";
  public static final String ACTION_TOGGLE_OUTPUT = "toggle-output";

  /**
   * Set by addRecentFilesMenu during createMenus. The postSave, postSaveAs and postOpen callbacks
   * append to it, so those callbacks rely on the menus having been built first.
   */
  private RecentFilesMenu recentFilesMenu;
  /**
   * Set by addRecentScriptsMenu. RecentScriptHandler adds each newly run script to it when the
   * script environment reports a property change.
   */
  private RecentFilesMenu recentScriptsMenu;
  /**
   * Created in showFrame through createActionMediator and disposed first in dispose(). A subclass
   * can substitute its own through setActionMediator.
   */
  private IDisposable actionMediator;
  /**
   * The latest login worker. loginToParameterDatabase cancels any previous one before it replaces
   * this field, so at most one login started from here is in progress at a time.
   */
  private ConnectToParameterDatabaseWorker parameterDbWorker;
  /**
   * Built by addSelectedProjectMenu inside the Window menu and disposed in dispose().
   */
  private SelectedProjectMenuHandler selectedProjectsMenu;

  /**
   * Creates the instance on first call when the inherited static field is still null. It then
   * returns the superclass's stored workbench, cast to this type. The cast fails if a different
   * Workbench subclass was created first.
   */
  public static EcolegoWorkbench getWorkbench() {
    if (workbench == null) {
      workbench = new EcolegoWorkbench();
    }
    return (EcolegoWorkbench) Workbench.getWorkbench();
  }

  /**
   * Static pass-through so that callers can reach the editor manager through this class without
   * naming the superclass.
   */
  public static IEditorManager getEditorManager() {
    return Workbench.getEditorManager();
  }

  /**
   * Casts the shared selection manager to EcolegoSelectionManager. This holds because
   * createSelectionManager below is the factory that the superclass uses to build it.
   */
  public static EcolegoSelectionManager getSelectionManager() {
    return (EcolegoSelectionManager) Workbench.getSelectionManager();
  }

  public RecentFilesMenu getRecentFilesMenu() {
    return recentFilesMenu;
  }

  public RecentFilesMenu getRecentScriptsMenu() {
    return recentScriptsMenu;
  }

  protected void hideSplash() {
    // Does nothing
  }

  /**
   * Framework factory hook. Returning the Ecolego subtype is what lets getSelectionManager() and
   * createTitle() cast the result and call getSelectedProject() and getSubSystem().
   */
  @Override
  protected SelectionManager createSelectionManager() {
    return new EcolegoSelectionManager();
  }

  @Override
  protected void configureFrame() {
    // The superclass sets up the frame first, then the frame icon is replaced with the logo from
    // the application config.
    super.configureFrame();
    Config config = EcolegoDefaults.getConfig();
    getFrame().setIconImage(config.getLogo());
  }

  @Override
  protected void configureStatusBar() {
    // The memory label is added first, and the database login panel second when the
    // parameter-database toolbox is present. Both are added before super.configureStatusBar()
    // runs, so they are in place before anything the superclass adds.
    statusBar.add(new MemoryLabel().getView(), JXStatusBar.Constraint.ResizeBehavior.FIXED);
    if (Initializer.isParameterDB()) {
      DatabaseLoginPanel panel = new DatabaseLoginPanel();
      statusBar.add(panel.buildPanel(), JXStatusBar.Constraint.ResizeBehavior.FIXED);
    }
    super.configureStatusBar();
  }

  /**
   * This override only delegates to the superclass. It remains a point where subclass-specific
   * views could be inserted.
   */
  protected void configureViews() {
    super.configureViews();
  }

  /**
   * Factory hook. The static getViewManager() below casts the shared view manager to
   * EcolegoViewManager, which is valid only because this method supplies that type.
   */
  protected IViewManager createViewManager() {
    return new EcolegoViewManager();
  }

  protected IEditorManager createEditorManager() {
    return new EcolegoEditorManager();
  }

  /**
   * Start-up sequence that runs after the frame is built. Simulation progress is routed to the
   * progress monitor, and parameter-database progress is too when that toolbox exists. Three
   * launch preferences are then read in turn: create a default project, log in to the database,
   * and search for updates. Each step is skipped when its preference is false.
   */
  @Override
  protected void postInit() {
    SimulationManager.getInstance().addSimulationListener(
        new SimulationToProgressHandler(getProgressMonitor()));
    if (Initializer.isParameterDB()) {
      DefaultDatabaseModel.getModel().addProgressListener(getProgressMonitor());
    }
    // Create a default project
    boolean createProject = Resources.getBooleanPreference("launch.create-project");
    // A failure while creating the default project is logged and printed, but it does not stop
    // start-up, so the database login and the update check still run.
    if (createProject) {
      try {
        Workspace.getWorkspace().createProject(
            EcolegoMessages.getString("EcolegoWorkbench.DefaultNewProjectName"));
      } catch (Exception e) {
        Resources.log("Failed to create project", e);
        e.printStackTrace();
      }
    }
    // Connect to parameter db
    boolean connectToDB = Resources.getBooleanPreference("launch.connect-to-db");
    // Passing false means that a failed login at start-up only prints a stack trace; it does not
    // open the database page of the preferences dialog.
    if (Initializer.isParameterDB() && connectToDB) {
      loginToParameterDatabase(false);
    }
    boolean checkForUpdates = Resources.getBooleanPreference("launch.scan-for-updates");
    // The update search starts only when the user preference and
    // UpdateCenter.onlineUpdateAllowed() both agree. It runs on a SwingWorker, so it does not
    // block start-up.
    if (checkForUpdates && UpdateCenter.onlineUpdateAllowed()) {
      SearchForUpdatesWorker worker = new SearchForUpdatesWorker();
      worker.execute();
    }
    super.postInit();
  }

  /**
   * The mediator is created before the modeling layout is loaded and the frame is shown, so it is
   * ready before the window appears. The changelog is shown once after an update. The
   * "update.updated" flag is cleared before the dialog opens, so it will not show again at the
   * next start even if the dialog fails.
   */
  @Override
  protected void showFrame() {
    createActionMediator();
    getViewManager().loadLayout(EcolegoViewManager.PERSPECTIVE_MODELING);
    super.showFrame();
    if (Resources.getBooleanPreference("update.updated")) {
      Resources.putBooleanPreference("update.updated", false);
      ChangelogDialog.show();
    }
  }

  /**
   * Creates the action mediator.
   */
  protected void createActionMediator() {
    // Overridable so that a subclass can install a different IDisposable mediator. dispose() calls
    // dispose on whatever object was set here.
    setActionMediator(new ActionMediator());
  }

  protected void setActionMediator(IDisposable actionMediator) {
    this.actionMediator = actionMediator;
  }

  /**
   * Registers every action under its key, then copies a subset into the frame's ActionMap and
   * binds their accelerators. super.createActions() must run first, because keys such as
   * "global-cut", "global-copy", "global-paste", "open-project" and "exit" are fetched here and in
   * createMenus without being registered in this method.
   */
  @Override
  protected void createActions() {
    super.createActions();
    ActionRepository.registerAction("find", new FindAction());
    ActionRepository.registerAction("find-references", new FindReferencesAction());
    ActionRepository.registerAction("run-all", new RunAllAction());
    ActionRepository.registerAction("stop", new StopAction());
    ActionRepository.registerAction("show-simulation-settings",
        new SimulationSettingsAction());
    ActionRepository.registerAction("show-probabilistic-settings",
        new ProbabilisticSettingsAction());
    ActionRepository.registerAction("show-sensitivity-analysis-settings",
        new SensitivityAnalysisAction());
    ActionRepository.registerAction("deterministic-simulation",
        new DeterministicSimulationAction());
    ActionRepository.registerAction("probabilistic-simulation",
        new ProbabilisticSimulationAction());
    ActionRepository.registerAction("scenarios-simulation",
        new ScenarioSimulationAction());
    ActionRepository.registerAction("sensitivity-analysis-simulation",
        new SensitivityAnalysisSimulationAction());
    // The "new-project" action is the superclass's nested action, constructed with this workbench
    // as its owner.
    ActionRepository.registerAction("new-project", new Workbench.NewProjectAction(this));
    ActionRepository.registerAction(ACTION_SAVE_ASSESSMENT, new SaveAssessmentAction());
    ActionRepository.registerAction(ACTION_CONVERT_TO_SUB_SYSTEM, new ConvertToSubSystemAction());
    ActionRepository.registerAction(ACTION_CONVERT_TO_GROUP, new ConvertToGroupAction());
    ActionRepository.registerAction(ACTION_TOGGLE_VISIBLE_ON_GRAPH,
        new ToggleVisibleOnGraphAction());
    ActionRepository.registerAction(ACTION_CREATE_SUB_SYSTEM, new CreateSubSystemAction());
    ActionRepository.registerAction(ACTION_CREATE_GROUP, new CreateGroupSubSystemAction());
    ActionRepository.registerAction(ACTION_DESTROY_SUB_SYSTEM, new DestroySubSystemAction());
    ActionRepository.registerAction(ACTION_CREATE_TRANSPORT_SUB_SYSTEM,
        new CreateTransportSubSystemAction());
    ActionRepository.registerAction(ACTION_CREATE_EXTERNAL_SUB_SYSTEM,
        new CreateExternalSubSystemAction());
    ActionRepository.registerAction(ACTION_CREATE_EXTERNAL_MODEL_RESULT,
        new CreateExternalModelResultAction());

    ActionRepository.registerAction(ACTION_CREATE_AGGREGATE, new CreateAggregateAction());
    ActionRepository.registerAction(ACTION_CREATE_COMPARTMENT, new CreateCompartmentAction());
    ActionRepository.registerAction(ACTION_CREATE_MIN_MAX, new CreateMinMaxAction());
    ActionRepository.registerAction(ACTION_CREATE_RUNNING_MEAN, new CreateRunningMeanAction());
    ActionRepository.registerAction(ACTION_CREATE_SNAPSHOT, new CreateSnapshotAction());
    ActionRepository.registerAction(ACTION_CREATE_DISCRETE_EVENT,
        new CreateDiscreteEventAction());
    ActionRepository.registerAction(ACTION_CREATE_EXPRESSION, new CreateExpressionAction());
    ActionRepository.registerAction(ACTION_CREATE_LOOKUP_TABLE, new CreateLookupTableAction());
    ActionRepository.registerAction(ACTION_CREATE_SOURCE_SINK, new CreateSourceAction());
    ActionRepository.registerAction(ACTION_CREATE_DELAY, new CreateDelayAction());
    ActionRepository.registerAction(ACTION_CREATE_TRANSFER, new CreateTransferAction());
    ActionRepository.registerAction(ACTION_CREATE_TRANSPORT_OPERATION,
        new CreateTransportOperationAction());
    ActionRepository.registerAction(ACTION_CREATE_INFLUENCE, new CreateInfluenceAction());
    ActionRepository.registerAction(ACTION_CREATE_INDEX_OPERATION,
        new CreateIndexOperationAction());

    ActionRepository.registerAction(ACTION_CREATE_GENERAL_VARIABLE,
        new CreateGeneralVariableAction());
    ActionRepository.registerAction(ACTION_CREATE_PARAMETER, new CreateParameterAction());
    ActionRepository.registerAction(ACTION_CREATE_MATERIAL, new CreateMaterialAction());
    ActionRepository.registerAction(ACTION_CREATE_NUCLIDE, new CreateNuclideAction());
    ActionRepository.registerAction(ACTION_CREATE_SCENARIO, new CreateScenarioAction());
    ActionRepository.registerAction(ACTION_CREATE_INDEX_LIST, new CreateIndexListAction());
    ActionRepository.registerAction(ACTION_CREATE_DECAY_PAIR, new CreateDecayPairAction());

    ActionRepository.registerAction("create-time-chart", new CreateTimeChartAction());
    ActionRepository.registerAction("create-scatter-chart",
        new CreateScatterChartAction());
    ActionRepository.registerAction("create-histogram", new CreateHistogramAction());
    ActionRepository.registerAction("create-tornado-chart",
        new CreateTornadoChartAction());
    ActionRepository.registerAction("create-correlation-time-chart",
        new CreateCorrelationTimeChartAction());
    ActionRepository.registerAction("create-correlation-pie-chart",
        new CreateCorrelationPieChartAction());
    ActionRepository.registerAction("create-morris-chart",
        new CreateMorrisChartAction());
    ActionRepository.registerAction("create-compare-table",
        new CreateCompareTableAction());
    ActionRepository.registerAction("create-time-table", new CreateTimeTableAction());
    ActionRepository.registerAction("create-index-table", new CreateIndexTableAction());
    ActionRepository.registerAction("create-correlation-table",
        new CreateCorrelationTableAction());
    ActionRepository.registerAction("create-raw-data-table",
        new CreateRawDataTableAction());
    ActionRepository.registerAction("create-statistics-table",
        new CreateStatisticsTableAction());
    ActionRepository.registerAction("create-correlation-overview-table",
        new CreateResultsCorrelationOverviewTableAction());
    ActionRepository.registerAction(ACTION_SHOW_PARAMETER_OPTIMIZATION_WIZARD,
        new ShowParameterOptimizationWizardAction());
    ActionRepository.registerAction(ACTION_CREATE_FUNCTION, new CreateFunctionAction());
    ActionRepository.registerAction(ACTION_ADD_SCRIPT, new AddScriptAction());
    // HelpAction receives this class, not an instance.
    ActionRepository.registerAction(ACTION_SHOW_HELP, new HelpAction(EcolegoWorkbench.class));
    ActionRepository.registerAction(ACTION_ENTER_SERIAL, new EnterSerialNumberAction());
    ActionRepository.registerAction(ACTION_SHOW_BUGZILLA, new BugzillaAction());
    ActionRepository.registerAction(ACTION_SHOW_FORUM, new ForumAction());
    ActionRepository.registerAction(ACTION_SHOW_LOG_FILE, new ShowLogFileAction());
    ActionRepository.registerAction(ACTION_UPDATE, new UpdateAction());
    ActionRepository.registerAction(ACTION_TRACK_CHANGES, new TrackChangesAction());
    ActionRepository.registerAction(ACTION_SHOW_ABOUT, new ShowAboutDialogAction());
    ActionRepository.registerAction(ACTION_SHOW_PREFERENCES, new ShowPreferencesDialogAction());
    ActionRepository.registerAction(ACTION_SHOW_PROJECT_PROPERTIES, new ProjectPropertiesAction());

    ActionRepository.registerAction(ACTION_EDIT_GLOSSARY, new EditGlossaryAction());
    ActionRepository.registerAction(ACTION_MANAGE_GLOSSARY, new ManageGlossaryAction());
    ActionRepository.registerAction(ACTION_MANAGE_CATEGORIES, new ManageCategoriesAction());
    ActionRepository.registerAction(ACTION_EXPORT_MODEL, new ExportModelAction());
    ActionRepository.registerAction(ACTION_EXPORT_MATRIX, new ExportMatrixAction());
    ActionRepository.registerAction(ACTION_MANAGE_LIBRARY, new ManageLibraryAction());
    ActionRepository.registerAction(ACTION_CHECK_FOR_LIBRARY_UPDATES,
        new CheckForLibraryUpdatesAction());
    ActionRepository.registerAction(ACTION_GET_FROM_LIBRARY, new GetFromLibraryAction());
    ActionRepository.registerAction(ACTION_REPLACE_WITH_LIBRARY, new ReplaceWithLibraryAction());
    ActionRepository.registerAction(ACTION_ADD_TO_LIBRARY, new AddToLibraryAction());
    ActionRepository.registerAction(ACTION_EXPORT_ARCHIVE, new ExportArchiveAction());
    ActionRepository.registerAction(ACTION_IMPORT_ARCHIVE, new ImportArchiveAction());
    ActionRepository.registerAction(ACTION_RANDOMIZE_MODEL, new RandomizeModelAction());
    ActionRepository.registerAction(ACTION_OPEN_WORKSPACE_DIR, new OpenWorkspaceDirAction());
    ActionRepository.registerAction(ACTION_GC, new GCAction());
    ActionRepository.registerAction(ACTION_SIMPLE, new CreateSimpleModelAction());
    ActionRepository.registerAction(ACTION_SCREENSHOT, new CreateScreenshotAction());
    ActionRepository.registerAction(ACTION_RUN_SCRIPT, new RunScriptAction());
    ActionRepository.registerAction(ACTION_RUN_PROJECT_SCRIPT, new RunProjectScriptAction());
    ActionRepository.registerAction(ACTION_RUN_LATEST_SCRIPT, new RunLatestScriptAction());
    ActionRepository.registerAction(ACTION_CHECKOUT_PROJECT, new CheckoutProjectAction());
    ActionRepository.registerAction(ACTION_COMMIT_PROJECT, new CommitProjectAction());
    ActionRepository.registerAction(ACTION_CHECKOUT_ASSESSMENT, new CheckoutAssessmentAction());
    ActionRepository.registerAction(ACTION_COMMIT_ASSESSMENT, new CommitAssessmentAction());

    // The database actions are registered only when their toolbox is present. The ActionMap block
    // and the Export and Import menus below use the same checks, so they never look up these keys
    // when the actions were skipped.
    if (Initializer.isParameterDB()) {
      ActionRepository.registerAction("parameter-db-login", new ParameterDbLoginAction());
      ActionRepository.registerAction(ACTION_EXPORT_PARAMETERS_TO_DB,
          new ExportParametersToDatabaseAction());
      ActionRepository.registerAction(ACTION_IMPORT_PARAMETERS_FROM_DB,
          new ImportParametersFromDatabaseAction());
      ActionRepository.registerAction(ACTION_IMPORT_INDEX_LISTS_FROM_DB,
          new ImportIndexListsFromDatabaseAction());
      ActionRepository.registerAction(ACTION_UPDATE_PARAMETERS_FROM_DB,
          new UpdateParametersFromDatabaseAction());
    }
    if (Initializer.isNuclideDB()) {
      ActionRepository.registerAction(ACTION_IMPORT_RADIONUCLIDES_FROM_DB,
          new ImportRadionuclidesFromDatabaseAction());
    }

    ActionRepository.registerAction(ACTION_EXPORT_GLOSSARY_TO_EXCEL,
        new ExportGlossaryToExcelAction());
    ActionRepository.registerAction(ACTION_IMPORT_GLOSSARY_FROM_EXCEL,
        new ImportGlossaryFromExcelAction());
    ActionRepository.registerAction(ACTION_EXPORT_BLOCKS_TO_EXCEL,
        new ExportBlocksToExcelAction());
    ActionRepository.registerAction(ACTION_IMPORT_BLOCKS_FROM_EXCEL,
        new ImportBlocksFromExcelAction());
    ActionRepository.registerAction(ACTION_UPDATE_BLOCKS_FROM_EXCEL,
        new UpdateParametersFromExcelAction());
    ActionRepository.registerAction(ACTION_IMPORT_INDEX_LISTS_FROM_EXCEL,
        new ImportIndexListsFromExcelAction());

    ActionRepository.registerAction(ACTION_EDIT_SELECTED, new EditSelectedAction());

    ActionRepository.registerAction(ACTION_TOGGLE_INPUT, new ToggleInputAction());
    ActionRepository.registerAction(ACTION_TOGGLE_OUTPUT, new ToggleOutputAction());



    // Only actions placed in this ActionMap can have their accelerators bound below. Registering
    // an action in ActionRepository alone does not make its shortcut work at the frame level.
    ActionMap actionMap = getActionMap();
    actionMap.put("find", ActionRepository.get("find"));
    actionMap.put("global-cut", ActionRepository.get("global-cut"));
    actionMap.put("global-copy", ActionRepository.get("global-copy"));
    actionMap.put("global-paste", ActionRepository.get("global-paste"));

    actionMap.put(ACTION_SAVE_ASSESSMENT, ActionRepository.get(ACTION_SAVE_ASSESSMENT));

    actionMap.put(ACTION_SHOW_HELP, ActionRepository.get(ACTION_SHOW_HELP));
    actionMap.put(ACTION_SHOW_BUGZILLA, ActionRepository.get(ACTION_SHOW_BUGZILLA));
    actionMap.put(ACTION_SHOW_FORUM, ActionRepository.get(ACTION_SHOW_FORUM));
    actionMap.put(ACTION_SHOW_LOG_FILE, ActionRepository.get(ACTION_SHOW_LOG_FILE));
    actionMap.put(ACTION_SHOW_ABOUT, ActionRepository.get(ACTION_SHOW_ABOUT));
    actionMap.put(ACTION_SHOW_PREFERENCES, ActionRepository.get(ACTION_SHOW_PREFERENCES));


    actionMap.put(ACTION_EXPORT_MATERIAL, ActionRepository.get(ACTION_EXPORT_MATERIAL));
    actionMap.put(ACTION_EXPORT_MATRIX, ActionRepository.get(ACTION_EXPORT_MATRIX));
    actionMap.put(ACTION_EXPORT_MODEL, ActionRepository.get(ACTION_EXPORT_MODEL));
    actionMap.put(ACTION_MANAGE_LIBRARY, ActionRepository.get(ACTION_MANAGE_LIBRARY));
    actionMap.put(ACTION_CHECK_FOR_LIBRARY_UPDATES,
        ActionRepository.get(ACTION_CHECK_FOR_LIBRARY_UPDATES));
    actionMap.put(ACTION_GET_FROM_LIBRARY, ActionRepository.get(ACTION_GET_FROM_LIBRARY));
    actionMap.put(ACTION_ADD_TO_LIBRARY, ActionRepository.get(ACTION_ADD_TO_LIBRARY));

    actionMap.put(ACTION_IMPORT_MATERIAL, ActionRepository.get(ACTION_IMPORT_MATERIAL));
    actionMap.put("show-probabilistic-settings",
        ActionRepository.get("show-probabilistic-settings"));
    actionMap.put("show-simulation-settings",
        ActionRepository.get("show-simulation-settings"));
    actionMap.put(ACTION_RANDOMIZE_MODEL, ActionRepository.get(ACTION_RANDOMIZE_MODEL));
    actionMap.put(ACTION_SHOW_PROJECT_PROPERTIES,
        ActionRepository.get(ACTION_SHOW_PROJECT_PROPERTIES));
    actionMap.put(ACTION_SHOW_PARAMETER_OPTIMIZATION_WIZARD,
        ActionRepository.get(ACTION_SHOW_PARAMETER_OPTIMIZATION_WIZARD));
    actionMap.put(ACTION_GC, ActionRepository.get(ACTION_GC));

    actionMap.put("new-project", ActionRepository.get("new-project"));
    actionMap.put(ACTION_CREATE_SUB_SYSTEM, ActionRepository.get(ACTION_CREATE_SUB_SYSTEM));
    actionMap.put(ACTION_CREATE_COMPARTMENT, ActionRepository.get(ACTION_CREATE_COMPARTMENT));
    actionMap.put(ACTION_CREATE_DISCRETE_EVENT, ActionRepository.get(ACTION_CREATE_DISCRETE_EVENT));
    actionMap.put(ACTION_CREATE_MIN_MAX, ActionRepository.get(ACTION_CREATE_MIN_MAX));
    actionMap.put(ACTION_CREATE_RUNNING_MEAN, ActionRepository.get(ACTION_CREATE_RUNNING_MEAN));
    actionMap.put(ACTION_CREATE_SNAPSHOT, ActionRepository.get(ACTION_CREATE_SNAPSHOT));
    actionMap.put(ACTION_CREATE_EXPRESSION, ActionRepository.get(ACTION_CREATE_EXPRESSION));
    actionMap.put(ACTION_CREATE_SOURCE_SINK, ActionRepository.get(ACTION_CREATE_SOURCE_SINK));
    actionMap.put(ACTION_CREATE_DELAY, ActionRepository.get(ACTION_CREATE_DELAY));
    actionMap.put(ACTION_CREATE_TRANSFER, ActionRepository.get(ACTION_CREATE_TRANSFER));
    actionMap.put(ACTION_CREATE_INFLUENCE, ActionRepository.get(ACTION_CREATE_INFLUENCE));
    actionMap.put(ACTION_CREATE_PARAMETER, ActionRepository.get(ACTION_CREATE_PARAMETER));
    actionMap.put(ACTION_CREATE_MATERIAL, ActionRepository.get(ACTION_CREATE_MATERIAL));
    actionMap.put(ACTION_CREATE_NUCLIDE, ActionRepository.get(ACTION_CREATE_NUCLIDE));
    actionMap.put(ACTION_CREATE_SCENARIO, ActionRepository.get(ACTION_CREATE_SCENARIO));
    actionMap.put(ACTION_CREATE_DECAY_PAIR, ActionRepository.get(ACTION_CREATE_DECAY_PAIR));
    actionMap.put(ACTION_RUN_LATEST_SCRIPT, ActionRepository.get(ACTION_RUN_LATEST_SCRIPT));
    actionMap.put(ACTION_CHECKOUT_PROJECT, ActionRepository.get(ACTION_CHECKOUT_PROJECT));
    actionMap.put(ACTION_COMMIT_PROJECT, ActionRepository.get(ACTION_COMMIT_PROJECT));
    actionMap.put(ACTION_CHECKOUT_ASSESSMENT, ActionRepository.get(ACTION_CHECKOUT_ASSESSMENT));
    actionMap.put(ACTION_COMMIT_ASSESSMENT, ActionRepository.get(ACTION_COMMIT_ASSESSMENT));

    actionMap.put(ACTION_EDIT_GLOSSARY, ActionRepository.get(ACTION_EDIT_GLOSSARY));


    if (Initializer.isParameterDB()) {
      actionMap.put(ACTION_EXPORT_PARAMETERS_TO_DB,
          ActionRepository.get(ACTION_EXPORT_PARAMETERS_TO_DB));
      actionMap.put(ACTION_IMPORT_PARAMETERS_FROM_DB,
          ActionRepository.get(ACTION_IMPORT_PARAMETERS_FROM_DB));
      actionMap.put(ACTION_IMPORT_INDEX_LISTS_FROM_DB,
          ActionRepository.get(ACTION_IMPORT_INDEX_LISTS_FROM_DB));
      actionMap.put(ACTION_UPDATE_PARAMETERS_FROM_DB,
          ActionRepository.get(ACTION_UPDATE_PARAMETERS_FROM_DB));
    }

    if (Initializer.isNuclideDB()) {
      actionMap.put(ACTION_IMPORT_RADIONUCLIDES_FROM_DB,
          ActionRepository.get(ACTION_IMPORT_RADIONUCLIDES_FROM_DB));
    }

    actionMap.put(ACTION_EXPORT_BLOCKS_TO_EXCEL, ActionRepository.get(ACTION_EXPORT_BLOCKS_TO_EXCEL));
    actionMap.put(ACTION_IMPORT_BLOCKS_FROM_EXCEL,
        ActionRepository.get(ACTION_IMPORT_BLOCKS_FROM_EXCEL));

    actionMap.put(ACTION_IMPORT_INDEX_LISTS_FROM_EXCEL,
        ActionRepository.get(ACTION_IMPORT_INDEX_LISTS_FROM_EXCEL));
    actionMap.put(ACTION_UPDATE_BLOCKS_FROM_EXCEL,
        ActionRepository.get(ACTION_UPDATE_BLOCKS_FROM_EXCEL));

    // Bind the accelerator keys of all actions except the "create" ones
    Object[] keys = actionMap.allKeys();
    // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes a shortcut fire whenever focus is anywhere inside
    // the workbench, not only when the workbench itself has focus.
    InputMap ancInputMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    for (int i = 0; i < keys.length; i++) {
      // Excludes by key prefix. For example, "create-compartment" and "create-delay" stay in the
      // ActionMap but get no keystroke binding, while "new-project" and "find" are bound. A new
      // action key that starts with "create" will lose its shortcut here.
      if (!keys[i].toString().startsWith("create")) {
        Action a = actionMap.get(keys[i]);
        // The keystroke is read from the action's ACCELERATOR_KEY property, which may be null for
        // actions that have no shortcut.
        ancInputMap.put((KeyStroke) a.getValue(Action.ACCELERATOR_KEY), keys[i]);
      }
    }

  }

  /**
   * Builds the whole menu bar from registered action keys, in the order File, Edit, Simulation,
   * Window, an optional Debug menu, Scripts, and Help. Entries that depend on a toolbox are added
   * only when Initializer reports that toolbox, so the menus match the actions that were
   * registered.
   */
  protected JMenuBar createMenus() {
    JMenuBar menuBar = EcolegoComponentFactory.createMenuBar();
    JMenu fileMenu = createMenu("FileMenuAction");
    add(fileMenu, "new-project");
    add(fileMenu, "open-project");
    add(fileMenu, "revert");
    // Creates the recent-files submenu and stores it in recentFilesMenu. The post-save and
    // post-open callbacks rely on that field being set.
    addRecentFilesMenu(fileMenu);
    JMenu svnMenu = createMenu("SubversionMenuAction");
    add(svnMenu, ACTION_CHECKOUT_PROJECT);
    add(svnMenu, ACTION_CHECKOUT_ASSESSMENT);
    add(svnMenu, ACTION_COMMIT_PROJECT);
    add(svnMenu, ACTION_COMMIT_ASSESSMENT);
    fileMenu.add(svnMenu);
    fileMenu.addSeparator();
    add(fileMenu, "close-project");
    add(fileMenu, "save-project");
    add(fileMenu, "save-as-project");
    add(fileMenu, ACTION_SAVE_ASSESSMENT);
    fileMenu.addSeparator();
    add(fileMenu, ACTION_SHOW_PROJECT_PROPERTIES);
    JMenu categoriesMenu = createMenu("CategoriesMenuAction");
    add(categoriesMenu, ACTION_MANAGE_CATEGORIES);
    fileMenu.add(categoriesMenu);
    JMenu glossaryMenu = createMenu("GlossaryMenuAction");
    add(glossaryMenu, ACTION_EDIT_GLOSSARY);
    add(glossaryMenu, ACTION_MANAGE_GLOSSARY);
    fileMenu.add(glossaryMenu);
    JMenu libraryMenu = createMenu("LibraryMenuAction");
    add(libraryMenu, ACTION_MANAGE_LIBRARY);
    add(libraryMenu, ACTION_CHECK_FOR_LIBRARY_UPDATES);
    add(libraryMenu, ACTION_ADD_TO_LIBRARY);
    add(libraryMenu, ACTION_GET_FROM_LIBRARY);
    fileMenu.add(libraryMenu);
    JMenu exportMenu = createMenu("ExportMenuAction");
    add(exportMenu, ACTION_EXPORT_BLOCKS_TO_EXCEL);
    // The separator is added inside the same check as the database entry, so no orphaned separator
    // appears when the toolbox is missing.
    if (Initializer.isParameterDB()) {
      exportMenu.addSeparator();
      add(exportMenu, ACTION_EXPORT_PARAMETERS_TO_DB);
    }
    exportMenu.addSeparator();
    add(exportMenu, ACTION_EXPORT_MATRIX);
    add(exportMenu, ACTION_EXPORT_MODEL);
    exportMenu.addSeparator();
    add(exportMenu, ACTION_EXPORT_ARCHIVE);
    fileMenu.add(exportMenu);
    JMenu importMenu = createMenu("ImportMenuAction");
    add(importMenu, ACTION_IMPORT_BLOCKS_FROM_EXCEL);
    add(importMenu, ACTION_IMPORT_INDEX_LISTS_FROM_EXCEL);
    if (Initializer.isParameterDB()) {
      importMenu.addSeparator();
      add(importMenu, ACTION_IMPORT_PARAMETERS_FROM_DB);
      add(importMenu, ACTION_IMPORT_INDEX_LISTS_FROM_DB);
    }
    if (Initializer.isNuclideDB()) {
      importMenu.addSeparator();
      add(importMenu, ACTION_IMPORT_RADIONUCLIDES_FROM_DB);
    }
    importMenu.addSeparator();
    add(importMenu, ACTION_IMPORT_ARCHIVE);
    fileMenu.add(importMenu);
    fileMenu.addSeparator();
    add(fileMenu, ACTION_SHOW_PREFERENCES);
    fileMenu.addSeparator();
    add(fileMenu, "exit");
    menuBar.add(fileMenu);
    JMenu editMenu = createMenu("EditMenuAction");
    add(editMenu, "global-edit");
    editMenu.addSeparator();
    add(editMenu, ACTION_TRACK_CHANGES);
    // The edit-selected entry is added only in debug mode, although the action is always
    // registered.
    if (ApplicationInfo.isDebug()) {
      add(editMenu, ACTION_EDIT_SELECTED);
    }
    add(editMenu, "find");
    add(editMenu, "global-cut");
    add(editMenu, "global-copy");
    add(editMenu, "global-paste");
    editMenu.addSeparator();
    add(editMenu, "global-delete");
    menuBar.add(editMenu);
    JMenu simulationMenu = createMenu("SimulationMenuAction");
    add(simulationMenu, "show-simulation-settings");
    add(simulationMenu, "show-probabilistic-settings");
    // The sensitivity-analysis settings, the sensitivity simulation and the sensitivity
    // perspective appear only when Initializer.isAnalysis() holds. The toolbar applies the same
    // check.
    if (Initializer.isAnalysis()) {
      add(simulationMenu, "show-sensitivity-analysis-settings");
    }
    simulationMenu.addSeparator();
    add(simulationMenu, "deterministic-simulation");
    add(simulationMenu, "probabilistic-simulation");
    if (Initializer.isAnalysis()) {
      add(simulationMenu, "sensitivity-analysis-simulation");
    }
    simulationMenu.addSeparator();
    add(simulationMenu, "scenarios-simulation");
    simulationMenu.addSeparator();
    add(simulationMenu, "run-all");
    simulationMenu.addSeparator();
    add(simulationMenu, ACTION_SHOW_PARAMETER_OPTIMIZATION_WIZARD);
    menuBar.add(simulationMenu);
    JMenu windowMenu = createMenu("WindowMenuAction");
    // The selected-project submenu is built here, which sets the selectedProjectsMenu field that
    // dispose() later uses.
    addSelectedProjectMenu(windowMenu);
    JMenu layoutMenu = createMenu("LayoutMenuAction");
    add(layoutMenu, "show-modeling-perspective");
    add(layoutMenu, "show-simulation-perspective");
    if (Initializer.isAnalysis()) {
      add(layoutMenu, "show-sensitivity-perspective");
    }
    layoutMenu.addSeparator();
    add(layoutMenu, "reset-current-layout");
    add(layoutMenu, "reset-all-layouts");
    windowMenu.add(layoutMenu);
    windowMenu.addSeparator();
    Config config = EcolegoDefaults.getConfig();
    // Adds one entry for each configured view whose required toolboxes are all available, using
    // the action ID from that view's config. A view whose toolbox is missing gets no Window entry,
    // but the rest of the list is unaffected.
    for (String id : config.getViewIds()) {
      Config.ViewConfig viewConfig = config.getViewConfig(id);
      if (Initializer.areAvailable(viewConfig.getToolboxes())) {
        String actionId = viewConfig.getActionId();
        add(windowMenu, actionId);
      }
    }
    // The view entries follow the last separator added above, so they form the section handed to
    // GUIUtil.sortLastSection.
    GUIUtil.sortLastSection(windowMenu);
    menuBar.add(windowMenu);
    if (ApplicationInfo.isDebug()) {
      JMenu debugMenu = createMenu("DebugMenuAction");
      add(debugMenu, ACTION_RANDOMIZE_MODEL);
      add(debugMenu, ACTION_SAVE_LAYOUT);
      add(debugMenu, ACTION_OPEN_WORKSPACE_DIR);
      add(debugMenu, ACTION_GC);
      add(debugMenu, ACTION_SIMPLE);
      add(debugMenu, ACTION_SCREENSHOT);
      menuBar.add(debugMenu);
    }
    JMenu scriptsMenu = createMenu("ScriptsMenuAction");
    add(scriptsMenu, ACTION_RUN_SCRIPT);
    add(scriptsMenu, ACTION_RUN_LATEST_SCRIPT);
    scriptsMenu.addSeparator();
    addRecentScriptsMenu(scriptsMenu);
    // The tooltip set here says the script path is configured in preferences.
    UserScriptsMenuHandler builtInScriptsMenuHandler = new UserScriptsMenuHandler();
    builtInScriptsMenuHandler.getBuiltInScriptsMenu().setToolTipText(
        "<html>Scripts on your computer<br>(Setup path in preferences)</html>");
    scriptsMenu.add(builtInScriptsMenuHandler.getBuiltInScriptsMenu());
    scriptsMenu.addSeparator();
    // The bookmarks menu and its editor are built only when ApplicationInfo.isBelbezoTest() holds.
    if (ApplicationInfo.isBelbezoTest()) {
      BookmarksMenuHandler bookmarksMenu = new BookmarksMenuHandler();
      Action editAction =
          new BookmarksMenuEditAction("Edit Bookmarks", bookmarksMenu);
      JMenuItem editBookmarksMenuItem = ComponentFactory.createMenuItem(editAction);
      editBookmarksMenuItem
          .setToolTipText("Edit the bookmarks with paths to scripts on your computer");
      scriptsMenu.add(editBookmarksMenuItem);
      bookmarksMenu.getBookmarksMenu().setToolTipText("Scripts on your computer");
      scriptsMenu.add(bookmarksMenu.getBookmarksMenu());
      scriptsMenu.addSeparator();
    }
    // The imported-scripts submenu always goes last in the Scripts menu, after any bookmark
    // entries.
    ProjectScriptsMenuHandler importedMenuHandler = new ProjectScriptsMenuHandler();
    importedMenuHandler.getImportedScriptsMenu().setToolTipText(
        "Scripts in the documents folder in the currently selected project");
    scriptsMenu.add(importedMenuHandler.getImportedScriptsMenu());
    menuBar.add(scriptsMenu);
    JMenu helpMenu = createMenu("HelpMenuAction");
    add(helpMenu, ACTION_SHOW_HELP);
    add(helpMenu, ACTION_ENTER_SERIAL);
    add(helpMenu, ACTION_UPDATE);
    add(helpMenu, ACTION_SHOW_BUGZILLA);
    add(helpMenu, ACTION_SHOW_LOG_FILE);
    add(helpMenu, ACTION_SHOW_FORUM);
    add(helpMenu, ACTION_SHOW_ABOUT);
    menuBar.add(helpMenu);
    return menuBar;
  }

  /**
   * Every top-level menu and submenu is backed by a DecoratedAction built from a resource key such
   * as "FileMenuAction", not by an action from ActionRepository.
   */
  private JMenu createMenu(String actionKey) {
    return ComponentFactory.createMenu(new DecoratedAction(actionKey));
  }

  /**
   * Builds a menu item for the action registered under the key. A SwingX state action, meaning a
   * toggle, is given the menu as well, while every other action is built from the action alone.
   * The key must have been registered in createActions or in the superclass.
   */
  private JMenuItem add(JMenu menu, String actionKey) {
    Action action = ActionRepository.get(actionKey);
    if (action instanceof AbstractActionExt && ((AbstractActionExt) action).isStateAction()) {
      return menu.add(ComponentFactory.createMenuItem(action, menu));
    } else {
      return menu.add(ComponentFactory.createMenuItem(action));
    }
  }

  /**
   * Reads the saved entries into the recent-files menu before adding it to the menu. The listener
   * opens the file named by the chosen entry's action command.
   */
  protected void addRecentFilesMenu(JMenu fileMenu) {
    recentFilesMenu =
        EcolegoComponentFactory.createRecentFilesMenu(new DecoratedAction(
            "RecentFilesAction"));
    recentFilesMenu.addActionListener(new OpenRecentFileHandler());
    recentFilesMenu.read();
    fileMenu.add(recentFilesMenu);
  }

  /**
   * Uses a separate pair of preference keys, "io.recent-script" and "io.pinned-script", so recent
   * scripts do not mix with recent project files. The handler is also registered with the script
   * environment, so scripts that are run elsewhere still appear in this list.
   */
  protected void addRecentScriptsMenu(JMenu menu) {
    recentScriptsMenu =
        EcolegoComponentFactory.createRecentFilesMenu(
            new DecoratedAction("RecentFilesAction"), Labels.RECENT,
            "io.recent-script", "io.pinned-script");
    RecentScriptHandler handler = new RecentScriptHandler();
    recentScriptsMenu.addActionListener(handler);
    ScriptEnvironment.getInstance().addPropertyChangeListener(handler);
    recentScriptsMenu.read();
    menu.add(recentScriptsMenu);
  }

  /**
   * The parameter is named fileMenu, but createMenus passes the Window menu.
   */
  protected void addSelectedProjectMenu(JMenu fileMenu) {
    selectedProjectsMenu = new SelectedProjectMenuHandler();
    fileMenu.add(selectedProjectsMenu.getMenu());
  }

  /**
   * Builds the toolbar: project buttons; a settings split button and a run split button; then
   * clipboard buttons, perspective buttons and a help search panel. A split button's main face
   * runs its own action ("show-simulation-settings" or "run-all"), and its drop-down lists the
   * specific variants.
   */
  protected JToolBar createToolBar() {
    JToolBar toolBar = EcolegoComponentFactory.createToolBar();
    toolBar.add(EcolegoComponentFactory.createToolBarButton(ActionRepository
        .get("new-project")));
    toolBar.add(EcolegoComponentFactory.createToolBarButton(ActionRepository
        .get("open-project")));
    toolBar.add(EcolegoComponentFactory.createToolBarButton(ActionRepository
        .get("save-project")));
    toolBar.addSeparator();
    JideSplitButton settingB =
        EcolegoComponentFactory.createSplitToolBarButton(ActionRepository
            .get("show-simulation-settings"));
    settingB.add(ComponentFactory.createMenuItem(
        ActionRepository.get("show-simulation-settings"), settingB));
    settingB.add(ComponentFactory.createMenuItem(
        ActionRepository.get("show-probabilistic-settings"), settingB));
    // Sensitivity entries are added to the split buttons only when the analysis toolbox is
    // present, as in the Simulation menu.
    if (Initializer.isAnalysis()) {
      settingB.add(ComponentFactory.createMenuItem(
          ActionRepository.get("show-sensitivity-analysis-settings"), settingB));
    }
    toolBar.add(settingB);
    JideSplitButton runB =
        EcolegoComponentFactory.createSplitToolBarButton(ActionRepository
            .get("run-all"));
    runB.add(ComponentFactory.createMenuItem(
        ActionRepository.get("deterministic-simulation"), runB));
    runB.add(ComponentFactory.createMenuItem(
        ActionRepository.get("probabilistic-simulation"), runB));
    if (Initializer.isAnalysis()) {
      runB.add(ComponentFactory.createMenuItem(
          ActionRepository.get("sensitivity-analysis-simulation"), runB));
    }
    runB.add(ComponentFactory.createMenuItem(
        ActionRepository.get("scenarios-simulation"), runB));
    toolBar.add(runB);
    toolBar.addSeparator();
    toolBar.add(EcolegoComponentFactory.createToolBarButton(ActionRepository
        .get("global-cut")));
    toolBar.add(EcolegoComponentFactory.createToolBarButton(ActionRepository
        .get("global-copy")));
    toolBar.add(EcolegoComponentFactory.createToolBarButton(ActionRepository
        .get("global-paste")));
    AbstractButton modelB =
        EcolegoComponentFactory.createToolBarButton(
            ActionRepository.get("show-modeling-perspective"),
            EcolegoLabels.MODELLING, toolBar);
    AbstractButton simB =
        EcolegoComponentFactory.createToolBarButton(
            ActionRepository.get("show-simulation-perspective"),
            EcolegoLabels.SIMULATION, toolBar);
    // The sensitivity button is always constructed, but it is added to the toolbar only when the
    // analysis toolbox is present.
    AbstractButton sensB =
        EcolegoComponentFactory.createToolBarButton(
            ActionRepository.get("show-sensitivity-perspective"),
            EcolegoLabels.SENSITIVITY_ANALYSIS, toolBar);
    toolBar.add(modelB);
    toolBar.add(simB);
    if (Initializer.isAnalysis()) {
      toolBar.add(sensB);
    }
    toolBar.add(new SearchHelpPanel().getView());
    return toolBar;
  }

  /**
   * Returns a title handler that rebuilds the frame title from createTitle(). Property changes are
   * filtered to the three names that affect the title, and the frame is updated only when the
   * title text actually differs. A project-change event sets the title unconditionally.
   */
  protected TitleHandler createTitleHandler() {
    return new TitleHandler(this) {
      public void propertyChange(PropertyChangeEvent evt) {
        // Property events may arrive before the frame exists, so they are ignored until it is set.
        // projectChanged has no such check.
        if (frame != null) {
          String property = evt.getPropertyName();
          if ("selected-sub-system".equals(property)
              || "selected-project".equals(property)
              || "project-modified".equals(property)) {
            String title = EcolegoWorkbench.this.createTitle();
            if (!frame.getTitle().equals(title)) {
              frame.setTitle(title);
            }
          }
        }
      }

      public void projectChanged(WorkspaceEvent event) {
        frame.setTitle(EcolegoWorkbench.this.createTitle());
      }
    };
  }

  /**
   * Builds the title as the application name, then " - " followed by the project's canonical file
   * path (or its name when it has no file yet), an optional " (rev N)", " - " followed by the
   * sub-system ID when the selected sub-system is not the root, and "*" when the project is
   * modified. For example, an unsaved project named P1 at revision 42, inside sub-system S1, with
   * changes, gives "<app> - P1 (rev 42) - S1*". With no selected project, the title is just the
   * application name.
   */
  public String createTitle() {
    EcolegoProject project = getSelectionManager().getSelectedProject();
    StringBuilder title = new StringBuilder(Resources.getApplicationName());
    if (project != null) {
      if (project.getProjectFile() != null) {
        // If the canonical path cannot be resolved, the error is logged and the path segment is
        // left out, but the revision, sub-system and modified marker are still appended.
        try {
          title.append(" - ").append(project.getProjectFile().getCanonicalPath());
        } catch (IOException e) {
          Resources.log("Failed to get project title", e);
          e.printStackTrace();
        }
      } else {
        title.append(" - ").append(project.getName());
      }
      // Reads the revision from the project's SVNDirEntry, so a project that did not come from
      // version control has no revision part.
      SVNDirEntry revision = project.getRevisions().getProjectRevision();
      if (revision != null) {
        title.append(" (rev ").append(revision.getRevision()).append(")");
      }
      ISubSystem subSystem = getSelectionManager().getSubSystem();
      if (subSystem != null && !subSystem.isRoot()) {
        title.append(" - ").append(subSystem.getId());
      }
      String modified = project.isModified() ? "*" : "";
      title.append(modified);
    }
    return title.toString();
  }

  /**
   * Disposes the mediator, the selected-project menu and the library, then calls the superclass.
   * This relies on showFrame and createMenus having run, because actionMediator and
   * selectedProjectsMenu are set only there. Library.isCreated() is checked so that dispose does
   * not create a library just to dispose of it.
   */
  public void dispose() {
    actionMediator.dispose();
    selectedProjectsMenu.dispose();
    if (Library.isCreated()) {
      Library.getInstance().dispose();
    }
    super.dispose();
  }

  /**
   * Static accessor that casts the inherited viewManager field. It is valid because
   * createViewManager supplies an EcolegoViewManager.
   */
  public static EcolegoViewManager getViewManager() {
    return (EcolegoViewManager) viewManager;
  }

  /**
   * The saved file is added to the recent list only when the save succeeded, and this happens
   * before the superclass handles the result.
   */
  @Override
  public void postSave(IProject project, Exception ex) {
    if (ex == null) {
      recentFilesMenu.addFile(project.getProjectFile());
    }
    super.postSave(project, ex);
  }

  @Override
  public void postSaveAs(IProject project, Exception ex) {
    if (ex == null) {
      recentFilesMenu.addFile(project.getProjectFile());
    }
    super.postSaveAs(project, ex);
  }

  /**
   * A file is recorded in the recent list only when it opened without error. A failed open leaves
   * the list unchanged.
   */
  @Override
  public void postOpen(File file, Throwable ex) {
    if (ex == null) {
      recentFilesMenu.addFile(file);
    }
    super.postOpen(file, ex);
  }

  /**
   * Saves the current layout and the view states before anything is disconnected. The radionuclide
   * database disconnect, the parameter database disconnect and the glossary store run in one try
   * block, so an exception in any of them skips the rest. It is logged, and the superclass exit
   * still runs.
   */
  public void exit() {
    getViewManager().saveLayout(getViewManager().getCurrentLayout());
    getViewManager().persistViewStates();
    try {
      RadionuclideDatabase.getInstance().disconnect();
      DefaultDatabaseModel.getModel().disconnect();
      Util.getPersistence().storeGlossary();
    } catch (Exception e) {
      Resources.log("Failed to disconnect radionuclide database", e);
      e.printStackTrace();
    }

    super.exit();
  }

  /**
   * Each recent-file menu entry sends its file path as the action command, and the path is opened
   * through the workbench's array-based open.
   */
  private class OpenRecentFileHandler implements ActionListener {

    public void actionPerformed(ActionEvent e) {
      String path = e.getActionCommand();
      File file = new File(path);
      open(new File[] {file });
    }
  }

  /**
   * Serves two roles. As a listener on the recent-scripts menu it runs the chosen script. As a
   * property listener on ScriptEnvironment it records each newly reported script in that menu.
   */
  private class RecentScriptHandler implements ActionListener, PropertyChangeListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      String path = e.getActionCommand();
      File file = new File(path);
      try {
        ScriptEnvironment.getInstance().runScript(file);
      } catch (Exception e1) {
        // Any exception from the script run is reported in an error dialog and not passed on, so a
        // failing script does not break the menu.
        Dialogs.error("Failed to run script: " + e1.getMessage());
      }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      // Reacts to every property change from the script environment and treats the new value as
      // the script File to add. An event carrying some other type of value would fail this cast.
      recentScriptsMenu.addFile((File) evt.getNewValue());
    }

  }

  /**
   * Static cursor state shared by the two indicator methods. waitCursor is created lazily once,
   * and currentCursor holds the cursor to restore.
   */
  private static Cursor currentCursor;
  private static Cursor waitCursor;

  /**
   * Each call records the frame's cursor at that moment before switching to the wait cursor.
   * indicateWorkFinished restores whichever cursor was recorded most recently.
   */
  public static void indicateWorkInProgress() {
    if (waitCursor == null) {
      waitCursor = new Cursor(Cursor.WAIT_CURSOR);
    }
    currentCursor = getFrame().getCursor();
    getFrame().setCursor(waitCursor);
  }

  public static void indicateWorkFinished() {
    getFrame().setCursor(currentCursor);
  }

  /**
   * Disables the login action so that it cannot be triggered again while a login runs. The
   * worker's done() enables it again. Any earlier worker is cancelled before it is replaced. The
   * flag controls whether a failure opens the database page of the preferences dialog.
   */
  public void loginToParameterDatabase(boolean showErrorMessageDialog) {
    // The "parameter-db-login" action is registered only when the parameter-database toolbox is
    // present, so this method must be called only in that case, as postInit does.
    ActionRepository.get("parameter-db-login").setEnabled(false);
    GUIUtil.cancel(parameterDbWorker);
    parameterDbWorker = new ConnectToParameterDatabaseWorker(showErrorMessageDialog);
    parameterDbWorker.execute();
  }

  /**
   * Connects to and logs in to the parameter database on a background thread. doInBackground turns
   * a refused login into an exception, and done() on the event thread reports the outcome.
   */
  public class ConnectToParameterDatabaseWorker extends ReportingSwingWorker<Void, Void> {

    /**
     * Set from the caller's showErrorMessageDialog argument. When it is true, a failed connection
     * or login opens the database page of the preferences dialog.
     */
    private final boolean showPreferencesDialog;

    public ConnectToParameterDatabaseWorker(boolean showPreferencesDialog) {
      this.showPreferencesDialog = showPreferencesDialog;
    }

    @Override
    public Void doInBackground() throws Exception {
      DefaultDatabaseModel.getModel().connect();
      // connect() runs before login(). A login that returns false is turned into an exception, so
      // done() handles it the same way as a connection failure.
      if (!DefaultDatabaseModel.getModel().login()) {
        throw new Exception("Failed to login!");
      }
      return null;
    }



    @Override
    protected void done() {
      try {
        get();
      } catch (InterruptedException e) {
        e.printStackTrace();
      } catch (ExecutionException e) {
        e.printStackTrace();
        if (showPreferencesDialog) {
          EcolegoPreferencesDialog.getInstance().showDialog(
              EcolegoPreferencesDialog.DATABASE);
        }
      }
      // Runs after get() returns or after an interrupt or execution exception is caught, so the
      // login action is enabled again whether the login worked or not.
      ActionRepository.get("parameter-db-login").setEnabled(true);

    }
  }

  /**
   * Wraps the single path in a one-element array and passes it to the workbench's array-based
   * open.
   */
  @Override
  public void openFile(String fileName) {
    open(new File[]{new File(fileName)});

  }

}
