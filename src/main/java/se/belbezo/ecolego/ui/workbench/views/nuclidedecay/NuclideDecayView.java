/*
 * Shows radionuclide decay pairs as a table view in the workbench. Its columns come from
 * NuclideDecayBeanModel and new rows from the "create-decay-pair" action. The constructor loads
 * the currently selected project right away. getModel supplies that project's nuclide decay model,
 * which holds the rows.
 */
package se.belbezo.ecolego.ui.workbench.views.nuclidedecay;

import javax.swing.Action;
import javax.swing.JPanel;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.views.AbstractTableView;
import se.belbezo.facilialib.domain.NuclideDecayPair;
import se.belbezo.facilialib.domain.model.NuclideDecayModel;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.resources.Resources;

public class NuclideDecayView extends AbstractTableView<NuclideDecayPair> {

	static public String TITLE = Labels.DECAY;
	static public String ID = "Radionuclide Decay";

	public NuclideDecayView() {
		super(ID, TITLE, Resources
				.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/NuclideDecayView16.png"),
				new NuclideDecayBeanModel());
		// Reported as a change from no project to the selected one, so the table is filled from
		// the current selection when it is built.
		notifyProjectChanged(null, EcolegoWorkbench.getSelectionManager().getSelectedProject());
	}

	@Override
	public int getInitSide() {
		return 8;
	}

	@Override
	public Action getTargetCreateAction() {
		return ActionRepository.get("create-decay-pair");
	}

	@Override
	protected JPanel createTablePanel() {
		return super.createTablePanel();
	}

	/**
	 * Reaches the decay model through the project's data model; the project must not be null.
	 */
	public NuclideDecayModel getModel(EcolegoProject project) {
		return project.getDataModel().getNuclideDecayModel();
	}
}
