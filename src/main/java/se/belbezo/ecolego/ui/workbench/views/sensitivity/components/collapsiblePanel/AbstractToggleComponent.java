package se.belbezo.ecolego.ui.workbench.views.sensitivity.components.collapsiblePanel;

import java.awt.event.MouseListener;

import javax.swing.JToggleButton;

/**
 * This abstract class is used to remove the default border from the toggle
 * button and remove the default button mouse event handling.
 */
public abstract class AbstractToggleComponent extends JToggleButton{

	public AbstractToggleComponent() {
		// Drops the look-and-feel mouse handling, so clicks on the component itself never toggle
		// it. State changes only through code.
		MouseListener[] ml = this.getMouseListeners();
		for (MouseListener l : ml) {
			this.removeMouseListener(l);
		}
		this.setBorder(null);
	}
	

	
}
