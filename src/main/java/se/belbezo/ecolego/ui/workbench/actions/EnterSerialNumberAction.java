/*
 * Prompts for a serial number until the user enters one that M.parse accepts or cancels. An
 * accepted value is trimmed, stored as the "serial" string preference and followed by a message
 * formatted with the parse result. A rejected value shows an error, and the prompt appears again.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.util.M;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.resources.Resources;

public class EnterSerialNumberAction extends AbstractAction {

    public EnterSerialNumberAction() {
        ActionRepository.decorate(this, "EnterSerialNumberAction");
    }

    @Override
    public void actionPerformed(ActionEvent ae) {

        String serial = null;
        while (true) {

            serial = JOptionPane.showInputDialog(Workbench.getFrame(),
                            EcolegoMessages.getString("EnterSerialNumberAction.EnterDialogMessage"),
                            EcolegoMessages.getString("EnterSerialNumberAction.EnterDialogTitle"),
                            JOptionPane.QUESTION_MESSAGE);

            // showInputDialog returns null when the dialog is cancelled or closed, which ends the
            // loop without storing anything.
            if (serial == null) {
                break;
            }

            // Validate the serialnumber
            M.LO lo = M.parse(serial.trim());
            if (lo != null) {
                // Both parsing and storage use the trimmed text, so surrounding whitespace never
                // reaches the preference.
                Resources.putStringPreference("serial", serial.trim());

                String message =
                    String.format(EcolegoMessages.getString("EnterSerialNumberAction.RestartDialogMessage"), lo.toString());

                Dialogs.message(message);
                break;

            }

            // Reached only when the value is rejected; the loop then prompts again.
            Dialogs.error(EcolegoMessages.getString("EnterSerialNumberAction.NumberInvalidErrorDialogMessage"));
        }
    }
}
