package se.belbezo.newdb.main;

import java.awt.EventQueue;

import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.newdb.gui.DatabaseLoginScreen;

/**
 * The stand-alone parameter database editor: with the main application's preferences, the login
 * opens the editor or, for administration, the administrator dialog.
 */
public class Main {

	public static void main(String[] args) {
		EcolegoDefaults.install();
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				new DatabaseLoginScreen().showDialog();
			}
		});
	}
}
