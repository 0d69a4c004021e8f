package se.belbezo.facilialib.gui.component.plaf.basic;

import java.awt.Graphics2D;

import se.belbezo.facilialib.gui.component.JMatrix;
import se.belbezo.facilialib.gui.component.matrix.MatrixRegion;

/**
 * Paints the outline of a region (an expanded sub-tree) on the diagonal of a {@link JMatrix}.
 */
public interface MatrixRegionRenderer {

	void paint(Graphics2D g2d, JMatrix matrix, MatrixRegion region);
}
