/*
 * Property node in the merge tree that sets only a badged leaf icon, leaving the closed and open
 * icons as IconTreeNode provides them.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.merging.tree;

import se.belbezo.ecolego.domain.compare.IMergeDelta;
import se.belbezo.facilialib.resources.Resources;

public class PropertyMergeTreeNode extends MergeDeltaTreeNode {

	public PropertyMergeTreeNode(IMergeDelta delta, final String name) {
		super(delta, name);
		
		setLeafIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/PreferencesLeaf16.png"));
	}	
}
