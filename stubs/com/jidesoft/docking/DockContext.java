/*
 * Stand-in for the outside library com.jidesoft.docking (a commercial docking framework), written
 * for this project from the way its code calls it. Not the library's own source: frames are laid
 * out with plain Swing tabs and split panes, without dragging or floating.
 */
package com.jidesoft.docking;

/**
 * Where and how a frame is docked. Sides: 0 the central workspace, 1 north, 2 south, 4 east,
 * 8 west.
 */
public class DockContext {
	public static final int DOCK_SIDE_CENTER = 0;
	public static final int DOCK_SIDE_NORTH = 1;
	public static final int DOCK_SIDE_SOUTH = 2;
	public static final int DOCK_SIDE_EAST = 4;
	public static final int DOCK_SIDE_WEST = 8;

	private int initSide = DOCK_SIDE_CENTER;
	private int initMode;
	private boolean hidable = true;
	private boolean available = true;

	public int getInitSide() {
		return initSide;
	}

	public void setInitSide(int initSide) {
		this.initSide = initSide;
	}

	public int getInitMode() {
		return initMode;
	}

	public void setInitMode(int initMode) {
		this.initMode = initMode;
	}

	public boolean isHidable() {
		return hidable;
	}

	public void setHidable(boolean hidable) {
		this.hidable = hidable;
	}

	public boolean isAvailable() {
		return available;
	}

	void setAvailable(boolean available) {
		this.available = available;
	}
}
