/*
 * Paints one matrix cell for a block held as the user object of a DefaultMutableTreeNode. The
 * layers are drawn in order: image, translucent color, wrapped name, block icons, a disabled wash,
 * and the selection fill. A node without a block is filled gray.
 */
package se.belbezo.ecolego.ui.component.matrix;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.tree.DefaultMutableTreeNode;

import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.io.ImageRepository;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.gui.component.JMatrix;

public class EcolegoMatrixCellRenderer extends AbstractMatrixCellRenderer {

	public void paint(Graphics2D g2, JMatrix matrix, Object value, int width, int height,
			int row, int col, boolean selected) {
		Composite old = g2.getComposite();
		// Two pixels are taken off for the cell border before any drawing.
		width -= 2;
		height -= 2;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
		IBlock block = (IBlock) node.getUserObject();
		
		// Name highlighting is dropped in cells 20 pixels wide or narrower.
		boolean highlightNames = matrix.isHighlightNames() && width > 20;
		boolean drawImages = matrix.isDrawImages();
		
		String name = null;
		Image image = null;
		Color color = null;
		Font font = null;
		
		if (block != null) {
			if (block.isNameVisible()) {
				name = getText(block);
				font = block.getFont();
				// The block's font is scaled by the matrix zoom factor, so names grow and shrink
				// with the zoom.
				if (font != null) {
					font = font.deriveFont(font.getSize()
							* matrix.getZoomFactor());
				}
			}

			if (block.isColorVisible()) {
				color = block.getColor();
			}

			if (drawImages && block.isImageVisible()) {
				ImageRepository repository = Util.getImageRepository(block);
				if (repository != null) {
					// The image is requested two pixels smaller than the cell and drawn at offset
					// 1, which keeps it inside the border.
					image = repository.getImage(
							block.getImageFileName(),
							width - 2, height - 2);
				}
			}
			
			if (image != null) {
				g2.drawImage(image, 1, 1, null);
			}
			if (color != null) {
				g2.setComposite(GUIUtil.ALPHA_COMPOSITE);
				g2.setColor(color);
				g2.fillRect(1, 1, width - 1, height - 1);
				g2.setComposite(old);
			}
			// Names are drawn only when the block has a font, since drawName sizes text from it.
			if (name != null && font != null) {
				drawName(g2, matrix, width, height, highlightNames, name, font);
			}
			GUIUtil.drawIcons(block, g2, 0, 0);
			if (!block.isImplicitlyEnabled()) {
				drawDisabledInfo(g2, 0, 0, width, height);
			}
		} else {
			g2.setColor(Color.lightGray);
			g2.fillRect(1, 1, width - 1, height - 1);
		}
		if (selected) {
			drawSelection(g2, matrix, 0, 0, width, height);
		}
	}

	protected String getText(IBlock block) {
		return RendererUtil.getDisplayName(block);
	}
	

}
