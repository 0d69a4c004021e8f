/*
 * Base for filter panels attached to a JXTable or JXList: it turns filter widgets into filters and
 * draws a note listing the active filters in the lower-right corner of the surrounding scroll
 * pane. readValues loads a model while the silent flag is set, which subclasses check to skip
 * refreshes, and then refreshes once. Subclasses supply the filters, their note text and
 * refreshFilters. setFilteredComponent binds the component, maps its column-filter key to the
 * toggle action and installs the note painter, so call it after the component is inside its scroll
 * pane. Showing the panel enables the filters, and hiding it disables them.
 */
package se.belbezo.ecolego.ui.component.filter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.swingx.JXList;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.painter.Painter;

import se.belbezo.ecolego.ui.workbench.views.IFilterView;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.BelbezoScrollPane;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.AbstractStateAction;

public class AbstractFilterPanel<M, C extends JComponent, F> extends
		AbstractPanel
		implements IFilterView<M, C, F> {

	public static final String ACTION_TOGGLE_FILTER = "toggle-filter";
	public static final String VISIBLE_FILTER_NAME = "Show hidden";
	public static final String REVIEWED_FILTER_NAME = "Hide reviewed";

	protected C filteredComponent;
	protected boolean enabled;
	/**
	 * True only while readValuesImpl runs. refreshFilters overrides check it, so widget events
	 * fired during loading don't rebuild the filters.
	 */
	protected boolean silent;
	private BelbezoScrollPane scrollPane;
	/**
	 * The painter reads this flag and draws the note only while it is true.
	 */
	protected boolean filterActive;
	/**
	 * Gap in pixels between the note and the viewport's lower-right edge.
	 */
	protected int insets = 2;
	/**
	 * Space in pixels between the note's border and its text.
	 */
	protected int padding = 2;

	private final Font font;
	private final Font bold;

	/**
	 * Metrics of the plain font from the toolkit. The painter uses them for the ascent and the
	 * line height.
	 */
	private final FontMetrics fontMetrics;

	public AbstractFilterPanel() {
		// Registered here so setFilteredComponent can give the same action instance to the table
		// or list.
		getView().getActionMap().put(ACTION_TOGGLE_FILTER, new ToggleFilterAction());
		font = UIManager.getFont("Label.font");
		bold = font.deriveFont(Font.BOLD);
		fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
	}

	@Override
	public final void readValues(M model) {
		// The finally block clears silent even if loading throws. The single refresh after it
		// applies the loaded state once, not once per widget event.
		try {
			silent = true;

			readValuesImpl(model);
		} finally {
			silent = false;
		}
		refreshFilters();
	}

	protected void readValuesImpl(M model) {
	}

	@Override
	public void refreshFilters() {
		// Intentionally left blank
	}

	@Override
	public List<F> getFilters() {
		return Collections.emptyList();
	}

	protected void checkIsFilterActive() {
		// Intentionally left blank
	}

	public List<String> getActiveFiltersText() {
		return Collections.emptyList();
	}

	@Override
	public void setFilterVisible(boolean b) {
		// Hiding also disables the filters. In row panels that clears the row filter, so a hidden
		// panel never narrows the rows.
		getView().setVisible(b);
		setFiltersEnabled(b);
	}

	@Override
	public boolean isFilterVisible() {
		return getView().isVisible();
	}

	@Override
	public void setFilteredComponent(C comp) {
		this.filteredComponent = comp;
		findScrollPane();
		// The toggle action goes under the component's column.filter key, so the table's or list's
		// own filter command shows or hides this panel.
		if (filteredComponent instanceof JXTable) {
			final JXTable table = (JXTable) filteredComponent;
			table.getActionMap().put("column.filter", getView().getActionMap().get(ACTION_TOGGLE_FILTER));
		} else if (filteredComponent instanceof JXList) {
			final JXList list = (JXList) filteredComponent;
			list.getActionMap().put("column.filter", getView().getActionMap().get(ACTION_TOGGLE_FILTER));
		}
		// Filters are applied only when enabled; a disabled panel leaves the component unfiltered.
		if (enabled) {
			refreshFilters();
		}
	}

	protected void findScrollPane() {
		// Reset first so a scroll pane from a previous component is not kept. The painter is
		// installed only when the component sits directly in a BelbezoViewport.
		scrollPane = null;
		if (filteredComponent != null) {
			Component parent = filteredComponent.getParent();
			if (parent instanceof BelbezoScrollPane.BelbezoViewport) {
				scrollPane = (BelbezoScrollPane) parent.getParent();
				scrollPane.setPainter(new FilterActivePainter());
			}
		}
	}

	public void setFiltersEnabled(boolean enabled) {
		// Refreshes only on a real change, so repeated calls with the same value do nothing.
		if (enabled != this.enabled) {
			this.enabled = enabled;
			refreshFilters();
		}
	}

	public void setFilterActive(boolean active) {
		if (filterActive != active) {
			filterActive = active;
		}
		// With no scroll pane there is no note to repaint. The extra 2 pixels cover the right and
		// bottom border lines, because drawRect paints one pixel past the width and height.
		if (scrollPane == null) {
			return;
		}
		final Rectangle bounds = getFilterNoteBounds();
		scrollPane.repaint(bounds.x, bounds.y, bounds.width + 2, bounds.height + 2);
	}

	/**
	 * The note holds a bold heading plus one line per active filter text. For example, with two
	 * texts, a line height of 15 and padding 2, n is 3 and h = 15*3+4 = 49. The width is the
	 * widest line plus 4; if that is 100, then in a 400x300 viewport x = 400-100-2 = 298 and y =
	 * 300-49-2 = 249.
	 */
	public Rectangle getFilterNoteBounds() {
		if (filteredComponent == null)
			return new Rectangle(0, 0, 0, 0);
		final List<String> text = getActiveFiltersText();
		int n = 0;
		if (text != null) {
			n = text.size() + 1;
		}
		FontMetrics fm = filteredComponent.getFontMetrics(font);
		int textWidth = filteredComponent.getFontMetrics(bold).stringWidth(Labels.FILTERS);
		for (String t : text) {
			textWidth = Math.max(textWidth, fm.stringWidth(t));
		}
		int textHeight = fm.getHeight();
		int w = textWidth + padding * 2;
		int h = textHeight * n + padding * 2;
		int x = scrollPane.getViewport().getWidth() - w - insets;
		int y = scrollPane.getViewport().getHeight() - h - insets;
		return new Rectangle(x, y, w, h);
	}

	/**
	 * Starts selected, which matches a visible panel. Selecting shows the panel and enables the
	 * filters; unselecting hides it and disables them.
	 */
	private class ToggleFilterAction extends AbstractStateAction {
		public ToggleFilterAction() {
			super("FilterAction");
			setSelected(true);
		}

		@Override
		public void actionSelected(ItemEvent e) {
			setFilterVisible(true);
		}

		@Override
		public void actionUnselected(ItemEvent e) {
			setFilterVisible(false);
		}
	}

	/**
	 * Paints a white box with a black border at getFilterNoteBounds, then the bold heading, then
	 * each filter text. Each baseline moves down by one line height, starting one ascent below the
	 * top padding.
	 */
	private class FilterActivePainter implements Painter {
		@Override
		public void paint(Graphics2D g2, Object component, int width, int height) {
			if (filterActive) {
				final Rectangle bounds = getFilterNoteBounds();
				final List<String> text = getActiveFiltersText();
				g2.setColor(Color.white);
				g2.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
				g2.setColor(Color.black);
				g2.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
				bounds.x += padding;
				bounds.y += padding + fontMetrics.getAscent();
				g2.setFont(bold);
				g2.drawString(Labels.FILTERS, bounds.x, bounds.y);
				final int textHeight = fontMetrics.getHeight();
				bounds.y += textHeight;
				g2.setFont(font);
				for (int i = 0; i < text.size(); ++i) {
					g2.drawString(text.get(i), bounds.x, bounds.y);
					bounds.y += textHeight;
				}
			}
		}
	}

	/**
	 * Reacts only to SELECTED, because a combo box change also fires DESELECTED for the old item;
	 * this gives one check per change.
	 */
	public class FilterActiveComboBoxHandler implements ItemListener {
		@Override
		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				checkIsFilterActive();
			}
		}
	}

	public class FilterActiveCheckBoxHandler implements ItemListener {
		@Override
		public void itemStateChanged(ItemEvent e) {
			checkIsFilterActive();
		}
	}

	public class FilterActiveTextComponentHandler implements DocumentListener {
		@Override
		public void insertUpdate(DocumentEvent e) {
			checkIsFilterActive();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			checkIsFilterActive();
		}

		/**
		 * Attribute changes leave the text unchanged, so there is nothing to recheck.
		 */
		@Override
		public void changedUpdate(DocumentEvent e) {
		}
	}

}
