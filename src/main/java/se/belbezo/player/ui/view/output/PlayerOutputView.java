/*
 * Shows the output settings of the selected project in an OutputsSimulationSettingsPanel and
 * writes edits back to its data model. The constructor binds to the currently selected project.
 * When the project changes, the view stores its edits into the old model, reads the new one, and
 * moves one lazily created listener from the old project to the new one. That listener reloads the
 * panel on "data-changing" events, and hiding the view stores the panel into the selected
 * project's model.
 */
package se.belbezo.player.ui.view.output;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JComponent;

import org.jdesktop.swingx.JXPanel;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.actions.HelpAction;
import se.belbezo.ecolego.ui.workbench.editors.settings.simulation.OutputsSimulationSettingsPanel;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.player.main.PlayerDefaults;
import se.belbezo.player.resources.PlayerMessages;
import se.belbezo.player.ui.view.AbstractPlayerView;

public class PlayerOutputView extends AbstractPlayerView {

	public static final String ID = "player-output";
	OutputsSimulationSettingsPanel outputsP;
	private AddRemoveHandler changeHandler;
	
	public PlayerOutputView() {
		setIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/PostProcessingView24.png"));
		setTitle(EcolegoLabels.OUTPUTS);
		setDescription(PlayerMessages.getString("PlayerOutputView.Description"));
		// Passing null as the old project means nothing is stored or detached; a selected project
		// is read in and listened to. That uses outputsP, so createContent must have run by then.
		notifyProjectChanged(null, (EcolegoProject) Workbench.getSelectionManager().getSelectedProject());
	}
	
	@Override
	protected void createContent() {
		outputsP = new OutputsSimulationSettingsPanel();
	}

	@Override
	protected JComponent buildView() {
		// A single growing cell that the outputs panel fills in both directions.
		FormLayout layout = new FormLayout("1dlu:grow","1dlu:grow");
		PanelBuilder builder = new BelbezoPanelBuilder(layout,new JXPanel());
		CellConstraints cc = new CellConstraints();
		outputsP.getView().setBorder(null);
		builder.add(outputsP.getView(),cc.xy(1, 1,"f,f"));
		
		PlayerDefaults.getDefaults();
		return PlayerDefaults.configurePanel(builder);
	}
	
	public OutputsSimulationSettingsPanel getOutputsPanel() {
		return outputsP;
	}

	@Override
	public Action[] createActions() {
		return new Action[] {
			new HelpAction(getClass())
		};
	}

	@Override
	public String getId() {
		return ID;
	}

    @Override
	public void notifyProjectChanged(EcolegoProject oldProject, EcolegoProject newProject) {
		// Nothing happens when the same project is reported again, so values are not stored twice
		// and the listener is not added twice.
		if (oldProject != newProject) {
			// Edits are stored into the old model before the panel is refilled from the new one,
			// or they would be lost. A missing project is passed as a null model.
			outputsP.storeValues(oldProject != null ? oldProject.getDataModel() : null);
			outputsP.readValues(newProject != null ? newProject.getDataModel() : null);
			if (oldProject != null) {
				oldProject.removePropertyChangeListener(getChangeHandler());
			}
			if (newProject != null) {
				newProject.addPropertyChangeListener(getChangeHandler());
			}
		}
	}

	/**
	 * One cached instance is kept, because removePropertyChangeListener needs the same object that
	 * was added; a fresh handler would not be removed.
	 */
	private PropertyChangeListener getChangeHandler() {
		if (changeHandler == null) {
			changeHandler = new AddRemoveHandler();
		}
		return changeHandler;
	}

	private class AddRemoveHandler implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent e) {
			// The panel reloads from whichever project is selected now, not from the event's
			// source.
			if ("data-changing".equals(e.getPropertyName())) {
				EcolegoProject project = (EcolegoProject) Workbench.getSelectionManager().getSelectedProject();
				if(project != null)
					outputsP.readValues(project.getDataModel());
				else
					outputsP.readValues(null);
			}
		}
	}

	@Override
	public void notifyAboutToHide() {
		EcolegoProject project = (EcolegoProject) Workbench.getSelectionManager().getSelectedProject();
		// Edits are written to the selected project's model before the view is hidden; with no
		// project, null is passed.
		outputsP.storeValues(project != null ? project.getDataModel() : null);
	}

	@Override
	public void notifyAboutToShow() {
		//empty
	}
}
