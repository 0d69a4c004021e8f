/*
 * Stand-in for the outside library com.jidesoft.docking (a commercial docking framework), written
 * for this project from the way its code calls it. Not the library's own source: frames are laid
 * out with plain Swing tabs and split panes, without dragging or floating.
 */
package com.jidesoft.docking;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The panel that holds the docked frames of its docking manager.
 */
public class DockableHolderPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final DockingManager dockingManager;

	public DockableHolderPanel() {
		super(new BorderLayout());
		dockingManager = new DockingManager(this);
	}

	public DockingManager getDockingManager() {
		return dockingManager;
	}
}
