/*
 * Cuts the current selection: the selected project's selected data objects are packed into a
 * transferable and put on the clipboard with the move action rather than copy.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.domain.datatransfer.TransferManager;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class CutAction extends AbstractAction {


    public CutAction() {
        ActionRepository.decorate(this, "CutAction");
        // The action starts disabled and stays so until something calls setEnabled(true) on it.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {

        EcolegoProject project = EcolegoWorkbench.getSelectionManager().getSelectedProject();
        List<IDataObject> objects = EcolegoWorkbench.getSelectionManager().getSelectedDataObjects();

        Transferable trans = TransferManager.getInstance().createTransferable(project, objects);
        // When no transferable is produced, the clipboard is left untouched.
        if (trans != null) {
            TransferManager.getInstance().putInClipboard(trans, DnDConstants.ACTION_MOVE);
        }

    }
}
