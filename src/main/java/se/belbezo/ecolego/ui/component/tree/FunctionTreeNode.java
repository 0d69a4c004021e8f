/*
 * Tree node for a function, whose icon depends on the source type of a user-defined function.
 */
package se.belbezo.ecolego.ui.component.tree;

import se.belbezo.ecolego.domain.UserDefinedFunction;
import se.belbezo.facilialib.domain.common.IFunction;
import se.belbezo.facilialib.gui.component.tree.IconTreeNode;
import se.belbezo.facilialib.resources.Resources;

public class FunctionTreeNode extends IconTreeNode {

	public FunctionTreeNode(IFunction p) {
		super(p);
		// Only a UserDefinedFunction gets a specific icon; other functions, and source types other
		// than JAVA and MATLAB, keep the node's existing icons.
		if (p instanceof UserDefinedFunction) {
			UserDefinedFunction function = (UserDefinedFunction) p;
			switch (function.getSourceType()) {
			case JAVA:
				// The same icon is set for leaf, closed and open, so the function looks the same
				// in every state.
				this.setLeafIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/JavaFunctionLeaf16.png")); //$NON-NLS-1$
				this.setClosedIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/JavaFunctionLeaf16.png")); //$NON-NLS-1$
				this.setOpenIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/JavaFunctionLeaf16.png")); //$NON-NLS-1$
				break;
			case MATLAB:
				this.setLeafIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/MatlabFunctionLeaf16.png")); //$NON-NLS-1$
				this.setClosedIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/MatlabFunctionLeaf16.png")); //$NON-NLS-1$
				this.setOpenIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/MatlabFunctionLeaf16.png")); //$NON-NLS-1$
				break;
			}
		}
	}
}
