/*
 * Shows an image property as a 32 by 32 read-only image button, using the model's image
 * repository.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.merging.panels;

import java.awt.Image;

import javax.swing.JComponent;

import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.compare.IMergeDelta;
import se.belbezo.ecolego.domain.compare.PropertyMergeDelta;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.io.ImageRepository;
import se.belbezo.ecolego.ui.workbench.dialogs.merging.MergePanel;

public class ImagePropertyMergePanel extends MergePanel {
	private final String label;
	
	public ImagePropertyMergePanel(String title, String label, IMergeDelta delta) {
		super(title, delta);
		this.label = label;
	}
		
	/**
	 * The argument is not used. The image is looked up from the block of the panel's own delta, by
	 * the file name the block currently has, so the delta must be a PropertyMergeDelta.
	 */
	public JComponent createView(Object value) {
		ChangeView cv = new ChangeView();
        IBlock block = ((PropertyMergeDelta)getDelta()).getResource().getBlock();

		ImageRepository ir = DataModel.getDataModel(block).getParent().getImageRepository();

        Image image = ir.getImage(block.getImageFileName(), 32, 32);
        // When the repository returns no image, no row is added.
        cv.appendImageButton(label, image);
		return cv;
	}
}
