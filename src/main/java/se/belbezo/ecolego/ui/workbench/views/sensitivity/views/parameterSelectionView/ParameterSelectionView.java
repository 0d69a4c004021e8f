/*
 * Shows the sensitivity-analysis parameter selection inside a workbench view and keeps its
 * ParametersPanel in step with the current settings. createContent builds the panel and one
 * listener for the settings' "selected-parameters" property. notifySettingsChanged stores the new
 * settings, reloads the panel and moves that listener from the old settings object to the new one.
 * notifyAboutToShow refreshes the panel before display. The constructor subscribes to
 * "selected-project" changes on the workbench selection manager and routes them through
 * notifyProjectChanged, which only defers to the superclass.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.parameterSelectionView;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.AbstractSettingsSensView;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.resources.Resources;

public class ParameterSelectionView extends AbstractSettingsSensView {

	/**
	 * Passed to the superclass constructor together with TITLE and the toolbar icon.
	 */
	public static String ID = "Sensitivity-parameter-settings";

	public static String TITLE = EcolegoMessages.getString("ParameterSelectionView.Title");

	private ParametersPanel pp;

	private JPanel content;

	private PropertyChangeListener selectedParametersChangedHandler;

	private SensitivityAnalysisSettings settings;

	@Override
	public void notifyAboutToShow() {
		// invalidate first re-applies the selection held by the panel's own settings, then
		// readValues rebuilds the tree, group model and selection from this view's settings.
		pp.invalidate();
		pp.readValues(settings);
	}

	public ParameterSelectionView() {
		super(ID, TITLE, Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Sensitivity24.png"));
		EcolegoProject project = EcolegoWorkbench.getSelectionManager().getSelectedProject();
		EcolegoWorkbench.getSelectionManager().addPropertyChangeListener(
				"selected-project", new PropertyChangeListener() {
					@Override
					public void propertyChange(final PropertyChangeEvent evt) {
						notifyProjectChanged((EcolegoProject) evt.getOldValue(), (EcolegoProject) evt.getNewValue());
					}
				});
		// The project selected at construction goes through the same path as later changes, with
		// null as the previous project.
		this.notifyProjectChanged(null, project);
	}

	@Override
	public void createContent() {
		content = ComponentFactory.createPanel(new BorderLayout());
		pp = new ParametersPanel();
		content.add(pp.getView(), BorderLayout.CENTER);
		// Created once, so the same instance that is added to one settings object can later be
		// removed from it in notifySettingsChanged.
		this.selectedParametersChangedHandler = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				pp.invalidate();
			}
		};
	}

	@Override
	protected JComponent buildView() {
		return content;
	}

	@Override
	protected void updateActions() {
	}

	@Override
	public void notifyProjectChanged(final EcolegoProject oldProject, final EcolegoProject newProject) {
		super.notifyProjectChanged(oldProject, newProject);
	}

	@Override
	protected void notifySettingsChanged(SensitivityAnalysisSettings oldSettings, SensitivityAnalysisSettings newSettings) {
		this.settings = newSettings;
		pp.readValues(newSettings);
		// A null on either side skips that step, so the handler stays attached only to the
		// settings currently shown.
		if (oldSettings != null)
			oldSettings.removePropertyChangeListener("selected-parameters", this.selectedParametersChangedHandler);
		if (newSettings != null)
			newSettings.addPropertyChangeListener("selected-parameters", this.selectedParametersChangedHandler);
	}

}
