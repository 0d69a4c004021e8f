/*
 * Keeps a header and a content panel in one view. The header is a title label with a line below it
 * and a toggle button at its right. The button's selected state means expanded: its item listener
 * shows or hides the content and revalidates the view, and setCollapsed sets the button and the
 * content's visibility together.
 */
package se.belbezo.facilialib.gui.component;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * A titled section whose content a toggle button collapses and expands.
 */
public class TogglePanel {
	private final JPanel view = new JPanel(new BorderLayout());
	private final JLabel titleL = new JLabel();
	private final JToggleButton toggleB = new JToggleButton();
	private final JPanel contentP = new JPanel(new BorderLayout());

	public TogglePanel() {
		view.setOpaque(false);
		contentP.setOpaque(false);
		JPanel header = new JPanel(new BorderLayout(5, 0));
		header.setOpaque(false);
		// The line takes the label's foreground colour at construction; a later colour change does
		// not reach it.
		header.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, titleL.getForeground()));
		header.add(titleL, BorderLayout.CENTER);
		header.add(toggleB, BorderLayout.EAST);
		toggleB.setFocusable(false);
		// Starts expanded.
		toggleB.setSelected(true);
		toggleB.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				contentP.setVisible(toggleB.isSelected());
				// Revalidated so the layout gives the hidden content's space back, or takes it
				// again.
				view.revalidate();
			}
		});
		view.add(header, BorderLayout.NORTH);
		view.add(contentP, BorderLayout.CENTER);
	}

	public JComponent getView() {
		return view;
	}

	public void setTitle(String title) {
		titleL.setText(title);
	}

	public void setToggleText(String text) {
		toggleB.setText(text);
	}

	public void setContentPane(JComponent content) {
		// Any earlier content is replaced.
		contentP.removeAll();
		contentP.add(content, BorderLayout.CENTER);
	}

	public void setCollapsed(boolean collapsed) {
		toggleB.setSelected(!collapsed);
		contentP.setVisible(!collapsed);
	}

	public boolean isCollapsed() {
		// Read from the content panel, not from the button.
		return !contentP.isVisible();
	}
}
