package se.belbezo.facilialib.gui.component.plaf.basic;

import java.awt.Graphics2D;

import se.belbezo.facilialib.gui.component.JMatrix;

/**
 * Paints one cell of a {@link JMatrix}. The graphics are translated to the cell's corner.
 */
public interface MatrixRenderer {

	/**
	 * @param value the tree node of a diagonal cell, or the connections' cell value otherwise.
	 * @param row the row, i.e. the source.
	 * @param col the column, i.e. the target.
	 */
	void paint(Graphics2D g2, JMatrix matrix, Object value, int width, int height, int row, int col,
			boolean selected);
}
