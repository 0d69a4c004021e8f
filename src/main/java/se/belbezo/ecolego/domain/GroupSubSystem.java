/*
 * Subsystem block used as a group, drawn in light grey with the Group.png image. Every constructor
 * calls initNamespace(false) after the base constructor, printing any veto and going on. Only the
 * name-based constructors set the image and colour from the overridable defaults; the copy
 * constructor does not set them.
 */
package se.belbezo.ecolego.domain;

import java.awt.Color;
import java.beans.PropertyVetoException;

import se.belbezo.facilialib.domain.common.ISubSystem;

public class GroupSubSystem extends SubSystemBlock {

	public static final Color DEFAULT_COLOR = new Color(224,224,224);
	public static final String DEFAULT_IMAGE_FILE_NAME = "Group.png";
	
	public GroupSubSystem(GroupSubSystem d) {
		super(d);
		try {
			initNamespace(false);
		} catch (PropertyVetoException e) {
			e.printStackTrace();
		}
	}

	public GroupSubSystem(String name) {
		this(name,null);
	}

	public GroupSubSystem(String name, ISubSystem subSystem) {
		super(name,subSystem);
		try {
			initNamespace(false);
		} catch (PropertyVetoException e) {
			e.printStackTrace();
		}
		setImageFileName(getDefaultImageFileName());
		setColor(getDefaultBlockColor());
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
