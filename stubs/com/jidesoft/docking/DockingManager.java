/*
 * Stand-in for the outside library com.jidesoft.docking (a commercial docking framework), written
 * for this project from the way its code calls it. Not the library's own source: frames are laid
 * out with plain Swing tabs and split panes, without dragging or floating.
 */
package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * Lays out the frames of a holder panel: the frames of the central workspace as tabs in the middle,
 * and the frames docked to a side as tabs in a split pane on that side. Frames that are not
 * available are left out.
 */
public class DockingManager {
	private final JComponent holder;
	private final Map<String, DockableFrame> frames = new LinkedHashMap<String, DockableFrame>();
	private final Map<Integer, JTabbedPane> tabs = new LinkedHashMap<Integer, JTabbedPane>();

	DockingManager(JComponent holder) {
		this.holder = holder;
	}

	public void addFrame(DockableFrame frame) {
		frames.put(frame.getKey(), frame);
		layout();
	}

	public DockableFrame getFrame(String key) {
		return frames.get(key);
	}

	public List<String> getAllFrameNames() {
		return new ArrayList<String>(frames.keySet());
	}

	/**
	 * Docks the frame to a side (see {@link DockContext}) at the given tab position.
	 */
	public void dockFrame(String key, int side, int index) {
		DockableFrame frame = frames.remove(key);
		if (frame == null) {
			return;
		}
		frame.getContext().setInitSide(side);
		frame.getContext().setAvailable(true);
		// re-insert so that the frame comes at the index among the frames of its side
		Map<String, DockableFrame> copy = new LinkedHashMap<String, DockableFrame>(frames);
		frames.clear();
		int i = 0;
		for (DockableFrame f : copy.values()) {
			if (f.getContext().getInitSide() == side && i++ == index) {
				frames.put(key, frame);
			}
			frames.put(f.getKey(), f);
		}
		frames.put(key, frame);
		layout();
		showFrame(key);
	}

	public void setFrameAvailable(String key) {
		setAvailable(key, true);
	}

	public void setFrameUnavailable(String key) {
		setAvailable(key, false);
	}

	private void setAvailable(String key, boolean available) {
		DockableFrame frame = frames.get(key);
		if (frame != null && frame.getContext().isAvailable() != available) {
			frame.getContext().setAvailable(available);
			layout();
		}
	}

	/** Makes the frame available and selects its tab. */
	public void showFrame(String key) {
		setFrameAvailable(key);
		DockableFrame frame = frames.get(key);
		JTabbedPane pane = frame != null ? tabs.get(frame.getContext().getInitSide()) : null;
		if (pane != null) {
			pane.setSelectedComponent(frame);
		}
	}

	private void layout() {
		tabs.clear();
		for (DockableFrame frame : frames.values()) {
			if (frame.getContext().isAvailable()) {
				int side = frame.getContext().getInitSide();
				JTabbedPane pane = tabs.get(side);
				if (pane == null) {
					pane = new JTabbedPane();
					tabs.put(side, pane);
				}
				pane.addTab(frame.getTitle(), frame.getFrameIcon(), frame);
			}
		}
		Component center = tabs.get(DockContext.DOCK_SIDE_CENTER);
		center = split(JSplitPane.HORIZONTAL_SPLIT, tabs.get(DockContext.DOCK_SIDE_WEST), center, 0.25);
		center = split(JSplitPane.HORIZONTAL_SPLIT, center, tabs.get(DockContext.DOCK_SIDE_EAST), 0.75);
		center = split(JSplitPane.VERTICAL_SPLIT, tabs.get(DockContext.DOCK_SIDE_NORTH), center, 0.25);
		center = split(JSplitPane.VERTICAL_SPLIT, center, tabs.get(DockContext.DOCK_SIDE_SOUTH), 0.75);
		holder.removeAll();
		if (center != null) {
			holder.add(center, BorderLayout.CENTER);
		}
		holder.revalidate();
		holder.repaint();
	}

	private static Component split(int orientation, Component first, Component second, double weight) {
		if (first == null || second == null) {
			return first != null ? first : second;
		}
		JSplitPane pane = new JSplitPane(orientation, first, second);
		pane.setResizeWeight(weight);
		pane.setOneTouchExpandable(true);
		return pane;
	}
}
