/*
 * Lets the user pick, in a ResultSelectPanel, which result outputs to export, limited to outputs
 * of the configured simulation stages. showDialog collects the selected project's output
 * references for those stages and preselects the workbench's current output selection where it
 * falls inside that set. It then installs a filter on the same set and opens the dialog.
 * getSelectedOutputs reads back the chosen side of the panel. createComponents must run before
 * createView, which places the panel.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.resultViews;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.simulation.ESimulationStage;
import se.belbezo.ecolego.ui.component.ResultSelectPanel;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.gui.component.AbstractDialog;

public class ExportSamplesDialog extends AbstractDialog {


	private ResultSelectPanel xOutputsP;
	/**
	 * All four stages are shown by default; setShownParameterType replaces them, and the change
	 * applies only to later showDialog calls.
	 */
	private ESimulationStage[] shownParameterTypes = { ESimulationStage.PARAMETER_PROCESSING, ESimulationStage.POST_PROCESSING, ESimulationStage.PRE_PROCESSING, ESimulationStage.SIMULATION };
	private ArrayList<OutputReference> visibleOutputs;

	public ExportSamplesDialog() {
		super();
	}

	public Dimension getDefaultSize() {
		return new Dimension(600, 600);
	}
	
	public JPanel createView() {
		JPanel p = new JPanel(new BorderLayout());
		p.add(xOutputsP);
		return p;
	}

	@Override
		protected void createComponents() {
			xOutputsP = new ResultSelectPanel();	
		}

	@Override
	public void showDialog() {
		validateActions();
		// A project must be selected, since p is dereferenced without a check.
		EcolegoProject p = EcolegoWorkbench.getSelectionManager().getSelectedProject();
		visibleOutputs = new ArrayList<OutputReference>();
		for ( ESimulationStage stage : shownParameterTypes) {
			List<OutputReference> stageOuts = p.getSimulationModel().getResultModel().getOutputReferences(stage);
			visibleOutputs.addAll(stageOuts);
		}
		// Outside selections that are not among the visible outputs are dropped; for example,
		// three selected references of which two exist in the result model preselect two.
		List<OutputReference> selectedOutside = EcolegoWorkbench.getSelectionManager().getSelectedOutputReference();
		List<OutputReference> shownSelected = new ArrayList<OutputReference>();
		if ( selectedOutside != null ) {
			for ( OutputReference r : selectedOutside ) {
				if ( visibleOutputs.contains(r)) {
					shownSelected.add(r);
				}
			}	
		}
		// The filter reads the field, so it matches the list rebuilt on each showDialog call.
		xOutputsP.setTypeFilter( o -> visibleOutputs == null || visibleOutputs.contains( o ) );
		xOutputsP.setSelectedObjects( shownSelected );
		
        super.showDialog();
	}
	
	@Override
	public void cancel() {
		super.cancel();
	}

	@Override
	public void confirm() {
		super.confirm();
	}
	
	public void validateActions() {
	}

	public Object[] getSelectedOutputs() {
		return xOutputsP.getRightObjects();
	}

	public void setShownParameterType(ESimulationStage ... parameterTypes) {
		this.shownParameterTypes = parameterTypes;
	}

}
