/*
 * Shows its colour as a 32 by 12 swatch icon with a grey outline. A click opens JColorChooser at
 * the current colour, and a chosen colour goes through setIconColor, which repaints and fires
 * "icon-color".
 */
package se.belbezo.facilialib.gui.component;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;

/**
 * A button showing a colour; a click lets the user choose another. A change fires the property
 * "icon-color".
 */
public class ColorButton extends JButton {
	private static final long serialVersionUID = 1L;

	private Color iconColor = Color.white;

	public ColorButton() {
		setIcon(new Icon() {
			public void paintIcon(Component c, Graphics g, int x, int y) {
				// A disabled button shows a brighter shade of the same colour.
				g.setColor(c.isEnabled() ? iconColor : iconColor.brighter());
				g.fillRect(x, y, getIconWidth(), getIconHeight());
				g.setColor(Color.gray);
				g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
			}

			public int getIconWidth() {
				return 32;
			}

			public int getIconHeight() {
				return 12;
			}
		});
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color color = JColorChooser.showDialog(ColorButton.this, Labels.COLOR, iconColor);
				// showDialog returns null on cancel, which leaves the colour as it is.
				if (color != null) {
					setIconColor(color);
				}
			}
		});
	}

	public Color getIconColor() {
		return iconColor;
	}

	public void setIconColor(Color color) {
		Color old = iconColor;
		// Null becomes white, so iconColor is never null when the icon paints.
		iconColor = color != null ? color : Color.white;
		repaint();
		firePropertyChange("icon-color", old, iconColor);
	}
}
