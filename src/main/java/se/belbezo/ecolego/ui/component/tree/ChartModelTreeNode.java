/*
 * Folder-style tree node for a ChartModel, labelled with the localized ChartModelTreeNode.Label
 * message.
 */
package se.belbezo.ecolego.ui.component.tree;

import se.belbezo.ecolego.presentation.model.ChartModel;
import se.belbezo.ecolego.resources.EcolegoMessages;

public class ChartModelTreeNode extends DataObjectModelTreeNode {

	public ChartModelTreeNode(ChartModel value) {
		super(EcolegoMessages.getString("ChartModelTreeNode.Label"), value); //$NON-NLS-1$
	}

}
