/*
 * Tree node for a material model, handing the materials label and the model to the shared
 * data-object node base.
 */
package se.belbezo.ecolego.ui.component.tree;

import se.belbezo.ecolego.domain.model.MaterialModel;
import se.belbezo.ecolego.ui.component.EcolegoLabels;

public class MaterialModelTreeNode extends DataObjectModelTreeNode {
	public MaterialModelTreeNode(MaterialModel value) {
		super(EcolegoLabels.MATERIALS, value);
	}
}
