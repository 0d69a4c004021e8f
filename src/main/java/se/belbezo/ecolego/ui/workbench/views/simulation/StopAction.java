package se.belbezo.ecolego.ui.workbench.views.simulation;

import java.awt.event.ActionEvent;

import org.jdesktop.swingx.action.AbstractActionExt;

import se.belbezo.ecolego.simulation.SimulationManager;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

/**
 * Toolbar action that asks SimulationManager to stop the running simulation; it starts disabled
 * and is enabled elsewhere.
 */
public class StopAction extends AbstractActionExt {

    public StopAction() {
        ActionRepository.decorate(this, "StopAction");
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // Any failure from stop is shown in an exception dialog instead of reaching the Swing
        // event thread.
        try {
            SimulationManager.getInstance().stop();
        } catch (Exception e) {
            Dialogs.exception(e);
        }
    }

}
