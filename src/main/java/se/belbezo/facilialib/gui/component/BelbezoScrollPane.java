package se.belbezo.facilialib.gui.component;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

import org.jdesktop.swingx.painter.Painter;

/**
 * A scroll pane whose viewport paints a painter over the view (in viewport coordinates), for
 * notes that stay in place while the view scrolls.
 */
public class BelbezoScrollPane extends JScrollPane {
	private static final long serialVersionUID = 1L;

	public BelbezoScrollPane() {
		this(null);
	}

	public BelbezoScrollPane(Component view) {
		super();
		setViewport(new BelbezoViewport());
		if (view != null) {
			setViewportView(view);
		}
	}

	public BelbezoScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
		this(view);
		setVerticalScrollBarPolicy(vsbPolicy);
		setHorizontalScrollBarPolicy(hsbPolicy);
	}

	/** The painter over the view, or <code>null</code> for none. */
	@SuppressWarnings("rawtypes")
	public void setPainter(Painter painter) {
		if (getViewport() instanceof BelbezoViewport) {
			((BelbezoViewport) getViewport()).setPainter(painter);
		}
	}

	/** A viewport that paints a painter after its view. */
	public static class BelbezoViewport extends JViewport {
		private static final long serialVersionUID = 1L;
		@SuppressWarnings("rawtypes")
		private Painter painter;

		@SuppressWarnings("rawtypes")
		public void setPainter(Painter painter) {
			this.painter = painter;
			setScrollMode(painter != null ? SIMPLE_SCROLL_MODE : BLIT_SCROLL_MODE);
			repaint();
		}

		@SuppressWarnings("unchecked")
		@Override
		public void paint(Graphics g) {
			super.paint(g);
			if (painter != null) {
				Graphics2D g2 = (Graphics2D) g.create();
				try {
					painter.paint(g2, this, getWidth(), getHeight());
				} finally {
					g2.dispose();
				}
			}
		}
	}
}
