/*
 * Base for actions that need a Subversion connection: checkConnection tries to connect, and after
 * a failure it can open the Subversion preferences and try again.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import javax.swing.AbstractAction;

import org.tmatesoft.svn.core.SVNException;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.workbench.preferences.EcolegoPreferencesDialog;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.io.svn.SVNClient;
import se.belbezo.facilialib.resources.Resources;

public abstract class AbstractSubversionAction extends AbstractAction {

	public AbstractSubversionAction(final String key) {
		ActionRepository.decorate(this, key);
	}
	
	/**
	 * Returns true once connect() succeeds. Each failure is logged; if the user confirms, the
	 * Subversion preferences page is shown and the loop retries, otherwise false is returned.
	 */
	public boolean checkConnection() {
		boolean tryAgain;
		boolean success;
		do {
			tryAgain = false;
			try {
				SVNClient.getInstance().connect();
				success = true;
			} catch (SVNException e) {
				Resources.log("Subversion error", e);
				success = false;
				final boolean ok = Dialogs.confirm(EcolegoMessages.getString("AbstractSubversionAction.CouldNotConnectErrorDialogMessage"));
                if (ok) {
                	EcolegoPreferencesDialog.getInstance().showDialog(EcolegoPreferencesDialog.SUBVERSION);
                	tryAgain = true;
                } else {
                	tryAgain = false;
                	success = false;
                }
			}
		} while(tryAgain);
		return success;
	}
	 
}
