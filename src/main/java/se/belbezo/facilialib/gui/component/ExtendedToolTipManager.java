/*
 * Keeps one shared instance and one mouse listener that it attaches to every registered component.
 * When the mouse enters, the listener saves the shared Swing manager's current delays and installs
 * this manager's delays. When the mouse exits, it puts back the saved ones. The saved pair is
 * shared by all components, so correct restoring depends on enter and exit events arriving in
 * pairs.
 */
package se.belbezo.facilialib.gui.component;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;

/**
 * Tool tips with their own delays: while the mouse is over a registered component the Swing tool
 * tip manager uses this manager's initial and dismiss delays, elsewhere its own.
 */
public class ExtendedToolTipManager {
	private static final ExtendedToolTipManager INSTANCE = new ExtendedToolTipManager();

	/**
	 * Both delays start as copies of the Swing manager's values when the singleton is created.
	 */
	private int initialDelay = ToolTipManager.sharedInstance().getInitialDelay();
	private int dismissDelay = ToolTipManager.sharedInstance().getDismissDelay();
	/**
	 * Both saved fields hold the delays read at the most recent mouseEntered, which mouseExited
	 * restores.
	 */
	private int savedInitialDelay;
	private int savedDismissDelay;

	private final MouseAdapter delaySwitcher = new MouseAdapter() {
		@Override
		public void mouseEntered(MouseEvent e) {
			ToolTipManager manager = ToolTipManager.sharedInstance();
			savedInitialDelay = manager.getInitialDelay();
			savedDismissDelay = manager.getDismissDelay();
			manager.setInitialDelay(initialDelay);
			manager.setDismissDelay(dismissDelay);
		}

		@Override
		public void mouseExited(MouseEvent e) {
			ToolTipManager manager = ToolTipManager.sharedInstance();
			manager.setInitialDelay(savedInitialDelay);
			manager.setDismissDelay(savedDismissDelay);
		}
	};

	public static ExtendedToolTipManager sharedInstance() {
		return INSTANCE;
	}

	public void registerComponent(JComponent component) {
		ToolTipManager.sharedInstance().registerComponent(component);
		// Removing before adding keeps one listener per component, so registering twice does not
		// switch the delays twice.
		component.removeMouseListener(delaySwitcher);
		component.addMouseListener(delaySwitcher);
	}

	public void unregisterComponent(JComponent component) {
		ToolTipManager.sharedInstance().unregisterComponent(component);
		component.removeMouseListener(delaySwitcher);
	}

	/** In milliseconds. */
	public void setInitialDelay(int delay) {
		// The new value applies from the next mouseEntered. A component the mouse is already over
		// keeps the delays it has.
		initialDelay = delay;
	}

	/** In milliseconds. */
	public void setDismissDelay(int delay) {
		dismissDelay = delay;
	}
}
