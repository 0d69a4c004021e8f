/*
 * Base for sensitivity result views: it wraps a ResultFilteredView in a form panel and turns the
 * selected output references into a quick table and chart in the project's presentation model.
 * Subclasses supply the table, the chart and the main view. The protected predicates let
 * subclasses decide which commands apply to the selected project, its results and the current
 * output selection. Data-model, result-model and output-selection changes all call updateActions,
 * and notifyProjectChanged moves the model listeners from the previous project to the new one; the
 * handler that rebuilds the quick view is registered only while the view is shown.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.resultViews;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.validation.Severity;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;

import org.jdesktop.swingx.JXPanel;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.AnalysisMethodInfo;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.presentation.model.ChartModel;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.presentation.model.TablesModel;
import se.belbezo.ecolego.simulation.ESimulationStage;
import se.belbezo.ecolego.simulation.OutputInfo;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.ResultModelEvent;
import se.belbezo.ecolego.simulation.model.ResultModelListener;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.views.AbstractView;
import se.belbezo.ecolego.ui.workbench.views.results.ResultView;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.AbstractSensView;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.util.CollectionUtil;

public abstract class AbstractResultSensView extends AbstractSensView {

	/**
	 * Assigned only in createContent and already used in the constructor, so it must exist before
	 * the constructor body runs.
	 */
	private ResultFilteredView resultView;
	private SelectionHandler selectionHandler;

	public AbstractResultSensView(String id, String title, Icon icon,
			ResultFilteredView.EShownObject shownObjects) {
		super(id, title, icon);
		// resultView is dereferenced right after super returns, so createContent must already have
		// been called by then, or this throws a NullPointerException.
		resultView.setShownObject(shownObjects);

		// The three final handlers are assigned before the notifyProjectChanged call below, which
		// registers two of them on the selected project; calling it earlier would pass null
		// listeners.
		dataModelChangedHandler = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				updateActions();
			}
		};
		resultChangedHandler = new ResultModelListener() {
			public void changeOccured(ResultModelEvent event) {
				updateActions();
			}
		};
		nodeSelectionChangeHandler = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				updateActions();
			}
		};

		// Output-selection changes refresh the actions for the whole life of the view, unlike
		// SelectionHandler, which is registered only while the view is shown.
		EcolegoWorkbench.getSelectionManager().addPropertyChangeListener(
				"selected-output-references",
				nodeSelectionChangeHandler);
		notifyProjectChanged(null, EcolegoWorkbench.getSelectionManager()
				.getSelectedProject());

	}
	
	private final PropertyChangeListener dataModelChangedHandler;

	private final PropertyChangeListener nodeSelectionChangeHandler;

	private final ResultModelListener resultChangedHandler;

	/**
	 * Rebuilds the quick table and chart when the selected output references change. The
	 * references are read from resultView rather than from the event, and nothing happens when no
	 * project is selected.
	 */
	public class SelectionHandler implements PropertyChangeListener {


		/**
		 *  The selection has changed  
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			EcolegoProject p = EcolegoWorkbench.getSelectionManager().getSelectedProject();
			List<OutputReference> refs = resultView.getSelectedOutputReferences();
			if (p != null) {
				PresentationModel presmodel = p.getPresentationModel();
				createSensQuickView(refs, presmodel);
			}
		}


	}
	
	@Override
	public void notifyAboutToHide() {
		// Unregisters the handler added in notifyAboutToShow so a hidden view stops rebuilding the
		// quick view.
		EcolegoWorkbench.getSelectionManager().removePropertyChangeListener( selectionHandler );
	}
	
	@Override
	public void notifyAboutToShow() {
		EcolegoWorkbench.getSelectionManager().addPropertyChangeListener("selected-output-references", getSelectionHandler());
	}
	
	private PropertyChangeListener getSelectionHandler() {
		// Created lazily and then reused, so the same instance is added on show and removed on
		// hide.
		if (selectionHandler == null) selectionHandler = new SelectionHandler();
		return selectionHandler;
	}
	
	/**
	 * Create a quick view based on the result presentation model (chart or table).
	 * 
	 * @param refs list of OutputReferences selected, may be empty list 
	 * @param presmodel PresentationModel to be used. Probably project.getPresentationModel.
	 */
	public void createSensQuickView(List<OutputReference> refs, PresentationModel presmodel) {
		EcolegoProject p = EcolegoWorkbench.getSelectionManager().getSelectedProject();
		// Nothing is built for an empty selection or when no project is selected.
		if (CollectionUtil.isEmpty(refs) || p == null) return;
		// The analysis method comes from the context of the first reference only; the contexts of
		// the other references are not consulted.
		ContextReference contextId = refs.get( 0 ).getContextId();
		
		String method = null;
		// A missing context or simulation info surfaces here as a NullPointerException. That means
		// no method is known, and the presentation model is left unchanged.
		try {
			method = p.getSimulationModel().getContext( contextId ).getSimulationInfo().getMethod();
		} catch (NullPointerException e) {
			// No method
			return;
		}
		AnalysisMethodInfo methodInfo = AnalysisMethodInfo.getAnalysisMethodInfo(method);

		OutputReference[] refsArray = refs.toArray( new OutputReference[0] );
		
		if ( refsArray.length > 0 ) {
			// A non-null table replaces slot 0 of the tables model, or is added when the model is
			// empty, so the quick table sits at index 0 and whatever was there is overwritten
			// rather than accumulated. A null result leaves the model as it was.
			Table table = createSensQuickTable( methodInfo, refsArray, presmodel );
			if ( table != null ) {
				TablesModel tm = presmodel.getTablesModel();
				if ( tm.size() < 1) {
					tm.add( table );
				} else {
					tm.set( 0, table );
				}
			}
		}
		if ( refsArray.length > 0 ) {
			// The chart follows the same replace-or-add rule at index 0 of the chart model.
			Chart chart = createSensQuickChart( methodInfo, refsArray, presmodel );
			if ( chart != null ) {
				ChartModel tm = presmodel.getChartModel();
				if ( tm.size() < 1) {
					tm.add( chart );
				} else {
					tm.set( 0, chart );
				}
			}
		}
	}
	
	@Override
	protected JComponent buildView() {

		return buildResultPanel();
	}

	public ResultView getResultView() {

		return resultView;
	}

	protected JComponent buildResultPanel() {
		// There is one growing column. Row 3 is the only growing row and holds the result view, so
		// it takes the spare height; the remaining rows receive nothing here.
		FormLayout layout = new FormLayout("100dlu:grow", "pref,3dlu,1dlu:grow,3dlu,pref,3dlu,pref,pref,3dlu,pref,pref,3dlu,pref,pref");
		PanelBuilder builder = new BelbezoPanelBuilder(layout, new JXPanel());

		CellConstraints cc = new CellConstraints();
		builder.setDefaultDialogBorder();
		builder.add(resultView, cc.xy(1, 3, "f,f"));

		return builder.getPanel();
	}

	@Override
	protected void createContent() {
		
		// The anonymous subclass makes the result view show this view's actions instead of its
		// own.
		resultView = new ResultFilteredView() {
			@Override
			public Action[] getActions() {
				return AbstractResultSensView.this.getActions();
			}
		};
	}

	protected boolean isValidModel( EcolegoProject project ) {
		// Only an ERROR validation state counts as invalid; a null state or any other severity
		// passes.
		Severity valres = project.getDataModel().getBlockModel().getValidationState();
		return (valres == null || valres != Severity.ERROR );
	}

	protected boolean hasResults( EcolegoProject project ) {
		if ( project != null ) {
			// Only the current context is checked for probabilistic results; a null project gives
			// false.
			ContextReference contextGUID = project.getSimulationModel().getCurrentContextReference();
			return project.getSimulationModel().getResultModel().hasProbabilisticResults( contextGUID );
		}
		return false;
	}

	protected boolean hasSensitivityParameters( EcolegoProject project ) {
		boolean hasParameters = false;
		// In scenario mode the loop ORs the result of every scenario, so one scenario with a
		// non-empty parameter list is enough; otherwise the project-level settings decide. A null
		// project falls to the else branch and gives false.
		if (project != null && project.getDataModel().getSimulationSettings().isScenarios()) {
			// Check that at least one scenario has sensitivity parameters
			for(Scenario s: project.getDataModel().getScenarioModel()) {
				SensitivityAnalysisSettings settings = s.getSensitivityAnalysisSettings();
				hasParameters |= (settings != null && settings.getParameters().size() > 0);
			}
		} else {
			SensitivityAnalysisSettings settings = project != null ? project.getDataModel().getSensitivityAnalysisSettings() : null;
			hasParameters = settings != null && settings.getParameters().size() > 0;
		}
		return hasParameters;
	}

	protected boolean isOneDimOutputSelected( EcolegoProject project ) {
		// project must be non-null whenever output references are selected. The flag is rewritten
		// for each reference that resolves to an output outside the parameter-processing stage,
		// and it is true only when exactly one reference is selected and its index count equals
		// the output's dimension. For example, one reference with 2 indices into a 2-dimensional
		// output gives true, while 1 index into it gives false.
		List<OutputReference> selectedNodes = EcolegoWorkbench.getSelectionManager().getSelectedOutputReference();
		boolean oneDimEntrySelected = false;
		if ( selectedNodes != null ) {
		for( OutputReference r : selectedNodes ) {
			SimulationContext cx = project.getSimulationModel().getContext( r.getContextId() );
			if ( cx != null) {
				OutputInfo outputInfo = project.getSimulationModel().getContext( r.getContextId() ).getOutputInfo( r.getOutputId() );
				if ( outputInfo != null ) {
				if (outputInfo.getType() != ESimulationStage.PARAMETER_PROCESSING) {
						oneDimEntrySelected = selectedNodes.size() == 1 && r.getNumberOfIndices() == outputInfo.getDimension();
				}
				}
			}
		}
		}
		return oneDimEntrySelected;
	}

	protected boolean isOutputSelected( EcolegoProject project ) {
		// True as soon as any selected reference resolves to an existing output outside the
		// parameter-processing stage; references whose context or output info is missing are
		// skipped. project must be non-null when something is selected.
		List<OutputReference> selectedNodes = EcolegoWorkbench.getSelectionManager().getSelectedOutputReference();
		boolean isOutputSelected = false;
		if ( selectedNodes != null ) {
		for( OutputReference r : selectedNodes ) {
			SimulationContext cx = project.getSimulationModel().getContext( r.getContextId() );
			if ( cx != null) {
				OutputInfo outputInfo = project.getSimulationModel().getContext( r.getContextId() ).getOutputInfo( r.getOutputId() );
				if ( outputInfo != null ) {
				if (outputInfo.getType() != ESimulationStage.PARAMETER_PROCESSING) {
						isOutputSelected = true;
				}
				}
			}
		}
		}
		return isOutputSelected;
	}

	protected boolean isInputSelected( EcolegoProject project ) {
		// Counterpart of isOutputSelected: true when any selected reference resolves to a
		// parameter-processing output, and false for a null project.
		if ( project != null ) {
		List<OutputReference> selectedNodes = EcolegoWorkbench.getSelectionManager().getSelectedOutputReference();
		boolean isInputSelected = false;
		if ( selectedNodes != null ) {
		for( OutputReference r : selectedNodes ) {
			SimulationContext cx = project.getSimulationModel().getContext( r.getContextId() );
			if ( cx != null) {
				OutputInfo outputInfo = cx.getOutputInfo( r.getOutputId() );
				if ( outputInfo != null ) {
				if (outputInfo.getType() == ESimulationStage.PARAMETER_PROCESSING) {
					isInputSelected = true;
				}
				}
			}
		}
		}
		return isInputSelected;
		} else return false;
	}

	protected boolean hasParameterResults( EcolegoProject project ) {
		boolean parameterResultsAvailable;
		// Parameter results need probabilistic results for the current context plus at least one
		// parameter-processing output reference in the result model.
		if(hasResults( project )) {
			List<OutputReference> inputReferences = project.getSimulationModel().getResultModel().getOutputReferences( ESimulationStage.PARAMETER_PROCESSING );
			boolean isSA = true;
			parameterResultsAvailable = inputReferences.size() > 0 && isSA;
		} else {
			parameterResultsAvailable = false;
		}
		return parameterResultsAvailable;
	}

	protected boolean canExportInputs( EcolegoProject project ) {
		if ( project != null ) {
		// Export needs exactly one context that is not archived, with scenario mode off. For
		// example, 3 contexts with 2 archived leave 1 and pass, while 3 contexts with 1 archived
		// leave 2 and fail.
		int notArchives = project.getSimulationModel().getContexts().size() - project.getSimulationModel().getArchivedContexts().size();
		boolean hasValidContext = notArchives == 1;
		boolean isScenarios = project.getDataModel().getSimulationSettings().isScenarios();
		return hasValidContext && !isScenarios;
		}
		return false;
	}

	protected boolean canExportOutputs( EcolegoProject project ) {
		if ( project != null ) {
		// Same rule as canExportInputs.
		int notArchives = project.getSimulationModel().getContexts().size() - project.getSimulationModel().getArchivedContexts().size();
		boolean hasValidContext = notArchives == 1;
		boolean isScenarios = project.getDataModel().getSimulationSettings().isScenarios();
		return hasValidContext && !isScenarios;
		}
		return false;
	}

	public abstract AbstractView createMainView();
	/**
	 * Either hook may return null, which leaves the matching presentation model untouched.
	 */
	public abstract Table createSensQuickTable(AnalysisMethodInfo methodInfo, OutputReference[] selxRefs, PresentationModel presModel);
	public abstract Chart createSensQuickChart(AnalysisMethodInfo methodInfo, OutputReference[] selxRefs, PresentationModel presModel);

	@Override
	public void notifyProjectChanged( EcolegoProject old, EcolegoProject project ) {
		// Re-selecting the same project is ignored, so this path does not register the listeners a
		// second time.
		if ( old == project ) {
			return;
		}
		updateActions();

		resultView.notifyProjectChanged( old, project );
		// Listeners move from the old project to the new one, so only the selected project's data
		// and result changes call updateActions; the initial call with a null old project only
		// attaches them.
		if ( old != null ) {
			old.getDataModel().removePropertyChangeListener( "data-changing", dataModelChangedHandler );
			old.getSimulationModel().getResultModel().removeResultModelListener( resultChangedHandler );
		}
		if ( project != null ) {
			project.getDataModel().addPropertyChangeListener( "data-changing", dataModelChangedHandler );
			project.getSimulationModel().getResultModel().addResultModelListener( resultChangedHandler );
		}

	}
}
