/*
 * Turns a block's visual settings into a JGraphX style string of semicolon-terminated key=value
 * pairs. configureStyle chooses the edge or the vertex part by whether the block is an
 * IConnection, then appends the label and font keys shared by both, plus a block-type key holding
 * the class name. Vertex styles derive fill, gradient and stroke from one colour, and switch
 * between a foldable swimlane for sub-systems and a fixed component shape for every other block.
 * Edge styles pick the arrow head and dashing per connection kind, and getDefaultSize gives a
 * starting size per block type.
 */
package se.belbezo.ecolego.presentation.model;

import com.mxgraph.model.mxCell;
import com.mxgraph.util.mxUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import se.belbezo.ecolego.domain.Connector;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.GroupSubSystem;
import se.belbezo.ecolego.domain.Influence;
import se.belbezo.ecolego.domain.SubSystemBlock;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.facilialib.util.StringUtil;

/**
 * Builds JGraphX cell style strings for blocks.
 * @see com.mxgraph.view.mxStylesheet
 */
public class StyleManager {

    /**
     * Get default size of a type of ecolego object.
     */
    public static Dimension getDefaultSize(final IBlock block) {
        // A block that is neither a parameter nor an expression falls back to the square default.
        if (block instanceof EcolegoParameter) {
            return new Dimension(80, 30);
        }
        if (block instanceof Expression) {
            return new Dimension(50, 50);
        }
        return new Dimension(70, 70);
    }

    /**
     * Builds the style string for the cell of a block.
     * @param newValue the block to apply style for.
     */
    public static String configureStyle(final IBlock newValue) {
        StringBuilder style = new StringBuilder();

        if (newValue instanceof IConnection) {
            style.append(configureEdge(newValue));
        } else {
            style.append(configureVertex(newValue));
        }

        // getFont must not return null, since its family, size and style are read without a check.
        Font font = newValue.getFont();

        // The full class name is stored in the style, so each block type can be identified from
        // the cell style alone.
        style.append("block-type=" + newValue.getClass().getName() + ";");

        style.append("labelBackgroundColor=#88FFFFFF;");
        style.append("labelBorderColor=#88000000;");

        if (!newValue.isNameVisible()) style.append("noLabel=1;");
        style.append("fontColor=#FF000000;");
        style.append("fontFamily=" + font.getFamily() + ";");
        style.append("fontSize=" + font.getSize() + ";");
        style.append("fontStyle=" + font.getStyle() + ";");
        style.append("whiteSpace=wrap;"); // This option allow text wrapping


        return style.toString();
    }

    /**
     * Builds the style for a vertex cell.
     */
    public static String configureVertex(final IBlock newValue) {
        StringBuilder style = new StringBuilder();

        // Each colour steps one Color.darker further: the gradient runs from the chosen colour to
        // a darker one, and the outline is darkest. When the colour is hidden or unset, none of
        // the three keys is written.
        if (newValue.isColorVisible() && newValue.getColor() != null) {
            Color c = newValue.getColor();
            Color dc = c.darker();
            Color ddc = dc.darker();
            String colorString = mxUtils.getHexColorString(c);
            String gradientColorString = mxUtils.getHexColorString(dc);
            String strokeColorString = mxUtils.getHexColorString(ddc);
            style.append("fillColor=" + colorString + ";");
            style.append("strokeColor=" + strokeColorString + ";");
            style.append("gradientColor=" + gradientColorString + ";");
        }

        if (newValue.isImageVisible()) {
            String imageFileName = newValue.getImageFileName();
            // The default image file is never written into the style, nor is an empty name.
            // getDefaultImageFileName must not return null here.
            if (!newValue.getDefaultImageFileName().equals(imageFileName) && !StringUtil.isEmpty(imageFileName)) {
                style.append("image=" + imageFileName + ";");
            }
        }

        style.append("portConstraint=eastwestsouthnorth;");
        style.append("overflow=hidden;"); //text will be cut off if labels don't fit size

        // Sub-systems become foldable swimlanes with a 25-pixel header and a thicker outline. A
        // GroupSubSystem is a SubSystemBlock as well, so it gets all of this plus a dashed border.
        if (newValue instanceof SubSystemBlock) {
            SubSystemBlock sub = ((SubSystemBlock)newValue);
            style.append("shape=swimlane;");
            style.append("horizontal=true;");
            style.append("autosize=1;");
            style.append("startSize=25;");
            style.append("strokeWidth=2;");

            if (newValue instanceof GroupSubSystem) {
                style.append("dashed=1;");
            }

            String backgroundImage = sub.getBackgroundImageFileName();
            // The background image key is written only when it is visible and the name is not
            // empty.
            if (sub.isBackgroundImageVisible() && !StringUtil.isEmpty(backgroundImage)) {
                style.append("backgroundImage=" + backgroundImage + ";");
            }

            style.append("foldable=1;");
        } else {
            // Ordinary blocks cannot be folded.
            style.append("shape=component;");
            style.append("strokeWidth=1;");
            style.append("foldable=0;");
        }

        if (!newValue.isShapeVisible()) style.append("hideShape=1;");

        if (newValue.isGlassEffectVisible()) {
            style.append("glass=1;");
        }

        return style.toString();
    }

    /**
     * Builds the style for an edge cell.
     */
    public static String configureEdge(final IBlock newValue) {
        StringBuilder style = new StringBuilder();
        style.append("shape=connection;");
        style.append("rounded=1;");
        // Transfers are solid with a block arrow, connectors are solid with an open arrow, and
        // influences are dashed with an open arrow. Any other connection type gets neither a
        // dashed nor an endArrow key.
        if (newValue instanceof Transfer) {
            style.append("dashed=0;");
            style.append("endArrow=block;");
        } else if (newValue instanceof Connector) {
            style.append("dashed=0;");
            style.append("endArrow=open;");
        } else if (newValue instanceof Influence) {
            style.append("dashed=1;");
            style.append("endArrow=open;");
        }
        style.append("relative=1;");
        style.append("orthogonal=1;");
        style.append("noEdgeStyle=1;");

        return style.toString();
    }

    public static void applyStyle(mxCell cell, IBlock block, String propertyName) {
    }
}
