package se.belbezo.ecolego.ui.component.matrix;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;

import javax.swing.tree.DefaultMutableTreeNode;

import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.io.ImageRepository;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.facilialib.gui.component.JMatrix;

/**
 * Paints one connection within a matrix cell that may hold several. The connections are stacked in
 * horizontal bands, and the connection's position in the cell's list picks its band. Cells below
 * the diagonal draw the image rotated half a turn. The subclass hooks getColor, getText, getFont
 * and getImageFileName let subclasses change what each connection shows.
 */
public class EcolegoMatrixConnectionRenderer extends AbstractMatrixCellRenderer {


	public void paint(Graphics2D g2, JMatrix matrix, Object value, int width,
			int height, int row, int col,
			boolean selected) {
		boolean highlightNames = matrix.isHighlightNames() && width > 20;
		boolean drawImages = matrix.isDrawImages();
		
		// A cell with no connection list draws nothing.
		Object[] allConnections = matrix.getModel().getConnectionsAt(row, col);
		if (allConnections == null) {
			return;
		}
		int index = 0;
		// Finds the connection by identity; if it is not in the list, index ends at the list
		// length.
		while (index < allConnections.length && allConnections[index] != value) {
			index++;
		}

		int max = matrix.getMaxNumberOfConnectionsPerCell();
		int connectionsToDraw = Math.min(allConnections.length, max);

		// The band count is capped at the matrix maximum. For height 60 and three connections,
		// bands are 22 high, and index 1 starts at y = 19.
		int rowHeight = (height / connectionsToDraw) + 2;
		int y = ((index * height) / connectionsToDraw) - 1;

		// Cells below the diagonal (row greater than column) get the flipped image.
		boolean flip = row > col;

		IConnection connection = (IConnection) 
			((DefaultMutableTreeNode) value).getUserObject();
		
		drawConnection(matrix, g2, connection, y, width, rowHeight, flip, highlightNames, drawImages, selected);
	}

	/**
	 * Draws all layers inside the band that starts at y: image, color, name, icons, disabled wash
	 * and selection.
	 */
	private void drawConnection(JMatrix matrix, Graphics2D g2,
			IConnection block, int y, int width, int rowHeight,
			boolean flip, boolean highlightNames, boolean drawImages, boolean selected) {
		String name = null;
		Image image = null;
		Color color = null;
		Font font = null;
		
		Composite oldComposite = g2.getComposite();
		
		if (block != null) {
			if (block.isNameVisible()) {
				name = getText(block);
				font = getFont(block);
				if (font != null) {
					font = font.deriveFont(font.getSize()
							* matrix.getZoomFactor());
				}
			}
			
			color = getColor(block);
			
			if (drawImages) {
				if (block.isImageVisible()) {
					DataModel dataModel = DataModel.getDataModel(block);
					if (dataModel != null) {
						ImageRepository repository = dataModel.getParent().getImageRepository();
						// The image is requested square at the cell width, then stretched to the
						// band height when drawn.
						image = repository.getImage(getImageFileName(block), width, width);
					}
				}
				
				if (image != null) {
					if (flip) {
						AffineTransform old = g2.getTransform();
						
						// rotate the image half a turn around the center of the row
						AffineTransform form = new AffineTransform();

						form.translate(width/2, rowHeight/2);
						form.rotate(Math.PI);
						form.translate(-width/2, -rowHeight/2);

						form.translate(-old.getTranslateX(), -old.getTranslateY());
						
						g2.setTransform(form );
						g2.drawImage(image, 0, -y - 2, width - 1, rowHeight, null);
						g2.setTransform(old);
					} else {
						g2.drawImage(image, 1, 1 + y, width - 1, rowHeight, null);
					}

				}
				
			
			}
			
			if (color != null) {
				oldComposite = g2.getComposite();
				g2.setComposite(GUIUtil.ALPHA_COMPOSITE);
				g2.setColor(color);
				g2.fillRect(1, y + 1, width - 1, rowHeight);
				g2.setComposite(oldComposite);
			}
			if (name != null) {
				// The graphics are shifted to the band top so that drawName, which lays out from
				// the origin, centers the name within the band; the shift is undone afterwards.
				g2.translate(0, y);
				drawName(g2, matrix, width, rowHeight, highlightNames, name, font);
				g2.translate(0, -y);
			}
			
			GUIUtil.drawIcons(block, g2, 0, y);
			if (!block.isImplicitlyEnabled()) {
				drawDisabledInfo(g2, 0, y, width, rowHeight);
			}
			
			if (selected) {
				drawSelection(g2, matrix, 0, y,width, rowHeight);
			}
		}
	}
	
	/**
	 * Returns null when the connection's color is hidden, which skips the color fill.
	 */
	protected Color getColor(IConnection block) {
		Color color = null;
		if (block.isColorVisible()) {
			color = block.getColor();
		}
		return color;
	}

	protected String getText(IConnection block) {
		return RendererUtil.getDisplayName(block);
	}

	protected Font getFont(IConnection block) {
		return block.getFont();
	}
	
	protected String getImageFileName(IConnection block) {
		return  block.getImageFileName();
	}	
}
