/*
 * Builds a TestWorkbench whose construction hooks record themselves in CALLS, then checks the
 * order of those hooks. It also checks the static accessors for the workbench, its frame and its
 * view manager, and that the save-project action is the same object in ActionRepository, the
 * action map and the menu. Finally it checks that TabbedViewManager adds one tab per view and
 * selects a view that is opened again.
 */
package se.belbezo.facilialib.gui.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;

import org.junit.Assume;
import org.junit.Test;

/**
 * The workbench builds its window through its hooks, in order, and shows the views of its view
 * manager (run under a display, e.g. xvfb-run).
 */
public class WorkbenchTest {
	/** Hooks run in the superclass constructor, so the record is static. */
	static final List<String> CALLS = new ArrayList<String>();

	/**
	 * A minimal view whose component is a label showing its id; it ignores show and hide
	 * notifications.
	 */
	static class View implements IWorkbenchView {
		private final String id;
		private final JLabel label;

		View(String id) {
			this.id = id;
			this.label = new JLabel(id);
		}

		public String getId() {
			return id;
		}

		public String getTitle() {
			return id;
		}

		public Icon getIcon() {
			return null;
		}

		public JComponent getViewComponent() {
			return label;
		}

		public void notifyAboutToShow() {
		}

		public void notifyAboutToHide() {
		}
	}

	static class TestWorkbench extends Workbench {
		private static final long serialVersionUID = 1L;

		@Override
		protected IViewManager createViewManager() {
			CALLS.add("views");
			TabbedViewManager manager = new TabbedViewManager();
			manager.addView(new View("a"));
			manager.addView(new View("b"));
			return manager;
		}

		@Override
		protected void createActions() {
			CALLS.add("actions");
			super.createActions();
		}

		@Override
		protected JMenuBar createMenus() {
			CALLS.add("menus");
			JMenuBar bar = new JMenuBar();
			JMenu file = new JMenu("File");
			// Uses the action that createActions has registered, which has already run, as the
			// recorded order shows.
			file.add(ActionRepository.get(ACTION_SAVE_PROJECT));
			bar.add(file);
			return bar;
		}

		@Override
		protected void configureViews() {
			CALLS.add("configure-views");
			super.configureViews();
		}

		@Override
		protected void postInit() {
			CALLS.add("post-init");
		}

		/**
		 * Replaces showFrame without calling super and only records the call.
		 */
		@Override
		protected void showFrame() {
			CALLS.add("show");
		}
	}

	@Test
	public void buildsTheWindowInHookOrderWithActionsAndViews() {
		// The test is skipped, not failed, when there is no display.
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		TestWorkbench wb = new TestWorkbench();
		// CALLS is static and this class never clears it, so the list matches only when one
		// TestWorkbench has been built in the run.
		assertEquals(Arrays.asList("views", "actions", "menus", "configure-views", "post-init", "show"), CALLS);
		assertSame(wb, Workbench.getWorkbench());
		// The workbench itself is the frame's content pane.
		assertSame(wb, Workbench.getFrame().getContentPane());
		// the file actions are registered both globally and in the workbench's action map
		assertSame(ActionRepository.get(Workbench.ACTION_SAVE_PROJECT), wb.getActionMap().get("save-project"));
		assertSame(ActionRepository.get("save-project"),
				Workbench.getFrame().getJMenuBar().getMenu(0).getItem(0).getAction());

		IViewManager views = Workbench.getViewManager();
		views.openView("a");
		views.openView("b");
		JTabbedPane tabs = (JTabbedPane) views.getViewport();
		// The tabbed viewport is placed directly inside the workbench.
		assertSame(wb, tabs.getParent());
		assertEquals(2, tabs.getTabCount());
		assertSame(views.getView("b"), views.getSelectedView());
		// Opening a view that is already open selects its tab and adds no new one.
		views.openView("a");
		assertEquals(2, tabs.getTabCount());
		assertSame(views.getView("a"), views.getSelectedView());
		Workbench.getFrame().dispose();
	}
}
