package se.belbezo.ecolego.ui.workbench.actions;

/**
 * Changes flow definition to input.
 * 
 */
public class ToggleInputAction extends AbstractToggleInputOutputAction {

  /**
   * Constructor for ToggleInputAction.
   */
  public ToggleInputAction() {
    // True selects the input direction in the shared toggle logic.
    super("ToggleInputAction", true);
  }
}
