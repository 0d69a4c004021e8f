/*
 * Passes the selected subsystem to the add-to-library dialog.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.ecolego.ui.workbench.dialogs.AddToLibraryDialog;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class AddToLibraryAction extends AbstractAction {
	
	public AddToLibraryAction() {
		ActionRepository.decorate(this, "AddToLibraryAction");
	}

	public void actionPerformed(final ActionEvent ae) {
		final List<IDataObject> selected = ((EcolegoSelectionManager)Workbench.getSelectionManager()).getSelectedDataObjects();
		// Only the first selected object counts, and only if it is a subsystem; a null or empty
		// selection, or any other first object, does nothing.
		if (selected != null && selected.size() > 0 && selected.get(0) instanceof ISubSystem) {
			final ISubSystem subSystem = (ISubSystem) selected.get(0);
			AddToLibraryDialog.addSubSystem(subSystem);
		}
	}
	
	
}
