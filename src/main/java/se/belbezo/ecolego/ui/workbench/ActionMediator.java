/*
 * Keeps the enabled and selected state of the workbench actions in step with the selected project,
 * the current selection, the simulation manager, the database login and the workspace. The
 * constructor registers this object as a listener on each of those sources, and dispose removes
 * the registrations again. Every relevant event ends in updateActions, which rebuilds enablement
 * from current state rather than from the event's contents. Selection-type events also call
 * updateActionSelections, which copies the project's simulation settings into the toggle actions.
 * The projectSelected field caches whether a project is selected and is refreshed only in the
 * constructor and on selection-type events.
 */
package se.belbezo.ecolego.ui.workbench;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.action.AbstractActionExt;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.TransportSubSystem;
import se.belbezo.ecolego.domain.model.AnalysisMethodInfo;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.ProjectProperties;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.io.SVNRevisions;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.ITaskListener;
import se.belbezo.ecolego.simulation.SimulationManager;
import se.belbezo.ecolego.simulation.Task;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.ecolego.ui.component.ToolTipTextFactory;
import se.belbezo.ecolego.ui.workbench.views.simulation.RunAllAction;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.workspace.IProject;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.event.ISimulationListener;
import se.belbezo.facilialib.gui.event.SimulationEvent;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.IDisposable;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.newdb.domain.DatabaseEvent;
import se.belbezo.newdb.domain.DatabaseListener;
import se.belbezo.newdb.domain.DefaultDatabaseModel;

public class ActionMediator implements ITaskListener,
		ISimulationListener, PropertyChangeListener, IDisposable,
		DatabaseListener {

	/**
	 * Selection changes, a rename event whose source is an IProject, and any event from
	 * SVNRevisions refresh projectSelected, enablement and toggle states. Modification,
	 * ProjectProperties, SimulationManager, simulation-type and scenario-mode events only
	 * recompute enablement.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String name = evt.getPropertyName();
		if ("selected-project".equals(name)
				|| "selected-data-objects".equals(name)
				|| "selected-output-references".equals(name)
				|| ("name".equals(name) && evt.getSource() instanceof IProject)
				|| evt.getSource() instanceof SVNRevisions) {
			// projectSelected must be refreshed before updateActions runs, because many actions
			// are enabled from this field rather than from the project read inside that method.
			projectSelected = Workbench.getSelectionManager()
					.getSelectedProject() != null;
			updateActions();
			updateActionSelections();
		} else if ("project-modified".equals(name)) {
			updateActions();
		} else if (evt.getSource() instanceof ProjectProperties
				|| evt.getSource() == SimulationManager.getInstance()) {
			updateActions();
		} else if (SimulationSettings.SETTING_SIMULATION_TYPE.getKey().equals(
				name)
				|| SimulationSettings.SETTING_RUN_SCENARIOS_MODE.getKey()
						.equals(name)) {
			updateActions();
		}
		if (!"selected-project".equals(name)
				&& "selected-data-objects".equals(name)) {
		}

	}

	/**
	 * Removes the listeners registered in the constructor; the workspace and selection manager are
	 * null-checked so disposal still completes when either is absent.
	 */
	public void dispose() {
		// remove model listeners
		SimulationManager.getInstance().removeTaskListener(this);
		SimulationManager.getInstance().removePropertyChangeListener(this);
		SimulationManager.getInstance().removeSimulationListener(this);
		DefaultDatabaseModel.getModel().removeDatabaseListener(this);
		if (Workspace.getWorkspace() != null) {
			Workspace.getWorkspace().removePropertyChangeListener(this);
		}

		Workspace workspace = Workspace.getWorkspace();
		if (workspace != null) {
			workspace.removePropertyChangeListener(
					"project-modified", this);
		}
		// remove selection manager listeners
		if (Workbench.getSelectionManager() != null) {
			Workbench.getSelectionManager().removePropertyChangeListener(
					"selected-project", this);
			Workbench.getSelectionManager().removePropertyChangeListener(
					"selected-data-objects", this);
			Workbench.getSelectionManager().removePropertyChangeListener(
					"selected-output-references", this);
		}
	}

	/** true when there is a project selected. */
	private boolean projectSelected;

	/**
	 * Workbench.getSelectionManager() and Workspace.getWorkspace() are dereferenced without null
	 * checks, so both must exist before construction. The final updateActions call makes
	 * enablement correct before any event arrives.
	 */
	public ActionMediator() {
		// add selection manager listeners
		Workbench.getSelectionManager().addPropertyChangeListener(
				"selected-project", this);
		Workbench.getSelectionManager().addPropertyChangeListener(
				"selected-data-objects", this);
		Workbench.getSelectionManager().addPropertyChangeListener(
				"selected-output-references", this);
		DefaultDatabaseModel.getModel().addDatabaseListener(this);
		SimulationManager.getInstance().addTaskListener(this);
		SimulationManager.getInstance().addPropertyChangeListener(this);
		SimulationManager.getInstance().addSimulationListener(this);
		Workspace.getWorkspace().addPropertyChangeListener(this);
		projectSelected = Workbench.getSelectionManager()
				.getSelectedProject() != null;
		updateActions();
	}

	/**
	 * Does nothing unless a project is selected. It selects the type action that matches the
	 * stored simulation type; a type with no case leaves the type actions untouched. It then
	 * mirrors the scenarios flag and change tracking into their toggles.
	 */
	private void updateActionSelections() {
		if (projectSelected) {
			EcolegoProject project = EcolegoWorkbench.getSelectionManager()
					.getSelectedProject();
			SimulationSettings setting = project.getDataModel()
					.getSimulationSettings();
			SimulationSettings.SimulationType type = setting
					.getSimulationType();

			switch (type) {
			case DETERMINISTIC:
				((AbstractActionExt) ActionRepository
						.get("deterministic-simulation")).setSelected(true);
				break;
			case PROBABILISTIC:
				((AbstractActionExt) ActionRepository
						.get("probabilistic-simulation")).setSelected(true);
				break;
			case SENSITIVITY_ANALYSIS:
				((AbstractActionExt) ActionRepository
						.get("sensitivity-analysis-simulation"))
						.setSelected(true);
				break;
			}

			((AbstractActionExt) ActionRepository.get("scenarios-simulation"))
					.setSelected(setting.isScenarios());
			((AbstractActionExt) ActionRepository.get("track-changes"))
					.setSelected(project.isTrackingChanges());
		}
	}

	/**
	 * Each call recomputes every action from scratch, so repeated or out-of-order events cannot
	 * leave stale state behind. Actions that write the project additionally require an idle
	 * simulation manager.
	 */
	private void updateActions() {
		EcolegoSelectionManager selectionManager = (EcolegoSelectionManager) Workbench
				.getSelectionManager();
		EcolegoProject project = selectionManager.getSelectedProject();
		ISubSystem subSystem = selectionManager.getSubSystem();
		List<IDataObject> dataObjects = selectionManager
				.getSelectedDataObjects();

		boolean idle = SimulationManager.getInstance().isIdle();

		// Enable alter state of project actions.
		ActionMap actionMap = Workbench.getWorkbench().getActionMap();
		// Close and commit need only a project. Save also needs an idle manager and a modified
		// project. Revert further needs a project file, so an unsaved new project cannot be
		// reverted.
		actionMap.get("close-project").setEnabled(project != null);
		actionMap.get("save-project").setEnabled(
				idle && project != null && project.isModified());
		actionMap.get("save-as-project").setEnabled(idle && project != null);
		actionMap.get("revert").setEnabled(
				idle && project != null && project.getProjectFile() != null
						&& project.isModified());
		actionMap.get("commit-project").setEnabled(project != null);
		actionMap.get("commit-assessment").setEnabled(project != null);

		// Enable or disable actions based on the status of the project and its
		// selection.
		ActionRepository.get("export-matrix").setEnabled(projectSelected);
		ActionRepository.get("export-model").setEnabled(projectSelected);
		ActionRepository.get("import-blocks-from-excel").setEnabled(
				projectSelected);
		ActionRepository.get("import-index-lists-from-excel").setEnabled(
				projectSelected);
		ActionRepository.get("export-blocks-to-excel")
				.setEnabled(projectSelected);
		ActionRepository.get("update-blocks-from-excel").setEnabled(
				projectSelected);
		// The database actions are updated only when the parameter database is enabled. They need
		// both a selected project and a logged-in session, which is why databaseChanged also
		// triggers a refresh.
		if (Initializer.isParameterDB()) {
			boolean connected = DefaultDatabaseModel.isLoggedIn();
			ActionRepository.get("import-parameters-from-db").setEnabled(
					projectSelected && connected);
			ActionRepository.get("import-index-lists-from-db").setEnabled(
					projectSelected && connected);
			ActionRepository.get("export-parameters-to-db").setEnabled(
					projectSelected && connected);
			ActionRepository.get("update-parameters-from-db").setEnabled(
					projectSelected && connected);
		}

		// True only for a non-empty selection in which every object is an EntryDataObject. The
		// loop stops at the first mismatch: for [other, EDO, EDO] it becomes false at index 0 and
		// exits.
		boolean allAreEdos = dataObjects != null && dataObjects.size() > 0;
		for (int i = 0; allAreEdos && i < dataObjects.size(); i++) {
			allAreEdos &= (dataObjects.get(i) instanceof EntryDataObject);
		}
		ActionRepository.get("toggle-input").setEnabled(allAreEdos);
		ActionRepository.get("toggle-output").setEnabled(allAreEdos);
		ActionRepository.get("randomize-model").setEnabled(projectSelected);
		ActionRepository.get("show-project-properties").setEnabled(
				projectSelected);

		// Library actions.
		boolean canAddToLibrary = !CollectionUtil.isEmpty(dataObjects)
				&& (dataObjects.get(0) instanceof ISubSystem);
		boolean canGetFromLibrary = subSystem != null
				&& !(subSystem instanceof TransportSubSystem);
		ActionRepository.get("get-from-library").setEnabled(canGetFromLibrary);
		ActionRepository.get("replace-with-library").setEnabled(
				canGetFromLibrary);
		ActionRepository.get("add-to-library").setEnabled(canAddToLibrary);
		ActionRepository.get("manage-categories").setEnabled(projectSelected);

		// Simulation actions.
		ActionRepository.get("show-simulation-settings").setEnabled(
				projectSelected);
		ActionRepository.get("show-probabilistic-settings").setEnabled(
				projectSelected);
		ActionRepository.get("deterministic-simulation").setEnabled(
				projectSelected);
		ActionRepository.get("probabilistic-simulation").setEnabled(
				projectSelected);
		// The sensitivity-analysis actions are enabled or disabled only when analysis is
		// available; otherwise they keep whatever state they already had.
		if (Initializer.isAnalysis()) {
			ActionRepository.get("show-sensitivity-analysis-settings")
					.setEnabled(projectSelected);
			ActionRepository.get("sensitivity-analysis-simulation")
					.setEnabled(projectSelected);
		}
		// Scenario simulation needs a selected project whose scenario model holds at least one
		// scenario.
		ActionRepository.get("scenarios-simulation").setEnabled(
				projectSelected
						&& project.getDataModel().getScenarioModel().size() > 0);

		ActionRepository.get("create-nuclide").setEnabled(projectSelected);

		ProjectProperties props = project != null ? project.getDataModel()
				.getProjectProperties() : null;

		// This is false when there is no project, but canOptimize still fails in that case through
		// projectSelected and canRun.
		boolean containsNoParameters = project != null
				&& project.getDataModel().getFinder().getParameters().size() == 0;

		// Running needs an idle manager and project properties that report the project as
		// runnable. Stop is enabled whenever the manager is busy, whether or not a project is
		// selected.
		boolean canRun = idle && props != null && props.canRun();

		boolean canStop = !idle;

		boolean canOptimize = idle && projectSelected && canRun
				&& !containsNoParameters;

		ActionRepository.get("run-all").setEnabled(canRun);
		ActionRepository.get("stop").setEnabled(canStop);
		ActionRepository.get("show-parameter-optimization-wizard").setEnabled(
				canOptimize);

		// The run-all tooltip gives the reason it is disabled, checked in order: a simulation is
		// running, a project-specific message from ToolTipTextFactory, or no project at all.
		RunAllAction runAll = (RunAllAction) ActionRepository.get("run-all");
		if (!canRun) {
			if (!idle) {
				runAll.putValue(RunAllAction.SHORT_DESCRIPTION, EcolegoMessages
						.getString("ActionMediator.SimulationRunningErrorMessage"));
			} else if (project != null) {
				runAll.putValue(RunAllAction.SHORT_DESCRIPTION,
						ToolTipTextFactory.getToolTip(project.getDataModel()));
			} else {
				runAll.putValue(RunAllAction.SHORT_DESCRIPTION, EcolegoMessages
						.getString("ActionMediator.NoProjectErrorMessage"));
			}
		} else {
			runAll.putValue(RunAllAction.SHORT_DESCRIPTION, EcolegoMessages
					.getString("ActionMediator.RunButtonDescription"));
		}

		// Scenario mode counts only when the setting is exactly Boolean.TRUE, so a null setting
		// reads as false. With no project, run-all falls back to the first declared SimulationType
		// constant.
		if (project != null) {
			SimulationSettings setting = project.getDataModel()
					.getSimulationSettings();
			runAll.setSimulationType(setting
					.getSetting(SimulationSettings.SETTING_SIMULATION_TYPE),
					Boolean.TRUE.equals(setting
							.getSetting(SimulationSettings.SETTING_RUN_SCENARIOS_MODE)));
		} else {
			runAll.setSimulationType(SimulationSettings.SimulationType.values()[0], false);
		}

		// Result stuff
		boolean resultsAvailable = project != null
				&& project.getSimulationModel().getResultModel().hasResults();
		boolean probResultsAvailable = false;
		boolean morrisResultsAvailable = false;

		List<OutputReference> refs = selectionManager
				.getSelectedOutputReference();
		// probResultsAvailable becomes true if any context reference derived from the selected
		// output references has probabilistic results, and the loop breaks at the first hit.
		// Morris charts are checked only for exactly one reference, by comparing its method key.
		// For example, two references that both have probabilistic results give prob=true and
		// morris=false.
		if (refs != null && project != null) {
			Collection<ContextReference> guids = SimulationUtil
					.getContextReferences(refs, true);
			for (ContextReference guid : guids) {
				probResultsAvailable |= project.getSimulationModel()
						.getResultModel().hasProbabilisticResults(guid);
				if (probResultsAvailable)
					break;
			}
			if (probResultsAvailable && guids.size() == 1) {
				String method = AnalysisMethodInfo.MORRIS.getKey();
				morrisResultsAvailable = method.equals(project
						.getSimulationModel().getResultModel()
						.getMethod(CollectionUtil.getFirst(guids)));
			}
		}

		ActionRepository.get("save-assessment").setEnabled(resultsAvailable);
		ActionRepository.get("create-time-chart").setEnabled(resultsAvailable);
		ActionRepository.get("create-scatter-chart").setEnabled(
				resultsAvailable);
		ActionRepository.get("create-histogram").setEnabled(
				probResultsAvailable);
		ActionRepository.get("create-tornado-chart").setEnabled(
				probResultsAvailable);
		ActionRepository.get("create-morris-chart").setEnabled(
				morrisResultsAvailable);
		ActionRepository.get("create-correlation-pie-chart").setEnabled(
				probResultsAvailable);
		ActionRepository.get("create-correlation-time-chart").setEnabled(
				probResultsAvailable);
		ActionRepository.get("create-time-table").setEnabled(resultsAvailable);
		ActionRepository.get("create-index-table").setEnabled(resultsAvailable);
		ActionRepository.get("create-statistics-table").setEnabled(
				probResultsAvailable);
		ActionRepository.get("create-correlation-table").setEnabled(
				probResultsAvailable);
		ActionRepository.get("create-correlation-overview-table").setEnabled(
				probResultsAvailable);
		ActionRepository.get("create-raw-data-table").setEnabled(
				probResultsAvailable);

		ActionRepository.get("create-compare-table")
				.setEnabled(resultsAvailable);
		ActionRepository.get("import-archive").setEnabled(projectSelected);
		ActionRepository.get("export-archive").setEnabled(resultsAvailable);
	}

	/**
	 * Task lifecycle changes can flip the manager's idle state, which gates run, stop, save and
	 * optimisation.
	 */
	public void taskAdded(Task task) {
		updateActions();
	}

	public void taskCompleted(Task task) {
		updateActions();
	}

	public void taskRemoved(Task task) {
		updateActions();
	}

	public void taskStarted(Task task) {
		updateActions();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see se.belbezo.facilialib.gui.event.ISimulationListener#simulationError(se.belbezo.facilialib.gui.event.SimulationEvent)
	 */
	public void simulationError(SimulationEvent event) {
		// Only asserts that the call arrives on the Swing event thread and throws otherwise;
		// simulation events do not refresh actions here.
		if (!SwingUtilities.isEventDispatchThread()) {
			throw new RuntimeException("Not on event dispatch thread!");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see se.belbezo.facilialib.gui.event.ISimulationListener#simulationStateChange(se.belbezo.facilialib.gui.event.SimulationEvent)
	 */
	public void simulationStateChange(SimulationEvent event) {
		if (!SwingUtilities.isEventDispatchThread()) {
			throw new RuntimeException("Not on event dispatch thread!");
		}
	}

	/**
	 * Database changes can alter the login state that gates the database import and export
	 * actions.
	 */
	public void databaseChanged(DatabaseEvent event) {
		updateActions();
	}

}
