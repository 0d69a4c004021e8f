/*
 * Workbench view that hosts the sensitivity-analysis method panel and keeps it in step with the
 * selected project and its sensitivity settings. Project changes are passed on to the panel. When
 * the settings object is replaced, a listener on its "method" property is moved from the old
 * object to the new one, so the panel refreshes whenever the method is changed from elsewhere.
 * Each refresh goes through the panel's writeValues.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.methodView;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.AbstractSettingsSensView;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.resources.Resources;

public class SensMethodSettingsView extends AbstractSettingsSensView {

	public static String ID = "Sensitivity-method-settings";
	public static String TITLE = EcolegoMessages
			.getString("SensMethodSettingsView.Title");

	private SensitivityAnalysisMethodPanel pp;

	private JPanel content;

	public SensMethodSettingsView() {
		super(ID, TITLE, Resources
				.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Sensitivity24.png"));

		updateNumberOfParameters();

		EcolegoProject project = EcolegoWorkbench.getSelectionManager()
				.getSelectedProject();
		// A null old project makes the panel load the current project's settings from scratch.
		notifyProjectChanged(null, project);
	}

	@Override
	public void createContent() {
		PanelBuilder b;
		b = new BelbezoPanelBuilder(new FormLayout("fill:pref:grow",
				"fill:pref:grow"));
		content = b.getPanel();
		b.setDefaultDialogBorder();

		pp = new SensitivityAnalysisMethodPanel();

		CellConstraints cc = new CellConstraints();
		content.add(pp.getView(), cc.xy(1, 1));
	}

	@Override
	protected JComponent buildView() {
		return content;
	}

	
	@Override
	public void notifyProjectChanged(EcolegoProject oldValue,
			EcolegoProject newValue) {
		super.notifyProjectChanged(oldValue, newValue);
		pp.notifyProjectChanged(oldValue, newValue);
	}

	private void updateNumberOfParameters() {
		pp.writeValues();
	}

	@Override
	public void notifyAboutToShow() {
		EcolegoProject project = EcolegoWorkbench.getSelectionManager()
				.getSelectedProject();
		// With no project selected there is nothing to show; writeValues would also return early
		// without settings.
		if (project != null)		
			updateNumberOfParameters();
	}
	
	@Override
	protected void notifySettingsChanged(SensitivityAnalysisSettings oldValue,
			SensitivityAnalysisSettings newValue) {
		pp.setSettings(newValue);
		// Detach from the old settings before attaching to the new ones, so only the current
		// settings object can trigger refreshes.
		if (oldValue != null) {
			oldValue.removePropertyChangeListener("method",
					selectedMethodChangedHandler);
		}
		if (newValue != null) {
			newValue.addPropertyChangeListener("method",
					selectedMethodChangedHandler);
		}
		// The panel's setSettings refreshes only when the method differs, so this refresh covers a
		// new settings object that has the same method.
		pp.writeValues();
	}

	private final PropertyChangeListener selectedMethodChangedHandler = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			pp.writeValues();
		}
	};

	@Override
	protected void updateActions() {
	}
}
