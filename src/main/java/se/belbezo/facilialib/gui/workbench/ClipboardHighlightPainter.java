package se.belbezo.facilialib.gui.workbench;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

import javax.swing.JComponent;

import org.jdesktop.swingx.painter.Painter;

/**
 * Marks a cell whose object is on the clipboard (copied or cut) with a dashed frame.
 */
public class ClipboardHighlightPainter implements Painter<JComponent> {
	private static final BasicStroke DASHED = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
			new float[] { 3f, 3f }, 0f);

	public void paint(Graphics2D g, JComponent component, int width, int height) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setColor(Color.darkGray);
			g2.setStroke(DASHED);
			g2.drawRect(0, 0, width - 1, height - 1);
		} finally {
			g2.dispose();
		}
	}
}
