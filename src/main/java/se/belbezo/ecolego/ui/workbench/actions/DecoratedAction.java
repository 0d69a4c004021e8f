/*
 * An action whose properties are set by ActionRepository.decorate under a caller-supplied key;
 * performing it does nothing, so it serves only to carry that decoration.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class DecoratedAction extends AbstractAction {

    public DecoratedAction (String key) {
        ActionRepository.decorate(this, key);
    }


    @Override
    public void actionPerformed(ActionEvent event) {
        // Intentionally empty
    }
}
