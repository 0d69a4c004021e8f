/*
 * Results view for sensitivity analysis that lists only outputs, builds quick charts and tables
 * for a chosen analysis method, and owns the toolbar actions for running the analysis and creating
 * correlation, tornado and Morris presentations. createActions registers the action instances in
 * the shared ActionRepository under the string keys declared below. getActions and updateActions
 * later look them up by those keys, so registration has to come first. Action enablement is
 * recomputed from the current project and output selection whenever the selection manager reports
 * a change to the selected output references.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.resultViews;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;

import javax.swing.Action;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.AnalysisMethodInfo;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.actions.CreateCorrelationPieChartAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateCorrelationTableAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateCorrelationTimeChartAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateMorrisChartAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateTornadoChartAction;
import se.belbezo.ecolego.ui.workbench.views.AbstractView;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions.CreateResultsCorrelationOverviewTableAction;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions.CreateResultsCorrelationPieChartAction;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions.CreateResultsCorrelationTableaction;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions.CreateResultsCorrelationTimeChartAction;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions.CreateResultsMorrisChart;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions.CreateResultsTornadoChart;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions.ExportSAResultsAction;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions.RunSAAction;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.resources.Resources;

public class SensitivityResultView extends AbstractResultSensView {
    /**
     * Keys under which the actions are registered in ActionRepository and fetched from it again; a
     * key changed here changes the lookup everywhere the constant is used.
     */
    public static final String ACTION_SENS_CALCULATE_RESULTS = "CalculateSAResults";
    public static final String ACTION_SENS_EXPORT_RESULTS = "ExportSAResults";
    public static final String ACTION_SENS_RUN_ALL = "run-all-SA";
    public static final String ACTION_SENS_CREATE_CORRELATION_OVERVIEW_TABLE = "sens-create-correlation-overview-table";
    public static final String ACTION_SENS_CREATE_CORRELATION_TABLE = "sens-create-correlation-table";
    public static final String ACTION_SENS_CREATE_CORRELATION_PIE_CHART = "sens-create-correlation-pie-chart";
    public static final String ACTION_SENS_CREATE_CORRELATION_TIME_CHART = "sens-create-correlation-time-chart";
    public static final String ACTION_SENS_CREATE_MORRIS_CHART = "sens-create-morris-chart";
    public static final String ACTION_SENS_CREATE_TORNADO_CHART = "sens-create-tornado-chart";

    public final static String ID = "ResultsView";
    /**
     * Resolved once, when the class loads, from the message bundle.
     */
    public final static String TITLE = EcolegoMessages.getString("ResultSensView.Title"); //$NON-NLS-1$

    /**
     * Kept in a field so the listener registered with the selection manager stays reachable from
     * the view.
     */
    private final PropertyChangeListener nodeSelectionChangeHandler;

    /**
     * The super call limits the filtered result view to outputs.
     */
    public SensitivityResultView() {
        super(ID, TITLE, Resources
                .getImageIcon("se/belbezo/ecolego/resources/images/toolbar/ChartView24.png"), //$NON-NLS-1$
                ResultFilteredView.EShownObject.OUTPUTS_ONLY);
        // Passes null as the old project and the current selection as the new one, so the view
        // starts in step with whatever project is already selected.
        notifyProjectChanged(null, EcolegoWorkbench.getSelectionManager().getSelectedProject());
        // Starts the filter on the first entry of its type combo box.
        getResultView().getFilterView().getTypeComboBox().setSelectedIndex(0);

        // Any change to the selected output references re-runs updateActions, so the chart and
        // table actions follow the selection.
        nodeSelectionChangeHandler = new PropertyChangeListener() {

            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                updateActions();
            }
        };

        EcolegoWorkbench.getSelectionManager()
                .addPropertyChangeListener("selected-output-references",
                        nodeSelectionChangeHandler);

    }

    /**
     * MORRIS gets a Morris chart, and every other method, null included, gets a tornado chart.
     * Either way, the chart name then gets the method's display name as a prefix.
     */
    @Override
    public Chart createSensQuickChart(AnalysisMethodInfo methodInfo, OutputReference[] refs, PresentationModel presmodel) {
        Chart chart;
        if (methodInfo == AnalysisMethodInfo.MORRIS) {
            chart = presmodel.getFactory().createMorrisChart(refs);
        } else {
            chart = presmodel.getFactory().createTornadoChart(refs);
        }
        nameChart(chart, methodInfo);
        return chart;
    }

    /**
     * A correlation table is built over all refs whatever their count. refs is dereferenced for
     * its length, so it must not be null.
     */
    @Override
    public Table createSensQuickTable(AnalysisMethodInfo methodInfo, OutputReference[] refs, PresentationModel presmodel) {

        Table table = null;
        if (refs.length == 1) {
            table = presmodel.getFactory().createCorrelationTable(refs);
        } else {
            table = presmodel.getFactory().createCorrelationTable(refs);
        }

        nameTable(table, methodInfo);

        return table;
    }

    /**
     * Renames to display name, a space, then the old name; for example, display name "M" and old
     * name "Out" give "M Out". Any exception, including a veto or a null methodInfo, restores the
     * old name, and a veto on the restore is swallowed, so renaming failures never escape.
     */
    private void nameChart(Chart t, AnalysisMethodInfo methodInfo) {
        String oldName = t.getName();
        try {
            t.setName(methodInfo.getDisplayName() + " " + oldName);
        } catch (Exception e) {
            try {
                t.setName(oldName);
            } catch (PropertyVetoException e1) {
            }
        }
    }

    /**
     * Same renaming and fallback as nameChart, applied to a table.
     */
    private void nameTable(Table t, AnalysisMethodInfo methodInfo) {
        String oldName = t.getName();
        try {
            t.setName(methodInfo.getDisplayName() + " " + oldName);
        } catch (Exception e) {
            try {
                t.setName(oldName);
            } catch (PropertyVetoException e1) {
            }
        }

    }

    /**
     * super.createActions runs first, so the inherited actions exist before these are added. Each
     * new instance replaces whatever was registered under its key. The returned array comes from
     * getActions, which reads the repository back. The export action is registered but is not
     * among the returned actions.
     */
    @Override
    public Action[] createActions() {
        super.createActions();

        Action runSAAction = new RunSAAction();
        Action exportSAResultsAction = new ExportSAResultsAction();
        CreateResultsCorrelationOverviewTableAction createCorrelationOverviewTableAction = new CreateResultsCorrelationOverviewTableAction();
        CreateCorrelationTableAction createCorrelationTableAction = new CreateResultsCorrelationTableaction();
        CreateCorrelationPieChartAction createCorrelationPieChartAction = new CreateResultsCorrelationPieChartAction();
        CreateCorrelationTimeChartAction createCorrelationTimeChartAction = new CreateResultsCorrelationTimeChartAction();
        CreateMorrisChartAction createMorrisChart = new CreateResultsMorrisChart();
        CreateTornadoChartAction createTornadoChart = new CreateResultsTornadoChart();

        ActionRepository.registerAction(ACTION_SENS_RUN_ALL, runSAAction);
        ActionRepository.registerAction(ACTION_SENS_EXPORT_RESULTS, exportSAResultsAction);
        ActionRepository.registerAction(ACTION_SENS_CREATE_CORRELATION_OVERVIEW_TABLE,
                createCorrelationOverviewTableAction);
        ActionRepository.registerAction(ACTION_SENS_CREATE_CORRELATION_TABLE, createCorrelationTableAction);
        ActionRepository.registerAction(ACTION_SENS_CREATE_CORRELATION_PIE_CHART, createCorrelationPieChartAction);
        ActionRepository.registerAction(ACTION_SENS_CREATE_CORRELATION_TIME_CHART, createCorrelationTimeChartAction);
        ActionRepository.registerAction(ACTION_SENS_CREATE_TORNADO_CHART, createTornadoChart);
        ActionRepository.registerAction(ACTION_SENS_CREATE_MORRIS_CHART, createMorrisChart);
        return getActions();

    }

    /**
     * Looks each action up by key, so it returns the instances registered by createActions. The
     * array order is run-all, correlation table, overview table, pie chart, time chart, tornado
     * chart, Morris chart.
     */
    @Override
    public Action[] getActions() {
        new ExportSAResultsAction();
        Action runAllAction = ActionRepository.get(ACTION_SENS_RUN_ALL);
        Action createCorrelationOverviewTableAction = ActionRepository
                .get(ACTION_SENS_CREATE_CORRELATION_OVERVIEW_TABLE);
        Action createCorrelationTableAction = ActionRepository
                .get(ACTION_SENS_CREATE_CORRELATION_TABLE);
        Action createCorrelationPieChartAction = ActionRepository
                .get(ACTION_SENS_CREATE_CORRELATION_PIE_CHART);
        Action createCorrelationTimeChartAction = ActionRepository
                .get(ACTION_SENS_CREATE_CORRELATION_TIME_CHART);
        Action createMorrisChartAction = ActionRepository
                .get(ACTION_SENS_CREATE_MORRIS_CHART);
        Action createTornadoChartAction = ActionRepository
                .get(ACTION_SENS_CREATE_TORNADO_CHART);

        ArrayList<Action> actions = new ArrayList<Action>();
        actions.add(runAllAction);
        actions.add(createCorrelationTableAction);
        actions.add(createCorrelationOverviewTableAction);
        actions.add(createCorrelationPieChartAction);
        actions.add(createCorrelationTimeChartAction);
        actions.add(createTornadoChartAction);
        actions.add(createMorrisChartAction);

        EcolegoWorkbench.getSelectionManager().getSelectedProject();
        EcolegoWorkbench.getSelectionManager().getSelectedOutputReference();

        return actions.toArray(new Action[0]);
    }

    @Override
    public String getId() {
        return ID;
    }

    /**
     * Supplies no main view.
     */
    @Override
    public AbstractView createMainView() {
        return null;
    }

    /**
     * Every flag requires a selected project, so with no project each action below is disabled.
     * hasParameters also requires validModel, so run-all needs a valid model that has sensitivity
     * parameters. For example, a valid model without parameters leaves run-all off, while the
     * output actions still follow the selection.
     */
    @Override
    public void updateActions() {
        EcolegoProject project = EcolegoWorkbench.getSelectionManager().getSelectedProject();
        boolean projectSelected = project != null;
        boolean resultsAvailable = projectSelected && hasResults(project);
        boolean validModel = projectSelected && isValidModel(project);
        boolean hasParameters = projectSelected && validModel && hasSensitivityParameters(project);
        boolean outputsSelected = projectSelected && isOutputSelected(project);
        boolean oneDimOutputSelected = projectSelected && isOneDimOutputSelected(project);

        // The overview table needs a one-dimensional output to be selected, a narrower condition
        // than the one for the other creation actions.
        ActionRepository.get(ACTION_SENS_CREATE_CORRELATION_OVERVIEW_TABLE).setEnabled(oneDimOutputSelected);
        ActionRepository.get(ACTION_SENS_RUN_ALL).setEnabled(validModel && hasParameters);
        ActionRepository.get(ACTION_SENS_CREATE_CORRELATION_PIE_CHART).setEnabled(outputsSelected);
        ActionRepository.get(ACTION_SENS_CREATE_CORRELATION_TABLE).setEnabled(outputsSelected);
        ActionRepository.get(ACTION_SENS_CREATE_CORRELATION_TIME_CHART).setEnabled(outputsSelected);
        // The method is read only when a project exists. With no project it is null, which never
        // equals MORRIS, so the Morris chart stays disabled.
        AnalysisMethodInfo method = project != null ? project.getDataModel().getSensitivityAnalysisSettings().getMethod() : null;
        ActionRepository.get(ACTION_SENS_CREATE_MORRIS_CHART).setEnabled(method == AnalysisMethodInfo.MORRIS && outputsSelected);
        ActionRepository.get(ACTION_SENS_CREATE_TORNADO_CHART).setEnabled(outputsSelected);
        // Sample generation follows whether the project has results, not the output selection.
        // This action is fetched by a literal key rather than by a constant of this class.
        ActionRepository.get("GenerateOutputSamples").setEnabled(resultsAvailable);
    }

}
