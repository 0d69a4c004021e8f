package se.belbezo.facilialib.gui.util;

import javax.swing.JPanel;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.FormLayout;

/**
 * The forms builder of the programs' panels: a JGoodies PanelBuilder whose panel is
 * transparent, so panels blend into painted backgrounds.
 */
public class BelbezoPanelBuilder extends PanelBuilder {

	public BelbezoPanelBuilder(FormLayout layout) {
		this(layout, new JPanel(null));
	}

	public BelbezoPanelBuilder(FormLayout layout, JPanel panel) {
		super(layout, panel);
		panel.setOpaque(false);
	}

	public BelbezoPanelBuilder(String encodedColumnSpecs, String encodedRowSpecs) {
		this(new FormLayout(encodedColumnSpecs, encodedRowSpecs));
	}
}
