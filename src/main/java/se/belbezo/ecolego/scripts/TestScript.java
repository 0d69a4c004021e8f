/*
 * A minimal script whose launch shows a fixed message in a dialog placed over the workbench frame.
 */
package se.belbezo.ecolego.scripts;

import javax.swing.JOptionPane;

import se.belbezo.facilialib.gui.workbench.Workbench;

public class TestScript extends AbstractEcolegoScript {
	@Override
	public void launch() {
		JOptionPane.showMessageDialog(Workbench.getFrame(), "Hej");
	}
}
