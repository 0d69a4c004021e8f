/*
 * Sensitivity-analysis view for the input side. createActions registers the input sampling,
 * export, chart and table actions under string keys in the shared ActionRepository. updateActions
 * then finds each action only through those same keys and enables or disables it from the selected
 * project, so a key renamed in one place must be renamed in the other. Quick charts and tables for
 * a selection are histograms and statistics tables, built through the presentation model's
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
import se.belbezo.ecolego.ui.workbench.views.AbstractView;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions.CreateInputsHistogramChartAction;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions.CreateInputsRawDataTableAction;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions.CreateInputsScatterChartAction;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions.CreateInputsStatisticsTableAction;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions.ExportSamplesAction;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions.GenerateInputSamplesAction;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions.ImportSamplesAction;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.resources.Resources;

public class SensitivityInputView extends AbstractResultSensView {

	/**
	 * Keys into the shared ActionRepository: createActions registers under them and updateActions
	 * reads back by them.
	 */
	public static final String ACTION_SENS_GENERATE_INPUT_SAMPLES = "GenerateInputSamples"; //$NON-NLS-1$
	public static final String ACTION_SENS_EXPORT_INPUT_SAMPLES = "ExportInputSamples"; //$NON-NLS-1$
	public static final String ACTION_SENS_CREATE_INPUTS_SCATTER_CHART = "sens-create-inputs-scatter-chart"; //$NON-NLS-1$
	public static final String ACTION_SENS_CREATE_INPUTS_HISTOGRAM_CHART = "sens-create-inputs-histogram-chart"; //$NON-NLS-1$
	public static final String ACTION_SENS_CREATE_INPUTS_RAW_DATA_TABLE = "sens-create-inputs-raw-data-table"; //$NON-NLS-1$
	public static final String ACTION_SENS_CREATE_INPUTS_STATISTICS_TABLE = "sens-create-inputs-statistics-table"; //$NON-NLS-1$

	public static String ID = "InputsView"; //$NON-NLS-1$
	public static String TITLE = EcolegoLabels.INPUTS;

	public SensitivityInputView() {
		// Passes INPUTS_ONLY, the mode in which ResultFilteredView's filter keeps only
		// parameter-processing references that have a probabilistic index.
		super(ID, TITLE, Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/ChartView24.png"), ResultFilteredView.EShownObject.INPUTS_ONLY);
	}

	@Override
	public Action[] createActions() {
		final Action generateInputSamplesAction = new GenerateInputSamplesAction();
		final Action importInputSamplesAction = new ImportSamplesAction(SamplesReader.EImportedVariableType.INPUTS);
		final Action exportInputSamplesAction = new ExportSamplesAction(SamplesWriter.EExportedVariableType.INPUTS);
		final Action createInputsScatterChartAction = new CreateInputsScatterChartAction();
		final Action createInputsHistogramChartAction = new CreateInputsHistogramChartAction();
		final Action createInputsRawDataTableAction = new CreateInputsRawDataTableAction();
		final Action createInputsStatisticsTableAction = new CreateInputsStatisticsTableAction();

		// Registration is what lets updateActions reach each action by key; the returned array
		// holds the same instances.
		ActionRepository.registerAction(ACTION_SENS_GENERATE_INPUT_SAMPLES, generateInputSamplesAction);
		ActionRepository.registerAction(ACTION_SENS_EXPORT_INPUT_SAMPLES, exportInputSamplesAction);
		ActionRepository.registerAction(ACTION_SENS_CREATE_INPUTS_SCATTER_CHART, createInputsScatterChartAction);
		ActionRepository.registerAction(ACTION_SENS_CREATE_INPUTS_HISTOGRAM_CHART, createInputsHistogramChartAction);
		ActionRepository.registerAction(ACTION_SENS_CREATE_INPUTS_RAW_DATA_TABLE, createInputsRawDataTableAction);
		ActionRepository.registerAction(ACTION_SENS_CREATE_INPUTS_STATISTICS_TABLE, createInputsStatisticsTableAction);

		// Returns six actions, in the order generate, export, scatter, histogram, raw data,
		// statistics.
		return new Action[] { generateInputSamplesAction, exportInputSamplesAction, createInputsScatterChartAction,
				createInputsHistogramChartAction, createInputsRawDataTableAction, createInputsStatisticsTableAction };
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public AbstractView createMainView() {
		// Returns null: this view supplies no main view of its own.
		return null;
	}

	@Override
	public Chart createSensQuickChart(AnalysisMethodInfo mi, OutputReference[] buffer, PresentationModel pres) {
		// mi is ignored; the references in buffer become one histogram chart, built by the
		// presentation model's factory.
		return pres.getFactory().createHistogramChart(buffer);
	}

	@Override
	public Table createSensQuickTable(AnalysisMethodInfo mi, OutputReference[] buffer, PresentationModel pres) {
		// Same pattern as the quick chart: one statistics table over buffer, with mi ignored.
		return pres.getFactory().createStatisticsTable(buffer);
	}

	@Override
	public void updateActions() {
		EcolegoProject project = EcolegoWorkbench.getSelectionManager().getSelectedProject();
		// Each flag short-circuits on the one before it, so isValidModel and
		// hasSensitivityParameters are never called without a project. hasParameters is false
		// whenever the model is not ready.
		boolean isProjectSelected = project != null;
		boolean isModelReady = isProjectSelected && isValidModel(project);
		boolean hasParameters = isProjectSelected && isModelReady && hasSensitivityParameters(project);
		boolean isInputSelected = isInputSelected(project);
		boolean conditionsToExport = canExportInputs(project);

		// hasParameters already includes isModelReady, so generating samples needs a project, a
		// valid model and sensitivity parameters.
		ActionRepository.get(ACTION_SENS_GENERATE_INPUT_SAMPLES).setEnabled(isModelReady && hasParameters);

		// Graphics
		ActionRepository.get(ACTION_SENS_CREATE_INPUTS_SCATTER_CHART).setEnabled(isInputSelected);
		// The scatter, histogram, raw data and statistics actions share one condition: an input
		// reference is selected.
		ActionRepository.get(ACTION_SENS_CREATE_INPUTS_HISTOGRAM_CHART).setEnabled(isInputSelected);

		// Tables
		ActionRepository.get(ACTION_SENS_CREATE_INPUTS_RAW_DATA_TABLE).setEnabled(isInputSelected);
		ActionRepository.get(ACTION_SENS_CREATE_INPUTS_STATISTICS_TABLE).setEnabled(isInputSelected);

		// Export depends only on canExportInputs and not on the selection flags.
		ActionRepository.get(ACTION_SENS_EXPORT_INPUT_SAMPLES).setEnabled(conditionsToExport);
	}
}
