/*
 * Interactive canvas that loads images from an optional ImageRepository and can paint rounded
 * rectangles with an optional fill and border.
 */
package se.belbezo.ecolego.ui.workbench.views.graph;

import com.mxgraph.swing.view.mxInteractiveCanvas;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import se.belbezo.ecolego.io.ImageRepository;

public class EcolegoGraphCanvas extends mxInteractiveCanvas
{
    ImageRepository imageRepository;

    public BufferedImage loadImage(String image)
    {
        // Returns null when no repository has been set, as well as whenever the repository returns
        // null.
        return imageRepository!=null?imageRepository.readImage(image):null;
    }

    public ImageRepository getImageRepository()
    {
        return imageRepository;
    }

    public void setImageRepository(ImageRepository imageRepository)
    {
        this.imageRepository = imageRepository;
    }
    
    public void paintRectangle(Rectangle bounds, Color background, Color border)
    {
        // Corner arc diameter of 16 pixels, not multiplied by any scale. With dx at 0, the shape
        // matches the bounds exactly.
        int r = 16;
        int dx = 0;
        RoundRectangle2D.Float shape = new RoundRectangle2D.Float(bounds.x - dx, bounds.y, (bounds.width) + dx * 2, bounds.height,
                r, r);
        // A null background skips the fill, and a null border skips the outline, so either can be
        // drawn alone.
        if (background != null) {
            g.setColor(background);
            fillShape(shape);
        }
        if (border != null) {
            g.setColor(border);
            g.draw(shape);
        }

    }
}
