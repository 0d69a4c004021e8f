package se.belbezo.ecolego.ui.workbench.views.sensitivity.components.collapsiblePanel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import org.jdesktop.swingx.painter.Painter;

/**
 * Paints a filled rectangle with rounded corners and a one pixel border. The rectangle keeps a gap
 * of bottomInset pixels below it (0 lets it join what follows). It fills the size it is painted
 * at; the width and height given are used when it is painted without a size.
 */
public class RoundedCornerRectanglePainter implements Painter<Object> {
	private final int width;
	private final int height;
	private final int arc;
	private final Color background;
	private final Paint border;
	private final int bottomInset;

	public RoundedCornerRectanglePainter(int width, int height, int arc, Color background, Paint border, int bottomInset) {
		this.width = width;
		this.height = height;
		this.arc = arc;
		this.background = background;
		this.border = border;
		this.bottomInset = bottomInset;
	}

	@Override
	public void paint(Graphics2D g, Object object, int w, int h) {
		int pw = (w > 0 ? w : width) - 1;
		int ph = (h > 0 ? h : height) - 1 - bottomInset;
		if (pw <= 0 || ph <= 0) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			RoundRectangle2D shape = new RoundRectangle2D.Double(0, 0, pw, ph, arc, arc);
			g2.setColor(background);
			g2.fill(shape);
			g2.setPaint(border);
			g2.setStroke(new BasicStroke(1f));
			g2.draw(shape);
		} finally {
			g2.dispose();
		}
	}
}
