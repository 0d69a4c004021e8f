/*
 * Opens a single-use JMatLink engine, evaluates one expression, closes it in finally, then
 * confirms success in a dialog.
 */
package se.belbezo.ecolego.main;

import javax.swing.JOptionPane;

import jmatlink.JMatLink;

public class TestMatlab {

	public static void testMatlink() throws Exception {
		JMatLink link = new JMatLink();
		long id = link.engOpenSingleUse();
		try {
			link.engEvalString(id, "a=10*200");
		} finally {
			link.engClose(id);
		}
		
		JOptionPane.showMessageDialog(null, "JMatlink ok!");

	}

}
