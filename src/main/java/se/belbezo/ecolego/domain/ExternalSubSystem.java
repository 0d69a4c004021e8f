/*
 * A subsystem block kind that ExternalModel.getSubSystem casts its parent to. Apart from its
 * colour and image, it takes all behaviour from SubSystemBlock.
 */
package se.belbezo.ecolego.domain;

import java.awt.Color;
import java.beans.PropertyVetoException;

import se.belbezo.facilialib.domain.common.ISubSystem;

@SuppressWarnings("serial")
public class ExternalSubSystem extends SubSystemBlock {

	public static final Color DEFAULT_COLOR = new Color(0xC0, 0xE0, 0xFF);
	public static final String DEFAULT_IMAGE_FILE_NAME = "ExternalModel.png";

	public ExternalSubSystem(String name, ISubSystem subSystem) {
		super(name, subSystem);
	}
	
	public ExternalSubSystem(String name) {
		// Creates a subsystem with no parent subsystem.
		this(name, null);		
	}


	public ExternalSubSystem(ExternalSubSystem d) {
		super(d);
	}
	
	
	@Override
	public Color getDefaultBlockColor() {
		return DEFAULT_COLOR;
	}

	@Override
	public String getDefaultImageFileName() {
		return DEFAULT_IMAGE_FILE_NAME;
	}
	
	@Override
	public void update(Object o) throws PropertyVetoException {
		// Adds no state of its own, so only SubSystemBlock's fields are copied.
		super.update(o);
	}
	

}
