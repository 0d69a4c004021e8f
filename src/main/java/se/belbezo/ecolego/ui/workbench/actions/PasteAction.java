/*
 * Pastes the TransferManager clipboard into the transfer target of the selected view, then selects
 * the pasted objects. An off-diagonal matrix cell pastes between its source and target components,
 * and other matrix cells paste into the cell itself. A subsystem target pastes into that
 * subsystem, and any other target does nothing. Validation is turned off during the transfer and
 * restored afterwards, and a move clears the clipboard.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.TransferHandler;

import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.datatransfer.TransferManager;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.views.AbstractView;
import se.belbezo.ecolego.ui.workbench.views.matrix.MatrixCellInfo;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class PasteAction extends AbstractAction {
	/***************************************************************************
	 * Constructors
	 **************************************************************************/

	public PasteAction() {

		ActionRepository.decorate(this, "PasteAction");
		// The action starts disabled and stays so until setEnabled(true) is called.
		setEnabled(false);
	}

	public void actionPerformed(ActionEvent actionEvent) {

		// Load the selection
		EcolegoProject project = EcolegoWorkbench.getSelectionManager()
				.getSelectedProject();

		TransferManager manager = TransferManager.getInstance();
		Transferable transferable = manager.getClipboardTransferable();

		// The cast expects the selected view to be an AbstractView.
		AbstractView view = (AbstractView) Workbench.getViewManager()
				.getSelectedView();

		if (view == null)
			return;

		Object target = view.getTransferTarget();

		if (target == null)
			return;

		int action = manager.getClipboardAction();

		// Keeps the validation flag that was in force before the paste, so the finally block
		// restores that value rather than always turning validation on.
		boolean wasChanging = project.getDataModel().isValidationEnabled();
		project.getDataModel().setValidationEnabled(false);
		List<IDataObject> objects;
		try {
			if (target instanceof MatrixCellInfo) {	
				MatrixCellInfo matrixSelection = (MatrixCellInfo) target;
				// Off-diagonal cells paste using the cell's source and target components, while
				// diagonal cells pass the cell info itself as the target.
				if (matrixSelection.isOffDiagonal())
					objects = manager.transfer(project, (IComponent) matrixSelection
						.getSourceComponent(), (IComponent) matrixSelection
						.getTargetComponent(), transferable, action);
				 else
					objects = manager.transfer(project, matrixSelection,
					transferable, action);

				matrixSelection.getSubSystem();
			} else if (target instanceof ISubSystem) {
				ISubSystem targetSubSystem = (ISubSystem) target;			
				objects = manager.transfer(project, targetSubSystem,
							transferable, action);	
			}
			else
				return;
			
			// The clipboard is cleared only for MOVE, so copied content can be pasted again.
			if (action == TransferHandler.MOVE)
				manager.clearClipboard();
			
		} finally {
			project.getDataModel().setValidationEnabled(wasChanging);
		}
			
		// Reached only when a transfer branch has assigned objects, because the final else returns
		// first.
		view.setSelectedObjects(objects);
	}
}
