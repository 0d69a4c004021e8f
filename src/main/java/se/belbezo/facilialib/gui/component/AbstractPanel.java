package se.belbezo.facilialib.gui.component;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import se.belbezo.facilialib.gui.util.dialogs.Dialogs;

/**
 * Base of the panels: the view is built lazily on the first {@link #getView()} by the hooks
 * {@link #createActions()}, {@link #createComponents()} and {@link #createView()} (in that order);
 * a tool bar from {@link #createToolBar()} is put beside it.
 */
public abstract class AbstractPanel {
	private final ActionMap actionMap = new ActionMap();
	private Object model;
	private JComponent view;
	private boolean creating;
	private boolean componentsCreated;
	private boolean enabled = true;
	private JToolBar toolBar;

	/** Builds the panel: initializer, actions, components, then the view. */
	public AbstractPanel() {
		initializer();
		build();
	}

	public AbstractPanel(Object model) {
		this.model = model;
		initializer();
		build();
	}

	/**
	 * Creates the actions and the components, then the view: a subclass that overrides
	 * {@link #getView()} finds its components made.
	 */
	private void build() {
		creating = true;
		try {
			createActions();
			createComponents();
		} finally {
			creating = false;
		}
		componentsCreated = true;
		getView();
	}

	/** Runs before the components are created. */
	protected void initializer() {
	}

	public Object getModel() {
		return model;
	}

	public void setModel(Object model) {
		this.model = model;
	}

	public ActionMap getActionMap() {
		return actionMap;
	}

	/** Creates the components (after the actions, before the view). */
	protected void createComponents() {
	}

	/** Creates the actions and puts them into the action map. */
	protected void createActions() {
	}

	/** The dialog the view is shown in, or <code>null</code>. */
	public JDialog getDialog() {
		return view != null ? (JDialog) SwingUtilities.getAncestorOfClass(JDialog.class, view) : null;
	}

	/** Lays out the components; by default an empty panel. */
	protected JComponent createView() {
		return new JPanel();
	}

	/** A tool bar to show beside the view, or <code>null</code>. */
	protected JToolBar createToolBar() {
		return null;
	}

	/** The tool bar made by createToolBar, or <code>null</code>. */
	public JToolBar getToolBar() {
		return toolBar;
	}

	/** Where the tool bar goes: a SwingConstants direction. */
	protected int getToolBarLocation() {
		return SwingConstants.NORTH;
	}

	/** Builds (once) and returns the view. */
	public JComponent getView() {
		if (view == null && !creating) {
			creating = true;
			try {
				if (!componentsCreated) {
					createActions();
					createComponents();
					componentsCreated = true;
				}
				JComponent content = createView();
				toolBar = createToolBar();
				if (toolBar != null) {
					JPanel panel = new JPanel(new BorderLayout());
					panel.setOpaque(false);
					panel.add(content, BorderLayout.CENTER);
					panel.add(toolBar, toBorderLayout(getToolBarLocation()));
					if (getToolBarLocation() == SwingConstants.EAST || getToolBarLocation() == SwingConstants.WEST) {
						toolBar.setOrientation(SwingConstants.VERTICAL);
					}
					content = panel;
				}
				view = content;
			} finally {
				creating = false;
			}
		}
		return view;
	}

	/** Whether the view was built. */
	public boolean isCreated() {
		return view != null;
	}

	private static String toBorderLayout(int location) {
		switch (location) {
		case SwingConstants.SOUTH:
			return BorderLayout.SOUTH;
		case SwingConstants.EAST:
			return BorderLayout.EAST;
		case SwingConstants.WEST:
			return BorderLayout.WEST;
		default:
			return BorderLayout.NORTH;
		}
	}

	/** The window the view is shown in, or <code>null</code>. */
	public Window getWindow() {
		return view != null ? SwingUtilities.getWindowAncestor(view) : null;
	}

	/** Enables and disables the actions after the state. */
	public void validateActions() {
	}

	/** Lets go of the model and its listeners. */
	public void release() {
	}

	/** Shows the exception (and logs it), over the panel's window. */
	protected void exception(Throwable e) {
		Dialogs.exception(getView(), e);
	}

	protected void exception(String message, Throwable e) {
		Dialogs.exception(getView(), message, e);
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** Enables or disables the view. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (view != null) {
			view.setEnabled(enabled);
		}
	}
}
