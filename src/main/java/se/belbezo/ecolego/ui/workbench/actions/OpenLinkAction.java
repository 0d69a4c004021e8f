/*
 * Opens a fixed URL, given at construction together with its repository key, in the system
 * browser.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class OpenLinkAction extends AbstractAction {

	String url;

	public OpenLinkAction(String key, String url) {

		ActionRepository.decorate(this, key);
		this.url = url;
	}

	public void actionPerformed(ActionEvent ev) {

		try {
			// Any failure, such as a malformed URL, a failed URI conversion or a desktop without
			// browse support, is shown in an exception dialog instead of being thrown.
			Desktop.getDesktop().browse(new URL(this.url).toURI());

		} catch (Exception e) {
			Dialogs
					.exception(
							EcolegoMessages
									.getString("OpenLinkAction.NoBrowserErrorDialogMessage"),
							e);
		}
	}
}
