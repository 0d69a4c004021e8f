/*
 * Contract for diagram blocks: the property keys under which appearance settings are stored, and
 * accessors for default and current color, font, image file, display name and visibility flags.
 */
package se.belbezo.ecolego.domain.block;

import java.awt.Color;
import java.awt.Font;

import se.belbezo.facilialib.domain.common.IDataObject;

public interface IBlock extends IDataObject {

	/**
	 * Interface fields are implicitly static and final, so this single Font instance is shared by
	 * every block that uses the default.
	 */
	Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 11); //$NON-NLS-1$

	/**
	 * These strings are the keys the abstract block classes pass to getProperty and setProperty,
	 * so changing one changes where that setting is stored.
	 */
	String PROPERTY_DISPLAY_NAME = "display-name"; //$NON-NLS-1$
	String PROPERTY_IMAGE_FILENAME = "image.filename"; //$NON-NLS-1$
	String PROPERTY_COLOR = "color"; //$NON-NLS-1$
	String PROPERTY_FONT = "font"; //$NON-NLS-1$
	String PROPERTY_NAME_VISIBLE = "name-visible"; //$NON-NLS-1$
	String PROPERTY_COLOR_VISIBLE = "color-visible"; //$NON-NLS-1$
	String PROPERTY_IMAGE_VISIBLE = "image-visible"; //$NON-NLS-1$
	String PROPERTY_SHAPE_VISIBLE = "shape-visible"; // boolean
	String PROPERTY_GLASS_EFFECT_VISIBLE = "glass-effect-visible"; // boolean

	/**
	 * The abstract block constructors call the three default getters to seed the initial
	 * properties.
	 */
	public abstract Color getDefaultBlockColor();

	public abstract String getDefaultImageFileName();

	public abstract Font getDefaultFont();

	public abstract String getDisplayName();

	public abstract Color getColor();

	public abstract Font getFont();

	public abstract String getImageFileName();

	public abstract void setColor(Color color);

	public abstract void setFont(Font font);

	public abstract void setImageFileName(String imageFileName);

	public abstract void setDisplayName(String displayName);

	public abstract boolean isNameVisible();

	public abstract boolean isColorVisible();

	public abstract boolean isImageVisible();

	public abstract boolean isShapeVisible();
	
	public abstract boolean isGlassEffectVisible();

	public abstract void setNameVisible(boolean nameVisible);

	public abstract void setColorVisible(boolean colorVisible);

	public abstract void setImageVisible(boolean imageVisible);

	public void setShapeVisible(boolean visible);
	
	public void setGlassEffectVisible(boolean visible);
}
