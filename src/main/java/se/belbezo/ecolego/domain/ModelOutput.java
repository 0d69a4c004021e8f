/*
 * Defines the block for a model output, with the same grey default color as ModelInput but the
 * ModelOutput.png image; all other behaviour is inherited from AbstractModelInterfaceBlock. The
 * constructor that takes only a name creates a new GUID with GUID.create().
 */
package se.belbezo.ecolego.domain;

import java.awt.Color;

import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ISubSystem;

public class ModelOutput extends AbstractModelInterfaceBlock {
	

	public static final String DEFAULT_IMAGE_FILE_NAME = "ModelOutput.png";
	
	public static final Color DEFAULT_COLOR = new Color(192, 192, 192);


	public ModelOutput(ModelOutput other) {
		super(other);
	}

	public ModelOutput(String name, ISubSystem subSystem) {
		this(GUID.create(), name, subSystem);
	}
	
	public ModelOutput(GUID guid, String name, ISubSystem subSystem) {
		super(guid, name, subSystem);
	}

	@Override
	public Color getDefaultBlockColor() {		
		return DEFAULT_COLOR;
	}

	@Override
	public String getDefaultImageFileName() {
		return DEFAULT_IMAGE_FILE_NAME;
	}
}
