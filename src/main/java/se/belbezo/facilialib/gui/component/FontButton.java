/*
 * The button's text follows its font through the setFont override. A click opens an OK/Cancel
 * dialog with a family combo box, a style combo box and a size spinner, all prefilled from the
 * current font. On OK the dialog builds a new Font, sets it, and fires a "chosen-font" property
 * change with the old and new fonts.
 */
package se.belbezo.facilialib.gui.component;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A button that shows a font (its name and size, written in it); a click lets the user choose
 * family, style and size.
 */
public class FontButton extends JButton {
	private static final long serialVersionUID = 1L;
	/**
	 * The order matches the Font style constants: PLAIN 0, BOLD 1, ITALIC 2, BOLD|ITALIC 3. A
	 * combo index is therefore the style value itself.
	 */
	private static final String[] STYLES = { "Plain", "Bold", "Italic", "Bold italic" };

	public FontButton() {
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseFont();
			}
		});
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// When the font is null, the button keeps its previous text.
		if (font != null) {
			setText(font.getFamily() + " " + font.getSize());
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void chooseFont() {
		Font font = getFont();
		JComboBox familyCB = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
		familyCB.setSelectedItem(font.getFamily());
		JComboBox styleCB = new JComboBox(STYLES);
		styleCB.setSelectedIndex(font.getStyle());
		// The size range is 4 to 144 in steps of 1. SpinnerNumberModel throws
		// IllegalArgumentException if the current size is outside that range, for example a
		// 2-point font.
		JSpinner sizeS = new JSpinner(new SpinnerNumberModel(font.getSize(), 4, 144, 1));
		JPanel panel = new JPanel(new GridLayout(0, 2, 5, 5));
		panel.add(new JLabel(Labels.FONT));
		panel.add(familyCB);
		panel.add(new JLabel("Style"));
		panel.add(styleCB);
		panel.add(new JLabel("Size"));
		panel.add(sizeS);
		if (JOptionPane.showConfirmDialog(this, panel, Labels.FONT, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
			Font old = font;
			Font chosen = new Font((String) familyCB.getSelectedItem(), styleCB.getSelectedIndex(),
					((Number) sizeS.getValue()).intValue());
			setFont(chosen);
			// The event is fired after setFont, so listeners already see the chosen font on the
			// button. No event is sent when the old and chosen fonts are equal.
			firePropertyChange("chosen-font", old, chosen);
		}
	}
}
