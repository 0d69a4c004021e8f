/*
 * Keeps a sensitivity-analysis view in step with the settings that apply to the selected project
 * and scenario. The constructor subscribes to project selection changes and applies the current
 * project at once. Each project change moves this view's "selected-scenario" listener from the old
 * project's settings to the new one's. The effective settings are a scenario's own settings when
 * it specifies them, otherwise the project-wide ones, and they reach subclasses through
 * notifySettingsChanged.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;

public abstract class AbstractSettingsSensView extends AbstractSensView implements PropertyChangeListener
{

	public static final String PROPERTY_SELECTED_SETTINGS = "property-settings";

	public AbstractSettingsSensView(String id, String title, Icon icon)
	{
		super(id, title, icon);

		EcolegoWorkbench.getSelectionManager().addPropertyChangeListener("selected-project", new ProjectChangedHandler());

		// Passing null as the old project skips listener removal, so the view starts out matching
		// whatever project is already selected.
		notifyProjectChanged(null, EcolegoWorkbench.getSelectionManager().getSelectedProject());
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		if(evt.getPropertyName().equals(PROPERTY_SELECTED_SETTINGS))
		{
			notifySettingsChanged((SensitivityAnalysisSettings) evt.getOldValue(), (SensitivityAnalysisSettings) evt.getNewValue());
		}
		else if(evt.getPropertyName().equals("selected-scenario"))
		{
			SensitivityAnalysisSettings newSettings = null;
			Scenario sc = (Scenario)evt.getNewValue();
			// A null scenario, or one without its own settings, falls back to the selected
			// project's settings.
			if(sc != null && sc.isSpecifiedSensitivitySettings())
			{
				newSettings = sc.getSensitivityAnalysisSettings();
			} else {
				newSettings = EcolegoWorkbench.getSelectionManager().getSelectedProject().getDataModel().getSensitivityAnalysisSettings();
			}
			
			// The old settings are not known here, so null is passed.
			notifySettingsChanged(null, newSettings);
		}
	}

	protected abstract void notifySettingsChanged(SensitivityAnalysisSettings oldSettings, SensitivityAnalysisSettings newSettings);

	@Override
	public void notifyProjectChanged(EcolegoProject old, EcolegoProject project)
	{
		// Detaching from the previous project stops its scenario changes from reaching this view.
		if(old != null){
			old.getDataModel().getSensitivityAnalysisSettings().removePropertyChangeListener("selected-scenario", this);
		}
		
		if(project != null)
		{
			project.getDataModel().getSensitivityAnalysisSettings().addPropertyChangeListener("selected-scenario", this);
			
			SensitivityAnalysisSettings settings = project.getDataModel().getSensitivityAnalysisSettings();
			// A scenario's settings override the project's only when the simulation uses
			// scenarios.
			if( project.getDataModel().getSimulationSettings().isScenarios() )
			{
				Scenario sc = project.getDataModel().getSensitivityAnalysisSettings().getSelectedScenario();
				if( sc != null && sc.isSpecifiedSensitivitySettings() )
				{
					settings = sc.getSensitivityAnalysisSettings();
				} 
			}
			
			notifySettingsChanged(null, settings);
		}
		else
		{
			// With no project selected, subclasses receive null settings and must handle that
			// case.
			notifySettingsChanged(null, null);
		}
	}
	
	/**
	 * Forwards the selection manager's project changes, so the outer propertyChange deals only
	 * with settings and scenario events.
	 */
	public class ProjectChangedHandler implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			notifyProjectChanged((EcolegoProject)evt.getOldValue(), (EcolegoProject)evt.getNewValue());
		}

	}

}
