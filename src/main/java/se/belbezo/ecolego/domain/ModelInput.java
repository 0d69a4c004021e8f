/*
 * Defines the block for a model input, giving it a grey default color and the ModelInput.png
 * image; everything else comes from AbstractModelInterfaceBlock. The constructor that takes only a
 * name creates a new GUID with GUID.create().
 */
package se.belbezo.ecolego.domain;

import java.awt.Color;

import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ISubSystem;

public class ModelInput extends AbstractModelInterfaceBlock {

	public static final String DEFAULT_IMAGE_FILE_NAME = "ModelInput.png";

	public static final Color DEFAULT_COLOR = new Color(192, 192, 192);

	public ModelInput(ModelInput other) {
		super(other);
	}

	public ModelInput(String name, ISubSystem subSystem) {
		this(GUID.create(), name, subSystem);
	}

	public ModelInput(GUID guid, String name, ISubSystem subSystem) {
		super(guid, name, subSystem);
	}

	public Color getDefaultBlockColor() {
		return DEFAULT_COLOR;
	}

	public String getDefaultImageFileName() {		
		return DEFAULT_IMAGE_FILE_NAME;
	}
	
}
