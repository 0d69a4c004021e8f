/*
 * Keeps the enabled state and run tooltip of the player's shared actions in step with project
 * selection, project edits and simulation activity. The constructor subscribes to the simulation
 * manager, workspace and selection manager and sets an initial state, and dispose removes the same
 * subscriptions. Every relevant property change or task callback ends in updateActions, which
 * recomputes all states from the current selection rather than from the event.
 */
package se.belbezo.player.ui.view;

import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.ProjectProperties;
import se.belbezo.ecolego.io.SVNRevisions;
import se.belbezo.ecolego.simulation.ITaskListener;
import se.belbezo.ecolego.simulation.SimulationManager;
import se.belbezo.ecolego.simulation.Task;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.ecolego.ui.component.ToolTipTextFactory;
import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.domain.workspace.IProject;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.event.ISimulationListener;
import se.belbezo.facilialib.gui.event.SimulationEvent;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.gui.workbench.WorkbenchMediator;
import se.belbezo.player.resources.PlayerMessages;

public class PlayerActionMediator extends WorkbenchMediator implements
		ITaskListener, ISimulationListener {
	
	private boolean projectSelected;

	public PlayerActionMediator() {
		super();
		SimulationManager.getInstance().addTaskListener(this);
		SimulationManager.getInstance().addPropertyChangeListener(this);
		SimulationManager.getInstance().addSimulationListener(this);
		Workspace.getWorkspace().addPropertyChangeListener(this);
		Workbench.getSelectionManager().addPropertyChangeListener(this);
		updateActions();
	}

	public void dispose() {
		SimulationManager.getInstance().removeTaskListener(this);
		SimulationManager.getInstance().removePropertyChangeListener(this);
		SimulationManager.getInstance().removeSimulationListener(this);
		if( Workspace.getWorkspace() != null ) {
			Workspace.getWorkspace().removePropertyChangeListener(this);
		}
		if( Workbench.getSelectionManager() != null ) {
			Workbench.getSelectionManager().removePropertyChangeListener(this);
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent e) {
		super.propertyChange(e);
		String property = e.getPropertyName();
		// Selection, project rename and revision events refresh the selected-project flag before
		// recomputing. project-modified also refreshes the workbench title. Any other event from
		// project properties or the simulation manager only recomputes.
		if ( "selected-project".equals(property) || 
			"selected-data-objects".equals(property) ||
			"selected-output-references".equals(property) ||
			("name".equals(property) && e.getSource() instanceof IProject) ||
			e.getSource() instanceof SVNRevisions) {
			
			projectSelected = Workbench.getSelectionManager().getSelectedProject() != null;
			updateActions();
		} else if( "project-modified".equals(property)) {
			updateActions();
			handleWorkbenchTitle();
		} else if( e.getSource() instanceof ProjectProperties || 
				e.getSource() == SimulationManager.getInstance() ) {
			updateActions();
		}
	}

	private void updateActions() {
		EcolegoProject p = EcolegoWorkbench.getSelectionManager().getSelectedProject();
		
		ProjectProperties pp = p != null ? p.getDataModel().getProjectProperties() : null;

		boolean projectSelected = p != null;
		
		ActionRepository.setEnabled("show-project-properties", projectSelected);
		ActionRepository.setEnabled("add-contaminant", projectSelected);
		ActionRepository.setEnabled("database", projectSelected);
		
		ActionRepository.setEnabled("show-simulation-settings", projectSelected);
		ActionRepository.setEnabled("show-probabilistic-settings", projectSelected);
		ActionRepository.setEnabled("show-sensitivity-analysis-settings", projectSelected);
		
		// Run needs a selected project whose properties report canRun; stop is enabled whenever
		// the simulation manager is not idle, even with no project.
		boolean run = pp != null && pp.canRun();
		boolean stop = !SimulationManager.getInstance().isIdle();
		
		ActionRepository.get("run-all").setEnabled(run);
		ActionRepository.get("stop").setEnabled(stop);
		Action action = ActionRepository.get("run-all");
		// When run is disabled the tooltip gives the reason: the data model's tooltip text when a
		// project exists, the no-project message when none does.
		if( !run ) {
			if( p != null ) {
				action.putValue(Action.SHORT_DESCRIPTION, ToolTipTextFactory.getToolTip(p.getDataModel()));
			} else {
				action.putValue(Action.SHORT_DESCRIPTION, PlayerMessages.getString("PlayerActionMediator.RunButtonNoProjectErrorTooltip"));
			}
		} else {
			action.putValue(Action.SHORT_DESCRIPTION, PlayerMessages.getString("PlayerActionMediator.RunButtonTooltip"));
		}
		
		boolean hasResults = p != null && p.getSimulationModel().getResultModel().hasResults();
		boolean hasProbabilisticResults = false;
		
		// Probabilistic outputs need a selected output with probabilistic results. The loop stops
		// at the first context reference that has them, and the flag stays false when there is no
		// selection or no project.
		List outputReferences = ((EcolegoSelectionManager)Workbench.getSelectionManager()).getSelectedOutputReference();
		if( outputReferences != null && p != null ) {
			for (Object o : SimulationUtil.getContextReferences(outputReferences, true)) {
				ContextReference r = (ContextReference) o;
				hasProbabilisticResults |= p.getSimulationModel().getResultModel().hasProbabilisticResults(r);
				if(hasProbabilisticResults) {
					break;
				}
			}
		}
		
		// Time, scatter, time table, index, compare, save and export actions follow hasResults;
		// histogram, tornado, statistics, correlation and raw data actions follow
		// hasProbabilisticResults.
		ActionRepository.get("save-assessment").setEnabled(hasResults);
		
		ActionRepository.get("create-time-chart").setEnabled(hasResults);
		ActionRepository.get("create-scatter-chart").setEnabled(hasResults);
		ActionRepository.get("create-histogram").setEnabled(hasProbabilisticResults);
		ActionRepository.get("create-tornado-chart").setEnabled(hasProbabilisticResults);
		// The Morris, correlation chart and correlation overview actions may be absent from the
		// repository and are set only when present; the other actions are used directly and must
		// be registered.
		action = ActionRepository.get("create-morris-chart");
		if(action != null) {
			action.setEnabled(hasProbabilisticResults);
		}
		action = ActionRepository.get("create-correlation-pie-chart");
		if(action != null) {
			action.setEnabled(hasProbabilisticResults);
		}
		action = ActionRepository.get("create-correlation-time-chart");
		if(action != null) {
			action.setEnabled(hasProbabilisticResults);
		}

		ActionRepository.get("create-time-table").setEnabled(hasResults);
		ActionRepository.get("create-index-table").setEnabled(hasResults);
		ActionRepository.get("create-statistics-table").setEnabled(hasProbabilisticResults);
		ActionRepository.get("create-correlation-table").setEnabled(hasProbabilisticResults);
		action = ActionRepository.get("create-correlation-overview-table");
		if(action != null) {
			action.setEnabled(hasProbabilisticResults);
		}
		ActionRepository.get("create-raw-data-table").setEnabled(hasProbabilisticResults);
		ActionRepository.get("create-compare-table").setEnabled(hasResults);

		// Import needs only a selected project, while export needs results.
		ActionRepository.get("import-archive").setEnabled(p != null);
		ActionRepository.get("export-archive").setEnabled(hasResults);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void taskAdded(Task task) {
		// Each task lifecycle change can alter idle state and results, so all four callbacks
		// recompute the actions.
		updateActions();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void taskCompleted(Task task) {
		updateActions();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void taskRemoved(Task task) {
		updateActions();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void taskStarted(Task task) {
		updateActions();
	}

	public void simulationError(SimulationEvent event) {
		// Both simulation callbacks only check that they run on the Swing event dispatch thread
		// and throw otherwise; they change no action state.
		if( !SwingUtilities.isEventDispatchThread()) {
			throw new RuntimeException("Not on event dispatch thread!");
		}
	}

	public void simulationStateChange(SimulationEvent event) {
		if( !SwingUtilities.isEventDispatchThread()) {
			throw new RuntimeException("Not on event dispatch thread!");
		}
	}

}
