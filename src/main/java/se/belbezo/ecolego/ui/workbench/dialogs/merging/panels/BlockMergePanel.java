/*
 * Shows a whole block as one read-only form. The block's rows come in three groups: identity,
 * details and appearance. The build methods are protected so that subclasses such as
 * ProcessMergePanel can add rows to a group.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.merging.panels;

import javax.swing.JComponent;

import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.compare.IMergeDelta;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.io.ImageRepository;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.dialogs.merging.MergePanel;
import se.belbezo.facilialib.domain.common.DomainUtil;

public class BlockMergePanel extends MergePanel {

	public BlockMergePanel(IMergeDelta delta) {
		super(delta);
	}
	
	/**
	 * The value must be an IBlock, otherwise the cast throws. The three build steps run in a fixed
	 * order, which sets the order of rows on the form.
	 */
	public JComponent createView(Object value) {
		IBlock block = (IBlock)value;

		ChangeView cv = new ChangeView();
		buildIdentityForm(cv, block);
		buildDetailsForm(cv, block);
		buildUIForm(cv, block);
		return cv;
	}

	/**
	 * Only settings that differ from the defaults are listed. A visibility flag appears only when
	 * it is false, and colour, image and font appear only when they differ from the block's
	 * defaults. A block that has default appearance therefore contributes no rows here.
	 */
	protected void buildUIForm(ChangeView cv, IBlock block) {		
		if (!block.isColorVisible())
			cv.appendCheckBox(EcolegoLabels.COLOR_VISIBLE, block.isColorVisible());
		if (!block.getDefaultBlockColor().equals(block.getColor()))
			cv.appendColorLabel(EcolegoLabels.COLOR, block.getColor());

		if (!block.isImageVisible())
			cv.appendCheckBox(EcolegoLabels.IMAGE_VISIBLE, block.isImageVisible());
		if (!DomainUtil.equals(block.getDefaultImageFileName(), block.getImageFileName())) {
			// The image is fetched through the repository of the data model's parent and scaled to
			// 32 by 32.
			ImageRepository ir = DataModel.getDataModel(block).getParent().getImageRepository();
			cv.appendImageButton(EcolegoLabels.IMAGE, 							
					ir.getImage(block.getImageFileName(), 32, 32));
		}
		
		if (!block.isNameVisible()) 
			  cv.appendCheckBox(EcolegoLabels.NAME_VISIBLE, block.isNameVisible());
		  if (!block.getDefaultFont().equals(block.getFont())) 
			  cv.appendFontLabel(EcolegoLabels.FONT, block.getFont());
	}
	
	protected void buildDetailsForm(ChangeView cv, IBlock block) {
		cv.appendTextField(EcolegoLabels.FULL_NAME, block.getFullName());
		cv.appendTextField(EcolegoLabels.COMMENT, block.getDescription());
	} 	
	
	/**
	 * The name row is always attempted. The sub-system row is skipped when the block has no
	 * sub-system.
	 */
	protected void buildIdentityForm(ChangeView cv, IBlock block) {
		cv.appendTextField(EcolegoLabels.NAME, block.getDisplayName());
		if (block.getSubSystem() != null)
			cv.appendTextField(EcolegoLabels.SUB_SYSTEM, ((IBlock)block.getSubSystem()).getDisplayName());
	}		
}
