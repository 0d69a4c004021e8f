/*
 * Shows help pages inside the application when help runs from local files. One shared dialog is
 * created on first use and reused. Each request shows the dialog and then points its embedded
 * browser pane at the given address.
 */
package se.belbezo.ecolego.ui.workbench.help;

import java.awt.Dimension;
import java.net.URI;

import javax.swing.JComponent;

import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.views.AbstractBrowserPane;
import se.belbezo.facilialib.gui.component.AbstractDialog;

public class BrowserDialog extends AbstractDialog {
	private static BrowserDialog instance;

	AbstractBrowserPane pane;

	public BrowserDialog() {
		super(false);
		getDialog().setTitle(EcolegoLabels.HELP);
		getDialog().setAlwaysOnTop(true);
	}

	public Dimension getDefaultSize() {
		return new Dimension(800, 700);
	}

	@Override
	protected JComponent createView() {
		// Relies on createComponents having built the pane first, since pane is only assigned
		// there.
		return pane.getView();
	}

	@Override
	protected void createComponents() {
		getConfirmPanel().setVisible(false);
		pane = new AbstractBrowserPane();

	}

	public static void showDialog(URI uri) {
		if (instance == null) {
			instance = new BrowserDialog();
		}
		instance.showDialog();
		instance.pane.navigate(uri.toString());
	}

}
