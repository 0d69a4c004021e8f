package se.belbezo.facilialib.gui.component.settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import se.belbezo.facilialib.domain.model.ISettings;
import se.belbezo.facilialib.gui.component.textfield.SettingTextField;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * Panel with one editor component per setting of a setting page; built by
 * {@link SettingPagePanelBuilder}. Values move between the components and a settings object by
 * setting key.
 */
public class SettingPagePanel extends JPanel {

	private final Map<String, JComponent> componentsByKey = new LinkedHashMap<String, JComponent>();
	private final Map<FunctionParameterMetadata<?>, JComponent> componentsByInfo = new HashMap<FunctionParameterMetadata<?>, JComponent>();

	SettingPagePanel() {
		super(new BorderLayout());
	}

	void addSetting(String key, FunctionParameterMetadata<?> info, JComponent component) {
		componentsByKey.put(key, component);
		componentsByInfo.put(info, component);
	}

	/**
	 * @return the editor of the setting, or null if the page has no such setting.
	 */
	public JComponent getComponent(FunctionParameterMetadata<?> info) {
		return componentsByInfo.get(info);
	}

	/**
	 * @return the editor of the setting stored under the key, or null.
	 */
	public JComponent getComponent(String key) {
		return componentsByKey.get(key);
	}

	/**
	 * Shows the values of the settings.
	 */
	public void readValues(ISettings settings) {
		for (Map.Entry<String, JComponent> entry : componentsByKey.entrySet()) {
			setValue(entry.getValue(), settings.getSetting(entry.getKey()));
		}
	}

	/**
	 * Writes the shown values into the settings. A number field with unreadable text gives null.
	 */
	public void storeValues(ISettings settings) {
		for (Map.Entry<String, JComponent> entry : componentsByKey.entrySet()) {
			settings.putSetting(entry.getKey(), getValue(entry.getValue()));
		}
	}

	static void setValue(JComponent component, Object value) {
		if (component instanceof SettingTextField) {
			((SettingTextField) component).setValue((Number) value);
		} else if (component instanceof JCheckBox) {
			((JCheckBox) component).setSelected(Boolean.TRUE.equals(value));
		} else if (component instanceof JComboBox) {
			((JComboBox<?>) component).setSelectedItem(value);
		} else if (component instanceof JTextComponent) {
			((JTextComponent) component).setText(value == null ? "" : value.toString());
		} else if (component instanceof SettingPagePanelBuilder.ColorEditor) {
			((SettingPagePanelBuilder.ColorEditor) component).setColor((Color) value);
		} else if (component instanceof SettingPagePanelBuilder.FontEditor) {
			((SettingPagePanelBuilder.FontEditor) component).setSelectedFont((Font) value);
		}
	}

	static Object getValue(JComponent component) {
		if (component instanceof SettingTextField) {
			return ((SettingTextField) component).getValue();
		} else if (component instanceof JCheckBox) {
			return ((JCheckBox) component).isSelected();
		} else if (component instanceof JComboBox) {
			return ((JComboBox<?>) component).getSelectedItem();
		} else if (component instanceof JTextComponent) {
			return ((JTextComponent) component).getText();
		} else if (component instanceof SettingPagePanelBuilder.ColorEditor) {
			return ((SettingPagePanelBuilder.ColorEditor) component).getColor();
		} else if (component instanceof SettingPagePanelBuilder.FontEditor) {
			return ((SettingPagePanelBuilder.FontEditor) component).getSelectedFont();
		}
		return null;
	}
}
