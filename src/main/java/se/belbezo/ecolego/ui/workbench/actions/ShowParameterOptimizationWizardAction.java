/*
 * Swing action that opens the parameter optimization wizard for whichever project is currently
 * selected in the workbench.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.wizards.parameteroptimization.ParameterOptimizationWizard;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

/**
 * Runs the parameter optimization wizard.
 */
public class ShowParameterOptimizationWizardAction extends AbstractAction {

  /**
   * Constructor for ShowParameterOptimizationWizardAction.
   */
  public ShowParameterOptimizationWizardAction() {
    ActionRepository.decorate(this, "ShowParameterOptimizationWizardAction");
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent ae) {
    // The selected project is passed as it is, with no null check in this action. Any handling of
    // an absent project is left to `ParameterOptimizationWizard.showWizard`.
    ParameterOptimizationWizard.showWizard(EcolegoWorkbench.getSelectionManager().getSelectedProject());
  }
}
