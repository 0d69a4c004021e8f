/*
 * Header label that shows a view's title text, with a row of small flat buttons for its actions at
 * the right edge. setTitle and getTitle are aliases for the label text, and setActions replaces
 * the whole button row each time it is called.
 */
package se.belbezo.player.ui.view;

import java.awt.BorderLayout;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.HorizontalLayout;
import org.jdesktop.swingx.JXLabel;

import se.belbezo.facilialib.gui.component.ComponentFactory;

@SuppressWarnings("serial")
public class DefaultTitleBar extends JXLabel {

	private Action[] actions;

	private JPanel panelActions;

	/**
	 * Creates a new TitleBar with empty text.
	 */
	public DefaultTitleBar() {
		setLayout(new BorderLayout());
		// Five pixels of padding on every side.
		int margin = 5;
		setBorder(BorderFactory.createEmptyBorder(margin, margin, margin, margin));
		// Placeholder row that is not added to the label; setActions removes it and builds the
		// real one.
		panelActions = ComponentFactory.createPanel (new HorizontalLayout(1));
	}

	/**
	 * Equivalent to {@link #setText}.
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		setText(title);
	}

	/**
	 * Equivalent to {@link #getText}.
	 */
	public String getTitle() {
		return getText();
	}

	public void setActions(Action[] actions) {
		this.actions = actions;
		// Resetting the layout and removing the old row lets this be called again without stacking
		// button rows.
		setLayout(new BorderLayout());
		if (panelActions != null) {
			remove(panelActions);
		}
		panelActions = ComponentFactory.createPanel(new HorizontalLayout(0));
		panelActions.setOpaque(false);
		// A null array leaves an empty row in place.
		if (actions != null) {
			for (Action action : actions) {
				AbstractButton b = ComponentFactory.createTinyToolBarButton(action);
				b.setContentAreaFilled(false);
				b.setBorderPainted(false);
				// Flat, transparent buttons with a 4-pixel gap on their right so they blend into
				// the header.
				b.setBorder(new EmptyBorder(1, 0, 1, 4));
				b.setOpaque(false);
				panelActions.add(b);
			}
		}
		add(panelActions, BorderLayout.EAST);
	}

	/**
	 * Actions that will be rendered in the header as buttons.
	 * 
	 * @see #setActions
	 */
	public Action[] getActions() {
		return actions;
	}

}
