/*
 * Picks the panel that shows one merge difference, based on the kind of delta and the resource it
 * refers to. A whole block gets a BlockMergePanel. A single property of a block or of a value
 * entry gets a property-specific panel, titled with the block name and labelled with an
 * EcolegoLabels constant. An inventory reference gets a ValueMergePanel. The factory keeps no
 * state, so one instance can serve any number of calls.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.merging;

import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.compare.IMergeDelta;
import se.belbezo.ecolego.domain.compare.PropertyMergeDelta;
import se.belbezo.ecolego.domain.compare.ValuePropertyMergeDelta;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.dialogs.merging.panels.BlockMergePanel;
import se.belbezo.ecolego.ui.workbench.dialogs.merging.panels.BlockRefPropertyMergePanel;
import se.belbezo.ecolego.ui.workbench.dialogs.merging.panels.BooleanPropertyMergePanel;
import se.belbezo.ecolego.ui.workbench.dialogs.merging.panels.ColorPropertyMergePanel;
import se.belbezo.ecolego.ui.workbench.dialogs.merging.panels.FontPropertyMergePanel;
import se.belbezo.ecolego.ui.workbench.dialogs.merging.panels.HTMLPropertyMergePanel;
import se.belbezo.ecolego.ui.workbench.dialogs.merging.panels.ImagePropertyMergePanel;
import se.belbezo.ecolego.ui.workbench.dialogs.merging.panels.StringPropertyMergePanel;
import se.belbezo.ecolego.ui.workbench.dialogs.merging.panels.ValueMergePanel;
import se.belbezo.ecolego.ui.workbench.dialogs.merging.panels.ValuePropertyMergePanel;
import se.belbezo.facilialib.domain.parser.InventoryReference;

public class MergePanelFactory {
	/**
	 * Branches are tested top to bottom, so a delta whose resource is an IBlock always gets a
	 * BlockMergePanel, even when the delta is also a PropertyMergeDelta. The InventoryReference
	 * branch is reached only by deltas that are neither PropertyMergeDelta nor
	 * ValuePropertyMergeDelta.
	 */
	public MergePanel createPanel(IMergeDelta delta) {
		if (delta.getResource() instanceof IBlock)
			return new BlockMergePanel(delta);
		
		else if (delta instanceof PropertyMergeDelta) {
			// The block part of the panel title comes from the owning block's getName(), and the
			// property key chooses the panel type.
			String blockName = ((PropertyMergeDelta)delta).getResource().getBlock().getName();
			String property = ((PropertyMergeDelta)delta).getResource().getProperty();
			// Keys are matched exactly and case-sensitively. For example, "sub-system" yields a
			// BlockRefPropertyMergePanel labelled SUB_SYSTEM, while "Sub-System" matches nothing
			// and falls through to the final null.
			if (property.equals("name"))
				return new StringPropertyMergePanel(blockName, EcolegoLabels.NAME, delta);
			else if ("sub-system".equals(property))
				return new BlockRefPropertyMergePanel(blockName, EcolegoLabels.SUB_SYSTEM, delta);
			else if ("source-component".equals(property))
				return new BlockRefPropertyMergePanel(blockName, EcolegoLabels.SOURCE, delta);
			else if ("target-component".equals(property))
				return new BlockRefPropertyMergePanel(blockName, EcolegoLabels.TARGET, delta);
			else if ("full-name".equals(property))
				return new StringPropertyMergePanel(blockName, EcolegoLabels.FULL_NAME, delta);
			else if ("symbol".equals(property))
				return new HTMLPropertyMergePanel(blockName, EcolegoLabels.SYMBOL, delta);
			else if ("unit".equals(property))
				return new HTMLPropertyMergePanel(blockName, EcolegoLabels.UNIT, delta);
			else if ("category".equals(property))
				return new HTMLPropertyMergePanel(blockName, EcolegoLabels.CATEGORY, delta);
			else if ("url".equals(property))
				return new StringPropertyMergePanel(blockName, EcolegoLabels.REFERENCE, delta);
			else if ("author".equals(property))
				return new StringPropertyMergePanel(blockName, EcolegoLabels.AUTHOR, delta);
			else if ("comment".equals(property))
				return new HTMLPropertyMergePanel(blockName, EcolegoLabels.COMMENT, delta);
			else if ("image.filename".equals(property))
				return new ImagePropertyMergePanel(blockName, EcolegoLabels.IMAGE, delta);
			else if ("color".equals(property))
				return new ColorPropertyMergePanel(blockName, EcolegoLabels.COLOR, delta);
			else if ("font".equals(property))
				return new FontPropertyMergePanel(blockName, EcolegoLabels.FONT, delta);
			else if ("name-visible".equals(property))
				return new BooleanPropertyMergePanel(blockName, EcolegoLabels.NAME_VISIBLE, delta);
			else if ("color-visible".equals(property))
				return new BooleanPropertyMergePanel(blockName, EcolegoLabels.COLOR_VISIBLE, delta);
			else if ("image-visible".equals(property))
				return new BooleanPropertyMergePanel(blockName, EcolegoLabels.IMAGE_VISIBLE, delta);
		}
		
		else if (delta instanceof ValuePropertyMergeDelta) {
			// For value properties the title is built from the block's toString() rather than
			// getName(). The keys checked below are a separate set from those of block properties.
			String blockName = ((ValuePropertyMergeDelta)delta).getResource().getBlock().toString();
			String property = ((ValuePropertyMergeDelta)delta).getResource().getProperty();
			// Author, comment, reference and unit are shown as plain text fields. Value, min, max,
			// pdf and equation go to ValuePropertyMergePanel.
			if (property.equals("valueAuthor"))
				return new StringPropertyMergePanel(blockName, EcolegoLabels.AUTHOR, delta);
			else if (property.equals("valueComment"))
				return new StringPropertyMergePanel(blockName, EcolegoLabels.COMMENT, delta);
			else if (property.equals("reference"))
				return new StringPropertyMergePanel(blockName, EcolegoLabels.REFERENCE, delta);
			else if (property.equals("valueUnit"))
				return new StringPropertyMergePanel(blockName, EcolegoLabels.UNIT, delta);
			else if (property.equals("value"))
				return new ValuePropertyMergePanel(blockName, EcolegoLabels.VALUE, delta);
			else if (property.equals("min"))
				return new ValuePropertyMergePanel(blockName, EcolegoLabels.MIN_VALUE, delta);
			else if (property.equals("max"))
				return new ValuePropertyMergePanel(blockName, EcolegoLabels.MAX_VALUE, delta);
			else if (property.equals("pdf"))
				return new ValuePropertyMergePanel(blockName, EcolegoLabels.PDF, delta);
			else if (property.equals("equation"))
				return new ValuePropertyMergePanel(blockName, EcolegoLabels.EQUATION, delta);
		}
		
		else if (delta.getResource() instanceof InventoryReference) 
			return new ValueMergePanel(delta);
		
		// Reached by a property key with no matching entry, or by a delta that fits none of the
		// branches. Callers must be ready for null.
		return null;
	}
}
