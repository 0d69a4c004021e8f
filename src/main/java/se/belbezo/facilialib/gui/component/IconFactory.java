package se.belbezo.facilialib.gui.component;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Derives icons from icons.
 */
public class IconFactory {
	private IconFactory() {
	}

	/**
	 * A brighter copy of the icon for the rollover state, shifted by (dx, dy) pixels within a
	 * frame of <code>border</code> pixels drawn around it (none for 0).
	 */
	public static Icon createRolloverIcon(ImageIcon icon, int dx, int dy, int border) {
		int w = icon.getIconWidth();
		int h = icon.getIconHeight();
		BufferedImage src = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = src.createGraphics();
		icon.paintIcon(null, g, 0, 0);
		g.dispose();
		BufferedImage bright = new RescaleOp(new float[] { 1.2f, 1.2f, 1.2f, 1f }, new float[] { 20f, 20f, 20f, 0f },
				null).filter(src, null);
		BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		g = result.createGraphics();
		g.drawImage(bright, dx, dy, null);
		if (border > 0) {
			g.setColor(new Color(255, 255, 255, 160));
			for (int i = 0; i < border; i++) {
				g.drawRect(i, i, w - 1 - 2 * i, h - 1 - 2 * i);
			}
		}
		g.dispose();
		return new ImageIcon(result);
	}
}
