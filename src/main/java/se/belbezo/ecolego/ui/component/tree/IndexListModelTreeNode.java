/*
 * Folder-style tree node for an EcolegoIndexListModel, labelled with EcolegoLabels.INDEX_LISTS.
 */
package se.belbezo.ecolego.ui.component.tree;

import se.belbezo.ecolego.domain.model.EcolegoIndexListModel;
import se.belbezo.ecolego.ui.component.EcolegoLabels;

public class IndexListModelTreeNode extends DataObjectModelTreeNode {

	public IndexListModelTreeNode(EcolegoIndexListModel value) {
		super(EcolegoLabels.INDEX_LISTS, value);
	}

}
