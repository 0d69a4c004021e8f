/*
 * Adds tooltips to the JMatrix grid. Over a header node the tip describes the node's user object;
 * over a cell it names the row node as source and the column node as target. Text is cached by
 * cell coordinates and rebuilt when the pointer reaches another cell. Whenever a header node is
 * involved, the text is rebuilt on every call.
 */
package se.belbezo.ecolego.ui.component;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JToolTip;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.gui.component.ExtendedToolTipManager;
import se.belbezo.facilialib.gui.component.JMatrix;
import se.belbezo.facilialib.gui.component.matrix.IMatrixSelectionModel;
import se.belbezo.facilialib.gui.component.matrix.ITreeConnectionModel;
import se.belbezo.facilialib.gui.component.matrix.MatrixCell;

/**
 * Tooltips show a header node's user object or, for a cell, "source&rarr;target" taken from the
 * row and column nodes.
 */
public class EcolegoMatrix extends JMatrix {
	// Tool tip cache
	String toolTipText;
	int toolTipCellX = -1;
	int toolTipCellY = -1;
	/**
	 * Node the cached tip was built for; when it or the node under the pointer is non-null, the
	 * cell comparison is skipped.
	 */
	private Object toolTipNode;

	public EcolegoMatrix() {
		super();
		ToolTipManager.sharedInstance().registerComponent(this);
	}

	public EcolegoMatrix(ITreeConnectionModel connectionModel, IMatrixSelectionModel selectionModel) {
		super(connectionModel, selectionModel);
		ToolTipManager.sharedInstance().registerComponent(this);		
	}

	/**
	 * Unlike the other two constructors, this one registers with ExtendedToolTipManager rather
	 * than Swing's shared ToolTipManager.
	 */
	@SuppressWarnings("rawtypes")
	public EcolegoMatrix(ITreeConnectionModel connectionModel) {
		super(connectionModel);
		ExtendedToolTipManager.sharedInstance().registerComponent(this);		
	}
	
    @Override
	public void setToolTipText(String text) {
		// The calling ToolTipManager might first enable the tip for this component. Then the first
		// tooltip will always be "text"...
		ToolTipManager.sharedInstance().unregisterComponent(this);
	}

	@Override
	public JToolTip createToolTip() {
		JToolTip tip = EcolegoToolTip.instance();
			tip.setComponent(this);
		return tip;
	}

	@Override
	public String getToolTipText(MouseEvent me) {
		checkUpdateTooltipInfo(me.getPoint());
		return toolTipText;
	}

	@Override
	public String getToolTipText() {
		// getMousePosition is null when the pointer is outside the component; the last cached text
		// is then returned unchanged.
		Point pos = getMousePosition();
		if (pos != null) {
			checkUpdateTooltipInfo(pos);
		}
		return toolTipText;
	}
	
	private void checkUpdateTooltipInfo(Point pos) {
		boolean shouldUpdate = false;
		Object node = getNodeAt(pos);
		MatrixCell cell = getCellAtPoint(pos);
		
		// No cell under the pointer leaves the cache as is, so the previous tooltip persists.
		if (cell == null) return;
		
		if (node == null && toolTipNode == null) {
			// Example: staying on cell (2,5) keeps the text; moving to (3,5) rebuilds it.
			shouldUpdate = cell.x != toolTipCellX || cell.y != toolTipCellY;	
		} else {
			shouldUpdate = true; // Don't compare nodes
		}
		
		if (shouldUpdate) {
			toolTipCellX = cell.x;
			toolTipCellY = cell.y;
			toolTipNode = node;
			toolTipText = null;
			// A coordinate of -1 leaves the text null.
			if (toolTipCellX != -1 && toolTipCellY != -1 ) {
				// The cast requires getNodeAt to return a DefaultMutableTreeNode or null.
				toolTipText = createToolTipText(toolTipCellX, toolTipCellY, (DefaultMutableTreeNode)node);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private String createToolTipText(int cellX, int cellY, DefaultMutableTreeNode node) {
		if (node != null && node.getUserObject() != null) {
			Object userObject = node.getUserObject();
			return ToolTipTextFactory.getToolTip(userObject);
		} else {
			
			// cellY selects the row node as source and cellX the column node as target.
			DefaultMutableTreeNode source = (DefaultMutableTreeNode) getModel().getValueAt(cellY);
			DefaultMutableTreeNode target = (DefaultMutableTreeNode) getModel().getValueAt(cellX);
			// The NoneLabel text stands in for either end whose node or user object is null.
			String sourceName = EcolegoMessages.getString("EcolegoMatrix.NoneLabel");
			String targetName = EcolegoMessages.getString("EcolegoMatrix.NoneLabel");
			
			if (source != null && source.getUserObject() != null) {
				sourceName = source.getUserObject().toString();
			} 
			
			if (target != null && target.getUserObject() != null) {
				targetName = target.getUserObject().toString();
			} 
			// The arrow is the HTML entity, e.g. source "A" and target "B" give "A&rarr;B".
			return sourceName + "&rarr;" + targetName;
		}
	}	
		 
}
