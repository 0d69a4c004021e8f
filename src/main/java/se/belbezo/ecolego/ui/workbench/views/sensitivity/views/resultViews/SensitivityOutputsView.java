/*
 * Sensitivity-analysis view for the output side. createActions makes nine actions and registers
 * each one in ActionRepository under a key constant. updateActions later fetches them by those
 * keys and sets their enabled state from the selected project. The view asks for
 * INPUTS_AND_OUTPUTS, so its tree can hold both sampled inputs and simulated outputs. Quick charts
 * and tables for a selection are time charts and time tables, built by the presentation model's
 * factory.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.resultViews;

import javax.swing.Action;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.AnalysisMethodInfo;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.samplesIO.SamplesReader;
import se.belbezo.ecolego.io.samplesIO.SamplesWriter;
import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.actions.CreateHistogramAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateRawDataTableAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateScatterChartAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateStatisticsTableAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateTimeChartAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateTimeTableAction;
import se.belbezo.ecolego.ui.workbench.views.AbstractView;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions.CreateOutputsHistogramAction;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions.CreateOutputsRawDataTableAction;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions.CreateOutputsScatterChartAction;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions.CreateOutputsStatisticsTableAction;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions.CreateOutputsTimeChartAction;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions.CreateOutputsTimeTableAction;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions.ExportSamplesAction;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions.ImportSamplesAction;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions.SimulateOutputSamplesAction;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.resources.Resources;

public class SensitivityOutputsView extends AbstractResultSensView {
	/**
	 * Registration keys. Each is used once in createActions and once in updateActions, so the two
	 * uses must match.
	 */
	public static final String ACTION_SENS_GENERATE_OUTPUT_SAMPLES = "GenerateOutputSamples"; //$NON-NLS-1$
	public static final String ACTION_SENS_IMPORT_OUTPUT_SAMPLES = "ImportOutputSamples"; //$NON-NLS-1$
	public static final String ACTION_SENS_EXPORT_OUTPUT_SAMPLES = "ExportOutputSamples"; //$NON-NLS-1$
	public static final String ACTION_SENS_OUTPUTS_CREATE_SCATTER_CHART = "sens-outputs-create-scatter-chart"; //$NON-NLS-1$
	public static final String ACTION_SENS_OUTPUTS_CREATE_HISTOGRAM_CHART = "sens-outputs-create-histogram-chart"; //$NON-NLS-1$
	public static final String ACTION_SENS_OUTPUTS_CREATE_TIME_CHART = "sens-outputs-create-time-chart"; //$NON-NLS-1$
	public static final String ACTION_SENS_OUTPUTS_CREATE_STATISTICS_TABLE = "sens-outputs-create-statistics-table"; //$NON-NLS-1$
	public static final String ACTION_SENS_OUTPUTS_CREATE_RAW_DATA_TABLE = "sens-outputs-create-raw-data-table"; //$NON-NLS-1$
	public static final String ACTION_SENS_OUTPUTS_CREATE_TIME_TABLE = "sens-outputs-create-time-table"; //$NON-NLS-1$

	/**
	 * ID is what getId returns; TITLE comes from the shared label set.
	 */
	public static final String ID = "OutputsView"; //$NON-NLS-1$
	public static final String TITLE = EcolegoLabels.OUTPUTS;

	public SensitivityOutputsView() {
		// In ResultFilteredView's filter, INPUTS_AND_OUTPUTS keeps two kinds of reference:
		// parameter-processing ones that have a probabilistic index, and every reference from
		// other stages. In both cases the context must have probabilistic results and the
		// reference must not be a sub-system.
		super(ID, TITLE, Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/ChartView24.png"), ResultFilteredView.EShownObject.INPUTS_AND_OUTPUTS);
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public AbstractView createMainView() {
		// Returns null: this view has no separate main view.
		return null;
	}

	@Override
	public Action[] createActions() {
		// The generate key is bound to the simulate action, so enabling generate in updateActions
		// controls output simulation.
		final Action simulateOutputSamplesAction = new SimulateOutputSamplesAction();
		final Action importOutputSamplesAction = new ImportSamplesAction(SamplesReader.EImportedVariableType.OUTPUTS);
		final Action exportOutputSamplesAction = new ExportSamplesAction(SamplesWriter.EExportedVariableType.OUTPUTS);
		// The sensitivity-specific actions are held through their general chart and table base
		// types, so each can stand wherever that base action is expected.
		final CreateScatterChartAction createOutputsScatterChartAction = new CreateOutputsScatterChartAction();
		final CreateHistogramAction createOutputsHistogramChartAction = new CreateOutputsHistogramAction();
		final CreateTimeChartAction createOutputsTimeChartAction = new CreateOutputsTimeChartAction();
		final CreateStatisticsTableAction createOutputsStatisticsTableAction = new CreateOutputsStatisticsTableAction();
		final CreateRawDataTableAction createOutputsRawDataTableAction = new CreateOutputsRawDataTableAction();
		final CreateTimeTableAction createOutputsTimeTableAction = new CreateOutputsTimeTableAction();

		// Registration order differs from the returned order below; lookup depends only on the
		// keys.
		ActionRepository.registerAction(ACTION_SENS_GENERATE_OUTPUT_SAMPLES, simulateOutputSamplesAction);
		ActionRepository.registerAction(ACTION_SENS_IMPORT_OUTPUT_SAMPLES, importOutputSamplesAction);
		ActionRepository.registerAction(ACTION_SENS_EXPORT_OUTPUT_SAMPLES, exportOutputSamplesAction);
		ActionRepository.registerAction(ACTION_SENS_OUTPUTS_CREATE_SCATTER_CHART, createOutputsScatterChartAction);
		ActionRepository.registerAction(ACTION_SENS_OUTPUTS_CREATE_HISTOGRAM_CHART, createOutputsHistogramChartAction);
		ActionRepository.registerAction(ACTION_SENS_OUTPUTS_CREATE_TIME_CHART, createOutputsTimeChartAction);
		ActionRepository.registerAction(ACTION_SENS_OUTPUTS_CREATE_STATISTICS_TABLE, createOutputsStatisticsTableAction);
		ActionRepository.registerAction(ACTION_SENS_OUTPUTS_CREATE_RAW_DATA_TABLE, createOutputsRawDataTableAction);
		ActionRepository.registerAction(ACTION_SENS_OUTPUTS_CREATE_TIME_TABLE, createOutputsTimeTableAction);

		// Returned order is simulate, import, export, scatter, time chart, histogram, statistics,
		// time table, raw data. Any caller that lists these actions sees this order, not the
		// registration order.
		return new Action[] { simulateOutputSamplesAction, importOutputSamplesAction, exportOutputSamplesAction,
				createOutputsScatterChartAction, createOutputsTimeChartAction, createOutputsHistogramChartAction,
				createOutputsStatisticsTableAction, createOutputsTimeTableAction, createOutputsRawDataTableAction };
	}

	@Override
	public Chart createSensQuickChart(AnalysisMethodInfo mi, OutputReference[] buffer, PresentationModel pres) {
		// mi is ignored; the references in buffer become a single time chart.
		return pres.getFactory().createTimeChart(buffer);
	}

	@Override
	public Table createSensQuickTable(AnalysisMethodInfo mi, OutputReference[] buffer, PresentationModel pres) {
		// Likewise, a single time table over buffer, with mi ignored.
		return pres.getFactory().createTimeTable(buffer);
	}

	@Override
	public void updateActions() {
		EcolegoProject project = EcolegoWorkbench.getSelectionManager().getSelectedProject();
		boolean isProjectSelected = project != null;
		// isModelReady and isOutputSelected both short-circuit on a missing project, so neither
		// isValidModel nor isOutputSelected is called with null.
		boolean isModelReady = isProjectSelected && isValidModel(project);
		boolean isOutputSelected = isProjectSelected && isOutputSelected(project);
		boolean conditionsToExport = canExportOutputs(project);
		boolean isResultsAvailableAndValid = hasParameterResults(project);

		// Simulation stays disabled unless the model is valid and hasParameterResults reports
		// results for the project.
		ActionRepository.get(ACTION_SENS_GENERATE_OUTPUT_SAMPLES).setEnabled(isModelReady && isResultsAvailableAndValid);

		// The scatter, histogram, raw data, statistics, time chart and time table actions are
		// enabled together whenever an output is selected.
		ActionRepository.get(ACTION_SENS_OUTPUTS_CREATE_SCATTER_CHART).setEnabled(isOutputSelected);
		ActionRepository.get(ACTION_SENS_OUTPUTS_CREATE_HISTOGRAM_CHART).setEnabled(isOutputSelected);
		ActionRepository.get(ACTION_SENS_OUTPUTS_CREATE_RAW_DATA_TABLE).setEnabled(isOutputSelected);


		ActionRepository.get(ACTION_SENS_OUTPUTS_CREATE_STATISTICS_TABLE).setEnabled(isOutputSelected);
		ActionRepository.get(ACTION_SENS_OUTPUTS_CREATE_TIME_CHART).setEnabled(isOutputSelected);
		ActionRepository.get(ACTION_SENS_OUTPUTS_CREATE_TIME_TABLE).setEnabled(isOutputSelected);

		// Import and export share the canExportOutputs condition, so they are always enabled or
		// disabled together.
		ActionRepository.get(ACTION_SENS_EXPORT_OUTPUT_SAMPLES).setEnabled(conditionsToExport);
		ActionRepository.get(ACTION_SENS_IMPORT_OUTPUT_SAMPLES).setEnabled(conditionsToExport);
	}
}
