package se.belbezo.player.ui;

import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.gui.workbench.IViewManager;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.player.ui.view.PlayerActionMediator;

/**
 * The workbench of the player: the workbench of the modelling program with the player's view
 * manager (one view at a time, picked in a side panel) and the player's action mediator.
 */
public class PlayerWorkbench extends EcolegoWorkbench {
	private static final long serialVersionUID = 1L;

	protected PlayerWorkbench() {
		super();
	}

	/**
	 * The workbench; the first call creates it.
	 */
	public static PlayerWorkbench getWorkbench() {
		if (workbench == null) {
			new PlayerWorkbench();
		}
		return (PlayerWorkbench) Workbench.getWorkbench();
	}

	@Override
	protected IViewManager createViewManager() {
		return new PlayerViewManager();
	}

	@Override
	protected void createActionMediator() {
		setActionMediator(new PlayerActionMediator());
	}
}
