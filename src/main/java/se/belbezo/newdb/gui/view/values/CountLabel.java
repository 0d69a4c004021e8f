package se.belbezo.newdb.gui.view.values;

import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JLabel;

/**
 * An icon with a text and, when there is more than one, the number of items in the corner.
 */
@SuppressWarnings("serial")
public class CountLabel extends JLabel {

	private int count;

	public CountLabel() {
		setOpaque(true);
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	public void clear() {
		setIcon(null);
		setText(null);
		count = 0;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (count > 1) {
			g.setFont(getFont().deriveFont(Font.BOLD, 9f));
			String text = String.valueOf(count);
			g.drawString(text, getWidth() - g.getFontMetrics().stringWidth(text) - 2, g.getFontMetrics().getAscent());
		}
	}
}
