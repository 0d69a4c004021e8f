/*
 * Base for actions in the "simulation-type" state group. Each instance holds one simulation type
 * and, when selected, writes it into the simulation settings of the currently selected data model,
 * doing nothing if there is none. Plain action events are ignored; only selection changes the
 * setting.
 */
package se.belbezo.ecolego.ui.workbench.views.simulation;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.gui.util.AbstractStateAction;

public class AbstractSimulationTypeAction extends AbstractStateAction {
	private final SimulationSettings.SimulationType type;

	public AbstractSimulationTypeAction(String key, SimulationSettings.SimulationType type) {
		super(key, "simulation-type");
		this.type = type;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}

	public void actionSelected(ItemEvent e) {
		DataModel model = EcolegoWorkbench.getSelectionManager().getDataModel();
		if (model != null) {
			model.getSimulationSettings().setSimulationType(type);

		}
	}

}
