package se.belbezo.facilialib.gui.component.textfield;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.UIManager;

/**
 * Text field that shows a grey hint text while it is empty, for example the value that applies
 * when nothing is entered.
 */
public class DecoratedTextField extends BelbezoTextField {

	private String searchText;

	public DecoratedTextField() {
		super();
	}

	public DecoratedTextField(int columns) {
		super(columns);
	}

	public String getSearchText() {
		return searchText;
	}

	/**
	 * @param searchText the hint shown while the field is empty; null shows none.
	 */
	public void setSearchText(String searchText) {
		this.searchText = searchText;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (searchText != null && getDocument().getLength() == 0) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.setColor(UIManager.getColor("textInactiveText"));
			g2.setFont(getFont());
			Insets insets = getInsets();
			int y = insets.top + (getHeight() - insets.top - insets.bottom - g2.getFontMetrics().getHeight()) / 2
					+ g2.getFontMetrics().getAscent();
			g2.drawString(searchText, insets.left, y);
			g2.dispose();
		}
	}
}
