/*
 * A subsystem block that adds only its own default colour and image file name and leaves naming,
 * parent linkage and copying to SubSystemBlock. TransportOperation.getSubSystem casts its owner to
 * this type.
 */
package se.belbezo.ecolego.domain;

import java.awt.Color;

import se.belbezo.facilialib.domain.common.ISubSystem;

public class TransportSubSystem extends SubSystemBlock {
    public static final Color DEFAULT_COLOR = new Color(192, 192, 160);
    public static final String DEFAULT_IMAGE_FILE_NAME = "TransportSubsystem.png";

    public TransportSubSystem(TransportSubSystem other) {
		super(other);
	}

	public TransportSubSystem(String name, ISubSystem parent) {
		super(name, parent);
		
	}
    public Color getDefaultBlockColor() {
        return DEFAULT_COLOR ;
    }
    
    public String getDefaultImageFileName() {
        return DEFAULT_IMAGE_FILE_NAME;
    }
	
}
