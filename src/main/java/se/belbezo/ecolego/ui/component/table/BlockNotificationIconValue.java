/*
 * Draws a block's notification flags as a row of 16-pixel icons in one table cell. The same object
 * serves as both IconValue and Icon. getIcon stores the BlockNotificationInfo, computes the width
 * and returns this object. Painting then reads the info from the most recent getIcon call, so each
 * paint shows whichever info was stored last.
 */
package se.belbezo.ecolego.ui.component.table;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.view.ValidationResultViewFactory;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

import org.jdesktop.swingx.renderer.IconValue;

import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.ui.workbench.views.blocks.BlockNotificationInfo;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.StringUtil;

public class BlockNotificationIconValue implements IconValue, Icon {

    BlockNotificationInfo info;
    private int width;
    /**
     * Icons are loaded once per instance and reused for every cell.
     */
    private final Icon errorIcon = ValidationResultViewFactory.getIcon(Severity.ERROR);
    private final Icon warningIcon = ValidationResultViewFactory.getIcon(Severity.WARNING);

    private final Icon disabledIcon = Resources.getImageIcon("se/belbezo/ecolego/resources/images/misc/Disabled16.png");
    private final Icon lockedIcon = Resources.getImageIcon("se/belbezo/ecolego/resources/images/misc/Locked16.png");
    private final Icon inputIcon = Resources.getImageIcon("se/belbezo/ecolego/resources/images/misc/Input16.png");
    private final Icon outputIcon = Resources.getImageIcon("se/belbezo/ecolego/resources/images/misc/Output16.png");
    private final Icon unusedIcon = Resources.getImageIcon("se/belbezo/ecolego/resources/images/misc/Unused16.png");
    private final Icon availableInputIcon =
            Resources.getImageIcon("se/belbezo/ecolego/resources/images/misc/AvailableInput16.png");
    private final Icon availableOutputIcon =
            Resources.getImageIcon("se/belbezo/ecolego/resources/images/misc/AvailableOutput16.png");
    private final Icon commentIcon =
            Resources.getImageIcon("se/belbezo/facilialib/resources/images/toolbar/small/Comment16.png");

    public Icon getIcon(Object value) {
        info = (BlockNotificationInfo) value;

        // Each active flag adds one 16-pixel slot; e.g. a locked block with a warning and two
        // comments, and no other flag set, is 48 wide.
        int width = 0;
        if (!info.editable) width += 16;
        if (!StringUtil.isEmpty(info.type)) width += 16;
        if (!info.enabled) width += 16;
        if (info.input) width += 16;
        if (info.output) width += 16;
        if (info.availableInput) width += 16;
        if (info.availableOutput) width += 16;
        if (!info.inUse) width += 16;
        if (info.severity != null) width += 16;
        if (info.noComments > 0) width += 16;

        this.width = width;
        return this;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Slots are drawn left to right in a fixed order: type, severity, comments, input, output,
        // available input, available output, disabled, locked, unused. Each drawn icon moves x by
        // 16.
        if (info.type != null) {
            String iconUrl = DataObjectFactory.getExpandedTreeIcon(info.type);
            // The type icon is drawn only when the factory returns an icon path for the type.
            if (iconUrl != null) {
                try {
                    Icon icon = Resources.getImageIcon(iconUrl);
                    icon.paintIcon(c, g, x, y);
                } catch (Exception e) {
                    // a missing type icon leaves its slot blank
                }
                // If loading or painting fails, the slot is still taken and left blank.
                x += 16;
            }

        }
        // Severities other than error and warning draw nothing.
        if (info.severity == Severity.ERROR) {
            errorIcon.paintIcon(c, g, x, y);
            x += 16;
        } else if (info.severity == Severity.WARNING) {
            warningIcon.paintIcon(c, g, x, y);
            x += 16;
        }

        if (info.noComments > 0) {
            commentIcon.paintIcon(c, g, x, y);
            x += 16;
        }
        if (info.input) {
            inputIcon.paintIcon(c, g, x, y);
            x += 16;
        }
        if (info.output) {
            outputIcon.paintIcon(c, g, x, y);
            x += 16;
        }
        if (info.availableInput) {
            availableInputIcon.paintIcon(c, g, x, y);
            x += 16;
        }
        if (info.availableOutput) {
            availableOutputIcon.paintIcon(c, g, x, y);
            x += 16;
        }
        if (!info.enabled) {
            disabledIcon.paintIcon(c, g, x, y);
            x += 16;
        }
        if (!info.editable) {
            lockedIcon.paintIcon(c, g, x, y);
            x += 16;
        }
        if (!info.inUse) {
            unusedIcon.paintIcon(c, g, x, y);
            x += 16;
        }
    }

    public int getIconWidth() {
        return width;
    }

    /**
     * Height is fixed at one icon row whichever flags are set.
     */
    public int getIconHeight() {
        return 16;
    }
}
