/*
 * Paints a graph vertex as the outline for its Ecolego block type. createShape picks the outline
 * from the "block-type" style value; paintShape draws an optional style image and glass effect
 * clipped to that outline, fills and strokes it, then adds icons for subsystems. Objects that are
 * not implicitly enabled are drawn through GUIUtil's alpha composite. The composite and clip are
 * saved first and restored after the steps that change them.
 */
package se.belbezo.ecolego.ui.workbench.views.graph;

import com.mxgraph.canvas.mxGraphics2DCanvas;
import com.mxgraph.model.mxCell;
import com.mxgraph.shape.mxBasicShape;
import com.mxgraph.shape.mxLabelShape;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxUtils;
import com.mxgraph.view.mxCellState;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Map;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.DiscreteEvent;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.SourceSink;
import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.TransportElementCounter;
import se.belbezo.ecolego.domain.TransportEnd;
import se.belbezo.ecolego.domain.TransportNumber;
import se.belbezo.ecolego.presentation.model.EcolegoGraph;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;

public class ComponentShape extends mxBasicShape {

    @Override
    public void paintShape(mxGraphics2DCanvas canvas, mxCellState state) {
        // A null shape, as returned for hideShape "1", means nothing is painted, not even icons.
        Shape shape = createShape(canvas, state);
        if (shape != null) {
            mxCell cell = (mxCell) state.getCell();
            EcolegoGraph graph = (EcolegoGraph) state.getView().getGraph();
            // so can be null when the cell has no object; the enabled checks below treat that case
            // separately.
            IDataObject so = graph.getObject(cell);

            Map<String, Object> style = state.getStyle();


            boolean paintImage = style.containsKey(mxConstants.STYLE_IMAGE);

            Graphics2D g = canvas.getGraphics();

            Composite unalteredComposite = g.getComposite();

            Shape oldClip = g.getClip();

            Shape newClip;
            // The clip is the existing clip intersected with the outline, so the image and glass
            // never paint outside either.
            if (oldClip == null) {
                newClip = shape;
            } else {
                Area area = new Area(oldClip);
                area.intersect(new Area(shape));
                newClip = area;
            }

            Rectangle bounds = state.getRectangle();

            if (paintImage) {
                String name = canvas.getImageForStyle(state.getStyle());
                Image image = canvas.loadImage(name);
                if (image != null) {
                    g.setClip(newClip);
                    int iw = image.getWidth(null);
                    int ih = image.getHeight(null);

                    // Scales to cover, not to fit: bounds 100x50 with a 20x20 image gives s =
                    // max(5, 2.5) = 5, a 100x100 image at y offset (50 - 100) / 2 = -25, and 25
                    // pixels clipped at top and bottom.
                    double s = Math.max(bounds.width / (double) iw, bounds.height / (double) ih);
                    int w = (int) (iw * s);
                    int h = (int) (ih * s);
                    int x = bounds.x + (bounds.width - w) / 2;
                    int y = bounds.y + (bounds.height - h) / 2;
                    if (so == null || so.isImplicitlyEnabled()) {
                        // Src replaces destination pixels, alpha included, instead of blending
                        // with them.
                        g.setComposite(AlphaComposite.Src);
                    } else {
                        g.setComposite(GUIUtil.ALPHA_COMPOSITE);
                    }
                    g.drawImage(image, x, y, w, h, null);

                    // Restores the clip before filling, so the fill and shadow are not limited to
                    // the intersected clip.
                    g.setClip(oldClip);
                }
            }
            // Fill is skipped when configureGraphics returns false. With no object the composite
            // is not set here, so whatever the image step left stays in force.
            if (configureGraphics(canvas, state, true)) {
                if (so != null) {
                    if (so.isImplicitlyEnabled()) {
                        g.setComposite(AlphaComposite.Src);
                    } else {
                        g.setComposite(GUIUtil.ALPHA_COMPOSITE);
                    }
                }
                canvas.fillShape(shape, hasShadow(canvas, state));
            }

            // The glass effect uses the same intersected clip as the image and is unclipped again
            // right after.
            boolean glass = mxUtils.isTrue(style, mxConstants.STYLE_GLASS, false);
            if (glass) {
                g.setClip(newClip);
                mxLabelShape.drawGlassEffect(canvas, state);
                g.setClip(oldClip);
            }

            if (configureGraphics(canvas, state, false)) {
                // The outline is drawn with the fill's composite, since it is only reset after
                // this.
                g.draw(shape);
            }

            // Restored before the icons, so they are drawn with the composite the canvas had on
            // entry.
            g.setComposite(unalteredComposite);

            if (so instanceof ISubSystem) {
                // Only subsystems get icons, drawn at the top-left corner of the bounds.
                GUIUtil.drawIcons(so, g, bounds.x, bounds.y);
            }
        }
    }

    @Override
    public Shape createShape(mxGraphics2DCanvas canvas, mxCellState state) {
        Shape shape = null;

        // The style value "1" hides the shape entirely.
        String hide = (String) state.getStyle().get("hideShape");
        if ("1".equals(hide)) {
            return null;
        }

        String type = (String) state.getStyle().get("block-type");
        // Both fully qualified Source and Sink names are mapped to the SourceSink class name so
        // they share its triangle.
        if (type.equals("se.belbezo.ecolego.domain.Source") || type.equals("se.belbezo.ecolego.domain.Sink")) {
            type = "se.belbezo.ecolego.domain.SourceSink";

        }
        Rectangle bounds = state.getRectangle();

        Class<?> clazz = null;
        // A type without a dot is matched against EcolegoLabels constants; anything else is loaded
        // as a class name. An unmatched label or an unknown class leaves clazz null, which falls
        // through to the plain rectangle.
        if (type.indexOf('.') == -1) {
            if (EcolegoLabels.COMPARTMENT_TYPE.equals(type)) {
                clazz = Compartment.class;
            } else if (EcolegoLabels.EXPRESSION_TYPE.equals(type)) {
                clazz = Expression.class;
            } else if (EcolegoLabels.TRANSPORT_BEGIN_TYPE.equals(type)) {
                clazz = TransportBegin.class;
            } else if (EcolegoLabels.TRANSPORT_END_TYPE.equals(type)) {
                clazz = TransportEnd.class;
            } else if (EcolegoLabels.SOURCE_SINK_TYPE.equals(type)) {
                clazz = SourceSink.class;
            } else if (EcolegoLabels.PARAMETER_TYPE.equals(type)) {
                clazz = EcolegoParameter.class;
            } else if (EcolegoLabels.TRANSPORT_COUNTER_TYPE.equals(type)) {
                clazz = TransportElementCounter.class;
            } else if (EcolegoLabels.COMPARTMENT_TYPE.equals(type)) {
                clazz = Compartment.class;
            } else if (EcolegoLabels.DISCRETE_EVENT_TYPE.equals(type)) {
                clazz = DiscreteEvent.class;

            } else if (EcolegoLabels.LOOKUP_TABLE_TYPE.equals(type)) {
                clazz = LookupTable.class;
            }

        } else {
            try {
                clazz = Class.forName(type);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }


        if (Compartment.class == clazz
                || TransportBegin.class == clazz
                || TransportEnd.class == clazz) {

            // Rounded rectangle with arc width and height of 10.
            shape = new RoundRectangle2D.Float(bounds.x, bounds.y, bounds.width, bounds.height, 10, 10);

        } else if (SourceSink.class == clazz) {
            int x = bounds.x;
            int y = bounds.y;
            int w = bounds.width;
            int h = bounds.height;
            GeneralPath path = new GeneralPath();
            // Triangle with its apex at top center and base along the bottom: x=0, y=0, w=40, h=30
            // gives (20,0), (0,30), (40,30).
            path.moveTo((float) (x + 0.5 * w), y);
            path.lineTo(x, y + h);
            path.lineTo(x + w, y + h);
            path.closePath();
            shape = path;

        } else if (Expression.class == clazz
                || EcolegoParameter.class == clazz
                || TransportNumber.class == clazz
                || TransportElementCounter.class == clazz) {
            // TransportNumber is reached only through a class name, since the label branch never
            // maps to it.
            shape = new Ellipse2D.Float(bounds.x, bounds.y, bounds.width, bounds.height);
        } else if (LookupTable.class == clazz) {
            Area area = new Area(new RoundRectangle2D.Float(bounds.x, bounds.y, bounds.width, bounds.height, 10, 10));
            // A frame: the outer rounded rectangle minus an inner one inset by a quarter of the
            // smaller side. Bounds 80x40 give s = 10, an inner 60x20 rectangle with arc 5, and a
            // 10 pixel ring.
            int s = (int) Math.min(bounds.getWidth() / 4, bounds.getHeight() / 4);
            area.subtract(new Area(new RoundRectangle2D.Float(bounds.x + s, bounds.y + s, bounds.width - s * 2, bounds.height - s * 2, s / 2, s / 2)));
            shape = area;
        } else if (DiscreteEvent.class == clazz) {
            GeneralPath path = new GeneralPath();
            int x = bounds.x;
            int y = bounds.y;
            int w = bounds.width;
            int h = bounds.height;
            // Integer quarters of width and height. For w=80, h=40: s = 10 and the path runs
            // (0,0), (0,40), (10,40), (10,20), (80,10), then back to (0,0).
            int s = Math.min(w / 4, h / 4);
            path.moveTo(x, y);
            path.lineTo(x, y + h);
            path.lineTo(x + s, y + h);
            path.lineTo(x + s, y + h / 2);
            path.lineTo(x + w, y + h / 4);
            path.closePath();
            shape = path;

        } else {
            // Fallback for any other or unresolved type.
            shape = new Rectangle2D.Float(bounds.x, bounds.y, bounds.width, bounds.height);
        }
        return shape;
    }
}
