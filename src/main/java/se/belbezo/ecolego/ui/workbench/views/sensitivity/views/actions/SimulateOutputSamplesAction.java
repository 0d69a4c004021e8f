/*
 * Swing action that runs the sensitivity-analysis output-sample simulation for the project
 * currently selected in the workbench. If the project's simulation settings turn scenarios on,
 * only the enabled scenarios are collected and passed to the simulation manager. Otherwise null is
 * passed in their place. Any exception is printed and shown in an error dialog rather than
 * propagated.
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

public class SimulateOutputSamplesAction extends AbstractAction {

	public SimulateOutputSamplesAction() {
		ActionRepository.decorate(this, "SimulateOutputSamplesAction");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		EcolegoProject project = EcolegoWorkbench.getSelectionManager()
				.getSelectedProject();
		SimulationManager simulationManager;
		try {
			simulationManager = SimulationManager.getInstance();
			if (project.getDataModel().getSimulationSettings().isScenarios()) {
				List<Scenario> tempList;
				tempList = new ArrayList<Scenario>();
				// Disabled scenarios are skipped, so when none is enabled an empty list, not null,
				// is passed on.
				for (Scenario scenario : project.getDataModel()
						.getScenarioModel())
					if (scenario.isEnabled())
						tempList.add(scenario);
				simulationManager
						.simulateSAOutputSamples(project, tempList, false);
			} else
				simulationManager.simulateSAOutputSamples(project, null, false);
		} catch (Exception e1) {
			e1.printStackTrace();
			JOptionPane.showMessageDialog(null, e1.toString(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

}
