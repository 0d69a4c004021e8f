/*
 * Wizard page that edits parameter optimization settings, shows a read-only objective function
 * built from the output constraints, and starts the optimization. readValues takes the settings
 * from the project's optimization model, builds a settings panel for them and composes the
 * objective text. Panel edits flow through settingListener into settings and trigger validation,
 * which enables or disables the Optimize action. That action attaches a listener to
 * SimulationManager, which writes progress to the message pane and, on completion, fires
 * "ok-to-continue" for the owning step.
 */
package se.belbezo.ecolego.ui.workbench.wizards.parameteroptimization;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.validation.ValidationResult;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.SimulationManager;
import se.belbezo.ecolego.simulation.model.OutputConstraint;
import se.belbezo.ecolego.simulation.model.ParameterOptimizationSettings;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.views.simulation.SimulationMessageHandler;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.validation.ValidationManager;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.settings.ISettingPage;
import se.belbezo.facilialib.gui.component.settings.SettingListener;
import se.belbezo.facilialib.gui.component.settings.SettingPagePanel;
import se.belbezo.facilialib.gui.component.settings.SettingPagePanelBuilder;
import se.belbezo.facilialib.gui.component.wizard.AbstractWizardPanel;
import se.belbezo.facilialib.gui.event.ISimulationListener;
import se.belbezo.facilialib.gui.event.SimulationEvent;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.CollectionUtil;

public class OptimizePanel extends AbstractWizardPanel<EcolegoProject>
{

	private static final String ACTION_OPTIMIZE = "optimize";
	SettingPagePanel settingP;
	SettingPagePanelBuilder settingPanelBuilder;
	ParameterOptimizationSettings settings;
	private JTextArea objectiveTF;
	private JPanel settingPContainer;
	private JEditorPane messageTA;
	private SettingListener settingListener;
	/**
	 * True while readSettings builds and fills the settings panel, so the change events raised by
	 * filling it are not written back into settings.
	 */
	private boolean dataChanging;

	public OptimizePanel()
	{
		createComponent();
	}

	protected void createComponent()
	{
		// On each panel edit, copies all panel values into settings and revalidates, so the
		// Optimize button follows the current input.
		settingListener = new SettingListener()
		{
			public void handleChange(Object value)
			{
				if (!dataChanging)
				{
					settingP.storeValues(settings);
					validateParameters();
				}
			}
		};
		settingPanelBuilder = new SettingPagePanelBuilder();
		settingPContainer = ComponentFactory.createPanel(new BorderLayout());
		objectiveTF = EcolegoComponentFactory.createTextArea();
		messageTA = ComponentFactory.createEditorPane();
		messageTA.setEditable(false);
		getActionMap().put(ACTION_OPTIMIZE, new OptimizeAction());

		// The settings panel spans columns 1–3 of the top row, with the Optimize button in column
		// 5. The objective takes row 3, and the message pane fills row 5, the only row that grows.
		FormLayout layout = new FormLayout("right:max(40dlu;pref),3dlu,0:grow, 3dlu, pref", //$NON-NLS-1$
				"pref,3dlu,min(100dlu;pref),3dlu,0dlu:grow"); //$NON-NLS-1$
		PanelBuilder builder = new BelbezoPanelBuilder(layout, this);
		CellConstraints cc = new CellConstraints();
		builder.add(settingPContainer, cc.xyw(1, 1, 3));
		builder.addLabel(EcolegoMessages.getString("OptimizePanel.ObjectiveFunctionLabel"), cc.xy(1, 3, "r,t")); //$NON-NLS-1$ //$NON-NLS-2$
		builder.add(ComponentFactory.createScrollPane(objectiveTF), cc.xyw(3, 3, 3, "f,f")); //$NON-NLS-1$
		builder.addLabel(EcolegoLabels.MESSAGE, cc.xy(1, 5, "r,t")); //$NON-NLS-1$
		builder.add(ComponentFactory.createScrollPane(messageTA), cc.xyw(3, 5, 3,
				"f,f")); //$NON-NLS-1$
		builder.add(ComponentFactory.createButton(getActionMap().get(ACTION_OPTIMIZE)),
				cc.xy(5, 1, "r,t")); //$NON-NLS-1$
	}

	public void readValues()
	{
		EcolegoProject project = getModel();
		project.getSimulationModel().getParameterOptimizationModel().getInputConstraints()
				.size();
		// settings must be set before readSettings, which loads its values into the new panel.
		settings = project.getSimulationModel().getParameterOptimizationModel().getSettings();
		readSettings(ParameterOptimizationSettings.SETTINGS);
		settings.getInteger(ParameterOptimizationSettings.SETTING_MAX_FUN_EVAL.getKey());
		settings.getInteger(ParameterOptimizationSettings.SETTING_MAX_ITER.getKey());
		// Sums one squared term per output constraint. Target 2.0 on C1 at time 10.0 gives
		// ((C1[10.0]-2.0)/2.0)^2, the relative deviation. Target 0.0 gives ((C1[10.0]))^2,
		// avoiding a division by zero. Index text follows the id.
		String objectiveFunction = ""; //$NON-NLS-1$
		List<OutputConstraint> outputConstraints = project.getSimulationModel()
				.getParameterOptimizationModel().getOutputConstraints();
		for (OutputConstraint outputConstraint : outputConstraints)
		{
			InventoryReference ref = outputConstraint.getInput();
			EntryDataObject edo = (EntryDataObject) ref.getInventory();
			objectiveFunction += "((" + edo.getId() + InventoryReference.toString(ref.getIndices()); //$NON-NLS-1$
			// Expressions get no time point; other objects are read at the constraint's time,
			// given in brackets.
			if (!(edo instanceof Expression))
			{
				objectiveFunction += "[" + outputConstraint.getTimePoint().toString() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			String value = outputConstraint.getValue().toString();
			if (value.equalsIgnoreCase("0.0")) { //$NON-NLS-1$
				objectiveFunction += ")"; //$NON-NLS-1$
			}
			else
			{
				objectiveFunction += "-" + outputConstraint.getValue().toString() + ")/" + outputConstraint.getValue().toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			objectiveFunction += ")^2"; //$NON-NLS-1$
			// A + joins the terms and is left off after the last one; with no constraints the text
			// stays empty.
			if (outputConstraints.indexOf(outputConstraint) != outputConstraints.size() - 1)
			{
				objectiveFunction += "+"; //$NON-NLS-1$
			}
		}
		objectiveTF.setText(objectiveFunction);
		objectiveTF.setEditable(false);
	}

	private void readSettings(ISettingPage<?> info)
	{
		dataChanging = true;
		// Each call discards the settings panel already shown and builds a new one wired to
		// settingListener.
		settingP = settingPanelBuilder.buildPanel(info, settingListener);
		settingP.readValues(settings);
		settingPContainer.removeAll();
		settingPContainer.add(settingP, BorderLayout.CENTER);
		settingPContainer.revalidate();
		// Validating here sets the button state for the loaded values, since the listener is muted
		// while dataChanging is true.
		validateParameters();
		dataChanging = false;
	}

	/**
	 * Has no body; edits reach settings through settingListener as they happen.
	 */
	public void storeValues()
	{

	}

	public class OptimizeAction extends AbstractAction
	{
		public OptimizeAction()
		{
			super(EcolegoMessages.getString("OptimizePanel.OptimizeButton")); //$NON-NLS-1$
		}

		/**
		 * The listener is added before the run starts so that no event is missed. It removes
		 * itself on an error or on OPTIMIZATION_COMPLETE, so later runs do not feed it.
		 */
		public void actionPerformed(ActionEvent e)
		{
			storeValues();
			ISimulationListener listener = new SimulationMessageHandler(messageTA)
			{
				@Override
				public void simulationError(SimulationEvent event)
				{
					super.simulationError(event);
					SimulationManager.getInstance().removeSimulationListener(this);
				}

				@Override
				public void simulationStateChange(SimulationEvent event)
				{
					super.simulationStateChange(event);
					if (event.getType() == SimulationEvent.Type.OPTIMIZATION_COMPLETE)
					{
						SimulationManager.getInstance().removeSimulationListener(this);
						// OptimizeStep listens to this panel and rechecks Next on this event.
						OptimizePanel.this.firePropertyChange(
								"ok-to-continue", false, true); //$NON-NLS-1$
					}
				}
			};
			SimulationManager.getInstance().addSimulationListener(listener);
			try
			{
				SimulationManager.getInstance().optimizeParameters(getModel());
			}
			catch (Exception e1)
			{
				// If starting the run throws, the listener is detached at once and the failure is
				// only logged.
				SimulationManager.getInstance().removeSimulationListener(listener);
				Resources.log("Parameter optimization failed", e1); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Next is possible only once the optimization model holds a non-empty result list.
	 */
	public boolean isOkToContinue()
	{
		return !CollectionUtil
				.isEmpty(getModel().getSimulationModel().getParameterOptimizationModel()
						.getResults());
	}

	/**
	 * Validates against the same SETTINGS page that built the panel. A null or empty result
	 * enables Optimize; any reported problem disables it.
	 */
	private void validateParameters()
	{
		ValidationManager.getInstance().validate(settings,
				ParameterOptimizationSettings.SETTINGS);
		ValidationResult result = settings.getValidationResult();
		boolean ok = result == null || result.isEmpty();
		getActionMap().get(ACTION_OPTIMIZE).setEnabled(ok);
	}
}
