/*
 * Adds a new transport subsystem under the subsystem currently selected in the workbench. It then
 * creates the subsystem's begin, end, number and element-counter elements and adds them to the
 * same block model. Nothing is created when no project is selected.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.TransportElementCounter;
import se.belbezo.ecolego.domain.TransportEnd;
import se.belbezo.ecolego.domain.TransportNumber;
import se.belbezo.ecolego.domain.TransportSubSystem;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class CreateTransportSubSystemAction extends AbstractAction {

    public CreateTransportSubSystemAction() {

        ActionRepository.decorate(this, "CreateTransportSubSystemAction");

    }

    @Override
    public void actionPerformed(ActionEvent ae) {


        EcolegoProject project = EcolegoWorkbench.getSelectionManager().getSelectedProject();

        if (project == null) {
            return;
        }

        DataModel model = project.getDataModel();
        ISubSystem subSystem = EcolegoWorkbench.getSelectionManager().getSubSystem();

        // The transport subsystem goes into the block model first; each of the four sub-elements
        // is then created with it as the argument.
        TransportSubSystem transport = model.getFactory().createTransportSubSystem(null, subSystem);
        model.getBlockModel().add(transport);

        // Create the sub elements
        TransportBegin begin = model.getFactory().createTransportBegin(transport);
        TransportEnd end = model.getFactory().createTransportEnd(transport);
        TransportNumber number = model.getFactory().createTransportNumber(transport);
        TransportElementCounter counter = model.getFactory().createTransportElementCounter(transport);

        // The sub-elements are added only after all four have been created, in begin, end, number,
        // counter order.
        model.getBlockModel().add(begin);
        model.getBlockModel().add(end);
        model.getBlockModel().add(number);
        model.getBlockModel().add(counter);

    }


}
