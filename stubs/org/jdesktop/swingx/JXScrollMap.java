// Stand-in for SwingX's scroll map (JXScrollMap), which no served SwingX release has; written
// for this project from its callers and the ScrollMapUI and ScrollMapPopup beside it.
package org.jdesktop.swingx;

import javax.swing.JComponent;
import javax.swing.JViewport;

import org.jdesktop.swingx.plaf.ScrollMapUI;
import org.jdesktop.swingx.plaf.basic.BasicScrollMapUI;

/**
 * A small control for a corner of a scroll pane. It shows which part of the view is visible;
 * pressing it shows a reduced picture of the whole view with the visible part framed, and dragging
 * moves that frame and with it the view of the viewport.
 */
public class JXScrollMap extends JComponent {

	public static final String uiClassID = "ScrollMapUI";

	private final JViewport viewport;
	private boolean synchronizedScrolling;

	public JXScrollMap(JViewport viewport) {
		this.viewport = viewport;
		updateUI();
	}

	public JViewport getViewport() {
		return viewport;
	}

	public boolean isSynchronizedScrolling() {
		return synchronizedScrolling;
	}

	/**
	 * @param synchronizedScrolling true to move the view on every drag, false to move it once the
	 *            mouse is released
	 */
	public void setSynchronizedScrolling(boolean synchronizedScrolling) {
		this.synchronizedScrolling = synchronizedScrolling;
	}

	public ScrollMapUI getUI() {
		return (ScrollMapUI) ui;
	}

	public void setUI(ScrollMapUI ui) {
		super.setUI(ui);
	}

	@Override
	public void updateUI() {
		setUI((ScrollMapUI) BasicScrollMapUI.createUI(this));
	}

	@Override
	public String getUIClassID() {
		return uiClassID;
	}
}
