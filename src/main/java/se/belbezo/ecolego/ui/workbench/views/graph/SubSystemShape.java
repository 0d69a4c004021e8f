/*
 * Paints sub-system cells. Collapsed ones are drawn entirely by ComponentShape. Expanded ones get
 * a title bar whose height is the scaled STYLE_STARTSIZE, above a content area. The content area
 * is either filled white or covered by a backgroundImage clipped to the part below the title.
 * Black one-pixel rectangles then outline the title and the content separately. configureGraphics
 * supplies the title's vertical gradient and the border pen for expanded cells, and defers to the
 * inherited configuration for collapsed ones.
 */
package se.belbezo.ecolego.ui.workbench.views.graph;

import com.mxgraph.canvas.mxGraphics2DCanvas;
import com.mxgraph.model.mxCell;
import com.mxgraph.shape.mxLabelShape;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxUtils;
import com.mxgraph.view.mxCellState;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Map;

import se.belbezo.facilialib.util.StringUtil;

/**
 * Shape for SubSystem. Behaves like ComponentShape when the cell is collapsed.
 */
public class SubSystemShape extends ComponentShape
{

    public void paintShape(mxGraphics2DCanvas canvas, mxCellState state)
    {
        mxCell cell = (mxCell) state.getCell();
        // Collapsed sub-systems look exactly like components, using the inherited painting.
        if (cell.isCollapsed())
        {
            super.paintShape(canvas, state);
        }
        else
        {
            // Draws the content area, the title bar and the borders.
            // - bounds: total bounding rectangle
            // - start: height of the title bar

            int start = (int) Math.round(mxUtils.getInt(state.getStyle(), mxConstants.STYLE_STARTSIZE, mxConstants.DEFAULT_STARTSIZE) * canvas.getScale());
            // The title height follows the view scale: a start size of 20 at scale 1.5 gives 30
            // pixels.
            Rectangle bounds = state.getRectangle();
            Map<String, Object> style = state.getStyle();
            // backgroundImage is a custom style key. If it names an image that loads as null, the
            // content area is left unfilled, because the white fill happens only in the else
            // branch.
            String backgroundImage = (String) style.get("backgroundImage");
            if (!StringUtil.isEmpty(backgroundImage))
            {
                Image img = canvas.loadImage(backgroundImage);
                if (img != null)
                {
                    double scale = canvas.getScale();
                    // The image is drawn from the top-left of the content area at its natural size
                    // times the scale, not stretched to fit. For example, a 200×100 image at scale
                    // 0.5 covers 100×50 pixels, and any overflow is cropped by the clip.
                    int x = (int) bounds.getX();
                    int y = (int) (bounds.getY() + start);
                    int width = (int) (img.getWidth(null) * scale);
                    int height = (int) (img.getHeight(null) * scale);

                    // Saves the old clip bounds
                    Rectangle oldClip = canvas.getGraphics().getClipBounds();

                    // Clips to the shape without the title bar
                    canvas.getGraphics().setClip(new Rectangle(bounds.x, bounds.y + start, bounds.width, Math.max(0, bounds.height - start)));

                    // Paints the cropped image and restores the clip
                    canvas.getGraphics().drawImage(img, x, y, width, height, null);

                    // Restores the previous clip so that later painting is not confined to this
                    // cell.
                    canvas.getGraphics().setClip(oldClip);
                }
            }
            else
            {
                // The white fill covers the title area as well; the title is painted over it next.
                canvas.getGraphics().setColor(Color.white);
                canvas.fillShape(bounds);
            }
            // The title height is capped at the cell's height: with start 30, a cell 20 pixels
            // high gets a 20-pixel title.
            Rectangle title = new Rectangle(bounds.x, bounds.y, bounds.width, Math.min(bounds.height, start));

            // Draws top header of the component
            if (configureGraphics(canvas, state, true))
            {
                canvas.fillShape(title);
            }

            boolean glass = mxUtils.isTrue(style, mxConstants.STYLE_GLASS, false);

            if (glass)
            {
                // Drawn after the title fill so that the glass overlay sits on top of the header.
                mxLabelShape.drawGlassEffect(canvas, state);
            }

            // draw border
            if (configureGraphics(canvas, state, false))
            {
                canvas.getGraphics().drawRect(title.x, title.y, title.width, title.height);
                // The content outline starts at the bottom of the title bar, so the two rectangles
                // share an edge.
                canvas.getGraphics().drawRect(bounds.x, bounds.y + start, bounds.width, bounds.height - start);

            }
        }

    }

    public Shape createShape(mxGraphics2DCanvas canvas, mxCellState state)
    {
        // Delegates unchanged, so hit areas and outlines come from ComponentShape in both states.
        return super.createShape(canvas, state);
    }

    protected boolean configureGraphics(mxGraphics2DCanvas canvas, mxCellState state, boolean background)
    {

        if (((mxCell) state.getCell()).isCollapsed())
        {
            // Collapsed cells keep ComponentShape's colours, matching the inherited painting in
            // paintShape.
            return super.configureGraphics(canvas, state, background);
        }
        else
        {
            if (background)
            {
                Rectangle bounds = state.getRectangle();
                Map<String, Object> style = state.getStyle();
                int start = (int) Math.round(mxUtils.getInt(state.getStyle(), mxConstants.STYLE_STARTSIZE, mxConstants.DEFAULT_STARTSIZE) * canvas.getScale());
                Color fillColor = mxUtils.getColor(style, mxConstants.STYLE_FILLCOLOR, Color.LIGHT_GRAY);
                Color gradientColor = mxUtils.getColor(style, mxConstants.STYLE_GRADIENTCOLOR, Color.DARK_GRAY);

                // A non-cyclic gradient runs from the fill colour at the top of the title to the
                // gradient colour at its bottom edge. Anything below start gets the plain gradient
                // colour. The defaults are light gray and dark gray.
                GradientPaint gradientPaint = new GradientPaint(bounds.x, bounds.y, fillColor, bounds.x, bounds.y + start, gradientColor);
                canvas.getGraphics().setPaint(gradientPaint);
                return true;
            }
            else
            {
                // The border call resets the paint to black with a one-pixel stroke, so the title
                // gradient does not carry over into the outline.
                canvas.getGraphics().setPaint(null);
                canvas.getGraphics().setColor(Color.black);
                canvas.getGraphics().setStroke(new BasicStroke(1));
                return true;
            }
        }

    }

}
