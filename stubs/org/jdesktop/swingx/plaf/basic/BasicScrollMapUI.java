// Stand-in for SwingX's scroll map (JXScrollMap), which no served SwingX release has; written
// for this project from its callers and the ScrollMapUI and ScrollMapPopup beside it.
package org.jdesktop.swingx.plaf.basic;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.plaf.ComponentUI;

import org.jdesktop.swingx.JXScrollMap;
import org.jdesktop.swingx.plaf.ScrollMapUI;

/**
 * Paints the scroll map as a frame holding the visible part of the view. Pressing the map shows a
 * popup with a reduced picture of the whole view; dragging moves the framed part, and the view
 * follows while dragging or on release, as {@link JXScrollMap#isSynchronizedScrolling()} says.
 */
public class BasicScrollMapUI extends ScrollMapUI {

	/** Longest side of the picture in the popup, in pixels. */
	private static final int MAP_SIZE = 200;
	private static final Color FRAME_COLOR = new Color(40, 80, 200);

	private JXScrollMap scrollMap;
	private MapPopup popup;
	private ChangeListener viewportHandler;

	public static ComponentUI createUI(JComponent c) {
		return new BasicScrollMapUI();
	}

	@Override
	public void installUI(JComponent c) {
		scrollMap = (JXScrollMap) c;
		popup = new MapPopup();
		scrollMap.addMouseListener(popup);
		scrollMap.addMouseMotionListener(popup);
		viewportHandler = e -> scrollMap.repaint();
		scrollMap.getViewport().addChangeListener(viewportHandler);
	}

	@Override
	public void uninstallUI(JComponent c) {
		popup.uninstallingUI();
		scrollMap.removeMouseListener(popup);
		scrollMap.removeMouseMotionListener(popup);
		scrollMap.getViewport().removeChangeListener(viewportHandler);
		popup = null;
		viewportHandler = null;
		scrollMap = null;
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		int w = c.getWidth() - 5;
		int h = c.getHeight() - 5;
		if (w < 2 || h < 2) {
			return;
		}
		g.setColor(Color.GRAY);
		g.drawRect(2, 2, w, h);
		JViewport viewport = scrollMap.getViewport();
		Dimension size = viewport.getViewSize();
		if (size.width > 0 && size.height > 0) {
			Rectangle r = viewport.getViewRect();
			g.setColor(FRAME_COLOR);
			g.fillRect(2 + r.x * w / size.width, 2 + r.y * h / size.height,
					Math.max(1, r.width * w / size.width), Math.max(1, r.height * h / size.height));
		}
	}

	/**
	 * The popup with the picture of the view. It follows the mouse on the scroll map: pressing
	 * shows it, dragging moves the frame, releasing hides it.
	 */
	private class MapPopup extends MouseInputAdapter implements ScrollMapPopup {
		private final JComponent mapPanel = new JComponent() {
			@Override
			protected void paintComponent(Graphics g) {
				if (image == null) {
					return;
				}
				g.drawImage(image, 1, 1, null);
				g.setColor(Color.GRAY);
				g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
				g.setColor(new Color(FRAME_COLOR.getRed(), FRAME_COLOR.getGreen(), FRAME_COLOR.getBlue(), 50));
				g.fillRect(frame.x + 1, frame.y + 1, frame.width, frame.height);
				g.setColor(FRAME_COLOR);
				g.drawRect(frame.x + 1, frame.y + 1, frame.width - 1, frame.height - 1);
			}
		};
		private Popup popup;
		private BufferedImage image;
		private double scale;
		/** The visible part of the view, in picture coordinates. */
		private final Rectangle frame = new Rectangle();
		private Point pressPoint;
		private Point startPosition;
		private Point position;

		@Override
		public void show() {
			JViewport viewport = scrollMap.getViewport();
			Component view = viewport.getView();
			if (popup != null || view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
				return;
			}
			scale = Math.min(1d, (double) MAP_SIZE / Math.max(view.getWidth(), view.getHeight()));
			int w = Math.max(1, (int) Math.round(view.getWidth() * scale));
			int h = Math.max(1, (int) Math.round(view.getHeight() * scale));
			image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(view.getBackground() != null ? view.getBackground() : Color.WHITE);
			g.fillRect(0, 0, w, h);
			g.scale(scale, scale);
			view.paint(g);
			g.dispose();

			startPosition = viewport.getViewPosition();
			position = startPosition;
			Dimension extent = viewport.getExtentSize();
			frame.setBounds((int) Math.round(position.x * scale), (int) Math.round(position.y * scale),
					Math.max(1, (int) Math.round(extent.width * scale)), Math.max(1, (int) Math.round(extent.height * scale)));
			mapPanel.setPreferredSize(new Dimension(w + 2, h + 2));

			// The frame's centre is put on the scroll map's centre, within the screen.
			Point p = scrollMap.getLocationOnScreen();
			int x = p.x + scrollMap.getWidth() / 2 - frame.x - frame.width / 2 - 1;
			int y = p.y + scrollMap.getHeight() / 2 - frame.y - frame.height / 2 - 1;
			Rectangle screen = scrollMap.getGraphicsConfiguration().getBounds();
			x = Math.max(screen.x, Math.min(x, screen.x + screen.width - w - 2));
			y = Math.max(screen.y, Math.min(y, screen.y + screen.height - h - 2));
			popup = PopupFactory.getSharedInstance().getPopup(scrollMap, mapPanel, x, y);
			popup.show();
		}

		@Override
		public void hide() {
			if (popup == null) {
				return;
			}
			popup.hide();
			popup = null;
			image = null;
			if (!scrollMap.isSynchronizedScrolling()) {
				scrollMap.getViewport().setViewPosition(position);
			}
		}

		@Override
		public boolean isVisible() {
			return popup != null;
		}

		@Override
		public void uninstallingUI() {
			if (popup != null) {
				popup.hide();
				popup = null;
				image = null;
			}
		}

		/**
		 * Moves the frame by the mouse's way since the press; the view moves by that way over the
		 * scale, within the view.
		 */
		private void drag(Point onScreen) {
			JViewport viewport = scrollMap.getViewport();
			Dimension size = viewport.getViewSize();
			Dimension extent = viewport.getExtentSize();
			int x = startPosition.x + (int) Math.round((onScreen.x - pressPoint.x) / scale);
			int y = startPosition.y + (int) Math.round((onScreen.y - pressPoint.y) / scale);
			x = Math.max(0, Math.min(x, size.width - extent.width));
			y = Math.max(0, Math.min(y, size.height - extent.height));
			position = new Point(x, y);
			frame.setLocation((int) Math.round(x * scale), (int) Math.round(y * scale));
			mapPanel.repaint();
			if (scrollMap.isSynchronizedScrolling()) {
				viewport.setViewPosition(position);
			}
		}

		@Override
		public void mousePressed(MouseEvent e) {
			if (SwingUtilities.isLeftMouseButton(e)) {
				pressPoint = e.getLocationOnScreen();
				show();
			}
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			if (isVisible()) {
				drag(e.getLocationOnScreen());
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			hide();
		}
	}
}
