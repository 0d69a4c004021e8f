/*
 * Builds the header row of the sensitivity settings view as a label whose text is the title, laid
 * out in a nine-column form. Columns 3 and 5 take the scenario label and selector once
 * setScenarioSelector is called. Column 7 holds a check box bound both ways to the project's
 * run-scenarios simulation setting, and column 9 holds the actions panel placed by setActions.
 * notifyProjectChanged moves the listeners on simulation settings and scenario model from the old
 * project to the new one, and brings the check box, label and selector in line with it. It runs
 * from the constructor, on each selected-project change and from setScenarioSelector.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.components;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.HorizontalLayout;
import org.jdesktop.swingx.JXLabel;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.model.ScenarioModel;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class SensitivitySettingsTitleBar extends JXLabel {

	/**
	 * Forwards the workbench's selected-project changes, so the listeners and controls follow the
	 * newly selected project.
	 */
	public class ProjectChangedHandler implements PropertyChangeListener{
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			notifyProjectChanged((EcolegoProject) evt.getOldValue(), (EcolegoProject) evt.getNewValue());
		}
	}

	private ScenarioSelector cbScenarios;
	private final AbstractButton btnSimScen;
	private Action[] actions;
	private JPanel panelActions;
	/**
	 * Updates the check box when the run-scenarios setting changes outside this bar.
	 */
	private final PropertyChangeListener runForScenariosHandler;
	private JLabel lblSc;
	/**
	 * Greys out the scenario label when the project's scenario list becomes empty; lblSc stays
	 * null until setScenarioSelector runs, hence the null check.
	 */
	private final PropertyChangeListener scenarioModelChangedHandler;
	private final boolean showActionIcons;

	public SensitivitySettingsTitleBar() {
		super();
		// Column 1 grows to absorb spare width, and columns 3, 5, 7 and 9 hold label, selector,
		// check box and actions, separated by 4dlu gaps.
		setLayout(new FormLayout("fill:pref:grow,4dlu, fill:pref,4dlu,fill:pref,4dlu,fill:pref,4dlu,fill:pref","pref"));
		// With this false, setActions builds an empty actions panel with no buttons.
		showActionIcons = false;

		scenarioModelChangedHandler = new PropertyChangeListener(){
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				ScenarioModel model = (ScenarioModel)evt.getSource();
				if(lblSc!= null ) lblSc.setEnabled(model.size() > 0 );
			}
		};
		runForScenariosHandler = new PropertyChangeListener(){
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				btnSimScen.setSelected((Boolean)evt.getNewValue());
			}
		};
		int margin = 5;
		setBorder(BorderFactory.createEmptyBorder(margin, margin, margin, margin));
		// Created here but only placed in the bar by setActions.
		panelActions = ComponentFactory.createPanel(new HorizontalLayout(1));
		EcolegoWorkbench.getSelectionManager().addPropertyChangeListener("selected-project",new ProjectChangedHandler());

		btnSimScen = ComponentFactory.createCheckBox(ActionRepository.get("scenarios-simulation"));
		btnSimScen.setText(EcolegoMessages.getString("SensitivitySettingsTitleBar.RunScenariosButton"));
		btnSimScen.setOpaque(false);
		// Writes the check box state back to the selected project's simulation settings; assumes a
		// project is selected whenever the box is toggled.
		btnSimScen.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				EcolegoWorkbench.getSelectionManager().getSelectedProject().getDataModel().getSimulationSettings().setScenarios(
						btnSimScen.isSelected());
			}
		});

		CellConstraints cc = new CellConstraints();


		add(btnSimScen,cc.xy(7,1));
		// Passing null as the old project means nothing is unregistered on this first call.
		notifyProjectChanged(null,EcolegoWorkbench.getSelectionManager().getSelectedProject());
		//configure the GUI for the currently selected project
	}

	public void setTitle(String title) {
		setText(title);
	}

	public String getTitle() {
		return getText();
	}

	/**
	 * Replaces any previous actions panel in column 9 instead of stacking a second one; removing a
	 * panel that was never added leaves the container unchanged.
	 */
	public void setActions(Action[] actions) {
		this.actions = actions;
		if (panelActions != null) {
			remove(panelActions);
		}
		panelActions = ComponentFactory.createPanel(new HorizontalLayout(0));
		panelActions.setOpaque(false);
		if (showActionIcons && (actions != null)) {
			for (Action action : actions) {
				AbstractButton button = ComponentFactory.createTinyToolBarButton(action);
				button.setContentAreaFilled(false);
				button.setBorderPainted(false);
				button.setBorder(new EmptyBorder(1, 0, 1, 4));
				button.setOpaque(false);
				panelActions.add(button);
			}
		}			
		CellConstraints cc = new CellConstraints();
		add(panelActions,cc.xy(9,1));
	}

	public Action[] getActions() {
		return actions;
	}

	/**
	 * Places the label and the given selector in columns 3 and 5; each call creates and adds a new
	 * label.
	 */
	public void setScenarioSelector(ScenarioSelector selector) {
		cbScenarios = selector;
		CellConstraints cc = new CellConstraints();
		lblSc = ComponentFactory.createLabel(EcolegoMessages.getString("SensitivitySettingsTitleBar.ScenarioSettingsLabel"));
		add(lblSc,cc.xy(3,1));
		add(cbScenarios, cc.xy(5,1));
		cbScenarios.setEnabled(true);
		lblSc.setEnabled(true);
		//configure the GUI for the currently selected project
		notifyProjectChanged(EcolegoWorkbench.getSelectionManager().getSelectedProject(),EcolegoWorkbench.getSelectionManager().getSelectedProject());
	}

	/**
	 * setScenarioSelector calls this with the same project as old and new, so removing before
	 * adding leaves exactly one registration of each listener.
	 */
	public void notifyProjectChanged(EcolegoProject old, EcolegoProject project){
		if(old!=null ){
			if(btnSimScen!=null ){
				old.getDataModel().getSimulationSettings().removePropertyChangeListener(SimulationSettings.SETTING_RUN_SCENARIOS_MODE.getKey(),  runForScenariosHandler);
			}
			old.getDataModel().getScenarioModel().removePropertyChangeListener("elements", scenarioModelChangedHandler);
		}
		if(project!=null ){
			if(btnSimScen != null )
			{
				project.getDataModel().getSimulationSettings().addPropertyChangeListener(SimulationSettings.SETTING_RUN_SCENARIOS_MODE.getKey(), runForScenariosHandler);
				// Sets the check box from the current flag, since the listener only reports later
				// changes.
				btnSimScen.setSelected(EcolegoWorkbench.getSelectionManager().getSelectedProject().getDataModel().getSimulationSettings().isScenarios());
			}
			project.getDataModel().getScenarioModel().addPropertyChangeListener("elements",scenarioModelChangedHandler);
			// With no scenarios the selector is set to the placeholder at index 0 and disabled
			// along with its label. Otherwise it shows the project's selected scenario by name, or
			// the placeholder when none is selected.
			boolean hasScenarios = project.getDataModel().getScenarioModel().size()>0;
			if(cbScenarios != null){
				if(hasScenarios ){
					Scenario selScen = project.getDataModel().getSensitivityAnalysisSettings().getSelectedScenario();
					if(selScen==null) cbScenarios.setSelectedIndex(0); //Nothing selected use null option
					else cbScenarios.setSelectedItem(selScen.toString());
					cbScenarios.setEnabled(true);
					lblSc.setEnabled(true);

				}else
				{
					cbScenarios.setSelectedIndex(0);
					cbScenarios.setEnabled(false);
					lblSc.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Only shows or hides the check box; its listeners stay registered either way.
	 */
	public void setRunSim(boolean b) {
		btnSimScen.setVisible(b);
	}


}
