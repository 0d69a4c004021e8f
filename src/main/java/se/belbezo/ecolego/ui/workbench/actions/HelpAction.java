/*
 * Opens the help dialog for the class given at construction; the name can optionally be
 * overridden.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.ui.workbench.help.HelpSystem;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class HelpAction extends AbstractAction {

  private final Class<?> clazz;

  public HelpAction(Class<?> clazz) {
    this(clazz, null);
  }

  public HelpAction(Class<?> clazz, String name) {
    ActionRepository.decorate(this, "HelpAction");
    // A null name keeps the name set by the repository decoration.
    if (name != null) {
      putValue(NAME, name);
    }
    this.clazz = clazz;
  }

  @Override
  public void actionPerformed(ActionEvent ae) {
    HelpSystem.getInstance().showDialog(clazz);
  }
}
