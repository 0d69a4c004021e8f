package se.belbezo.facilialib.gui.util;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;

import javax.swing.JPanel;

/**
 * Shows one card of a card layout; the actions of one panel form a group, so one is selected.
 */
public class ShowCardAction extends AbstractStateAction {
	private final String card;
	private final JPanel panel;
	private final CardLayout layout;

	public ShowCardAction(String key, String card, JPanel panel, CardLayout layout) {
		super(key, "show-card-" + System.identityHashCode(panel));
		this.card = card;
		this.panel = panel;
		this.layout = layout;
	}

	@Override
	public void actionSelected(ItemEvent e) {
		layout.show(panel, card);
	}
}
