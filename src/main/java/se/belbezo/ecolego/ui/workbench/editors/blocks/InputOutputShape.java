/*
 * Paints a graph cell as a rectangle, then draws the cell's value on top with a Swing renderer
 * component from a connector table provider. A square slot, one cell-height wide, is kept at one
 * end: the right end when left is true, the left end otherwise. The slot shows the block's image
 * file if one can be read, or else a square filled with the cell's color. The provider and side
 * are fixed per shape and reused on each paint.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import com.mxgraph.canvas.mxGraphics2DCanvas;
import com.mxgraph.model.mxCell;
import com.mxgraph.shape.mxRectangleShape;
import com.mxgraph.view.mxCellState;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.CellRendererPane;
import javax.swing.JComponent;

import org.jdesktop.swingx.renderer.CellContext;

import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.ImageRepository;
import se.belbezo.ecolego.ui.component.table.ConnectorTableComponentProvider;

/**
 * This shape class is the shape to be used for blocks.
 * Value object for the shape is a instance of IBlock
 */
public class InputOutputShape extends mxRectangleShape{
  private ConnectorTableComponentProvider provider = new ConnectorTableComponentProvider();
  private boolean left;
  public InputOutputShape(boolean left){
    this.left = left;
  }
  
  /* (non-Javadoc)
   * @see com.mxgraph.shape.mxRectangleShape#paintShape(com.mxgraph.canvas.mxGraphics2DCanvas, com.mxgraph.view.mxCellState)
   */
  @Override
  public void paintShape(mxGraphics2DCanvas canvas, mxCellState state)
  {
    super.paintShape(canvas, state);
    Rectangle rect = state.getRectangle();
    Graphics2D g = canvas.getGraphics();
		
    // Skips all drawing when a clip is set and does not touch the cell's rectangle.
    if (g.getClipBounds() == null || g.getClipBounds().intersects(rect))
    {
      Object value = ((mxCell)state.getCell()).getValue();
      CellContext context = new CellContext();
      context.replaceValue(value);
      JComponent renderer = provider.getRendererComponent(context);
      renderer.setBackground(Color.white);
      CellRendererPane rendererPane = canvas.getRendererPane();
      double scale = canvas.getScale();
      int insets = 1;
      // Divides the state rectangle by the canvas scale, so a width of 200 at scale 2 becomes 100.
      int x = (int) (rect.x/scale);
      int y = (int) (rect.y/scale);
      int w = (int) (rect.width/scale);
      int h = (int) (rect.height/scale);
    
      int mx;
      int my;
      int mw;
      int mh;
      
      if(left){
        mx = x + insets;
        my = y + insets;
        mw = w - 2*insets - 5;
        mh = h - 2*insets;
      }else{
        // Text starts after the icon square, so with x=10 and h=20 it starts at 10+1+5+19=35.
        mx = x + insets + 5 + h - 1;
        my = y + insets;
        mw = w - 2*insets - 5;
        mh = h - 2*insets;
      }
      renderer.setBounds(x, y, w, h);
      renderer.doLayout();
      // Paints the laid-out renderer into the text area only, not into the full cell bounds.
      rendererPane.paintComponent(g, renderer, rendererPane, mx, my, mw, mh, true);
      Color color = CurvedSideToSide.getColor((mxCell)state.getCell());
      
      g.setColor(color);
      // The icon square is h-1 wide, placed at the far end of the cell from the text.
      if(left){
        mx = x+w-h;
        my = y+1;
        mw = h-1;
        mh = h-1;
      }else{
        mx = x+1;
        my = y+1;
        mw = h-1;
        mh = h-1;
      }

      mxCell cell = (mxCell) state.getCell();
      // Assumes every cell value is an IBlock, since it is cast without a check.
      IBlock block = (IBlock) cell.getValue();
      ImageRepository repo = EcolegoProject.getProject(block).getImageRepository();
      String iconName = block.getImageFileName();
      File iconFile = iconName != null ? repo.getFile(iconName) : null;
      Image image = null;
      if(iconFile != null){
        try {
          image = ImageIO.read(iconFile);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      // A missing name, missing file or read failure all fall back to the color fill.
      if(image != null){
        g.drawImage(image, mx,my, mw, mh, null);
      }else{
        g.fillRect(mx, my, mw, mh);
      }      
    }
  }

}
