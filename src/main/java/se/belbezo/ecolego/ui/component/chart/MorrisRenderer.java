/*
 * Scatter-style renderer for XY charts that draws each data point as a shape without connecting
 * lines and then writes the point's series key as a text label above it. The superclass paints the
 * shape first, and this class adds the label only in the final rendering pass, so the label lies
 * on top. The label is centred on the point, kept inside the data area, and drawn in black over a
 * one-pixel white halo so it stays readable over shapes and grid lines.
 */
package se.belbezo.ecolego.ui.component.chart;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingUtilities;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleEdge;

public class MorrisRenderer extends XYLineAndShapeRenderer
{
    public MorrisRenderer()
    {
        // The arguments turn lines off and shapes on, so items appear as unconnected markers.
        super(false, true);
    }


    @Override
    public void drawItem(Graphics2D g2,
                         XYItemRendererState state,
                         Rectangle2D dataArea,
                         PlotRenderingInfo info,
                         XYPlot plot,
                         ValueAxis domainAxis,
                         ValueAxis rangeAxis,
                         XYDataset dataset,
                         int series,
                         int item,
                         CrosshairState crosshairState,
                         int pass)
    {
        // Hidden items get neither a shape nor a label.
        if (!getItemVisible(series, item))
        {
            return;
        }
        super.drawItem(g2, state, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, item,
                crosshairState,
                pass);
        // The label text comes from the series key, so every item of one series carries the same
        // label.
        String itemName = dataset.getSeriesKey(series).toString();

        double x1 = dataset.getXValue(series, item);
        double y1 = dataset.getYValue(series, item);
        // A NaN coordinate has no screen position, so the shape call above may run but no label is
        // placed.
        if (Double.isNaN(y1) || Double.isNaN(x1))
        {
            return;
        }

        RectangleEdge xAxisLocation = null;
        RectangleEdge yAxisLocation = null;
        // The label is drawn only in the last pass, so it is not painted again and sits above the shape.
        if (pass == getPassCount() - 1)
        {
            plot.getOrientation();

            // get the data point...

            xAxisLocation = plot.getDomainAxisEdge();
            yAxisLocation = plot.getRangeAxisEdge();

            // Data values are mapped to pixel positions inside the data area and truncated to
            // whole pixels.
            int transX1 = (int) domainAxis.valueToJava2D(
                    x1, dataArea, xAxisLocation);
            int transY1 = (int) rangeAxis.valueToJava2D(
                    y1, dataArea, yAxisLocation);

            Rectangle dataBounds = dataArea.getBounds();

            g2.setFont(getBaseItemLabelFont());
            int width = SwingUtilities.computeStringWidth(
                    g2.getFontMetrics(), itemName);
            g2.getFontMetrics().getHeight();
            // The ascent is used so the baseline sits one ascent above the point; with the point
            // at y=200 and an ascent of 12, the baseline is at 188 and the text clears the shape.
            int baseLine = g2.getFontMetrics().getAscent();

            // The label is centred, then shifted to stay inside the data area; with the area
            // spanning 50 to 350, a point at 340 and a width of 40 give x=320, whose right end 360
            // overflows, so x becomes 310.
            int x = transX1 - width / 2;
            if (x < dataBounds.x)
            {
                x = dataBounds.x + 1;
            }
            else if ((x + width) > (dataBounds.x + dataBounds.width))
            {
                x = dataBounds.x + dataBounds.width - width;
            }

            int y = transY1 - baseLine;
            // Only the top edge is clamped, using the baseline position; a label near the bottom
            // is never moved.
            if (y < dataBounds.y)
            {
                y = dataBounds.y + 1;
            }

            // Four white copies offset by one pixel in each direction form the halo that the black
            // text is then drawn over.
            g2.setColor(Color.white);
            g2.drawString(itemName, x - 1, y);
            g2.drawString(itemName, x + 1, y);
            g2.drawString(itemName, x, y - 1);
            g2.drawString(itemName, x, y + 1);

            g2.setColor(Color.black);
            g2.drawString(itemName, x, y);
        }
    }
}
