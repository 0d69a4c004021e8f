package se.belbezo.ecolego.ui.workbench.actions;

/**
 * Changes flow definition to output.
 */
public class ToggleOutputAction extends AbstractToggleInputOutputAction {

  /**
   * Constructor for ToggleOutputAction.
   */
  public ToggleOutputAction() {
    // False selects the output direction in the shared toggle logic.
    super("ToggleOutputAction", false);
  }
}
