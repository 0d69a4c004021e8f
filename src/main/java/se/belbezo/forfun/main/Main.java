package se.belbezo.forfun.main;

import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.ui.workbench.SearchForLibraryUpdatesWorker;
import se.belbezo.facilialib.gui.workbench.IViewManager;
import se.belbezo.forfun.ui.ForFunViewManager;
import se.belbezo.player.ui.PlayerWorkbench;

/**
 * Starts 4FUN: the player's start with the 4FUN defaults, its model library and the 4FUN view
 * manager (tabs above the view); the library's repository is searched for updates once the
 * workbench is up.
 */
public class Main extends se.belbezo.player.main.Main {

	public static void main(String[] args) {
		new Main().start(args);
	}

	@Override
	protected void installDefaults() {
		ForFunDefaults.install();
	}

	@Override
	protected boolean hasLibrary() {
		return true;
	}

	@Override
	protected void createWorkbench() {
		new PlayerWorkbench() {
			private static final long serialVersionUID = 1L;

			@Override
			protected IViewManager createViewManager() {
				return new ForFunViewManager();
			}
		};
		// the library's updates are installed into the user library folder
		EcolegoWorkspacePersistence.getUserLibraryDir().mkdirs();
		new SearchForLibraryUpdatesWorker().execute();
	}
}
