package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.simulation.SimulationManager;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class RunSAAction extends AbstractAction {

	public RunSAAction() {
		ActionRepository.decorate(this, "RunAllSAAction");
		// Starts disabled, so it cannot fire until something else enables it.
		this.setEnabled(false);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		System.out.println("Generating all");
		EcolegoProject p = EcolegoWorkbench.getSelectionManager().getSelectedProject();
		try
		{

			// When scenarios are on, runAllSA is called once per enabled scenario. Otherwise it is
			// called once with a null scenario. An exception stops the remaining scenarios and is
			// printed and shown to the user.
			if (p.getDataModel().getSimulationSettings().isScenarios()) {
				for (Scenario scenario: p.getDataModel().getScenarioModel()) {
					if (scenario.isEnabled()) {
						System.out.println("Action for " + scenario);
						SimulationManager.getInstance().runAllSA(p, scenario, false);
					}
				}
			} else {
				SimulationManager.getInstance().runAllSA(p, null, false);
			}

			
		} catch (Exception e1) {
			e1.printStackTrace();
			JOptionPane.showMessageDialog(null, String.valueOf(e1.getMessage()), "Sensitivity analysis failed", JOptionPane.ERROR_MESSAGE);
		}
	}
}
