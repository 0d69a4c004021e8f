/*
 * Supplies the text, key bindings and icons for the application's actions and menus as a Java
 * ListResourceBundle, with every entry stored under a key of the form "<ActionName>.<property>".
 * The properties used are name, shortDescription, mnemonic, accelerator, icon and largeIcon, and
 * each holds a different value type: String, Integer key code, KeyStroke or loaded icon object.
 * Building an instance evaluates the whole table at once, calling EcolegoMessages.getString and
 * Resources.getImageIcon for every row. The constructor then chains the library's own ButtonBundle
 * as parent, so any key missing here is answered from there. A small main method builds the bundle
 * and reports rows whose key or value came out null.
 */
package se.belbezo.ecolego.resources;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ListResourceBundle;

import javax.swing.KeyStroke;

import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.resources.Resources;

/**
 * Lookups go through the inherited ResourceBundle methods: getObject or getString first search the
 * map built from getContents and then fall back to the parent set in the constructor. Callers must
 * read each key with the type its suffix implies. For example,
 * getString("SaveProjectAction.accelerator") would fail with a ClassCastException because that
 * value is a KeyStroke, while getObject returns it. Keys defined both here and in the parent
 * resolve to the value in this table, because the parent is consulted only when the local lookup
 * finds nothing.
 */
public class ButtonBundle extends ListResourceBundle
{
    private final Object[][] contents = {
        // new project action
        {"NewProjectAction.name",EcolegoLabels.NEW},
        {"NewProjectAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_N,KeyEvent.CTRL_MASK)},
        {"NewProjectAction.mnemonic", new Integer(KeyEvent.VK_N)},
        {"NewProjectAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/New16.png")},
        {"NewProjectAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/New24.png")},
        {"NewProjectAction.shortDescription",EcolegoMessages.getString("ButtonBundle.NewProjectButtonDescription")},

        // open action
        {"OpenProjectAction.name",EcolegoLabels.OPEN},
        {"OpenProjectAction.accelerator", KeyStroke.getKeyStroke(KeyEvent.VK_O,KeyEvent.CTRL_MASK)},
        {"OpenProjectAction.mnemonic", new Integer(KeyEvent.VK_O)},
        {"OpenProjectAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Open16.png")},
        {"OpenProjectAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Open24.png")},
        {"OpenProjectAction.shortDescription",EcolegoMessages.getString("ButtonBundle.OpenProjectButtonDescription")},

        // save action
        {"SaveProjectAction.name",EcolegoLabels.SAVE},
        {"SaveProjectAction.accelerator", KeyStroke.getKeyStroke(KeyEvent.VK_S,KeyEvent.CTRL_MASK)},
        {"SaveProjectAction.mnemonic", new Integer(KeyEvent.VK_V)},
        {"SaveProjectAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Save16.png")},
        {"SaveProjectAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Save24.png")},
        {"SaveProjectAction.shortDescription",EcolegoMessages.getString("ButtonBundle.SaveProjectButtonDescription")},

        // save as action
        {"SaveAsProjectAction.name",EcolegoMessages.getString("ButtonBundle.SaveAsButton")},
        {"SaveAsProjectAction.mnemonic", new Integer(KeyEvent.VK_S)},
        {"SaveAsProjectAction.shortDescription",EcolegoMessages.getString("ButtonBundle.SaveAsButtonDescription")},
        {"SaveAsProjectAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/SaveAs16.png")},
        {"SaveAsProjectAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/SaveAs24.png")},

        // save Assessment action
        {"SaveAssessmentAction.name",EcolegoMessages.getString("ButtonBundle.SaveAssessmentButton")},
        {"SaveAssessmentAction.mnemonic",new Integer(KeyEvent.VK_M)},
        {"SaveAssessmentAction.shortDescription",EcolegoMessages.getString("ButtonBundle.SaveAssessmentButtonDescription")},
        {"SaveAssessmentAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/SaveAssessment16.png")},
        {"SaveAssessmentAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/SaveAssessment24.png")},

        // close project action
        {"CloseProjectAction.name",EcolegoMessages.getString("ButtonBundle.CloseProjectButton")},
        {"CloseProjectAction.mnemonic", new Integer(KeyEvent.VK_C)},
        {"CloseProjectAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CloseProjectButtonDescription")},

        // revert project action
        {"RevertToSavedProjectAction.name",EcolegoMessages.getString("ButtonBundle.RevertToSavedProjectButton")},
        {"RevertToSavedProjectAction.mnemonic",new Integer(KeyEvent.VK_R)},
        {"RevertToSavedProjectAction.accelerator", KeyStroke.getKeyStroke(KeyEvent.VK_O,KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK)},
        {"RevertToSavedProjectAction.shortDescription",EcolegoMessages.getString("ButtonBundle.RevertToSavedProjectDescription")},

        // run script action
        {"RunScriptAction.name",EcolegoMessages.getString("ButtonBundle.RunScriptButton")},
        {"RunScriptAction.mnemonic",new Integer(KeyEvent.VK_S)},

        // run latest script action
        {"RunLatestScriptAction.name",EcolegoMessages.getString("ButtonBundle.RunLatestScriptButton")},
        {"RunLatestScriptAction.mnemonic",new Integer(KeyEvent.VK_R)},
        {"RunLatestScriptAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK)},
        {"RunLatestScriptAction.shortDescription",EcolegoMessages.getString("ButtonBundle.RunLatestScriptButtonDescription")},

        // user scripts action
        {"UserScriptsAction.name",EcolegoMessages.getString("ButtonBundle.UserScriptsButton")},
        {"UserScriptsAction.mnemonic",new Integer(KeyEvent.VK_U)},

        // project scripts action
        {"ProjectScriptAction.name",EcolegoMessages.getString("ButtonBundle.ProjectScriptsButton")},
        {"ProjectScriptAction.mnemonic",new Integer(KeyEvent.VK_P)},

        // checkout project action
        {"CheckoutProjectAction.name",EcolegoMessages.getString("ButtonBundle.CheckoutProjectButton")},
        {"CheckoutProjectAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Checkout16.png")},
        {"CheckoutProjectAction.mnemonic",new Integer(KeyEvent.VK_C)},
        {"CheckoutProjectAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Checkout24.png")},
        {"CheckoutProjectAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CheckoutProjectButtonDescription")},

        // checkout assessment action
        {"CheckoutAssessmentAction.name", EcolegoMessages.getString("ButtonBundle.CheckoutAssessmentButton")},
        {"CheckoutAssessmentAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Checkout16.png")},
        {"CheckoutAssessmentAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Checkout24.png")},
        {"CheckoutAssessmentAction.mnemonic",new Integer(KeyEvent.VK_A)},
        {"CheckoutAssessmentAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CheckoutAssessmentButtonDescription")},

        // commit project action
        {"CommitProjectAction.name",EcolegoMessages.getString("ButtonBundle.CommitProjectButton")},
        {"CommitProjectAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Commit16.png")},
        {"CommitProjectAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Commit24.png")},
        {"CommitProjectAction.mnemonic", new Integer(KeyEvent.VK_O)},
        {"CommitProjectAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CommitProjectButtonDescription")},

        // commit project as action
        {"CommitProjectAsAction.name",EcolegoMessages.getString("ButtonBundle.CommitProjectAsButton")},
        {"CommitProjectAsAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Commit16.png")},
        {"CommitProjectAsAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Commit24.png")},
        {"CommitProjectAsAction.mnemonic", new Integer(KeyEvent.VK_O)},
        {"CommitProjectAsAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CommitProjectAsButtonDescription")},

        // commit assessment action
        {"CommitAssessmentAction.name",EcolegoMessages.getString("ButtonBundle.CommitAssessmentButton")},
        {"CommitAssessmentAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Commit16.png")},
        {"CommitAssessmentAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Commit24.png")},
        {"CommitAssessmentAction.mnemonic",new Integer(KeyEvent.VK_S)},
        {"CommitAssessmentAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CommitAssessmentButtonDescription")},

        // track changes action
        {"TrackChangesAction.name",EcolegoMessages.getString("ButtonBundle.TrackChangesButton")},
        {"TrackChangesAction.mnemonic", new Integer(KeyEvent.VK_T)},
        {"TrackChangesAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/History16.png")},
        {"TrackChangesAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/History24.png")},
        {"TrackChangesAction.shortDescription",EcolegoMessages.getString("ButtonBundle.TrackChangesButtonDescription")},

        // randomize model action
        {"RandomizeModelAction.name","Randomize model"},
        {"RandomizeModelAction.mnemonic",new Integer(KeyEvent.VK_R)},

        // save layout action
        {"SaveLayoutAction.name","Save layout"},
        {"SaveLayoutAction.mnemonic",new Integer(KeyEvent.VK_S)},

        // open workspace dir action
        {"OpenWorkspaceDirAction.name","Open workspace dir"},
        {"OpenWorkspaceDirAction.mnemonic",new Integer(KeyEvent.VK_O)},

        // gc action
        {"GCAction.name","Run GC"},
        {"GCAction.mnemonic",new Integer(KeyEvent.VK_G)},

        // create simple model action
        {"CreateSimpleModelAction.name","Simple model"},
        {"CreateSimpleModelAction.mnemonic",new Integer(KeyEvent.VK_M)},

        // fix parenthesis
        {"FixParenthesisAction.name","Fix parenthesis"},
        {"FixParenthesisAction.mnemonic",new Integer(KeyEvent.VK_F)},

        // open backup dir action
        {"OpenBackupDirAction.name","Backup Dir"},
        {"OpenBackupDirAction.shortDescription","Open the directory for backup files"},

        // add directory action
        {"AddDirectoryAction.name",""},
        {"AddDirectoryAction.mnemonic",new Integer(KeyEvent.VK_D)},
        {"AddDirectoryAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/New16.png")},
        {"AddDirectoryAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/New24.png")},
        {"AddDirectoryAction.shortDescription",""},

        // remove directory action
        {"RemoveDirectoryAction.name",""},
        {"RemoveDirectoryAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Delete16.png")},
        {"RemoveDirectoryAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Delete24.png")},
        {"RemoveDirectoryAction.shortDescription",""},

        // layout menu action
        {"LayoutMenuAction.name",EcolegoLabels.LAYOUT},
        {"LayoutMenuAction.mnemonic",new Integer(KeyEvent.VK_L)},

        // show modeling perspective action
        {"ShowModelingPerspectiveAction.name",EcolegoLabels.MODELLING},
        {"ShowModelingPerspectiveAction.mnemonic",new Integer(KeyEvent.VK_M)},
        {"ShowModelingPerspectiveAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/MatrixView16.png")},
        {"ShowModelingPerspectiveAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/MatrixView24.png")},
        {"ShowModelingPerspectiveAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ShowModelingPerspectiveButtonDescription")},

        // show simulation perspective action
        {"ShowSimulationPerspectiveAction.name",EcolegoLabels.SIMULATION},
        {"ShowSimulationPerspectiveAction.mnemonic",new Integer(KeyEvent.VK_U)},
        {"ShowSimulationPerspectiveAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/ChartView16.png")},
        {"ShowSimulationPerspectiveAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/ChartView24.png")},
        {"ShowSimulationPerspectiveAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ShowSimulationPerspectiveButtonDescription")},

        // show sensitivity perspective action
        {"ShowSensitivityPerspectiveAction.name",EcolegoLabels.SENSITIVITY_ANALYSIS},
        {"ShowSensitivityPerspectiveAction.mnemonic",new Integer(KeyEvent.VK_A)},
        {"ShowSensitivityPerspectiveAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Sensitivity16.png")},
        {"ShowSensitivityPerspectiveAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Sensitivity24.png")},
        {"ShowSensitivityPerspectiveAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ShowSensitivityPerspectiveButtonDescription")},

        // show sensitivity view action
        {"ShowSensitivityViewAction.name",EcolegoLabels.SENSITIVITY_ANALYSIS},
        {"ShowSensitivityViewAction.mnemonic",new Integer(KeyEvent.VK_Y)},
        {"ShowSensitivityViewAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Sensitivity16.png")},
        {"ShowSensitivityViewAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ShowSensitivityViewButtonDescription")},

        // show documents view action
        {"ShowDocumentsViewAction.name",EcolegoLabels.DOCUMENTS},
        {"ShowDocumentsViewAction.mnemonic",new Integer(KeyEvent.VK_D)},
        {"ShowDocumentsViewAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/DocumentView16.png")},
        {"ShowDocumentsViewAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ShowDocumentViewButtonDescription")},

        // show errors view action
        {"ShowErrorsViewAction.name",EcolegoLabels.ERRORS},
        {"ShowErrorsViewAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/ErrorView16.png")},
        {"ShowErrorsViewAction.mnemonic",new Integer(KeyEvent.VK_E)},
        {"ShowErrorsViewAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ShowErrorViewButtonDescription")},

        // show comments view action
        {"ShowCommentsViewAction.name",EcolegoLabels.COMMENTS},
        {"ShowCommentsViewAction.icon",Resources.getImageIcon("se/belbezo/facilialib/resources/images/toolbar/small/Comment16.png")},
        {"ShowCommentsViewAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ShowCommentViewButtonDescription")},

        // show history view
        {"ShowHistoryViewAction.name",EcolegoLabels.HISTORY},
        {"ShowHistoryViewAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/History16.png")},
        {"ShowHistoryViewAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/History24.png")},
        {"ShowHistoryViewAction.mnemonic",new Integer(KeyEvent.VK_H)},
        {"ShowHistoryViewAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ShowHistoryViewButtonDescription")},

        // show information view action
        {"ShowInformationViewAction.name",EcolegoLabels.INFORMATION},
        {"ShowInformationViewAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/InformationView16.png")},
        {"ShowInformationViewAction.mnemonic",new Integer(KeyEvent.VK_I)},
        {"ShowInformationViewAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ShowInformationViewButtonDescription")},

        // show projects view action
        {"ShowProjectsViewAction.name",EcolegoLabels.PROJECTS},
        {"ShowProjectsViewAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/ProjectView16.png")},
        {"ShowProjectsViewAction.mnemonic",new Integer(KeyEvent.VK_P)},
        {"ShowProjectsViewAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ShowProjectViewButtonDescription")},

        // show graph view action
        {"ShowGraphViewAction.name",EcolegoLabels.GRAPH},
        {"ShowGraphViewAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/window/GraphView16.png")},
        {"ShowGraphViewAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/MatrixView24.png")},
        {"ShowGraphViewAction.mnemonic",new Integer(KeyEvent.VK_O)},
        {"ShowGraphViewAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ShowGraphViewButtonDescription")},

        // show matrix view action
        {"ShowMatrixViewAction.name",EcolegoLabels.MATRIX},
        {"ShowMatrixViewAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/window/Ecolego16.png")},
        {"ShowMatrixViewAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/MatrixView24.png")},
        {"ShowMatrixViewAction.mnemonic",new Integer(KeyEvent.VK_O)},
        {"ShowMatrixViewAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ShowMatrixViewButtonDescription")},

        // show blocks view action
        {"ShowBlocksViewAction.name",EcolegoLabels.BLOCKS},
        {"ShowBlocksViewAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/BlockView16.png")},
        {"ShowBlocksViewAction.mnemonic",new Integer(KeyEvent.VK_B)},
        {"ShowBlocksViewAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ShowBlockViewButtonDescription")},

        // show index lists view action
        {"ShowIndexlistsViewAction.name",EcolegoLabels.INDEX_LISTS},
        {"ShowIndexlistsViewAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/IndexListView16.png")},
        {"ShowIndexlistsViewAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/IndexListView24.png")},
        {"ShowIndexlistsViewAction.mnemonic",new Integer(KeyEvent.VK_X)},
        {"ShowIndexlistsViewAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ShowIndexListViewButtonDescription")},

        // show parameters view action
        {"ShowParametersViewAction.name",EcolegoLabels.PARAMETERS},
        {"ShowParametersViewAction.mnemonic",new Integer(KeyEvent.VK_P)},
        {"ShowParametersViewAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/ParameterView16.png")},
        {"ShowParametersViewAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ShowParametersViewButtonDescription")},

        // show materials view action
        {"ShowMaterialsViewAction.name",EcolegoLabels.MATERIALS},
        {"ShowMaterialsViewAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/MaterialView16.png")},
        {"ShowMaterialsViewAction.mnemonic",new Integer(KeyEvent.VK_M)},
        {"ShowMaterialsViewAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ShowMaterialsViewButtonDescription")},

        // show nuclide decay view action
        {"ShowRadionuclideDecayViewAction.name",EcolegoLabels.RADIONUCLIDE_DECAY_TYPE},
        {"ShowRadionuclideDecayViewAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/NuclideDecayView16.png")},
        {"ShowRadionuclideDecayViewAction.mnemonic",new Integer(KeyEvent.VK_R)},
        {"ShowRadionuclideDecayViewAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ShowNuclideDecayViewButtonDescription")},

        // show results view action
        {"ShowResultsViewAction.name",EcolegoLabels.RESULTS},
        {"ShowResultsViewAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/ResultsView16.png")},
        {"ShowResultsViewAction.mnemonic",new Integer(KeyEvent.VK_U)},
        {"ShowResultsViewAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ShowResultsViewButtonDescription")},

        // show report view action
        {"ShowReportViewAction.name",EcolegoLabels.REPORTS},
        {"ShowReportViewAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Report16.png")},
        {"ShowReportViewAction.mnemonic",new Integer(KeyEvent.VK_O)},
        {"ShowReportViewAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ShowReportViewButtonDescription")},

        // show charts view action
        {"ShowChartsViewAction.name",EcolegoLabels.CHARTS},
        {"ShowChartsViewAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/ChartView16.png")},
        {"ShowChartsViewAction.mnemonic",new Integer(KeyEvent.VK_C)},
        {"ShowChartsViewAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ShowChartViewButtonDescription")},

        // show tables view action
        {"ShowTablesViewAction.name", EcolegoLabels.TABLES},
        {"ShowTablesViewAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/TableView16.png")},
        {"ShowTablesViewAction.mnemonic", new Integer(KeyEvent.VK_T)},
        {"ShowTablesViewAction.shortDescription", EcolegoMessages.getString("ButtonBundle.ShowTableViewButtonDescription")},

        // show scenario view action
        {"ShowScenarioViewAction.name", EcolegoLabels.SCENARIOS},
        {"ShowScenarioViewAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/window/ScenarioView16.png")},
        {"ShowScenarioViewAction.mnemonic", new Integer(KeyEvent.VK_C)},
        {"ShowScenarioViewAction.shortDescription", EcolegoMessages.getString("ButtonBundle.ShowScenarioViewButtonDescription")},

        // show simulation view action
        {"ShowSimulationsViewAction.name", EcolegoLabels.SIMULATIONS},
        {"ShowSimulationsViewAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/RunAll16.png")},
        {"ShowSimulationsViewAction.mnemonic", new Integer(KeyEvent.VK_S)},
        {"ShowSimulationsViewAction.shortDescription", EcolegoMessages.getString("ButtonBundle.ShowSimulationViewButtonDescription")},

        // view source action
        {"ViewSourceAction.name","View source"},
        {"ViewSourceAction.mnemonic",new Integer(KeyEvent.VK_V)},

        // glossary model action
        {"GlossaryModelAction.name",EcolegoLabels.MODEL},
        {"GlossaryModelAction.mnemonic",new Integer(KeyEvent.VK_M)},
        {"GlossaryModelAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/MatrixView16.png")},
        {"GlossaryModelAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/MatrixView24.png")},
        {"GlossaryModelAction.shortDescription",EcolegoMessages.getString("ButtonBundle.GlossaryModelButtonDescription")},

        // glossary database action
        {"GlossaryDatabaseAction.name",EcolegoLabels.DATABASE},
        {"GlossaryDatabaseAction.mnemonic",new Integer(KeyEvent.VK_D)},
        {"GlossaryDatabaseAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/DatabaseView16.png")},
        {"GlossaryDatabaseAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/DatabaseView24.png")},
        {"GlossaryDatabaseAction.shortDescription",EcolegoMessages.getString("ButtonBundle.GlossaryDatabaseButtonDescription")},

        // glossary file action
        {"GlossaryFileAction.name",EcolegoLabels.FILE},
        {"GlossaryFileAction.mnemonic",new Integer(KeyEvent.VK_F)},
        {"GlossaryFileAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Open16.png")},
        {"GlossaryFileAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Open24.png")},
        {"GlossaryFileAction.shortDescription",EcolegoMessages.getString("ButtonBundle.GlossaryFileButtonDescription")},

        // match actions
        {"MatchFullNameAction.name",EcolegoLabels.FULL_NAME},
        {"MatchCategoryAction.name",EcolegoLabels.CATEGORY},
        {"MatchDescriptionAction.name",EcolegoLabels.DESCRIPTION},
        {"MatchSymbolAction.name",EcolegoLabels.SYMBOL},
        {"MatchUnitAction.name",EcolegoLabels.UNIT},

        // show calculator tool action
        {"ShowCalculatorToolAction.name",EcolegoLabels.CALCULATOR},
        {"ShowCalculatorToolAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/window/CalculatorTool16.png")},
        {"ShowCalculatorToolAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ShowCalculatorToolButtonDescription")},

        // show unit converation tool action
        {"ShowUnitConversionToolAction.name",EcolegoMessages.getString("ButtonBundle.ShowUnitConversionToolButton")},
        {"ShowUnitConversionToolAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/window/UnitConversionTool16.png")},
        {"ShowUnitConversionToolAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ShowUnitConversionToolButtonDescription")},

        // show database tool action
        {"ShowDatabaseToolAction.name",EcolegoLabels.DATABASE},
        {"ShowDatabaseToolAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/window/DatabaseTool16.png")},
        {"ShowDatabaseToolAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ShowDatabaseToolButtonDescription")},

        // show function tool action
        {"ShowFunctionToolAction.name", EcolegoLabels.FUNCTIONS},
        {"ShowFunctionToolAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/window/FunctionTool16.png")},
        {"ShowFunctionToolAction.shortDescription", EcolegoMessages.getString("ButtonBundle.ShowFunctionToolButtonDescription")},
  
        // show inventory tool action
        {"ShowInventoryToolAction.name",EcolegoLabels.BLOCKS},
        {"ShowInventoryToolAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/window/InventoryTool16.png")},
        {"ShowInventoryToolAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ShowBlocksToolButtonDescription")},

        // show chart tool action
        {"ShowPDFChartToolAction.name",EcolegoLabels.CHARTS},
        {"ShowPDFChartToolAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/window/ChartTool16.png")},
        {"ShowPDFChartToolAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ShowPDFChartToolButtonDescription")},

        // show properties tool action
        {"ShowPDFPropertiesToolAction.name",EcolegoLabels.PROPERTIES},
        {"ShowPDFPropertiesToolAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/window/PropertiesTool16.png")},
        {"ShowPDFPropertiesToolAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ShowPDFPropertiesToolButtonDescription")},

        // show info tool action
        {"ShowPDFInfoToolAction.name",EcolegoLabels.INFORMATION},
        {"ShowPDFInfoToolAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/window/InformationTool16.png")},
        {"ShowPDFInfoToolAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ShowPDFInfoToolButtonDescription")},

        // show calculation tool action
        {"ShowPDFCalculationToolAction.name",EcolegoLabels.CALCULATIONS},
        {"ShowPDFCalculationToolAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/window/CalculatorTool16.png")},
        {"ShowPDFCalculationToolAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ShowPDFCalculationToolButtonDescription")},

        // other menu
        {"OtherMenuAction.name",EcolegoLabels.OTHER},
        {"OtherMenuAction.mnemonic",new Integer(KeyEvent.VK_O)},
        
        // new block menu action
        {"NewBlockMenu.name",EcolegoLabels.NEW},
        {"NewBlockMenu.mnemonic",new Integer(KeyEvent.VK_N)},
        
        // new material menu action
        {"NewMaterialMenu.name",EcolegoLabels.NEW},
        {"NewMaterialMenu.mnemonic",new Integer(KeyEvent.VK_N)},

        // library action
        {"LibraryAction.name",EcolegoLabels.LIBRARY},
        {"LibraryAction.mnemonic",new Integer(KeyEvent.VK_L)},

        // compare menu
        {"CompareMenuAction.name",EcolegoMessages.getString("ButtonBundle.CompareMenu")},
        {"CompareMenuAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CompareMenuDescription")},

        // collapse all action
        {"CollapseAllAction.name",EcolegoMessages.getString("ButtonBundle.CollapseAllButton")},
        {"CollapseAllAction.mnemonic", new Integer(KeyEvent.VK_A)},
        {"CollapseAllAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CollapseAllButtonDescription")},
        {"CollapseAllAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/CollapseAll16.png")},
        {"CollapseAllAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/CollapseAll24.png")},

        // enter subsystem action
        {"EnterSubSystemAction.name",EcolegoLabels.ENTER},
        {"EnterSubSystemAction.mnemonic",new Integer(KeyEvent.VK_E)},
        {"EnterSubSystemAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Import16.png")},
        {"EnterSubSystemAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Import24.png")},
        {"EnterSubSystemAction.shortDescription",EcolegoMessages.getString("ButtonBundle.EnterSubSystemButtonDescription")},

        // exit subsystem action
        {"ExitSubSystemAction.name",EcolegoLabels.EXIT},
        {"ExitSubSystemAction.mnemonic",new Integer(KeyEvent.VK_X)},
        {"ExitSubSystemAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Export16.png")},
        {"ExitSubSystemAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Export24.png")},
        {"ExitSubSystemAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ExitSubSystemButtonDescription")},

        // home subsystem action
        {"HomeSubSystemAction.name",EcolegoLabels.HOME},
        {"HomeSubSystemAction.mnemonic",new Integer(KeyEvent.VK_H)},
        {"HomeSubSystemAction.shortDescription",EcolegoMessages.getString("ButtonBundle.HomeSubSystemButtonDescription")},

        // toggle grid
        {"ToggleGridAction.name",EcolegoMessages.getString("ButtonBundle.ToggleGridButton")},
        {"ToggleGridAction.mnemonic",new Integer(KeyEvent.VK_G)},
        {"ToggleGridAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ToggleGridButtonDescription")},
        
        // add waypoint action
        {"AddWaypointAction.name",EcolegoMessages.getString("ButtonBundle.AddWaypointButton")},
        {"AddWaypointAction.shortDescription",EcolegoMessages.getString("ButtonBundle.AddWaypointButtonDescription")},

        // remove waypoint action
        {"RemoveWaypointAction.name",EcolegoMessages.getString("ButtonBundle.RemoveWaypointButton")},
        {"RemoveWaypointAction.shortDescription",EcolegoMessages.getString("ButtonBundle.RemoveWaypointButtonDescription")},
  
        // add function action
        {"CreateFunctionAction.name", EcolegoMessages.getString("ButtonBundle.AddFunctionButton")},
        {"CreateFunctionAction.mnemonic", new Integer(KeyEvent.VK_F)},
        {"CreateFunctionAction.shortDescription", EcolegoMessages.getString("ButtonBundle.AddFunctionButtonDescription")},

        // create subsystem action
        {"CreateSubSystemAction.name",EcolegoLabels.SUBSYSTEM_TYPE},
        {"CreateSubSystemAction.mnemonic",new Integer(KeyEvent.VK_Y)},
        {"CreateSubSystemAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_Y,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK)},
        {"CreateSubSystemAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateSubSystemButtonDescription")},

        // create group subsystem action
        {"CreateGroupSubSystemAction.name",EcolegoLabels.GROUP_TYPE},
        {"CreateGroupSubSystemAction.mnemonic",new Integer(KeyEvent.VK_G)},
        {"CreateGroupSubSystemAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_U,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK)},
        {"CreateGroupSubSystemAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateGroupSubSystemButtonDescription")},

        // destroy subsystem action
        {"DestroySubSystemAction.name",EcolegoMessages.getString("ButtonBundle.DestroySubSystemButton")},
        {"DestroySubSystemAction.shortDescription",EcolegoMessages.getString("ButtonBundle.DestroySubSystemButtonDescription")},
        {"DestroySubSystemAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Nuke16.png")},

        // create transport subsystem action
        {"CreateTransportSubSystemAction.name",EcolegoLabels.TRANSPORT_TYPE},
        {"CreateTransportSubSystemAction.mnemonic",new Integer(KeyEvent.VK_T)},
        {"CreateTransportSubSystemAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_T,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK)},
        {"CreateTransportSubSystemAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateTransportButtonDescription")},

        // create compartment action
        {"CreateCompartmentAction.name",EcolegoLabels.COMPARTMENT_TYPE},
        {"CreateCompartmentAction.mnemonic",new Integer(KeyEvent.VK_C)},
        {"CreateCompartmentAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_C,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK)},
        {"CreateCompartmentAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateCompartmentButtonDescription")},

        // create aggregate action
        {"CreateAggregateAction.name",EcolegoLabels.AGGREGATE_TYPE},
        {"CreateAggregateAction.mnemonic",new Integer(KeyEvent.VK_A)},
        {"CreateAggregateAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_A,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK)},
        {"CreateAggregateAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateAggregateButtonDescription")},

        // create min max action
        {"CreateMinMaxAction.name",EcolegoLabels.MIN_MAX_TYPE},
        {"CreateMinMaxAction.mnemonic",new Integer(KeyEvent.VK_X)},
        {"CreateMinMaxAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_X,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK)},
        {"CreateMinMaxAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateMinMaxButtonDescription")},

        // create running mean action
        {"CreateRunningMeanAction.name",EcolegoLabels.RUNNING_MEAN_TYPE},
        {"CreateRunningMeanAction.mnemonic",new Integer(KeyEvent.VK_M)},
        {"CreateRunningMeanAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_M,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK)},
        {"CreateRunningMeanAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateRunningMeanButtonDescription")},

        // create snapshot action
        {"CreateSnapshotAction.name",EcolegoLabels.SNAPSHOT_TYPE},
        {"CreateSnapshotAction.mnemonic",new Integer(KeyEvent.VK_H)},
        {"CreateSnapshotAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_H,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK)},
        {"CreateSnapshotAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateSnapshotButtonDescription")},

        // create discrete event action
        {"CreateDiscreteEventAction.name",EcolegoLabels.DISCRETE_EVENT_TYPE},
        {"CreateDiscreteEventAction.mnemonic",new Integer(KeyEvent.VK_V)},
        {"CreateDiscreteEventAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_V,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK)},
        {"CreateDiscreteEventAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateDiscreteEventButtonDescription")},

        // create tube action
        {"CreateTubeAction.name","Tube"},
        {"CreateTubeAction.mnemonic",new Integer(KeyEvent.VK_U)},
        {"CreateTubeAction.shortDescription","Create a tube"},

        // create model input action
        {"CreateModelInputAction.name",EcolegoLabels.MODEL_INPUT_TYPE},
        {"CreateModelInputAction.mnemonic",new Integer(KeyEvent.VK_I)},
        {"CreateModelInputAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_Q,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK)},
        {"CreateModelInputAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateModelInputButtonDescription")},

        // create model output action
        {"CreateModelOutputAction.name",EcolegoLabels.MODEL_OUTPUT_TYPE},
        {"CreateModelOutputAction.mnemonic",new Integer(KeyEvent.VK_O)},
        {"CreateModelOutputAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_W,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK)},
        {"CreateModelOutputAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateModelOutputButtonDescription")},

        // create nuclide decay pair action
        {"CreateDecayPairAction.name",EcolegoLabels.RADIONUCLIDE_DECAY_TYPE},
        {"CreateDecayPairAction.mnemonic",new Integer(KeyEvent.VK_D)},
        {"CreateDecayPairAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/New16.png")},
        {"CreateDecayPairAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateDecayPairButtonDescription")},

        // create expression action
        {"CreateExpressionAction.name",EcolegoLabels.EXPRESSION_TYPE},
        {"CreateExpressionAction.mnemonic",new Integer(KeyEvent.VK_E)},
        {"CreateExpressionAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_E,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK)},
        {"CreateExpressionAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateExpressionButtonDescription")},

        // create delay action
        {"CreateDelayAction.name",EcolegoLabels.DELAY_TYPE},
        {"CreateDelayAction.mnemonic",new Integer(KeyEvent.VK_D)},
        {"CreateDelayAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_D,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK)},
        {"CreateDelayAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateDelayButtonDescription")},

        // create index list action
        {"CreateIndexListAction.name",EcolegoLabels.INDEX_LIST_TYPE},
        {"CreateIndexListAction.mnemonic",new Integer(KeyEvent.VK_I)},
        {"CreateIndexListAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/New16.png")},
        {"CreateIndexListAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/New24.png")},
        {"CreateIndexListAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateIndexListButtonDescription")},

        // new index action
        {"NewIndexAction.name",EcolegoLabels.NEW},
        {"NewIndexAction.mnemonic", new Integer(KeyEvent.VK_N)},
        {"NewIndexAction.shortDescription",EcolegoMessages.getString("ButtonBundle.NewIndexButtonDescription")},
        
        // create index action
        {"CreateIndexAction.name",EcolegoLabels.INDEX_TYPE},
        {"CreateIndexAction.mnemonic",new Integer(KeyEvent.VK_I)},
        {"CreateIndexAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateIndexDescription")},

        // create sub set action
        {"CreateSubSetAction.name",EcolegoLabels.SUB_SET},
        {"CreateSubSetAction.mnemonic",new Integer(KeyEvent.VK_S)},
        {"CreateSubSetAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateSubSetButtonDescription")},

        // create index operation action
        {"CreateIndexOperationAction.name",EcolegoLabels.INDEX_OPERATION_TYPE},
        {"CreateIndexOperationAction.mnemonic",new Integer(KeyEvent.VK_O)},
        {"CreateIndexOperationAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_O,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK)},
        {"CreateIndexOperationAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateIndexOperationButtonDescription")},

        // create general variable action
        {"CreateGeneralVariableAction.name",EcolegoLabels.GENERAL_VARIABLE_TYPE},
        {"CreateGeneralVariableAction.mnemonic",new Integer(KeyEvent.VK_G)},
        {"CreateGeneralVariableAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_G,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK)},
        {"CreateGeneralVariableAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateGeneralVariableButtonDescription")},

        // create influence action
        {"CreateInfluenceAction.name",EcolegoLabels.INFLUENCE_TYPE},
        {"CreateInfluenceAction.mnemonic",new Integer(KeyEvent.VK_I)},
        {"CreateInfluenceAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_I,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK)},
        {"CreateInfluenceAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateInfluenceButtonDescription")},

        // create parameter action
        {"CreateParameterAction.name",EcolegoLabels.PARAMETER_TYPE},
        {"CreateParameterAction.mnemonic",new Integer(KeyEvent.VK_P)},
        {"CreateParameterAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_P,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK)},
        {"CreateParameterAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateParameterButtonDescription")},

        // create lookup table action
        {"CreateLookupTableAction.name",EcolegoLabels.LOOKUP_TABLE_TYPE},
        {"CreateLookupTableAction.mnemonic",new Integer(KeyEvent.VK_L)},
        {"CreateLookupTableAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_L,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK)},
        {"CreateLookupTableAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateLookupTableButtonDescription")},

        // create transfer action
        {"CreateTransferAction.name",EcolegoLabels.TRANSFER_TYPE},
        {"CreateTransferAction.mnemonic",new Integer(KeyEvent.VK_T)},
        {"CreateTransferAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_N,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK)},
        {"CreateTransferAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateTransferButtonDescription")},

        // create connector action
        {"CreateConnectorAction.name",EcolegoLabels.CONNECTOR_TYPE},
        {"CreateConnectorAction.mnemonic",new Integer(KeyEvent.VK_C)},
        {"CreateConnectorAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateConnectorButtonDescription")},

        // create source action
        {"CreateSourceAction.name",EcolegoLabels.SOURCE_SINK_TYPE},
        {"CreateSourceAction.mnemonic",new Integer(KeyEvent.VK_U)},
        {"CreateSourceAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_S,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK)},
        {"CreateSourceAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateSourceButtonDescription")},

        // create nuclide action
        {"CreateNuclideAction.name",EcolegoLabels.RADIONUCLIDE},
        {"CreateNuclideAction.mnemonic",new Integer(KeyEvent.VK_R)},
        {"CreateNuclideAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/CreateNuclide16.png")},
        {"CreateNuclideAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/CreateNuclide24.png")},
        {"CreateNuclideAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateRadionuclideButtonDescription")},
        
        // create material action
        {"CreateMaterialAction.name",EcolegoLabels.MATERIAL_TYPE},
        {"CreateMaterialAction.mnemonic",new Integer(KeyEvent.VK_M)},
        {"CreateMaterialAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/New16.png")},
        {"CreateMaterialAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateMaterialButtonDescription")},

        // create transport operation action
        {"CreateTransportOperationAction.name",EcolegoLabels.TRANSPORT_OPERATION_TYPE},
        {"CreateTransportOperationAction.mnemonic",new Integer(KeyEvent.VK_P)},
        {"CreateTransportOperationAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_H,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK)},
        {"CreateTransportOperationAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateTransportOperationButtonDescription")},
        
        // create transport number action
        {"CreateTransportNumberAction.name",EcolegoLabels.TRANSPORT_NUMBER_TYPE},
        {"CreateTransportNumberAction.mnemonic",new Integer(KeyEvent.VK_N)},
        {"CreateTransportNumberAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_J,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK)},
        {"CreateTransportNumberAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateTransportNumberButtonDescription")},

        // create transport counter action
        {"CreateTransportElementCounterAction.name",EcolegoLabels.TRANSPORT_COUNTER_TYPE},
        {"CreateTransportElementCounterAction.mnemonic",new Integer(KeyEvent.VK_E)},
        {"CreateTransportElementCounterAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_K,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK)},
        {"CreateTransportElementCounterAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateTransportElementCounterButtonDescription")},

        // create external subsystem action
        {"CreateExternalSubSystemAction.name",EcolegoLabels.EXTERNAL_MODEL_TYPE},
        {"CreateExternalSubSystemAction.mnemonic",new Integer(KeyEvent.VK_X)},
        {"CreateExternalSubSystemAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateExternalSubSystemButtonDescription")},

        // create external model result action
        {"CreateExternalModelResultAction.name",EcolegoLabels.EXTERNAL_MODEL_RESULT_TYPE},
        {"CreateExternalModelResultAction.mnemonic",new Integer(KeyEvent.VK_O)},
        {"CreateExternalModelResultAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateExternalModelOutputButtonDescription")},

        // create scenario action
        {"CreateScenarioAction.name",EcolegoLabels.SCENARIO_TYPE},
        {"CreateScenarioAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/New16.png")},
        {"CreateScenarioAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateScenarioButtonDescription")},

        // exit action
        {"ExitAction.name",EcolegoLabels.EXIT},
        {"ExitAction.mnemonic",new Integer(KeyEvent.VK_X)},
        {"ExitAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Exit16.png")},
        {"ExitAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Exit24.png")},
        {"ExitAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ExitButtonDescription")},

        // export matrix action
        {"ExportMatrixAction.name",EcolegoMessages.getString("ButtonBundle.ExportMatrixButton")},
        {"ExportMatrixAction.mnemonic",new Integer(KeyEvent.VK_M)},
        {"ExportMatrixAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ExportMatrixButtonDescription")},

        // export model action
        {"ExportModelAction.name",EcolegoMessages.getString("ButtonBundle.ExportModelButton")},
        {"ExportModelAction.mnemonic",new Integer(KeyEvent.VK_O)},
        {"ExportModelAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ExportModelButtonDescription")},

        // export image action
        {"ExportMatrixAsImageAction.name",EcolegoLabels.IMAGE},
        {"ExportMatrixAsImageAction.mnemonic",new Integer(KeyEvent.VK_I)},
        {"ExportMatrixAsImageAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ExportMatrixAsImageButtonDescription")},

        // export svg action
        {"ExportMatrixAsSVGAction.name",EcolegoLabels.SVG},
        {"ExportMatrixAsSVGAction.mnemonic",new Integer(KeyEvent.VK_V)},
        {"ExportMatrixAsSVGAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ExportMatrixAsSVGButtonDescription")},

        // export to excel action
        {"ExportMatrixToExcelAction.name",EcolegoLabels.EXCEL},
        {"ExportMatrixToExcelAction.mnemonic",new Integer(KeyEvent.VK_X)},
        {"ExportMatrixToExcelAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ExportMatrixAsExcelButtonDescription")},

        // help action
        {"HelpAction.name",EcolegoMessages.getString("ButtonBundle.HelpButton")},
        {"HelpAction.mnemonic",new Integer(KeyEvent.VK_H)},
        {"HelpAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_MASK)},
        {"HelpAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Help16.png")},
        {"HelpAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Help24.png")},
        {"HelpAction.shortDescription",EcolegoMessages.getString("ButtonBundle.HelpButtonDescription")},

        // enter serial action
        {"EnterSerialNumberAction.name",EcolegoMessages.getString("ButtonBundle.EnterSerialButton")},
        {"EnterSerialNumberAction.mnemonic",new Integer(KeyEvent.VK_E)},
        {"EnterSerialNumberAction.shortDescription",EcolegoMessages.getString("ButtonBundle.EnterSerialButtonDescription")},

        // bugzilla action
        {"BugzillaAction.name",EcolegoMessages.getString("ButtonBundle.BugzillaButton")},
        {"BugzillaAction.mnemonic",new Integer(KeyEvent.VK_B)},
        {"BugzillaAction.shortDescription",EcolegoMessages.getString("ButtonBundle.BugzillaButtonDescription")},

        // forum action
        {"ForumAction.name",EcolegoMessages.getString("ButtonBundle.ForumButton")},
        {"ForumAction.mnemonic",new Integer(KeyEvent.VK_F)},
        {"ForumAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ForumButtonDescription")},

        // show log file action
        {"ShowLogFileAction.name",EcolegoMessages.getString("ButtonBundle.ShowLogFileButtonName")},
        {"ShowLogFileAction.mnemonic",new Integer(KeyEvent.VK_L)},
        {"ShowLogFileAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ShowLogFileButtonDescription")},
        
        // quick import action
        {"QuickImportAction.name",EcolegoLabels.IMPORT},
        {"QuickImportAction.icon",Resources.getImageIcon("se/belbezo/facilialib/resources/images/db/DatabaseImport16.png")},
        {"QuickImportAction.largeIcon",Resources.getImageIcon("se/belbezo/facilialib/resources/images/db/DatabaseImport24.png")},
        {"QuickImportAction.shortDescription",EcolegoMessages.getString("ButtonBundle.QuickImportButtonDescription")},
        
        // project properties action
        {"ProjectPropertiesAction.name",EcolegoLabels.PROJECT_PROPERTIES_TYPE},
        {"ProjectPropertiesAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_F2,KeyEvent.CTRL_MASK)},
        {"ProjectPropertiesAction.mnemonic",new Integer(KeyEvent.VK_P)},
        {"ProjectPropertiesAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ProjectPropertiesButtonDescription")},

        // edit glossary action
        {"EditGlossaryAction.name",Labels.dottify(Labels.EDIT)},
        {"EditGlossaryAction.mnemonic",new Integer(KeyEvent.VK_E)},
        {"EditGlossaryAction.shortDescription",EcolegoMessages.getString("ButtonBundle.EditGlossaryButtonDescription")},

        // manage glossary action
        {"ManageGlossaryAction.name",Labels.dottify("Manage")},
        {"ManageGlossaryAction.mnemonic",new Integer(KeyEvent.VK_M)},
        {"ManageGlossaryAction.shortDescription",""},
        
        // manage categories action
        {"ManageCategoriesAction.name",Labels.dottify("Manage")},
        {"ManageCategoriesAction.mnemonic",new Integer(KeyEvent.VK_M)},
        {"ManageCategoriesAction.shortDescription",""},

        // show about dialog action
        {"ShowAboutDialogAction.name",EcolegoLabels.ABOUT},
        {"ShowAboutDialogAction.mnemonic",new Integer(KeyEvent.VK_A)},
        {"ShowAboutDialogAction.shortDescription",EcolegoMessages.getString("ButtonBundle.AboutButtonDescription")},
        
        // revert to defaults action
        {"RevertToDefaultsAction.name",EcolegoMessages.getString("ButtonBundle.RevertToDefaultsButton")},
        {"RevertToDefaultsAction.mnemonic",new Integer(KeyEvent.VK_V)},
        {"RevertToDefaultsAction.shortDescription",EcolegoMessages.getString("ButtonBundle.RevertToDefaultsButtonDescription")},

        // update action
        {"UpdateAction.name",EcolegoLabels.UPDATE},
        {"UpdateAction.mnemonic",new Integer(KeyEvent.VK_U)},
        {"UpdateAction.shortDescription",EcolegoMessages.getString("ButtonBundle.UpdateButtonDescription")},
        {"UpdateAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Refresh16.png")},
        {"UpdateAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Refresh24.png")},

        // connect to action
        {"ConnectToAction.name",EcolegoMessages.getString("ButtonBundle.ConnectToButton")},
        {"ConnectToAction.mnemonic",new Integer(KeyEvent.VK_C)},
        {"ConnectToAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ConnectToButtonDescription")},

        // toggle legend action
        {"ToggleLegendAction.name",EcolegoLabels.LEGEND},

        // export parameters to data base
        {"ExportParametersToDatabaseAction.name",EcolegoMessages.getString("ButtonBundle.ExportParametersToDatabaseButton")},
        {"ExportParametersToDatabaseAction.mnemonic",new Integer(KeyEvent.VK_B)},
        {"ExportParametersToDatabaseAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ExportParametersToDatabaseButtonDescription")},

        // import parameters from data base
        {"ImportParametersFromDatabaseAction.name",EcolegoMessages.getString("ButtonBundle.ImportParametersFromDatabaseButton")},
        {"ImportParametersFromDatabaseAction.mnemonic",new Integer(KeyEvent.VK_P)},
        {"ImportParametersFromDatabaseAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ImportParametersFromDatabaseButtonDescription")},

        // import index lists from data base
        {"ImportIndexListsFromDatabaseAction.name",EcolegoMessages.getString("ButtonBundle.ImportIndexListsFromDatabaseButton")},
        {"ImportIndexListsFromDatabaseAction.mnemonic",new Integer(KeyEvent.VK_I)},
        {"ImportIndexListsFromDatabaseAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ImportIndexListsFromDatabaseButtonDescription")},

        // import radionuclides from data base
        {"ImportRadionuclidesFromDatabaseAction.name",EcolegoMessages.getString("ButtonBundle.ImportRadionuclidesFromDatabaseButton")},
        {"ImportRadionuclidesFromDatabaseAction.mnemonic",new Integer(KeyEvent.VK_N)},
        {"ImportRadionuclidesFromDatabaseAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ImportRadionuclidesFromDatabaseButtonDescription")},

        // update parameters from data base
        {"UpdateParametersFromDatabaseAction.name",EcolegoMessages.getString("ButtonBundle.UpdateParametersFromDatabaseButton")},
        {"UpdateParametersFromDatabaseAction.mnemonic",new Integer(KeyEvent.VK_B)},
        {"UpdateParametersFromDatabaseAction.shortDescription",EcolegoMessages.getString("ButtonBundle.UpdateParametersFromDatabaseButtonDescription")},

        // export parameters to excel
        {"ExportParametersToExcelAction.name",EcolegoMessages.getString("ButtonBundle.ExportParametersToExcelButton")},
        {"ExportParametersToExcelAction.mnemonic",new Integer(KeyEvent.VK_B)},
        {"ExportParametersToExcelAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ExportParametersToExcelButtonDescription")},

        // export glossary to excel
        {"ExportGlossaryToExcelAction.name",Labels.dottify(Labels.EXPORT)},
        {"ExportGlossaryToExcelAction.mnemonic",new Integer(KeyEvent.VK_G)},
        {"ExportGlossaryToExcelAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Export16.png")},
        {"ExportGlossaryToExcelAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Export24.png")},
        {"ExportGlossaryToExcelAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ExportGlossaryToExcelButtonDescription")},

        // import parameters from excel
        {"ImportParametersFromExcelAction.name",EcolegoMessages.getString("ButtonBundle.ImportParametersFromExcelButton")},
        {"ImportParametersFromExcelAction.mnemonic",new Integer(KeyEvent.VK_P)},
        {"ImportParametersFromExcelAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ImportParametersFromExcelButtonDescription")},

        // import glossary from excel
        {"ImportGlossaryFromExcelAction.name",Labels.dottify(Labels.IMPORT)},
        {"ImportGlossaryFromExcelAction.mnemonic",new Integer(KeyEvent.VK_X)},
        {"ImportGlossaryFromExcelAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Import16.png")},
        {"ImportGlossaryFromExcelAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Import24.png")},
        {"ImportGlossaryFromExcelAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ImportGlossaryFromExcelButtonDescription")},

        // import index lists from excel
        {"ImportIndexListsFromExcelAction.name",EcolegoMessages.getString("ButtonBundle.ImportIndexListsFromExcelButton")},
        {"ImportIndexListsFromExcelAction.mnemonic",new Integer(KeyEvent.VK_I)},
        {"ImportIndexListsFromExcelAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ImportIndexListsFromExcelButtonDescription")},

        // update parameters from excel
        {"UpdateParametersFromExcelAction.name",EcolegoMessages.getString("ButtonBundle.UpdateParametersFromExcelButton")},
        {"UpdateParametersFromExcelAction.mnemonic",new Integer(KeyEvent.VK_B)},
        {"UpdateParametersFromExcelAction.shortDescription",EcolegoMessages.getString("ButtonBundle.UpdateParametersFromExcelButtonDescription")},

        // view database action
        {"ViewDatabaseAction.name",EcolegoLabels.DATABASE},
        {"ViewDatabaseAction.mnemonic",new Integer(KeyEvent.VK_D)},
        {"ViewDatabaseAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/DatabaseView16.png")},
        {"ViewDatabaseAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/DatabaseView24.png")},

        // view model action
        {"ViewModelAction.name",EcolegoLabels.MODEL},
        {"ViewModelAction.mnemonic",new Integer(KeyEvent.VK_M)},
        {"ViewModelAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/MatrixView16.png")},
        {"ViewModelAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/MatrixView24.png")},

        // export to excel
        {"ExportActionExcel.name",EcolegoMessages.getString("ButtonBundle.ExportToExcelButton")},
        {"ExportActionExcel.mnemonic",new Integer(KeyEvent.VK_E)},
        {"ExportActionExcel.shortDescription",EcolegoMessages.getString("ButtonBundle.ExportToExcelButtonDescription")},

        // import from excel
        {"ImportActionExcel.name",EcolegoMessages.getString("ButtonBundle.ImportFromExcelButton")},
        {"ImportActionExcel.mnemonic",new Integer(KeyEvent.VK_I)},
        {"ImportActionExcel.shortDescription",EcolegoMessages.getString("ButtonBundle.ImportFromExcelButtonDescription")},

        // auto generate symbold button
        {"AutoGenerateSymbolsAction.name",EcolegoLabels.SYMBOLS},
        {"AutoGenerateSymbolsAction.mnemonic",new Integer(KeyEvent.VK_S)},
        {"AutoGenerateSymbolsAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/ParameterView16.png")},
        {"AutoGenerateSymbolsAction.shortDescription",EcolegoMessages.getString("ButtonBundle.AutoGenerateSymbolsButtonDescription")},

        // restore zoom
        {"RestoreZoomAction.name",EcolegoMessages.getString("ButtonBundle.RestoreZoomButton")},
        {"RestoreZoomAction.mnemonic",new Integer(KeyEvent.VK_R)},
        {"RestoreZoomAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/ZoomSelection16.png")},
        {"RestoreZoomAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/ZoomSelection24.png")},
        {"RestoreZoomAction.shortDescription",EcolegoMessages.getString("ButtonBundle.RestoreZoomButtonDescription")},

        // matrix order action
        {"MatrixOrderAction.name",EcolegoMessages.getString("ButtonBundle.ArrangeMatrixButton")},
        {"MatrixOrderAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_HOME,0)},
        {"MatrixOrderAction.mnemonic",new Integer(KeyEvent.VK_X)},
        {"MatrixOrderAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ArrangeMatrixButtonDescription")},
        
        // hide action
        {"HideAction.name",EcolegoLabels.HIDE},
        {"HideAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_H,0)},
        {"HideAction.mnemonic",new Integer(KeyEvent.VK_H)},
        {"HideAction.shortDescription",EcolegoMessages.getString("ButtonBundle.HideButtonDescription")},

        // auto zoom action
        {"AutoZoomAction.name",EcolegoMessages.getString("ButtonBundle.AutoZoomButton")},
        {"AutoZoomAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_Z,InputEvent.ALT_MASK)},
        {"AutoZoomAction.mnemonic",new Integer(KeyEvent.VK_Z)},
        {"AutoZoomAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/AutoZoom16.png")},
        {"AutoZoomAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/AutoZoom24.png")},
        {"AutoZoomAction.shortDescription",EcolegoMessages.getString("ButtonBundle.AutoZoomButtonDescription")},

        // zoom selection
        {"ZoomSelectionAction.name",EcolegoMessages.getString("ButtonBundle.ZoomSelectedButton")},
        {"ZoomSelectionAction.mnemonic",new Integer(KeyEvent.VK_S)},
        {"ZoomSelectionAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/ZoomSelection16.png")},
        {"ZoomSelectionAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/ZoomSelection24.png")},
        {"ZoomSelectionAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ZoomSelectedButtonDescription")},

        // zoom in
        {"ZoomInAction.name",EcolegoMessages.getString("ButtonBundle.ZoomInButton")},
        {"ZoomInAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_ADD,0)},
        {"ZoomInAction.mnemonic",new Integer(KeyEvent.VK_I)},
        {"ZoomInAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/ZoomIn16.png")},
        {"ZoomInAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/ZoomIn24.png")},
        {"ZoomInAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ZoomInButtonDescription")},

        // insert above action
        {"InsertAboveAction.name",EcolegoMessages.getString("ButtonBundle.InsertAboveButton")},
        {"InsertAboveAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/InsertAbove16.png")},
        {"InsertAboveAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/InsertAbove24.png")},
        {"InsertAboveAction.mnemonic",new Integer(KeyEvent.VK_I)},
        {"InsertAboveAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0)},
        {"InsertAboveAction.shortDescription",EcolegoMessages.getString("ButtonBundle.InsertAboveButtonDescription")},

        // insert below action
        {"InsertBelowAction.name",EcolegoMessages.getString("ButtonBundle.InsertBelowButton")},
        {"InsertBelowAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/InsertBelow16.png")},
        {"InsertBelowAction.mnemonic",new Integer(KeyEvent.VK_B)},
        {"InsertBelowAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_MASK)},
        {"InsertBelowAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/InsertBelow24.png")},
        {"InsertBelowAction.shortDescription",EcolegoMessages.getString("ButtonBundle.InsertBelowButtonDescription")},

        // zoom out
        {"ZoomOutAction.name",EcolegoMessages.getString("ButtonBundle.ZoomOutButton")},
        {"ZoomOutAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT,0)},
        {"ZoomOutAction.mnemonic",new Integer(KeyEvent.VK_O)},
        {"ZoomOutAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/ZoomOut16.png")},
        {"ZoomOutAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/ZoomOut24.png")},
        {"ZoomOutAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ZoomOutButtonDescription")},

        // palette selection
        {"TogglePaletteAction.name",EcolegoMessages.getString("ButtonBundle.PaletteButton")},
        {"TogglePaletteAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Palette16.png")},
        {"TogglePaletteAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Palette24.png")},
        {"TogglePaletteAction.mnemonic",new Integer(KeyEvent.VK_A)},
        {"TogglePaletteAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_A,InputEvent.ALT_MASK)},
        {"TogglePaletteAction.shortDescription",EcolegoMessages.getString("ButtonBundle.PaletteButtonDescription")},

        // toggle ruler
        {"ToggleRulerAction.name",EcolegoMessages.getString("ButtonBundle.RulerButton")},
        {"ToggleRulerAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Ruler16.png")},
        {"ToggleRulerAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Ruler24.png")},
        {"ToggleRulerAction.mnemonic",new Integer(KeyEvent.VK_R)},
        {"ToggleRulerAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_R,InputEvent.ALT_MASK)},
        {"ToggleRulerAction.shortDescription",EcolegoMessages.getString("ButtonBundle.RulerButtonDescription")},

        // run all
        {"RunAllAction.name",EcolegoLabels.RUN},
        {"RunAllAction.accelerator", KeyStroke.getKeyStroke(KeyEvent.VK_F12,0)},
        {"RunAllAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/RunAll16.png")},
        {"RunAllAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/RunAll24.png")},
        {"RunAllAction.mnemonic",new Integer(KeyEvent.VK_R)},
        {"RunAllAction.shortDescription",EcolegoMessages.getString("ButtonBundle.RunAllButtonDescription")},

        // stop
        {"StopAction.name",EcolegoLabels.STOP},
        {"StopAction.accelerator",  KeyStroke.getKeyStroke(KeyEvent.VK_F12,InputEvent.CTRL_MASK)},
        {"StopAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Stop16.png")},
        {"StopAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Stop24.png")},
        {"StopAction.mnemonic",new Integer(KeyEvent.VK_O)},
        {"StopAction.shortDescription",EcolegoMessages.getString("ButtonBundle.StopButtonDescription")},

        // probabilistic settings
        {"ProbabilisticSettingsAction.name",EcolegoLabels.dottify(EcolegoLabels.PROBABILISTIC_SETTINGS_TYPE)},
        {"ProbabilisticSettingsAction.accelerator",  KeyStroke.getKeyStroke(KeyEvent.VK_F7,0)},
        {"ProbabilisticSettingsAction.mnemonic",new Integer(KeyEvent.VK_P)},
        {"ProbabilisticSettingsAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/ProbabilisticSettings16.png")},
        {"ProbabilisticSettingsAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/ProbabilisticSettings24.png")},
        {"ProbabilisticSettingsAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ProbabilisticSettingsButtonDescription")},

        // simulation settings
        {"SimulationSettingsAction.name",EcolegoLabels.dottify(EcolegoLabels.SIMULATION_SETTINGS_TYPE)},
        {"SimulationSettingsAction.accelerator",  KeyStroke.getKeyStroke(KeyEvent.VK_F6,0)},
        {"SimulationSettingsAction.mnemonic",new Integer(KeyEvent.VK_G)},
        {"SimulationSettingsAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/SimulationSettings16.png")},
        {"SimulationSettingsAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/SimulationSettings24.png")},
        {"SimulationSettingsAction.shortDescription",EcolegoMessages.getString("ButtonBundle.SimulationSettingsButtonDescription")},

        // sensitivity analysis
        {"SensitivityAnalysisAction.name",EcolegoLabels.dottify(EcolegoLabels.SENSITIVITY_ANALYSIS_SETTINGS_TYPE)},
        {"SensitivityAnalysisAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/SensitivitySettings16.png")},
        {"SensitivityAnalysisAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/SensitivitySettings24.png")},
        {"SensitivityAnalysisAction.mnemonic",new Integer(KeyEvent.VK_N)},
        {"SensitivityAnalysisAction.shortDescription",EcolegoMessages.getString("ButtonBundle.SensitivityAnalysisButtonDescription")},
        
        // parameter optimization
        {"ShowParameterOptimizationWizardAction.name",EcolegoLabels.dottify(EcolegoLabels.PARAMETER_OPTIMIZATION)},
        {"ShowParameterOptimizationWizardAction.mnemonic",new Integer(KeyEvent.VK_P)},
        {"ShowParameterOptimizationWizardAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Optimize16.png")},
        {"ShowParameterOptimizationWizardAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Optimize24.png")},
        {"ShowParameterOptimizationWizardAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ParameterOptimizationButtonDescription")},

        // deterministic simulation action
        {"DeterministicSimulationAction.name",EcolegoLabels.DETERMINISTIC},
        {"DeterministicSimulationAction.mnemonic",new Integer(KeyEvent.VK_M)},

        // probabilistic simulation action
        {"ProbabilisticSimulationAction.name",EcolegoLabels.PROBABILISTIC},
        {"ProbabilisticSimulationAction.mnemonic",new Integer(KeyEvent.VK_B)},

        // scenario simulation action
        {"ScenarioSimulationAction.name",EcolegoLabels.SCENARIOS},
        {"ScenarioSimulationAction.mnemonic",new Integer(KeyEvent.VK_C)},

        // sensitivity analysis simulation action
        {"SensitivityAnalysisSimulationAction.name",EcolegoLabels.SENSITIVITY_ANALYSIS},
        {"SensitivityAnalysisSimulationAction.mnemonic",new Integer(KeyEvent.VK_A)},

        // show information panel action
        {"ToggleInfoPanelAction.name",Labels.INFORMATION},

        // run all sampes
        {"RunAllSAAction.name",EcolegoMessages.getString("ButtonBundle.RunAllSAButton")},
        {"RunAllSAAction.mnemonic",new Integer(KeyEvent.VK_S)},
        {"RunAllSAAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/RunAll16.png")},
        {"RunAllSAAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/RunAll24.png")},
        {"RunAllSAAction.shortDescription",EcolegoMessages.getString("ButtonBundle.RunAllSAButtonDescription")},

        // generate input samples
        {"GenerateInputSamplesAction.name",EcolegoLabels.GENERATE},
        {"GenerateInputSamplesAction.mnemonic",new Integer(KeyEvent.VK_G)},
        {"GenerateInputSamplesAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/RunAll16.png")},
        {"GenerateInputSamplesAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/RunAll24.png")},
        {"GenerateInputSamplesAction.shortDescription",EcolegoMessages.getString("ButtonBundle.GenerateInputSamplesButtonDescription")},

        // import input samples
        {"ImportInputSamplesAction.name",EcolegoLabels.IMPORT},
        {"ImportInputSamplesAction.mnemonic",new Integer(KeyEvent.VK_M)},
        {"ImportInputSamplesAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Import16.png")},
        {"ImportInputSamplesAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Import24.png")},
        {"ImportInputSamplesAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ImportInputSamplesButtonDescription")},

        // export input samples
        {"ExportInputSamplesAction.name",EcolegoLabels.EXPORT},
        {"ExportInputSamplesAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Export16.png")},
        {"ExportInputSamplesAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Export24.png")},
        {"ExportInputSamplesAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ExportInputSamplesButtonDescription")},

        // simulate output samples
        {"SimulateOutputSamplesAction.name",EcolegoLabels.SIMULATE},
        {"SimulateOutputSamplesAction.mnemonic",new Integer(KeyEvent.VK_M)},
        {"SimulateOutputSamplesAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/RunAll16.png")},
        {"SimulateOutputSamplesAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/RunAll24.png")},
        {"SimulateOutputSamplesAction.shortDescription",EcolegoMessages.getString("ButtonBundle.SimulateOutputSamplesButtonDescription")},

        // import output samples
        {"ImportOutputSamplesAction.name",EcolegoLabels.IMPORT},
        {"ImportOutputSamplesAction.mnemonic",new Integer(KeyEvent.VK_I)},
        {"ImportOutputSamplesAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Import16.png")},
        {"ImportOutputSamplesAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Import24.png")},
        {"ImportOutputSamplesAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ImportOutputSamplesButtonDescription")},

        // export output samples
        {"ExportOutputSamplesAction.name",EcolegoLabels.EXPORT},
        {"ExportOutputSamplesAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Export16.png")},
        {"ExportOutputSamplesAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Export24.png")},
        {"ExportOutputSamplesAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ExportOutputSamplesButtonDescription")},

        // calculate SA results samples
        {"CalculateSAResultsAction.name",EcolegoLabels.CALCULATE},
        {"CalculateSAResultsAction.mnemonic",new Integer(KeyEvent.VK_C)},
        {"CalculateSAResultsAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/RunAll16.png")},
        {"CalculateSAResultsAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/RunAll24.png")},
        {"CalculateSAResultsAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CalculateSAResultsButtonDescription")},

        // export SA results samples
        {"ExportSAResultsAction.name",EcolegoLabels.EXPORT},
        {"ExportSAResultsAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Export16.png")},
        {"ExportSAResultsAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Export24.png")},
        {"ExportSAResultsAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ExportSAResultsButtonDescription")},

        // show/hide depedencies for results table
        {"ToggleShowDependenciesAction.name","Show/hide dependencies"},
        {"ToggleShowDependenciesAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/IndexListView16.png")},
        {"ToggleShowDependenciesAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/IndexListView24.png")},
        {"ToggleShowDependenciesAction.mnemonic",new Integer(KeyEvent.VK_D)},
        {"ToggleShowDependenciesAction.shortDescription","Show or hide dependencies for results"},

        // create chart menu
        {"CreateChartMenu.name",EcolegoMessages.getString("ButtonBundle.CreateChartMenu")},
        {"CreateChartMenu.mnemonic",new Integer(KeyEvent.VK_H)},
        {"CreateChartMenu.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateChartMenuDescription")},

        // copy to project
        {"CopyToProjectMenuAction.name",EcolegoMessages.getString("ButtonBundle.CopyToProjectMenu")},
        {"CopyToProjectMenuAction.mnemonic",new Integer(KeyEvent.VK_P)},

        // full iteration to project
        {"FullIterationToProjectMenuAction.name",EcolegoMessages.getString("ButtonBundle.FullIterationToProjectMenu")},
        {"FullIterationToProjectMenuAction.mnemonic",new Integer(KeyEvent.VK_F)},

        // creat menu action
        {"CreateMenuAction.name",EcolegoLabels.CREATE},
        {"CreateMenuAction.mnemonic",new Integer(KeyEvent.VK_C)},

        // export chart
        {"ExportChartAction.name",EcolegoMessages.getString("ButtonBundle.ExportChartMenu")},
        {"ExportChartAction.mnemonic",new Integer(KeyEvent.VK_X)},

        // clone table
        {"CloneTableMenuAction.name",EcolegoLabels.CLONE},
        {"CloneTableMenuAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Copy16.png")},
        {"CloneTableMenuAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Copy24.png")},
        {"CloneTableMenuAction.mnemonic",new Integer(KeyEvent.VK_O)},

        // export table
        {"ExportTableMenuAction.name",EcolegoLabels.EXPORT},
        {"ExportTableMenuAction.mnemonic",new Integer(KeyEvent.VK_X)},

        // export table to excel
        {"ExportTableToExcelAction.name",EcolegoLabels.dottify(EcolegoLabels.EXCEL)},
        {"ExportTableToExcelAction.mnemonic",new Integer(KeyEvent.VK_E)},

        // export table to ascii
        {"ExportTableToAsciiAction.name",EcolegoLabels.dottify(EcolegoLabels.TAB_SEPARATED_TEXT)},
        {"ExportTableToAsciiAction.mnemonic",new Integer(KeyEvent.VK_T)},

        // view chart action
        {"ViewChartAction.name",EcolegoMessages.getString("ButtonBundle.ViewChartButton")},
        {"ViewChartAction.mnemonic",new Integer(KeyEvent.VK_V)},

        // view table action
        {"ViewTableAction.name",EcolegoMessages.getString("ButtonBundle.ViewTableButton")},
        {"ViewTableAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Export16.png")},
        {"ViewTableAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Export24.png")},
        {"ViewTableAction.mnemonic",new Integer(KeyEvent.VK_V)},

        // create tornado chart action
        {"CreateTornadoChartAction.name",EcolegoLabels.TORNADO_CHART_TYPE},
        {"CreateTornadoChartAction.mnemonic",new Integer(KeyEvent.VK_O)},
        {"CreateTornadoChartAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/CreateTornadoChart16.png")},
        {"CreateTornadoChartAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/CreateTornadoChart24.png")},
        {"CreateTornadoChartAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateTornadoChartButtonDescription")},

        // create correlation time chart action
        {"CreateCorrelationTimeChartAction.name",EcolegoLabels.CORRLEATION_TIME_CHART_TYPE},
        {"CreateCorrelationTimeChartAction.mnemonic",new Integer(KeyEvent.VK_M)},
        {"CreateCorrelationTimeChartAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/CreateCorrelationTimeChart16.png")},
        {"CreateCorrelationTimeChartAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/CreateCorrelationTimeChart24.png")},
        {"CreateCorrelationTimeChartAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateCorrelationTimeChartButtonDescription")},

        // create correlation pie chart action
        {"CreateCorrelationPieChartAction.name",EcolegoLabels.CORRLEATION_PIE_CHART_TYPE},
        {"CreateCorrelationPieChartAction.mnemonic",new Integer(KeyEvent.VK_P)},
        {"CreateCorrelationPieChartAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/CreateCorrelationPieChart16.png")},
        {"CreateCorrelationPieChartAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/CreateCorrelationPieChart24.png")},
        {"CreateCorrelationPieChartAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateCorrelationPieChartButtonDescription")},

        // create morris chart action
        {"CreateMorrisChartAction.name",EcolegoLabels.MORRIS_CHART_TYPE},
        {"CreateMorrisChartAction.mnemonic",new Integer(KeyEvent.VK_M)},
        {"CreateMorrisChartAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/CreateScatter16.png")},
        {"CreateMorrisChartAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/CreateScatter24.png")},
        {"CreateMorrisChartAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateMorrisChartButtonDescription")},

        // create histogram chart action
        {"CreateHistogramAction.name",EcolegoLabels.HISTOGRAM_TYPE},
        {"CreateHistogramAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/CreateHistogram16.png")},
        {"CreateHistogramAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/CreateHistogram24.png")},
        {"CreateHistogramAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateHistogramChartButtonDescription")},
        {"CreateHistogramAction.mnemonic",new Integer(KeyEvent.VK_I)},

        // create time chart action
        {"CreateTimeChartAction.name",EcolegoLabels.TIME_CHART_TYPE},
        {"CreateTimeChartAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/ChartView16.png")},
        {"CreateTimeChartAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/ChartView24.png")},
        {"CreateTimeChartAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateTimeChartButtonDescription")},
        {"CreateTimeChartAction.mnemonic",new Integer(KeyEvent.VK_T)},

        // create scatter chart action
        {"CreateScatterChartAction.name",EcolegoLabels.SCATTER_CHART_TYPE},
        {"CreateScatterChartAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/CreateScatter16.png")},
        {"CreateScatterChartAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/CreateScatter24.png")},
        {"CreateScatterChartAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateScatterChartButtonDescription")},
        {"CreateScatterChartAction.mnemonic",new Integer(KeyEvent.VK_C)},

        // create time table action
        {"CreateTimeTableAction.name",EcolegoLabels.TIME_TABLE_TYPE},
        {"CreateTimeTableAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/CreateTimeTable16.png")},
        {"CreateTimeTableAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/CreateTimeTable24.png")},
        {"CreateTimeTableAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateTimeTableButtonDescription")},
        {"CreateTimeTableAction.mnemonic",new Integer(KeyEvent.VK_T)},

        // create index table
        {"CreateIndexTableAction.name",EcolegoLabels.MATERIAL_TABLE_TYPE},
        {"CreateIndexTableAction.mnemonic",new Integer(KeyEvent.VK_X)},
        {"CreateIndexTableAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/CreateIndexTable16.png")},
        {"CreateIndexTableAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/CreateIndexTable24.png")},
        {"CreateIndexTableAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateIndexTableButtonDescription")},

        // create correlation table action
        {"CreateCorrelationTableAction.name",EcolegoLabels.CORRELATION_TABLE_TYPE},
        {"CreateCorrelationTableAction.mnemonic",new Integer(KeyEvent.VK_R)},
        {"CreateCorrelationTableAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/CreateCorrelationTable16.png")},
        {"CreateCorrelationTableAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/CreateCorrelationTable24.png")},
        {"CreateCorrelationTableAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateCorrelationTableButtonDescription")},

        // create correlation overview action
        {"CreateCorrelationOverviewTableAction.name",EcolegoLabels.CORRELATION_OVERVIEW_TABLE_TYPE},
        {"CreateCorrelationOverviewTableAction.mnemonic",new Integer(KeyEvent.VK_O)},
        {"CreateCorrelationOverviewTableAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/CreateCorrelationTable16.png")},
        {"CreateCorrelationOverviewTableAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/CreateCorrelationTable24.png")},
        {"CreateCorrelationOverviewTableAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateCorrelationOverviewTableButtonDescription")},

        // create raw data table action
        {"CreateRawDataTableAction.name",EcolegoLabels.RAW_DATA_TABLE_TYPE},
        {"CreateRawDataTableAction.mnemonic",new Integer(KeyEvent.VK_R)},
        {"CreateRawDataTableAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/CreateRawDataTable16.png")},
        {"CreateRawDataTableAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/CreateRawDataTable24.png")},
        {"CreateRawDataTableAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateRawDataTableButtonDescription")},

        // create statistics table action
        {"CreateStatisticsTableAction.name",EcolegoLabels.STATISTICS_TABLE_TYPE},
        {"CreateStatisticsTableAction.mnemonic",new Integer(KeyEvent.VK_T)},
        {"CreateStatisticsTableAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/StatisticsTable16.png")},
        {"CreateStatisticsTableAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/StatisticsTable24.png")},
        {"CreateStatisticsTableAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateStatisticsTableButtonDescription")},


        // create compare table action
        {"CreateCompareTableAction.name",EcolegoLabels.COMPARE_TABLE_TYPE},
        {"CreateCompareTableAction.mnemonic",new Integer(KeyEvent.VK_T)},
        {"CreateCompareTableAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/CompareTable16.png")},
        {"CreateCompareTableAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/CompareTable24.png")},
        {"CreateCompareTableAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateCompareTableButtonDescription")},

        // clone menu action
        {"CloneMenuAction.name",EcolegoLabels.CLONE},
        {"CloneMenuAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Copy16.png")},
        {"CloneMenuAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Copy24.png")},
        {"CloneMenuAction.mnemonic",new Integer(KeyEvent.VK_L)},
        {"CloneMenuAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CloneMenuDescription")},

        // creat chart action
        {"CreateChartAction.name",EcolegoLabels.CREATE},
        {"CreateChartAction.mnemonic",new Integer(KeyEvent.VK_R)},
        {"CreateChartAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateChartButtonDescription")},
        
        // toggle quick time chart creation
        {"ToggleQuickChartCreationAction.name","Toggle auto-create charts"},
        {"ToggleQuickChartCreationAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/QuickTimeChart16.png")},
        {"ToggleQuickChartCreationAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/QuickTimeChart24.png")},
        {"ToggleQuickChartCreationAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ToggleQuickChartDescription")},
        
        // toggle quick table creation
        {"ToggleQuickTableCreationAction.name","Toggle auto-create tables"},
        {"ToggleQuickTableCreationAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/QuickTimeTable16.png")},
        {"ToggleQuickTableCreationAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/QuickTimeTable24.png")},
        {"ToggleQuickTableCreationAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ToggleQuickTableDescription")},
        
        // menus
        {"FileMenuAction.name",EcolegoLabels.FILE},
        {"FileMenuAction.mnemonic",new Integer(KeyEvent.VK_F)},
        {"FileMenuAction.shortDescription",EcolegoMessages.getString("ButtonBundle.OpenFileMenuDescription")},

        {"EditMenuAction.name",EcolegoLabels.EDIT},
        {"EditMenuAction.mnemonic",new Integer(KeyEvent.VK_E)},
        {"EditMenuAction.shortDescription",EcolegoMessages.getString("ButtonBundle.OpenEditMenuDescription")},

        {"SimulationMenuAction.name",EcolegoLabels.SIMULATION},
        {"SimulationMenuAction.mnemonic",new Integer(KeyEvent.VK_T)},
        {"SimulationMenuAction.shortDescription",EcolegoMessages.getString("ButtonBundle.OpenSimulationMenuDescription")},

        {"WindowMenuAction.name",EcolegoLabels.WINDOW},
        {"WindowMenuAction.mnemonic",new Integer(KeyEvent.VK_W)},
        {"WindowMenuAction.shortDescription",EcolegoMessages.getString("ButtonBundle.OpenWindowMenuDescription")},

        {"ScriptsMenuAction.name",EcolegoLabels.SCRIPT_INFO_TYPE},
        {"ScriptsMenuAction.mnemonic",new Integer(KeyEvent.VK_S)},
        {"ScriptsMenuAction.shortDescription",EcolegoMessages.getString("ButtonBundle.OpenScriptMenuDescription")},

        {"DebugMenuAction.name",EcolegoMessages.getString("ButtonBundle.DebugMenu")},
        {"DebugMenuAction.mnemonic",new Integer(KeyEvent.VK_D)},
        {"DebugMenuAction.shortDescription",EcolegoMessages.getString("ButtonBundle.DebugMenuDescription")},

        {"HelpMenuAction.name",EcolegoLabels.HELP},
        {"HelpMenuAction.mnemonic",new Integer(KeyEvent.VK_P)},
        {"HelpMenuAction.shortDescription",EcolegoMessages.getString("ButtonBundle.HelpMenuDescription")},
        
        // reset current layout
        {"ResetCurrentLayoutAction.name",EcolegoMessages.getString("ButtonBundle.ResetCurrentLayoutButton")},
        {"ResetCurrentLayoutAction.mnemonic",new Integer(KeyEvent.VK_R)},
        {"ResetCurrentLayoutAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ResetCurrentLayoutButtonDescription")},

        // reset all layouts
        {"ResetAllLayoutsAction.name",EcolegoMessages.getString("ButtonBundle.ResetAllLayoutsButton")},
        {"ResetAllLayoutsAction.mnemonic",new Integer(KeyEvent.VK_A)},
        {"ResetAllLayoutsAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ResetAllLayoutsButtonDescription")},

        // menu refresh
        {"RefreshAction.name",EcolegoLabels.REFRESH},
        {"RefreshAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK)},
        {"RefreshAction.mnemonic",new Integer(KeyEvent.VK_R)},
        {"RefreshAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Refresh16.png")},
        {"RefreshAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Refresh24.png")},
        {"RefreshAction.shortDescription",EcolegoMessages.getString("ButtonBundle.RefreshButtonDescription")},

        // menu home
        {"NavigateHomeAction.name",EcolegoLabels.HOME},
        {"NavigateHomeAction.mnemonic",new Integer(KeyEvent.VK_H)},
        {"NavigateHomeAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/NavigateHome16.png")},
        {"NavigateHomeAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/NavigateHome24.png")},

        // menu navigate back
        {"NavigateBackAction.name",EcolegoLabels.BACK},
        {"NavigateBackAction.mnemonic",new Integer(KeyEvent.VK_B)},
        {"NavigateBackAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/NavigateBack16.png")},
        {"NavigateBackAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/NavigateBack24.png")},

        // menu navigate forward
        {"NavigateForwardAction.name",EcolegoLabels.FORWARD},
        {"NavigateForwardAction.mnemonic",new Integer(KeyEvent.VK_W)},
        {"NavigateForwardAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/NavigateForward16.png")},
        {"NavigateForwardAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/NavigateForward24.png")},

        // open report action
        {"OpenReportAction.name",EcolegoLabels.OPEN},
        {"OpenReportAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK)},
        {"OpenReportAction.mnemonic",new Integer(KeyEvent.VK_O)},
        {"OpenReportAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Open16.png")},
        {"OpenReportAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Open24.png")},
        {"OpenReportAction.shortDescription",EcolegoMessages.getString("ButtonBundle.OpenReportButtonDescription")},

        // open pdf action
        {"OpenPDFAction.name",EcolegoMessages.getString("ButtonBundle.OpenPDFButton")},
        {"OpenPDFAction.mnemonic",new Integer(KeyEvent.VK_P)},
        {"OpenPDFAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/AdobeAcrobat16.png")},
        {"OpenPDFAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/AdobeAcrobat24.png")},
        {"OpenPDFAction.shortDescription",EcolegoMessages.getString("ButtonBundle.OpenPDFButtonDescription")},

        // save report action
        {"SaveReportAction.name",EcolegoLabels.SAVE},
        {"SaveReportAction.mnemonic",new Integer(KeyEvent.VK_V)},
        {"SaveReportAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK)},
        {"SaveReportAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Save16.png")},
        {"SaveReportAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Save24.png")},
        {"SaveReportAction.shortDescription",EcolegoMessages.getString("ButtonBundle.SaveReportButtonDescription")},

        // edit report action
        {"EditReportAction.name",EcolegoLabels.EDIT},
        {"EditReportAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK)},
        {"EditReportAction.mnemonic",new Integer(KeyEvent.VK_E)},
        {"EditReportAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Edit16.png")},
        {"EditReportAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Edit24.png")},
        {"EditReportAction.shortDescription",EcolegoMessages.getString("ButtonBundle.EditReportButtonDescription")},

        // edit report settings action
        {"EditReportSettingsAction.name",EcolegoLabels.SETTINGS},
        {"EditReportSettingsAction.mnemonic",new Integer(KeyEvent.VK_G)},
        {"EditReportSettingsAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/SimulationSettings16.png")},
        {"EditReportSettingsAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/SimulationSettings24.png")},
        {"EditReportSettingsAction.shortDescription",EcolegoMessages.getString("ButtonBundle.EditReportSettingsButtonDescription")},

        // recent files menu action
        {"RecentFilesAction.name",EcolegoMessages.getString("ButtonBundle.RecentFilesMenu") },
        {"RecentFilesAction.mnemonic",new Integer(KeyEvent.VK_R)},
        {"RecentFilesAction.shortDescription",EcolegoMessages.getString("ButtonBundle.RecentFilesMenuDescription")},

        // subversion action
        {"SubversionMenuAction.name",EcolegoLabels.SUBVERSION},
        {"SubversionMenuAction.mnemonic",new Integer(KeyEvent.VK_B)},

        // library menu action
        {"LibraryMenuAction.name",EcolegoLabels.LIBRARY},
        {"LibraryMenuAction.mnemonic",new Integer(KeyEvent.VK_L)},

        // glossary menu action
        {"GlossaryMenuAction.name",EcolegoLabels.GLOSSARY_TYPE},
        {"GlossaryMenuAction.mnemonic",new Integer(KeyEvent.VK_G)},

        // categories menu action
        {"CategoriesMenuAction.name","Categories"},
        {"CategoriesMenuAction.mnemonic",new Integer(KeyEvent.VK_C)},

        // import menu action
        {"ImportMenuAction.name",EcolegoLabels.IMPORT},
        {"ImportMenuAction.mnemonic",new Integer(KeyEvent.VK_I)},

        // export menu action
        {"ExportMenuAction.name",EcolegoLabels.EXPORT},
        {"ExportMenuAction.mnemonic",new Integer(KeyEvent.VK_E)},

        // export report settings
        {"ExportReportSettingsAction.name",EcolegoMessages.getString("ButtonBundle.ExportReportSettingsButton")},
        {"ExportReportSettingsAction.mnemonic",new Integer(KeyEvent.VK_S)},
        {"ExportReportSettingsAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Save16.png")},
        {"ExportReportSettingsAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Save24.png")},
        {"ExportReportSettingsAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ExportReportSettingsButtonDescription")},

        // import report settings
        {"ImportReportSettingsAction.name",EcolegoMessages.getString("ButtonBundle.ImportReportSettingsButton")},
        {"ImportReportSettingsAction.mnemonic",new Integer(KeyEvent.VK_O)},
        {"ImportReportSettingsAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Open16.png")},
        {"ImportReportSettingsAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Open24.png")},
        {"ImportReportSettingsAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ImportReportSettingsButtonDescription")},
  
        // goto error menu
        {"GotoErrorAction.name", EcolegoLabels.OPEN},
        {"GotoErrorAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/GotoError16.png")},
        {"GotoErrorAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/GotoError24.png")},
        {"GotoErrorAction.shortDescription", EcolegoMessages.getString("ButtonBundle.GotoErrorButtonDescription")},
        {"GotoErrorAction.mnemonic",new Integer(KeyEvent.VK_O)},

        // toggle hierarchical view
        {"ToggleHierarchicalViewAction.name",EcolegoMessages.getString("ButtonBundle.HierarchicalViewButton")},
        {"ToggleHierarchicalViewAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/TreeView16.png")},
        {"ToggleHierarchicalViewAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/TreeView24.png")},
        {"ToggleHierarchicalViewAction.shortDescription",EcolegoMessages.getString("ButtonBundle.HierarchicalViewButtonDescription")},

        // toggle flat view
        {"ToggleFlatViewAction.name",EcolegoMessages.getString("ButtonBundle.FlatViewButton")},
        {"ToggleFlatViewAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/ListView16.png")},
        {"ToggleFlatViewAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/ListView24.png")},
        {"ToggleFlatViewAction.shortDescription",EcolegoMessages.getString("ButtonBundle.FlatViewButtonDescription")},

        // create library folder
        {"CreateLibraryFolderAction.name",EcolegoLabels.NEW},
        {"CreateLibraryFolderAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_N,KeyEvent.CTRL_MASK)},
        {"CreateLibraryFolderAction.mnemonic", new Integer(KeyEvent.VK_N)},
        {"CreateLibraryFolderAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/New16.png")},
        {"CreateLibraryFolderAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/New24.png")},
        {"CreateLibraryFolderAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateLibraryFolderButtonDescription")},

        // export library folder
        {"ExportLibraryAction.name",EcolegoLabels.dottify(EcolegoLabels.EXPORT)},
        {"ExportLibraryAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_N,KeyEvent.CTRL_MASK)},
        {"ExportLibraryAction.mnemonic", new Integer(KeyEvent.VK_E)},
        {"ExportLibraryAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Export16.png")},
        {"ExportLibraryAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Export24.png")},
        {"ExportLibraryAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ExportLibraryButtonDescription")},

        // import library folder
        {"ImportLibraryAction.name",EcolegoLabels.dottify(EcolegoLabels.IMPORT)},
        {"ImportLibraryAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_N,KeyEvent.CTRL_MASK)},
        {"ImportLibraryAction.mnemonic", new Integer(KeyEvent.VK_M)},
        {"ImportLibraryAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Import16.png")},
        {"ImportLibraryAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Import24.png")},
        {"ImportLibraryAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ImportLibraryButtonDescription")},

        // manage library action
        {"ManageLibraryAction.name",EcolegoMessages.getString("ButtonBundle.ManageLibraryButton")},
        {"ManageLibraryAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/DocumentView16.png")},
        {"ManageLibraryAction.mnemonic",new Integer(KeyEvent.VK_M)},

        // synchronize with library action
        {"SynchronizeWithLibraryAction.name",EcolegoMessages.getString("ButtonBundle.SynchronizeWithLibraryButton")},

        // add to library folder
        {"AddToLibraryAction.name",EcolegoMessages.getString("ButtonBundle.AddToLibraryButton")},
        {"AddToLibraryAction.mnemonic",new Integer(KeyEvent.VK_A)},

        // get from library folder
        {"GetFromLibraryAction.name",EcolegoMessages.getString("ButtonBundle.GetFromLibraryButton")},
        {"GetFromLibraryAction.mnemonic",new Integer(KeyEvent.VK_G)},
        {"GetFromLibraryAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK)},

        // add again from library folder
        {"AddAgainFromLibraryAction.name","Add again"},
        {"AddAgainFromLibraryAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK | InputEvent.ALT_MASK | InputEvent.SHIFT_MASK)},

        // replace with library item
        {"ReplaceWithLibraryAction.name",EcolegoMessages.getString("ButtonBundle.ReplaceWithLibraryItemButton")},

        // select library folder
        {"SelectLibraryFolderAction.name",
            EcolegoLabels.dottify(EcolegoMessages.getString("ButtonBundle.SelectLibraryFolderButton"))
        },
        {"SelectLibraryFolderAction.mnemonic",new Integer(KeyEvent.VK_S)},
        {"SelectLibraryFolderAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Refresh16.png")},
        {"SelectLibraryFolderAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Refresh24.png")},

        // add new glossary action
        {"CreateGlossaryAction.name",EcolegoLabels.dottify(Labels.NEW)},
        {"CreateGlossaryAction.mnemonic",new Integer(KeyEvent.VK_C)},
        {"CreateGlossaryAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/New16.png")},
        {"CreateGlossaryAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/New24.png")},

        // open glossary action
        {"OpenGlossaryAction.name",EcolegoLabels.dottify(Labels.OPEN)},
        {"OpenGlossaryAction.mnemonic",new Integer(KeyEvent.VK_O)},
        {"OpenGlossaryAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Open16.png")},
        {"OpenGlossaryAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Open24.png")},

        // save glossary action
        {"SaveGlossaryAction.name",EcolegoLabels.dottify(Labels.SAVE)},
        {"SaveGlossaryAction.mnemonic",new Integer(KeyEvent.VK_S)},
        {"SaveGlossaryAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/SaveAs16.png")},
        {"SaveGlossaryAction.largeIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/SaveAs24.png")},

        // database action
        {"DatabaseAction.name",EcolegoLabels.DATABASE},
        {"DatabaseAction.mnemonic",new Integer(KeyEvent.VK_D)},
        {"DatabaseAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/DatabaseView16.png")},
        {"DatabaseAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/DatabaseView24.png")},
        {"DatabaseAction.shortDescription",EcolegoLabels.DATABASE},

        // add action
        {"AddAction.name",EcolegoLabels.ADD},
        {"AddAction.mnemonic",new Integer(KeyEvent.VK_A)},
        {"AddAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Add16.png")},
        {"AddAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Add24.png")},

        // add many action
        {"AddManyAction.name","Add many"},
        {"AddManyAction.mnemonic",new Integer(KeyEvent.VK_M)},
        {"AddManyAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/AddMany16.png")},
        {"AddManyAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/AddMany24.png")},

        // remove action
        {"RemoveAction.name",EcolegoLabels.REMOVE},
        {"RemoveAction.mnemonic",new Integer(KeyEvent.VK_R)},
        {"RemoveAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Delete16.png")},
        {"RemoveAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Delete24.png")},

        // format actions
        {"BoldAction.name",""},
        {"BoldAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Bold16.png")},

        {"UnderlineAction.name",""},
        {"UnderlineAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Underline16.png")},

        {"ItalicAction.name",""},
        {"ItalicAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Italic16.png")},

        {"HeaderAction.name",""},
        {"HeaderAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Header16.png")},

        {"UnorderedListAction.name",""},
        {"UnorderedListAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/UnorderedList16.png")},

        {"OrderedListAction.name",""},
        {"OrderedListAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/OrderedList16.png")},

        {"UndoAction.name",""},
        {"UndoAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/NavigateBack16.png")},

        {"RedoAction.name",""},
        {"RedoAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/NavigateForward16.png")},

        {"SubscriptAction.name",""},
        {"SubscriptAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Subscript16.png")},

        {"StrikethroughAction.name",""},
        {"StrikethroughAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Strikethrough16.png")},

        {"SuperscriptAction.name",""},
        {"SuperscriptAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Superscript16.png")},

        // move actions
        {"MoveAutoAction.name",""},
        {"MoveAutoAction.shortDescription", EcolegoMessages.getString("ButtonBundle.MoveAutoButton")},
        {"MoveAutoAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/misc/MoveAuto16.png")},

        {"MoveRightAction.name",""},
        {"MoveRightAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/misc/MoveRight16.png")},

        {"MoveAllRightAction.name",""},
        {"MoveAllRightAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/misc/MoveAllRight16.png")},

        {"MoveLeftAction.name",""},
        {"MoveLeftAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/misc/MoveLeft16.png")},

        {"MoveAllLeftAction.name",""},
        {"MoveAllLeftAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/misc/MoveAllLeft16.png")},

        {"MoveUpAction.name",""},
        {"MoveUpAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/misc/MoveUp16.png")},

        {"MoveDownAction.name",""},
        {"MoveDownAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/misc/MoveDown16.png")},

        {"SwitchAction.name",""},
        {"SwitchAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/misc/Switch16.png")},

        // create action
        {"CreateAction.name",EcolegoLabels.CREATE},
        {"CreateAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_N,KeyEvent.CTRL_MASK)},
        {"CreateAction.mnemonic", new Integer(KeyEvent.VK_C)},
        {"CreateAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/New16.png")},
        {"CreateAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/New24.png")},
        {"CreateAction.shortDescription",EcolegoLabels.CREATE},

        // toggle on graph
        {"ToggleVisibleOnGraphAction.name",EcolegoMessages.getString("ButtonBundle.ToggleVisibleOnGraphButton")},
        {"ToggleVisibleOnGraphAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ToggleVisibleOnGraphButtonDescription")},
        {"ToggleVisibleOnGraphAction.mnemonic",new Integer(KeyEvent.VK_G)},

        // toggle enabled
        {"ToggleEnabledAction.name",EcolegoMessages.getString("ButtonBundle.ToggleEnabledButton")},
        {"ToggleEnabledAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ToggleEnabledButtonDescription")},
        {"ToggleEnabledAction.mnemonic",new Integer(KeyEvent.VK_D)},

        // toggle visible
        {"ToggleVisibleAction.name",EcolegoMessages.getString("ButtonBundle.ToggleVisibleButton")},
        {"ToggleVisibleAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ToggleVisibleButtonDescription")},
        {"ToggleVisibleAction.mnemonic",new Integer(KeyEvent.VK_S)},

        // toggle editable
        {"ToggleEditableAction.name",EcolegoMessages.getString("ButtonBundle.ToggleEditableButton")},
        {"ToggleEditableAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ToggleEditableButtonDescription")},
        {"ToggleEditableAction.mnemonic",new Integer(KeyEvent.VK_N)},

        // toggle pinned
        {"TogglePinnedAction.name",EcolegoMessages.getString("ButtonBundle.TogglePinnedButton")},
        {"TogglePinnedAction.mnemonic",new Integer(KeyEvent.VK_P)},

        // toggle input
        {"ToggleInputAction.name",EcolegoMessages.getString("ButtonBundle.ToggleInputButton")},
        {"ToggleInputAction.mnemonic",new Integer(KeyEvent.VK_I)},

        // toggle output
        {"ToggleOutputAction.name",EcolegoMessages.getString("ButtonBundle.ToggleOutputButton")},
        {"ToggleOutputAction.mnemonic",new Integer(KeyEvent.VK_O)},

        // merge action action
        {"MergeAction.name",Labels.MERGE},
        {"MergeAction.mnemonic",new Integer(KeyEvent.VK_M)},

        // extract general variable
        {"ExtractGeneralVariableAction.name","Extract general variable"},
        {"ExtractGeneralVariableAction.mnemonic",new Integer(KeyEvent.VK_G)},

        // add tag
        {"AddTagAction.name","Add tag..."},
        {"AddTagAction.mnemonic",new Integer(KeyEvent.VK_A)},

        // remove tag
        {"RemoveTagAction.name","Remove tag..."},
        {"RemoveTagAction.mnemonic",new Integer(KeyEvent.VK_R)},

        // add comment
        {"AddCommentAction.name","Add comment..."},
        {"AddCommentAction.mnemonic",new Integer(KeyEvent.VK_M)},

        // remove comment
        {"RemoveCommentAction.name","Remove comment..."},
        {"RemoveCommentAction.mnemonic",new Integer(KeyEvent.VK_E)},

        // resolve comment
        {"ResolveCommentAction.name","Resolve comment..."},
        {"ResolveCommentAction.mnemonic",new Integer(KeyEvent.VK_E)},

        // set category
        {"SetCategoryAction.name","Set category..."},
        {"SetCategoryAction.mnemonic",new Integer(KeyEvent.VK_S)},

        // remove category
        {"RemoveCategoryAction.name","Remove category"},
        {"RemoveCategoryAction.mnemonic",new Integer(KeyEvent.VK_C)},

        // edit action
        {"EditAction.name",EcolegoLabels.dottify(EcolegoLabels.EDIT)},
        {"EditAction.mnemonic",new Integer(KeyEvent.VK_E)},
        {"EditAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK)},
        {"EditAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Edit16.png")},
        {"EditAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Edit24.png")},
        {"EditAction.shortDescription",EcolegoMessages.getString("ButtonBundle.EditButtonDescription")},

        // find action
        {"FindAction.name",EcolegoLabels.dottify(EcolegoLabels.FIND)},
        {"FindAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK)},
        {"FindAction.mnemonic",new Integer(KeyEvent.VK_F)},
        {"FindAction.shortDescription",EcolegoMessages.getString("ButtonBundle.FindButtonButtonDescription")},

        // find references action
        {"FindReferencesAction.name",EcolegoMessages.getString("ButtonBundle.FindReferencesButton")},
        {"FindReferencesAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ButtonBundle.FindReferencesButtonDescription")},
        {"FindReferencesAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/FindReferences16.png")},

        // replace action
        {"ReplaceAction.name",EcolegoLabels.dottify(EcolegoLabels.REPLACE)},
        {"ReplaceAction.mnemonic",new Integer(KeyEvent.VK_R)},
        {"ReplaceAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ReplaceButtonDescription")},
        {"ReplaceAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Replace16.png")},
        {"ReplaceAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Replace24.png")},

        // filter action action
        {"FilterAction.name",EcolegoLabels.FILTER},
        {"FilterAction.mnemonic",new Integer(KeyEvent.VK_L)},
        {"FilterAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Filter16.png")},
        {"FilterAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Filter24.png")},
        {"FilterAction.shortDescription",EcolegoMessages.getString("ButtonBundle.FilterButtonDescription")},

        // print action
        {"PrintAction.name",EcolegoLabels.dottify(EcolegoLabels.PRINT)},
        {"PrintAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Print16.png")},
        {"PrintAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Print24.png")},
        {"PrintAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_P,InputEvent.CTRL_MASK)},
        {"PrintAction.mnemonic",new Integer(KeyEvent.VK_P)},

        // select all
        {"SelectAllAction.name",EcolegoMessages.getString("ButtonBundle.SelectAllButton")},
        {"SelectAllAction.mnemonic",new Integer(KeyEvent.VK_S)},
        {"SelectAllAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK)},
        {"SelectAllAction.shortDescription",EcolegoMessages.getString("ButtonBundle.SelectAllButtonDescription")},

        // convert
        {"ConvertAction.name",EcolegoLabels.dottify(EcolegoLabels.CONVERT)},
        {"ConvertAction.mnemonic",new Integer(KeyEvent.VK_C)},
        {"ConvertAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ConvertButtonDescription")},

        // convert to subsystem
        {"ConvertToSubSystemAction.name",EcolegoMessages.getString("ButtonBundle.ConvertToSubSystemButton")},
        {"ConvertToSubSystemAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ConvertToSubSystemButtonDescription")},

        // convert to group
        {"ConvertToGroupAction.name",EcolegoMessages.getString("ButtonBundle.ConvertToGroupButton")},
        {"ConvertToGroupAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ConvertToGroupButtonDescription")},

        // toggle filter
        {"ToggleFilterAction.name",EcolegoMessages.getString("ButtonBundle.ToggleFilterButton")},
        {"ToggleFilterAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Edit16.png")},
        {"ToggleFilterAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Edit24.png")},
        {"ToggleFilterAction.mnemonic",new Integer(KeyEvent.VK_G)},
        {"ToggleFilterAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ToggleFilterButtonDescription")},

        // add file
        {"AddFileAction.name",EcolegoLabels.dottify(EcolegoLabels.ADD)},
        {"AddFileAction.mnemonic",new Integer(KeyEvent.VK_D)},
        {"AddFileAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/New16.png")},
        {"AddFileAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/New24.png")},
        {"AddFileAction.shortDescription",EcolegoMessages.getString("ButtonBundle.AddFileButtonDescription")},

        // add document
        {"AddDocumentAction.name",EcolegoMessages.getString("ButtonBundle.AddDocumentButton")},
        {"AddDocumentAction.mnemonic",new Integer(KeyEvent.VK_A)},

        // open document
        {"OpenDocumentAction.name",EcolegoMessages.getString("ButtonBundle.OpenDocumentButton")},
        {"OpenDocumentAction.mnemonic",new Integer(KeyEvent.VK_O)},
        {"OpenDocumentAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Open16.png")},
        {"OpenDocumentAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Open24.png")},

        // add document from SVN
        {"AddDocumentFromSVNAction.name",EcolegoMessages.getString("ButtonBundle.AddDocumentFromSVNButton")},
        {"AddDocumentFromSVNAction.mnemonic",new Integer(KeyEvent.VK_S)},
        {"AddDocumentFromSVNAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/SVN16.png")},
        {"AddDocumentFromSVNAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/SVN24.png")},

        // update document from SVN
        {"UpdateDocumentFromSVNAction.name",EcolegoMessages.getString("ButtonBundle.UpdateDocumentFromSVNButton")},
        {"UpdateDocumentFromSVNAction.mnemonic",new Integer(KeyEvent.VK_U)},
        {"UpdateDocumentFromSVNAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/SVN16.png")},
        {"UpdateDocumentFromSVNAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/SVN24.png")},

        // add script
        {"AddScriptAction.name",EcolegoLabels.dottify(EcolegoLabels.ADD)},
        {"AddScriptAction.mnemonic",new Integer(KeyEvent.VK_A)},

        // remove files
        {"RemoveFileAction.name",EcolegoLabels.REMOVE},
        {"RemoveFileAction.mnemonic",new Integer(KeyEvent.VK_R)},
        {"RemoveFileAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Delete16.png")},
        {"RemoveFileAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Delete24.png")},
        {"RemoveFileAction.shortDescription",EcolegoMessages.getString("ButtonBundle.RemoveFileButtonDescription")},

        {"SearchAction.name",EcolegoLabels.SEARCH},
        {"SearchAction.mnemonic",new Integer(KeyEvent.VK_H)},
        {"SearchAction.shortDescription",EcolegoLabels.SEARCH},

        {"ShowBriefInfoAction.name",EcolegoLabels.BRIEF},
        {"ShowFullInfoAction.name",EcolegoLabels.FULL},

        {"SwapRowColumnAction.name",EcolegoMessages.getString("ButtonBundle.SwapRowColumnButton")},
        {"SwapRowColumnAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/misc/TransposeTable10.png")},
        {"SwapRowColumnAction.mnemonic",new Integer(KeyEvent.VK_S)},
        {"SwapRowColumnAction.shortDescription",EcolegoMessages.getString("ButtonBundle.SwapRowColumnButtonDescription")},

        {"ExportArchiveAction.name",EcolegoMessages.getString("ButtonBundle.ExportArchiveButton")},
        {"ExportArchiveAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ExportArchiveButtonDescription")},

        {"ImportArchiveAction.name",EcolegoMessages.getString("ButtonBundle.ImportArchiveButton")},
        {"ImportArchiveAction.shortDescription",EcolegoMessages.getString("ButtonBundle.ImportArchiveButtonDescription")},

        // simple actions
        {"HideMatchedBlocksAction.name",EcolegoMessages.getString("ButtonBundle.HideMatchedButton")},
        {"HideMatchedBlocksAction.shortDescription",EcolegoMessages.getString("ButtonBundle.HideMatchedButtonDescription")},

        {"HideCompartmentsAction.name",EcolegoMessages.getString("ButtonBundle.HideUncommonTypesButton")},
        {"HideCompartmentsAction.shortDescription",EcolegoMessages.getString("ButtonBundle.HideUncommonTypesButtonDescription")+"compartments, transfers, inputs, outputs etc."},

        {"CreateHalflifeParameterAction.name",EcolegoMessages.getString("ButtonBundle.CreateHalflifeParameterButton")},
        {"CreateHalflifeParameterAction.shortDescription",EcolegoMessages.getString("ButtonBundle.CreateHalflifeParameterButtonDescription")}

    };

    /**
     * The constructor does nothing besides chaining the parent. By the time its body runs, the
     * contents field initializer has already built every row, so any exception from a message or
     * icon lookup surfaces here during construction.
     */
    public ButtonBundle()
    {
        // A new instance of the library's ButtonBundle is created for every instance of this class
        // and becomes the fallback for keys not listed here. Because it is attached here instead
        // of being found through ResourceBundle.getBundle's name-based chain, the fallback stays
        // in place however this bundle is obtained. For example, a lookup of a key absent from
        // contents is passed to the parent, and a MissingResourceException is thrown only if the
        // parent chain also lacks it.
        setParent(new se.belbezo.facilialib.resources.ButtonBundle());
    }

    /**
     * ListResourceBundle calls this method lazily, on the first key lookup, and copies the pairs
     * into its internal map. Changes made to the array after that first lookup therefore do not
     * affect the values the bundle returns.
     */
    public Object[][] getContents()
    {
        // Returns the instance's own array rather than a copy, so every caller shares the same
        // rows and can modify them, as the array elements are not final.
        return contents;
    }

    /**
     * Development check that builds the bundle once and scans its rows for null keys or values,
     * the entries that would make the first ListResourceBundle lookup throw. It reads the contents
     * field directly and never performs a lookup, so a null entry is reported instead of causing a
     * NullPointerException. If no row contains a null, it prints nothing.
     */
    public static void main(String[] args) throws Exception
    {
        // Runs before the bundle is constructed, so whatever it prepares is already in place when
        // the contents initializer calls EcolegoMessages.getString, Resources.getImageIcon and the
        // label constants.
        Initializer.init();
        // Constructing the bundle evaluates the full table. An exception from any row's lookup
        // propagates out of main, which declares throws Exception, before the scan begins.
        ButtonBundle bundle = new ButtonBundle();

        // Walks every row in table order. Each row is assumed to have exactly two elements, index
        // 0 for the key and index 1 for the value, and a shorter row would throw
        // ArrayIndexOutOfBoundsException here.
        for(int i=0;i<bundle.contents.length;i++)
        {
            // Flags a row if either half is null and prints it as "key:value" through string
            // concatenation, which renders null as "null". For example, a row {"X.name", null}
            // prints "X.name:null", and a row with a null key prints "null:" followed by the
            // value's toString. Rows whose value is the empty string are not null and are not
            // reported.
            if(bundle.contents[i][0]==null || bundle.contents[i][1]==null)
                System.out.println(bundle.contents[i][0]+":"+bundle.contents[i][1]);
        }
    }
}
