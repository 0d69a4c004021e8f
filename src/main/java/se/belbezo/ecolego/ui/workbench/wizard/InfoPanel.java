/*
 * Shows a wizard page's title and subtitle as a white header strip. createComponents builds the
 * labels and their panel, createView wraps that panel with a bottom rule, and setInfoPanelData
 * fills in the text and styles the fonts. Both labels must exist before setInfoPanelData is
 * called.
 */
package se.belbezo.ecolego.ui.workbench.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import se.belbezo.facilialib.gui.component.AbstractPanel;

/**
 * Info panel for a wizard view.
 */
public class InfoPanel extends AbstractPanel {

	private JPanel titleView;
	private JPanel infoPanel;
	private JLabel titleLabel;
	private JLabel subtitleLabel;
	
	@Override
	protected void createComponents() {
		// The title sits at the top and the subtitle fills the centre, with 10 pixels of padding
		// on the top, left and right.
		titleLabel = new JLabel();
		subtitleLabel = new JLabel();
		titleView = new JPanel(new BorderLayout());
		titleView.setBackground(Color.white);
		titleView.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		titleView.add(titleLabel, BorderLayout.NORTH);
		titleView.add(subtitleLabel, BorderLayout.CENTER);
	}
	
	/**
	 * The size parameter is a float, so literals such as 16 reach deriveFont(float) and set the
	 * size; the int overload would set the style instead.
	 */
	private Font getFont(Font font, int type, float size) {
		return font.deriveFont(type).deriveFont(size);
	}

	@Override
	protected JComponent createView() {
		infoPanel = new JPanel(new BorderLayout());
		infoPanel.setBackground(Color.WHITE);
		infoPanel.add(titleView, BorderLayout.CENTER);
		// A 1-pixel dark grey line along the bottom edge sets the header apart from the page
		// content below it.
		infoPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.DARK_GRAY));	
		return infoPanel;
	}

	/**
	 * Set the data to be viewed. 
	 * @param titleData titledata
	 */
	public void setInfoPanelData(final InfoPanelData titleData) {
		titleLabel.setText(titleData.getTitle());
		subtitleLabel.setText(titleData.getSubtitle());
		// Each font is derived from the label's current font, replacing the style and fixing the
		// size, so repeated calls give the same result.
		titleLabel.setFont(getFont(titleLabel.getFont(), Font.BOLD, 16));
		subtitleLabel.setFont(getFont(subtitleLabel.getFont(), Font.PLAIN, 12));
	}


}
