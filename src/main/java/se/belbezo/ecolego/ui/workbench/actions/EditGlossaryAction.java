/*
 * Opens the workbench editor on the glossary, passing the current data model along with it.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.Glossary;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class EditGlossaryAction extends AbstractAction {

    public EditGlossaryAction() {
        ActionRepository.decorate(this, "EditGlossaryAction");
    }


    @Override
    public void actionPerformed(ActionEvent ae) {

        DataModel dataModel = Util.getDataModel();
        // Glossary.getInstance takes no argument, so which glossary is edited does not depend on
        // the data model passed with it.
        EcolegoWorkbench.getEditorManager().editValue(dataModel, Glossary.getInstance());

    }

}
