/*
 * Opens a fixed bug tracker web page through the inherited link action.
 */
package se.belbezo.ecolego.ui.workbench.actions;

public class BugzillaAction extends OpenLinkAction {

	public BugzillaAction() {
		super("BugzillaAction", "http://resources.vendor.example/bugzilla/");
	}
	
}
