/*
 * Tree node for a nuclide that picks its icon set from the nuclide's half-life, so stable and
 * decaying nuclides look different in the tree.
 */
package se.belbezo.ecolego.ui.component.tree;

import javax.swing.Icon;

import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.gui.component.tree.IconTreeNode;
import se.belbezo.facilialib.resources.Resources;

public class NuclideTreeNode extends IconTreeNode {
	/**
	 * The icons are static, so each image is loaded once and shared by every nuclide node; the
	 * leaf and collapsed icons use the same image.
	 */
	private static Icon leaf = Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/InstableNuclideCollapsed16.png");
	private static Icon collapsed = Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/InstableNuclideCollapsed16.png");
	private static Icon expanded = Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/InstableNuclideExpanded16.png");;
	
	private static Icon stableLeaf = Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/MaterialCollapsed16.png");
	private static Icon stableCollapsed = Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/MaterialCollapsed16.png");
	private static Icon stableExpanded = Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/MaterialExpanded16.png");;
	
	public NuclideTreeNode(INuclide value) {
		super(value);
		// An infinite half-life marks the nuclide as stable, so it gets the material icons; any
		// finite half-life gets the unstable-nuclide icons.
		if (Double.isInfinite(value.getHalfLife())) {
			setClosedIcon(stableCollapsed);
			setOpenIcon(stableExpanded);
			setLeafIcon(stableLeaf);
		} else {
			setClosedIcon(collapsed);
			setOpenIcon(expanded);
			setLeafIcon(leaf);
		}
	}
}
