package se.belbezo.facilialib.gui.util;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.DefaultComponentFactory;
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
		setComponentFactory(TitleFactory.INSTANCE);
	}

	/**
	 * The builder's component factory: its titles are left aligned, so that they can head a separator
	 * ({@link DefaultComponentFactory#createSeparator(JLabel)}).
	 */
	private static final class TitleFactory extends DefaultComponentFactory {

		static final TitleFactory INSTANCE = new TitleFactory();

		@Override
		public JLabel createTitle(String textWithMnemonic) {
			JLabel label = super.createTitle(textWithMnemonic);
			label.setHorizontalAlignment(SwingConstants.LEFT);
			return label;
		}
	}

	public BelbezoPanelBuilder(String encodedColumnSpecs, String encodedRowSpecs) {
		this(new FormLayout(encodedColumnSpecs, encodedRowSpecs));
	}
}
