/*
 * Provides one shared combo box for choosing which scenario of the selected project the
 * sensitivity analysis uses, or a blank entry for none. Its inner model reads scenario names live
 * from the selected project's scenario model and puts the blank entry first. It also listens to
 * that scenario model, so the list refreshes and a selection whose scenario no longer exists is
 * cleared. The selector listens to the project's sensitivity analysis settings, so a selection
 * made elsewhere shows in the box, and itemStateChanged writes the user's picks back to those
 * settings. When the selected project changes, both parts move their listeners from the old
 * project to the new one, and the selector then fires a property-settings change carrying the
 * settings now in effect.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.components;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultComboBoxModel;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.model.ScenarioModel;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.ui.component.EcolegoComboBox;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;

public class ScenarioSelector extends EcolegoComboBox implements ItemListener{

	/**
	 * Placeholder text shown at index 0; itemStateChanged treats choosing it as choosing no
	 * scenario.
	 */
	private static final String NO_SCENARIO_NAME ="   ";

	/**
	 * Created on the first getInstance call, so every caller shares this one selector and its
	 * listeners.
	 */
	private static ScenarioSelector instance;
	/**
	 * Combo box model showing the scenarios of the selected project.
	 *
	 * Updated when the scenarios or the selected project change.
	 */
	private class ScenarioSelectorModel extends DefaultComboBoxModel implements PropertyChangeListener {


		/**
		 * Registered under "elements" on the current project's scenario model; it reads the
		 * selected project without a null check, relying on being attached only while a project is
		 * selected.
		 */
		public class ScenarioModelChangedHandler implements PropertyChangeListener{
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				EcolegoProject p = EcolegoWorkbench.getSelectionManager().getSelectedProject();
				ScenarioModel scenarioModel = p.getDataModel().getScenarioModel();
				String selectedScenarioName = (String)ScenarioSelectorModel.this.getSelectedItem();

				// clear the selected scenario if it no longer exists
				if(scenarioModel.getByName(selectedScenarioName) == null )
				{
					Scenario sc = null;
					p.getDataModel().getSensitivityAnalysisSettings().setSelectedScenario(sc);
				}

				// Disabled when the project has no scenarios, since only the placeholder could
				// then be chosen.
				ScenarioSelector.this.setEnabled(scenarioModel.size() > 0);
				// The range covers the whole list including the placeholder, so views re-read
				// every entry.
				ScenarioSelectorModel.this.fireContentsChanged(ScenarioSelectorModel.this, 0, getSize());
			}
		}

		private final PropertyChangeListener scenariosChangedHandler = new ScenarioModelChangedHandler();

		/**
		 * Hooks the project selected at construction first, then follows later selection changes
		 * through propertyChange.
		 */
		ScenarioSelectorModel() {
			notifyProjectChanged(null,
					EcolegoWorkbench.getSelectionManager().getSelectedProject() );

			// Listener to see to selected project changes
			EcolegoWorkbench.getSelectionManager().addPropertyChangeListener(
					"selected-project", this);
		}

		/**
		 * Moves scenariosChangedHandler so that only the current project's scenario list drives
		 * refreshes; without the removal, edits in a previously selected project would keep firing
		 * here.
		 */
		private void notifyProjectChanged(EcolegoProject oldProject,
				EcolegoProject newProject) {
			// Remove the existing listener on old project
			if (oldProject != null) {
				oldProject.getDataModel().getScenarioModel()
				.removePropertyChangeListener("elements",
						scenariosChangedHandler);
			}

			// Add a new listener onto new project
			if (newProject != null) {
				newProject.getDataModel().getScenarioModel()
				.addPropertyChangeListener("elements",
						scenariosChangedHandler);
				fireContentsChanged(this, 0, newProject.getDataModel()
						.getScenarioModel().size());
			}

		}


		@Override
		public Object getElementAt(int index) {
			// Index 0 is the placeholder and index i maps to scenario i-1; with three scenarios
			// getSize returns 4, and index 2 shows the second scenario.
			if(index == 0)
				return NO_SCENARIO_NAME;
			return getScenarioModel().get(index-1).toString();
		}

		public ScenarioModel getScenarioModel(){
			EcolegoProject p = EcolegoWorkbench.getSelectionManager().getSelectedProject();
			if(p!=null ) return p.getDataModel().getScenarioModel();
			return null;
		}

		@Override
		public int getSize() {
			// With no selected project the list holds only the placeholder.
			if(getScenarioModel()==null )return 1;
			return getScenarioModel().size()+1;
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			notifyProjectChanged((EcolegoProject) evt.getOldValue(), (EcolegoProject) evt.getNewValue());

		}
	}

	private final PropertyChangeListener selectedScenarioModelChangedHandler;

	public class SelectedScenarioModelChangedHandler implements PropertyChangeListener{

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Shows a selection made through the settings, or clears the box when the selected
			// scenario becomes null.
			Scenario sc = (Scenario) evt.getNewValue();
			if(sc!=null)
				setSelectedItem(sc.toString());
			else
				setSelectedItem(null);
		}

	}

	private final PropertyChangeListener projectChangedHandler;


	/**
	 * Installs the model before the listeners, and ends by applying the currently selected project
	 * so the settings listener is attached from the start.
	 */
	protected ScenarioSelector() {
		setModel(new ScenarioSelectorModel());
		selectedScenarioModelChangedHandler = new SelectedScenarioModelChangedHandler();


		addItemListener(this);
		projectChangedHandler = new PropertyChangeListener(){
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				notifyProjectChanged((EcolegoProject) evt.getOldValue(), (EcolegoProject) evt.getNewValue());
			}

		};
		EcolegoWorkbench.getSelectionManager().addPropertyChangeListener("selected-project",projectChangedHandler);
		notifyProjectChanged(null, EcolegoWorkbench.getSelectionManager().getSelectedProject() );

	}

	/**
	 * The forwarded settings are the chosen scenario's own settings when one is selected,
	 * otherwise the project's; they are computed only when the project actually changes, else null
	 * is sent. Because the old value is null, listeners always receive the event.
	 */
	private void notifyProjectChanged(EcolegoProject old, EcolegoProject project) {

		//Move the selected-scenario listener from the old project to the new one
		if(old!=null ){
			old.getDataModel().getSensitivityAnalysisSettings().removePropertyChangeListener("selected-scenario", selectedScenarioModelChangedHandler);
		}
		if(project!=null ){
			project.getDataModel().getSensitivityAnalysisSettings().addPropertyChangeListener("selected-scenario", selectedScenarioModelChangedHandler);
		}
		SensitivityAnalysisSettings settings = null;
		if(old != project && project!=null) {
			settings = project.getDataModel().getSensitivityAnalysisSettings();
			Scenario selsc = project.getDataModel().getSensitivityAnalysisSettings().getSelectedScenario();
			if(selsc!= null){
				settings = selsc.getSensitivityAnalysisSettings();
			}
		}
		// Forward the changes as change in selected settings
		firePropertyChange("property-settings", null, settings);
	}


	/**
	 * Creates the selector on the first call and returns that same object on every later call.
	 */
	public static ScenarioSelector getInstance()
	{
		if(instance == null )
			instance = new ScenarioSelector();

		return instance;
	}


	@Override
	public void itemStateChanged(ItemEvent e) {
		// Each change of selection also delivers a DESELECTED event for the previous item; only
		// the SELECTED event is acted on.
		if(e.getStateChange() != ItemEvent.SELECTED)
			return;
		EcolegoProject p = EcolegoWorkbench.getSelectionManager().getSelectedProject();
		String selection = (String) e.getItem();
		if(p!=null )
		{
			// Choosing the placeholder clears the selected scenario; any other entry is looked up
			// by name in the project's scenario model.
			if  ( selection != NO_SCENARIO_NAME ){
				Scenario sc = p.getDataModel().getScenarioModel().getByName(selection);
				p.getDataModel().getSensitivityAnalysisSettings().setSelectedScenario(sc);
			}else{
				p.getDataModel().getSensitivityAnalysisSettings().setSelectedScenario(null);
			}
		}
	}
}
