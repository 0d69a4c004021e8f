/*
 * Opens a dialog for editing the dimension and index lists of the current selection, reusing one
 * dialog across invocations; an empty selection opens nothing.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.util.CollectionUtil;

public class EditSelectedAction extends AbstractAction {

    /**
     * Created lazily on the first non-empty selection and kept afterwards; each showDialog call
     * loads the new selection into it.
     */
    EditSelectedDialog dialog;

    public EditSelectedAction() {
        super(EcolegoMessages.getString("EditSelectedAction.ModifySelectedButton")); //$NON-NLS-1$
    }


    @Override
    public void actionPerformed(ActionEvent e) {

        List<IDataObject> objects = Util.getObjects();
        DataModel dataModel = Util.getDataModel();

        if (!CollectionUtil.isEmpty(objects)) {

            if (dialog == null) {
                dialog = new EditSelectedDialog();
            }
            dialog.showDialog(objects, dataModel);

        }
    }
}
