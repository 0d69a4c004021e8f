/*
 * Passes only its repository key and a fixed address to the superclass constructor.
 */
package se.belbezo.ecolego.ui.workbench.actions;

public class ForumAction extends OpenLinkAction {
  public ForumAction() {
    super("ForumAction", "http://forum.example/forum/ucp.php?mode=login");
  }
}
