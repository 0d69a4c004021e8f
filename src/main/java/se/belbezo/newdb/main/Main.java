package se.belbezo.newdb.main;

import java.awt.EventQueue;
import java.io.IOException;

import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.newdb.gui.DatabaseLoginScreen;

/**
 * The stand-alone parameter database editor: with the main application's preferences, the login
 * opens the editor or, for administration, the administrator dialog.
 */
public class Main {

	public static void main(String[] args) throws IOException {
		EcolegoDefaults.install();
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence());
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				DatabaseLoginScreen login = new DatabaseLoginScreen();
				login.showDialog();
				if (login.isCancelled())
					System.exit(0);
			}
		});
	}
}
