/*
 * Tree whose tooltips are driven by ExtendedToolTipManager instead of Swing's default manager. The
 * text for a row comes from the user object of that row's DefaultMutableTreeNode, turned into text
 * by ToolTipTextFactory. It is cached by row, so it is rebuilt only when the mouse moves to a
 * different row. Hovering over empty space, or over a node of another type or with no user object,
 * yields no tooltip.
 */
package se.belbezo.ecolego.ui.component;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JToolTip;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;

import se.belbezo.facilialib.gui.component.ExtendedToolTipManager;

public class EcolegoTree extends JXTree {

    public EcolegoTree() {
        super();
        ExtendedToolTipManager.sharedInstance().registerComponent(this);
    }

    public EcolegoTree(TreeModel newModel) {
        super(newModel);        
        ExtendedToolTipManager.sharedInstance().registerComponent(this);      
    }

    public JToolTip createToolTip() {
        // The tooltip is rebound to this tree on each call before it is returned.
        JToolTip tip = EcolegoToolTip.instance();  
        tip.setComponent(this);
        return tip;
    } 
    
    /**
     * Cached text and the row it was built for. A row of -1 means none, so the first lookup over
     * any row always builds text.
     */
    String toolTipText;
    int toolTipRow = -1;
    
    public String getToolTipText(MouseEvent me) {
        checkUpdateTooltipInfo(me.getPoint());
        return toolTipText;
    }
    
    /**
     * Keeps this component out of the default tooltip manager; tooltips are
     * handled by the ExtendedToolTipManager.
     * @see javax.swing.JComponent#setToolTipText(java.lang.String)
     */
    public void setToolTipText(String text) {
        // The given text is ignored. The call only unregisters this tree from Swing's default
        // manager, so the extended manager stays the only one handling it.
        ToolTipManager.sharedInstance().unregisterComponent(this);
    }
    private void checkUpdateTooltipInfo(Point pos) {
        // getRowForLocation returns -1 when the point is not over a row's bounds.
        int row = getRowForLocation(pos.x, pos.y);        
        // Staying on the same row returns the cached text, even if that node's user object has
        // changed since.
        if (row != toolTipRow) { 
            toolTipRow = row;
            toolTipText = null;
            if (toolTipRow!=-1) {                    
                toolTipText = createToolTipText(toolTipRow);
            }
        }
    }
    
    private String createToolTipText(int row) {
        if(row !=-1) {
            TreePath path = getPathForRow(row);
            if (path!=null && (path.getLastPathComponent()  instanceof DefaultMutableTreeNode)) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();                
                Object bean = node.getUserObject();
                if (bean !=null) {
                    return ToolTipTextFactory.getToolTip(bean);
                }
            }
        }
        return null;      
    }
   
}
