/*
 * Outlines one matrix region: its start and size in cells become a pixel square on the matrix
 * diagonal. The square is solid black for a namespace subsystem and dashed otherwise, and the
 * caller's stroke and antialiasing are restored afterwards.
 */
package se.belbezo.ecolego.ui.component.matrix;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.component.JMatrix;
import se.belbezo.facilialib.gui.component.matrix.MatrixRegion;
import se.belbezo.facilialib.gui.component.plaf.basic.MatrixRegionRenderer;

/**
 * @see se.belbezo.facilialib.gui.component.plaf.basic.MatrixRegionRenderer
 */
public class EcolegoMatrixRegionRenderer implements MatrixRegionRenderer {

    private final BasicStroke subSystemBorderStroke = new BasicStroke(2);
    private BasicStroke groupBorderStroke = new BasicStroke(2, BasicStroke.CAP_ROUND,
            BasicStroke.JOIN_MITER, 10, new float[] {3, 3}, 0);

  
    public void paint(Graphics2D g2d, JMatrix matrix, MatrixRegion region) {
    	
        TreePath path = region.getPath();
        ISubSystem presenter = (ISubSystem) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        int cellSize = matrix.getCellSize();
        int x = region.getStart() * cellSize;
        int width = region.getSize() * cellSize;

		// Stroke and antialiasing hint are saved here and put back at the end, so the shared
		// Graphics2D is handed on unchanged.
		Stroke stroke = g2d.getStroke();
		
		Object v = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF
        );

		// The dashed stroke is rebuilt on each call with 6-pixel dashes and gaps, and is the one
		// used for non-namespace regions.
		groupBorderStroke = new BasicStroke(2, BasicStroke.CAP_ROUND,
            BasicStroke.JOIN_MITER, 19, new float[] {6, 6}, 0);
        g2d.setColor(Color.black);
        if (presenter.isNamespace()) g2d.setStroke(subSystemBorderStroke);
        else g2d.setStroke(groupBorderStroke);
        // Both coordinates use x, which places the square on the diagonal; e.g. start 3, size 2
        // and cell size 20 give a 39-pixel square at (61, 61).
        g2d.drawRect(x + 1, x + 1, width - 1, width - 1);
		
		g2d.setStroke(stroke);
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, v);
    }
    
}
