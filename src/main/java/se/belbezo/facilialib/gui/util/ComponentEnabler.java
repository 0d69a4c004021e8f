package se.belbezo.facilialib.gui.util;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Enables a component while the item (check box, radio button) is selected, or while it is not
 * selected when inverted.
 */
public class ComponentEnabler implements ItemListener {
	private final Component component;
	private final boolean inverted;

	public ComponentEnabler(Component component) {
		this(component, false);
	}

	public ComponentEnabler(Component component, boolean inverted) {
		this.component = component;
		this.inverted = inverted;
	}

	public void itemStateChanged(ItemEvent e) {
		boolean selected = e.getStateChange() == ItemEvent.SELECTED;
		component.setEnabled(selected != inverted);
	}
}
