package se.belbezo.ecolego.ui.workbench;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockableHolderPanel;
import com.jidesoft.docking.DockingManager;

import se.belbezo.ecolego.io.Config;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.ui.workbench.views.AbstractView;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.IViewManager;
import se.belbezo.facilialib.gui.workbench.IWorkbenchView;
import se.belbezo.facilialib.resources.Resources;

/**
 * The view manager of the workbench: creates the views of the configuration on first use, docks
 * them in the viewport (each on its initial side, with its tool bar above it) and arranges them in
 * perspectives (layouts). A
 * layout is the list of open views with their sides; a changed layout is kept in the preferences
 * under "layout.&lt;name&gt;" and restored when the perspective is shown again. It registers the
 * actions that open the views (Window menu) and the perspective actions.
 */
public class EcolegoViewManager implements IViewManager {

	public static final String PERSPECTIVE_MODELING = "modeling";
	public static final String PERSPECTIVE_SIMULATION = "simulation";
	public static final String PERSPECTIVE_SENSITIVITY = "sensitivity";

	/** The views each perspective opens by default. */
	private static final Map<String, String[]> DEFAULT_LAYOUTS = new LinkedHashMap<String, String[]>();
	static {
		DEFAULT_LAYOUTS.put(PERSPECTIVE_MODELING, new String[] { "Projects", "Matrix", "Graph", "Blocks", "Information", "Errors" });
		DEFAULT_LAYOUTS.put(PERSPECTIVE_SIMULATION, new String[] { "Projects", "Results", "Simulations", "Charts", "Tables", "Information" });
		DEFAULT_LAYOUTS.put(PERSPECTIVE_SENSITIVITY, new String[] { "Projects", "Sensitivity", "Charts", "Tables" });
	}

	private static final String PREFERENCE_LAYOUT = "layout.";

	private final DockableHolderPanel viewport = new DockableHolderPanel();
	private final Map<String, Object> views = new HashMap<String, Object>();
	private String currentLayout;
	private Object selectedView;
	private boolean resetAtStartup;
	private boolean layoutLoaded;

	public EcolegoViewManager() {
		initDockingManagerFromPreferences();
		registerActions();
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner",
				new FocusHandler());
	}

	private DockingManager getDockingManager() {
		return viewport.getDockingManager();
	}

	/** Reads the docking preferences: whether saved layouts are dropped at startup. */
	public void initDockingManagerFromPreferences() {
		resetAtStartup = Resources.getBooleanPreference("docking.reset-at-startup", false);
	}

	private void registerActions() {
		Config config = EcolegoDefaults.getConfig();
		if (config != null) {
			for (String id : config.getViewIds()) {
				Config.ViewConfig viewConfig = config.getViewConfig(id);
				if (Initializer.areAvailable(viewConfig.getToolboxes()) && viewConfig.getActionId() != null
						&& !viewConfig.getActionId().isEmpty()) {
					ActionRepository.registerAction(viewConfig.getActionId(), new OpenViewAction(id, viewConfig.getActionId()));
				}
			}
		}
		ActionRepository.registerAction("show-modeling-perspective", new LoadLayoutAction(PERSPECTIVE_MODELING, "ShowModelingPerspectiveAction"));
		ActionRepository.registerAction("show-simulation-perspective", new LoadLayoutAction(PERSPECTIVE_SIMULATION, "ShowSimulationPerspectiveAction"));
		ActionRepository.registerAction("show-sensitivity-perspective", new LoadLayoutAction(PERSPECTIVE_SENSITIVITY, "ShowSensitivityPerspectiveAction"));
		ActionRepository.registerAction("reset-current-layout", new ResetLayoutsAction(false, "ResetCurrentLayoutAction"));
		ActionRepository.registerAction("reset-all-layouts", new ResetLayoutsAction(true, "ResetAllLayoutsAction"));
		ActionRepository.registerAction(EcolegoWorkbench.ACTION_SAVE_LAYOUT, new SaveLayoutAction());
	}

	@Override
	public JComponent getViewport() {
		return viewport;
	}

	/**
	 * The view with the id, created on first use from the configuration; null for an id the
	 * configuration does not have or whose view cannot be created.
	 */
	@Override
	public Object getView(String id) {
		Object view = views.get(id);
		Config config = EcolegoDefaults.getConfig();
		if (view == null && config != null && config.getViewConfig(id) != null) {
			try {
				view = config.getViewConfig(id).getClazz().newInstance();
				views.put(id, view);
			} catch (Exception e) {
				Resources.log("Failed to create view " + id, e);
			}
		}
		return view;
	}

	@Override
	public Object getSelectedView() {
		return selectedView;
	}

	public boolean isOpen(String id) {
		DockableFrame frame = getDockingManager().getFrame(id);
		return frame != null && frame.getContext().isAvailable();
	}

	@Override
	public void openView(String id) {
		Object view = getView(id);
		if (view == null) {
			return;
		}
		DockingManager dm = getDockingManager();
		if (dm.getFrame(id) == null) {
			DockableFrame frame = new DockableFrame(id, getIcon(view));
			frame.setTitle(getTitle(view, id));
			frame.setInitSide(view instanceof AbstractView ? ((AbstractView) view).getInitSide() : 0);
			frame.add(getComponent(view), BorderLayout.CENTER);
			if (view instanceof AbstractView) {
				frame.add(((AbstractView) view).getToolBar(), BorderLayout.NORTH);
			}
			dm.addFrame(frame);
		}
		dm.showFrame(id);
		selectedView = view;
	}

	/** Shows a data object: selects it and opens the information view. */
	@Override
	public void openViewFor(Object object) {
		if (object instanceof IDataObject) {
			EcolegoWorkbench.getSelectionManager().setSelectedDataObjects(Collections.singletonList((IDataObject) object));
			openView("Information");
		}
	}

	public String getCurrentLayout() {
		return currentLayout;
	}

	/**
	 * Shows the perspective: the views of its saved layout (or of its default layout), each on its
	 * side; all other views are hidden.
	 */
	public void loadLayout(String name) {
		currentLayout = name;
		List<String[]> layout = readLayout(name);
		if (layout == null || (resetAtStartup && !layoutLoaded)) {
			layout = new ArrayList<String[]>();
			for (String id : DEFAULT_LAYOUTS.get(name)) {
				layout.add(new String[] { id, null });
			}
		}
		layoutLoaded = true;
		DockingManager dm = getDockingManager();
		for (String key : dm.getAllFrameNames()) {
			dm.setFrameUnavailable(key);
		}
		for (int i = 0; i < layout.size(); i++) {
			String id = layout.get(i)[0];
			openView(id);
			if (layout.get(i)[1] != null && dm.getFrame(id) != null) {
				dm.dockFrame(id, Integer.parseInt(layout.get(i)[1]), i);
			}
		}
		String selected = Resources.getStringPreference(PREFERENCE_LAYOUT + name + ".selected", null);
		if (selected != null && isOpen(selected)) {
			openView(selected);
		}
	}

	/** Stores the open views of the viewport, with their sides, as the layout of the given name. */
	public void saveLayout(String name) {
		if (name == null) {
			return;
		}
		StringBuilder value = new StringBuilder();
		DockingManager dm = getDockingManager();
		for (String id : dm.getAllFrameNames()) {
			if (isOpen(id)) {
				value.append(value.length() > 0 ? "," : "").append(id).append(':')
						.append(dm.getFrame(id).getContext().getInitSide());
			}
		}
		Resources.putStringPreference(PREFERENCE_LAYOUT + name, value.toString());
	}

	/** Stores which view of the current layout is selected, so that it is selected again. */
	public void persistViewStates() {
		if (currentLayout != null && selectedView != null) {
			for (Map.Entry<String, Object> e : views.entrySet()) {
				if (e.getValue() == selectedView) {
					Resources.putStringPreference(PREFERENCE_LAYOUT + currentLayout + ".selected", e.getKey());
				}
			}
		}
	}

	/** The saved layout: view id and side pairs, or null when none is saved. */
	private List<String[]> readLayout(String name) {
		String value = Resources.getStringPreference(PREFERENCE_LAYOUT + name, null);
		if (value == null || value.isEmpty()) {
			return null;
		}
		List<String[]> layout = new ArrayList<String[]>();
		for (String item : value.split(",")) {
			int colon = item.lastIndexOf(':');
			if (colon > 0) {
				layout.add(new String[] { item.substring(0, colon), item.substring(colon + 1) });
			}
		}
		return layout;
	}

	private static String getTitle(Object view, String id) {
		if (view instanceof AbstractView) {
			return ((AbstractView) view).getViewTitle();
		}
		return view instanceof IWorkbenchView ? ((IWorkbenchView) view).getTitle() : id;
	}

	private static Icon getIcon(Object view) {
		if (view instanceof AbstractView) {
			return ((AbstractView) view).getViewIcon();
		}
		return view instanceof IWorkbenchView ? ((IWorkbenchView) view).getIcon() : null;
	}

	private static JComponent getComponent(Object view) {
		if (view instanceof IWorkbenchView) {
			return ((IWorkbenchView) view).getViewComponent();
		}
		return (JComponent) view;
	}

	/** Follows the focus: the view holding the focused component becomes the selected view. */
	private class FocusHandler implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			for (Component c = (Component) evt.getNewValue(); c != null; c = c.getParent()) {
				if (c instanceof DockableFrame && c.getParent() != null && viewport.isAncestorOf(c)) {
					Object view = views.get(((DockableFrame) c).getKey());
					if (view != null) {
						selectedView = view;
					}
					return;
				}
			}
		}
	}

	private class OpenViewAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private final String id;

		OpenViewAction(String id, String key) {
			this.id = id;
			ActionRepository.decorate(this, key);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			openView(id);
		}
	}

	private class LoadLayoutAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private final String layout;

		LoadLayoutAction(String layout, String key) {
			this.layout = layout;
			ActionRepository.decorate(this, key);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (currentLayout != null) {
				saveLayout(currentLayout);
				persistViewStates();
			}
			loadLayout(layout);
		}
	}

	/** Drops the saved layout of the current perspective (or of all) and shows the default one. */
	private class ResetLayoutsAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private final boolean all;

		ResetLayoutsAction(boolean all, String key) {
			this.all = all;
			ActionRepository.decorate(this, key);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			for (String name : DEFAULT_LAYOUTS.keySet()) {
				if (all || name.equals(currentLayout)) {
					Resources.putStringPreference(PREFERENCE_LAYOUT + name, "");
				}
			}
			if (currentLayout != null) {
				loadLayout(currentLayout);
			}
		}
	}

	private class SaveLayoutAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		SaveLayoutAction() {
			ActionRepository.decorate(this, "SaveLayoutAction");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			saveLayout(currentLayout);
		}
	}
}
