/*
 * Builds a SettingPagePanel from an ISettingPage using a JGoodies form: an optional title
 * separator and an optional description, then the page's own settings, then each group under a
 * separator titled with its name. For each setting key, createComponent picks an editor from the
 * metadata, and appendSettings registers that editor on the panel by key and by metadata before
 * laying it out as a labelled row. Each editor reports user edits through fire to the optional
 * SettingListener. The three flags are read during buildPanel, so they must be set before the call
 * and affect only panels built afterwards.
 */
package se.belbezo.facilialib.gui.component.settings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.textfield.SettingTextField;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * Builds a {@link SettingPagePanel} for a setting page: the page's own settings, then each group
 * under a separator with its name. Sub-pages are not included. The editor of a setting follows
 * its metadata: a combo box when the values are restricted (or an enum), a check box for Boolean,
 * a number field for numbers, a color or font button, and a text field otherwise.
 */
public class SettingPagePanelBuilder {

	/**
	 * Defaults to false; read only while building.
	 */
	private boolean defaultDialogBorder;
	private boolean appendDescription;
	private boolean appendTitle;

	public void setDefaultDialogBorder(boolean defaultDialogBorder) {
		this.defaultDialogBorder = defaultDialogBorder;
	}

	/**
	 * @param appendDescription true to show the page description above the settings.
	 */
	public void setAppendDescription(boolean appendDescription) {
		this.appendDescription = appendDescription;
	}

	/**
	 * @param appendTitle true to start the panel with a separator naming the page.
	 */
	public void setAppendTitle(boolean appendTitle) {
		this.appendTitle = appendTitle;
	}

	/**
	 * Same as the two-argument form with no listener, so user edits are not reported.
	 */
	public SettingPagePanel buildPanel(ISettingPage<?> page) {
		return buildPanel(page, null);
	}

	/**
	 * @param page the page; null gives an empty panel.
	 * @param listener told of every change the user makes; may be null.
	 */
	public SettingPagePanel buildPanel(ISettingPage<?> page, SettingListener listener) {
		SettingPagePanel panel = new SettingPagePanel();
		// The form scrolls inside the page, so a page taller than its place stays reachable.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:pref, 3dlu, fill:max(80dlu;pref):grow"));
		JScrollPane scrollPane = ComponentFactory.createScrollPane(builder.getPanel());
		scrollPane.setBorder(null);
		panel.add(scrollPane);
		// The dialog border goes on the form panel inside the scroll pane, not on the returned
		// panel.
		if (defaultDialogBorder) {
			builder.setDefaultDialogBorder();
		}
		if (page != null) {
			if (appendTitle && page.getName() != null) {
				builder.appendSeparator(page.getName());
			}
			if (appendDescription && page.getDescription() != null) {
				// The description is wrapped in html, so any markup it contains is rendered rather
				// than escaped. It spans all 3 columns: label, gap and editor.
				builder.append(new JLabel("<html>" + page.getDescription() + "</html>"), 3);
				builder.nextLine();
			}
			appendSettings(builder, panel, page, listener);
			// Only groups are added; sub-pages from getPages are never visited.
			for (ISettingContainer<?> group : page.getGroups()) {
				builder.appendSeparator(group.getName());
				appendSettings(builder, panel, group, listener);
			}
		}
		return panel;
	}

	private void appendSettings(DefaultFormBuilder builder, SettingPagePanel panel, ISettingContainer<?> container,
			SettingListener listener) {
		for (String key : container.getSettingKeys()) {
			FunctionParameterMetadata<?> info = container.getMethodParameter(key);
			// A key without metadata gets no editor and is not registered, so readValues and
			// storeValues skip it.
			if (info == null) {
				continue;
			}
			JComponent component = createComponent(info, listener);
			component.setToolTipText(info.getDescription());
			panel.addSetting(key, info, component);
			// A check box is created with the setting name as its own text, so its label cell is
			// left empty to avoid showing the name twice.
			if (component instanceof JCheckBox) {
				builder.append("", component);
			} else {
				JLabel label = builder.append(info.getName() + ":", component);
				label.setToolTipText(info.getDescription());
			}
			builder.nextLine();
		}
	}

	private JComponent createComponent(FunctionParameterMetadata<?> info, final SettingListener listener) {
		Class<?> type = info.getParameterType();
		Object[] allowed = info.getAllowedValues();
		// An enum type with no allowed values uses its constants as choices; for example, an enum
		// of 3 constants gives a combo box of 3 items.
		if ((allowed == null || allowed.length == 0) && type != null && type.isEnum()) {
			allowed = type.getEnumConstants();
		}
		final JComponent component;
		// Restricted values are checked before the type, so even a Boolean or a number with
		// allowed values gets a combo box.
		if (allowed != null && allowed.length > 0) {
			final JComboBox<Object> box = new JComboBox<Object>(allowed);
			box.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// A selection change fires one DESELECTED and one SELECTED event; passing only
					// SELECTED reports each change once.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						fire(listener, box.getSelectedItem());
					}
				}
			});
			component = box;
		} else if (type == Boolean.class) {
			final JCheckBox box = new JCheckBox(info.getName());
			box.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					fire(listener, box.isSelected());
				}
			});
			component = box;
		} else if (type != null && Number.class.isAssignableFrom(type)) {
			final SettingTextField field = new SettingTextField(info);
			listenToText(field, listener);
			component = field;
		} else if (type == Color.class) {
			component = new ColorEditor(listener);
		} else if (type == Font.class) {
			component = new FontEditor(listener);
		} else {
			JTextField field = new JTextField();
			listenToText(field, listener);
			component = field;
		}
		// A read-only setting gets a disabled editor but stays registered, so storeValues still
		// writes its shown value.
		component.setEnabled(!info.isReadOnly());
		return component;
	}

	/**
	 * Each insert or removal reports the value read through SettingPagePanel.getValue, so a
	 * SettingTextField reports its number and a plain field its text. Replacing text can produce a
	 * removal and an insertion, which means two calls.
	 */
	private static void listenToText(final JTextField field, final SettingListener listener) {
		field.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				fire(listener, SettingPagePanel.getValue(field));
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				fire(listener, SettingPagePanel.getValue(field));
			}

			// Attribute changes do not alter the text, so there is nothing to report.
			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	/**
	 * With a null listener, edits are simply not reported.
	 */
	private static void fire(SettingListener listener, Object value) {
		if (listener != null) {
			listener.handleChange(value);
		}
	}

	/**
	 * Button showing a color; a click opens a color chooser.
	 */
	static class ColorEditor extends JButton {
		private Color color;

		ColorEditor(final SettingListener listener) {
			setIcon(new Icon() {
				@Override
				public void paintIcon(Component c, Graphics g, int x, int y) {
					// With no color only the dark gray frame is drawn; the -1 keeps the frame
					// inside the 24x12 icon area.
					if (color != null) {
						g.setColor(color);
						g.fillRect(x, y, getIconWidth(), getIconHeight());
					}
					g.setColor(Color.DARK_GRAY);
					g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
				}

				@Override
				public int getIconWidth() {
					return 24;
				}

				@Override
				public int getIconHeight() {
					return 12;
				}
			});
			addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The tooltip, set by appendSettings to the setting's description, serves as
					// the dialog title. A cancelled dialog returns null, which leaves the color
					// unchanged and the listener untold.
					Color chosen = JColorChooser.showDialog(ColorEditor.this, getToolTipText(), color);
					if (chosen != null) {
						setColor(chosen);
						fire(listener, chosen);
					}
				}
			});
		}

		Color getColor() {
			return color;
		}

		void setColor(Color color) {
			this.color = color;
			// The icon paints from the color field, so a repaint is needed to show the new color.
			repaint();
		}
	}

	/**
	 * Button showing a font by name and size; a click asks for family, size and style.
	 */
	static class FontEditor extends JButton {
		private Font selectedFont;

		FontEditor(final SettingListener listener) {
			// Starts with the text "-" until a font is set.
			setSelectedFont(null);
			addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Falls back to the button's own font when no font has been chosen.
					Font current = selectedFont != null ? selectedFont : getFont();
					JComboBox<String> family = new JComboBox<String>(
							GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
					family.setSelectedItem(current.getFamily());
					JSpinner size = new JSpinner(new SpinnerNumberModel(current.getSize(), 1, 200, 1));
					JCheckBox bold = new JCheckBox("Bold", current.isBold());
					JCheckBox italic = new JCheckBox("Italic", current.isItalic());
					JPanel panel = new JPanel();
					panel.add(family);
					panel.add(size);
					panel.add(bold);
					panel.add(italic);
					if (JOptionPane.showConfirmDialog(FontEditor.this, panel, getToolTipText(),
							JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
						// The style flags combine by OR; bold and italic give Font.BOLD |
						// Font.ITALIC = 3, and neither gives plain style 0.
						int style = (bold.isSelected() ? Font.BOLD : 0) | (italic.isSelected() ? Font.ITALIC : 0);
						// The spinner model was built from int values, so its value is an Integer.
						Font chosen = new Font((String) family.getSelectedItem(), style, (Integer) size.getValue());
						setSelectedFont(chosen);
						fire(listener, chosen);
					}
				}
			});
		}

		Font getSelectedFont() {
			return selectedFont;
		}

		void setSelectedFont(Font font) {
			this.selectedFont = font;
			// The button text shows family and size, for example "Dialog 12", or "-" for no font.
			setText(font == null ? "-" : font.getFamily() + " " + font.getSize());
		}
	}
}
