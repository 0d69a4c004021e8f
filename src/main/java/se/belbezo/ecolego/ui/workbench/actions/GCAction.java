/*
 * Samples free, maximum and total heap from Runtime just before and after one SwingMemory.swingGC
 * call that requests no memory dump.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.facilialib.gui.util.SwingMemory;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

/**
 * Helper action that runs garbage collection and reports the memory figures before and after to the user.
 */
public class GCAction extends AbstractAction {

  public GCAction() {
    ActionRepository.decorate(this, "GCAction");
  }

  @Override
  public void actionPerformed(ActionEvent ae) {
    long freeMemBefore = Runtime.getRuntime().freeMemory();
    long maxMemBefore = Runtime.getRuntime().maxMemory();
    long totalMemBefore = Runtime.getRuntime().totalMemory();
    SwingMemory.swingGC(SwingMemory.MemoryDump.NONE);
    long freeMemAfter = Runtime.getRuntime().freeMemory();
    long maxMemAfter = Runtime.getRuntime().maxMemory();
    long totalMemAfter = Runtime.getRuntime().totalMemory();

    // Each delta is the after value minus the before value. For example, a free memory of 40000000
    // bytes before and 90000000 after gives a free delta of 50000000. The tabs line up the labels
    // and values.
    String message = "Free mem before:\t" + freeMemBefore + " bytes\n" + "Free mem after:\t" + freeMemAfter + " bytes\n"
        + "Free mem delta:\t" + (freeMemAfter - freeMemBefore) + " bytes\n\n" + "Max mem before:\t" + maxMemBefore + " bytes\n"
        + "Max mem after:\t" + maxMemAfter + " bytes\n" + "Max mem delta:\t" + (maxMemAfter - maxMemBefore) + " bytes\n\n"
        + "Total mem before:\t" + totalMemBefore + " bytes\n" + "Total mem after:\t" + totalMemAfter + " bytes\n"
        + "Total mem delta:\t" + (totalMemAfter - totalMemBefore) + " bytes\n\n";

    Dialogs.message(message);
  }
}
