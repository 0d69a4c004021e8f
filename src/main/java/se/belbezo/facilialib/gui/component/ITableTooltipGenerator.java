package se.belbezo.facilialib.gui.component;

/**
 * Gives the tool tip of a table cell (view coordinates), or <code>null</code>.
 */
public interface ITableTooltipGenerator {
	String getTooltipText(int row, int column);
}
