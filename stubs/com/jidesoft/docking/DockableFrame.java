/*
 * Stand-in for the outside library com.jidesoft.docking (a commercial docking framework), written
 * for this project from the way its code calls it. Not the library's own source: frames are laid
 * out with plain Swing tabs and split panes, without dragging or floating.
 */
package com.jidesoft.docking;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * A panel that the docking manager shows as a tab, under its key, title and icon.
 */
public class DockableFrame extends JPanel {
	private static final long serialVersionUID = 1L;

	private final String key;
	private final DockContext context = new DockContext();
	private String title;
	private Icon frameIcon;

	public DockableFrame(String key, Icon frameIcon) {
		super(new BorderLayout());
		this.key = key;
		this.title = key;
		this.frameIcon = frameIcon;
	}

	public String getKey() {
		return key;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Icon getFrameIcon() {
		return frameIcon;
	}

	public DockContext getContext() {
		return context;
	}

	public void setInitMode(int mode) {
		context.setInitMode(mode);
	}

	public void setInitSide(int side) {
		context.setInitSide(side);
	}
}
