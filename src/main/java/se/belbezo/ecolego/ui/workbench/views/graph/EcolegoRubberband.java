/*
 * Rubberband selection whose trigger is any single left-button press.
 */
package se.belbezo.ecolego.ui.workbench.views.graph;

import com.mxgraph.swing.handler.mxRubberband;
import com.mxgraph.swing.mxGraphComponent;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Rubberband that is triggered by a single left click.
 */
public class EcolegoRubberband extends mxRubberband
{
    public EcolegoRubberband(mxGraphComponent graphComponent)
    {
        super(graphComponent);
    }

    @Override
    public boolean isRubberbandTrigger(MouseEvent e)
    {
        // Double clicks and presses of other buttons never start a rubberband.
        return e.getClickCount() == 1 && SwingUtilities.isLeftMouseButton(e);
    }
}
