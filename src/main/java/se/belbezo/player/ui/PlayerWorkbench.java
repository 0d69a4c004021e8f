package se.belbezo.player.ui;

import java.awt.EventQueue;

import se.belbezo.ecolego.main.ApplicationInfo;
import se.belbezo.ecolego.ui.workbench.EcolegoEditorManager;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.gui.workbench.IEditorManager;
import se.belbezo.facilialib.gui.workbench.IViewManager;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.player.ui.editor.PlayerBlockEditor;
import se.belbezo.player.ui.editor.PlayerModelInterfaceEditor;
import se.belbezo.player.ui.editor.PlayerSubSystemEditor;
import se.belbezo.player.ui.view.PlayerActionMediator;

/**
 * The workbench of the player: the workbench of the modelling program with the player's view
 * manager (one view at a time, picked in a side panel) and the player's action mediator.
 */
public class PlayerWorkbench extends EcolegoWorkbench {
	private static final long serialVersionUID = 1L;

	protected PlayerWorkbench() {
		super();
		// The file given with -file at start is opened on the event thread, as the modelling
		// program opens it.
		if (ApplicationInfo.getFileName() != null) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					openFile(ApplicationInfo.getFileName());
				}
			});
		}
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

	/** Blocks, sub-systems and model interfaces open in the player's read-only editors. */
	@Override
	protected IEditorManager createEditorManager() {
		return new EcolegoEditorManager() {
			@Override
			protected void installEditors() {
				super.installEditors();
				for (int type : new int[] { BLOCK, EXPRESSION, LOOKUP_TABLE, INDEX_OPERATION, AGGREGATE, GENERAL_VARIABLE,
						TRANSPORT_OPERATION, DELAY, MINMAX, EXTERNAL_MODEL_RESULT }) {
					installEditor(type, PlayerBlockEditor.class);
				}
				installEditor(SUB_SYSTEM, PlayerSubSystemEditor.class);
				installEditor(MODEL_INTERFACE, PlayerModelInterfaceEditor.class);
			}
		};
	}

	@Override
	protected void createActionMediator() {
		setActionMediator(new PlayerActionMediator());
	}
}
