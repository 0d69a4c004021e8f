/*
 * Generates sensitivity-analysis input samples for the selected project through SimulationManager.
 * When the project's simulation settings use scenarios, only the enabled scenarios are collected
 * and passed in one call. Otherwise the call gets null in place of a scenario list.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.simulation.SimulationManager;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class GenerateInputSamplesAction extends AbstractAction {

	public GenerateInputSamplesAction() {
		ActionRepository.decorate(this, "GenerateInputSamplesAction");
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		System.out.println("Generating input samples...");
		// Any exception, including one raised when no project is selected, is printed to the
		// stack trace and reported to the user.
		try
		{
			EcolegoProject p = EcolegoWorkbench.getSelectionManager().getSelectedProject();
			if (p.getDataModel().getSimulationSettings().isScenarios()) {				
				List<Scenario> scenarios = new ArrayList<Scenario>();
				// Order follows the scenario model's iteration, and disabled scenarios are
				// skipped. A model with every scenario disabled yields an empty list, not null.
				for (Scenario scenario: p.getDataModel().getScenarioModel()) {
					if (scenario.isEnabled()) {
						scenarios.add(scenario);
					}
				}
				SimulationManager.getInstance().generateSASamples(p, scenarios, false);
			} else {
				SimulationManager.getInstance().generateSASamples(p, null, false);
			}
			
		} catch (Exception e1) {
			e1.printStackTrace();
			// The dialog has no parent and shows the exception's string form.
			JOptionPane.showMessageDialog(null, "Could not generate input samples: " + e1,
					"Generate input samples", JOptionPane.ERROR_MESSAGE);
		}
	}
	
}
