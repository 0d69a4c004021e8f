/*
 * Builds menu items as flat, left-aligned buttons; both constructors share init, so text items and
 * action items look alike.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.components.collapsiblePanel;

import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.JXButton;

/**
 * An item of a collapsible menu: a flat, left-aligned button, shown in bold while selected.
 */
public class MyMenuItem extends JXButton {
	private static final long serialVersionUID = 1L;

	public MyMenuItem(String text) {
		super(text);
		init();
	}

	public MyMenuItem(Action action) {
		super(action);
		init();
	}

	private void init() {
		setHorizontalAlignment(SwingConstants.LEFT);
		// The left indent is 16 pixels with small other margins; no content fill or focus ring is
		// painted.
		setBorder(BorderFactory.createEmptyBorder(3, 16, 3, 4));
		setContentAreaFilled(false);
		setFocusPainted(false);
		setRolloverEnabled(true);
	}

	@Override
	public void setSelected(boolean b) {
		super.setSelected(b);
		// The font is derived from the current one, so only the weight changes with the selection.
		setFont(getFont().deriveFont(b ? Font.BOLD : Font.PLAIN));
	}
}
