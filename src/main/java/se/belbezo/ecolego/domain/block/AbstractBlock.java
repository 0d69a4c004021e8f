/*
 * Base for diagram blocks whose appearance settings (color, font, image file, visibility flags,
 * display name) are kept as keyed properties in the inherited DefaultDataObject map under IBlock's
 * keys. The main constructor seeds every setting with a default, and subclasses supply the default
 * color and image file name. Accessors are thin wrappers over getProperty and setProperty.
 */
package se.belbezo.ecolego.domain.block;

import java.awt.Color;
import java.awt.Font;

import se.belbezo.ecolego.domain.common.AbstractVisitor;
import se.belbezo.ecolego.domain.model.BlockModel;
import se.belbezo.facilialib.domain.common.DefaultDataObject;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ISubSystem;

public abstract class AbstractBlock extends DefaultDataObject implements IBlock {

	private static final long serialVersionUID = 7507966813938223555L;

	/**
	 * Copy ctor.
	 * 
	 * @param block
	 */
	public AbstractBlock(AbstractBlock block) {
		// Skips the default seeding; all values come from the copied block through the superclass.
		super(block);
	}

	public AbstractBlock(GUID guid, String name, ISubSystem subSystem) {
		super(guid, name, subSystem);
		// getDefaultBlockColor and getDefaultImageFileName are abstract and called here, so
		// subclass implementations run before the subclass's own fields are initialised and must
		// not depend on them. The white color is replaced a few lines later by the default block
		// color.
		setColor(Color.white);
		setFont(getDefaultFont());
		setNameVisible(true);
		setColorVisible(true);
		setImageVisible(true);
		setImageFileName(getDefaultImageFileName());
		setColor(getDefaultBlockColor());
		setShapeVisible(true);
		setGlassEffectVisible(false);
	}

	@Override
	public Font getDefaultFont() {
		return IBlock.DEFAULT_FONT;
	}

	@Override
	public abstract Color getDefaultBlockColor();

	@Override
	public abstract String getDefaultImageFileName();

	@Override
	public BlockModel getParent() {
		// The parent must be a BlockModel or null, otherwise the cast throws ClassCastException.
		return (BlockModel) super.getParent();
	}

	@Override
	public Color getColor() {
		// Whatever is stored under the color key must be a Color, or the cast throws.
		return (Color) getProperty(IBlock.PROPERTY_COLOR);
	}

	@Override
	public void setColor(Color color) {
		setProperty(IBlock.PROPERTY_COLOR, color);
	}

	@Override
	public Font getFont() {
		return (Font) getProperty(IBlock.PROPERTY_FONT);
	}

	@Override
	public void setFont(Font font) {
		setProperty(IBlock.PROPERTY_FONT, font);
	}

	@Override
	public String getImageFileName() {
		return getString(IBlock.PROPERTY_IMAGE_FILENAME);
	}

	@Override
	public void setImageFileName(String imageFileName) {
		setProperty(IBlock.PROPERTY_IMAGE_FILENAME, imageFileName);
	}

	@Override
	public boolean isColorVisible() {
		return getBoolean(IBlock.PROPERTY_COLOR_VISIBLE);
	}

	@Override
	public void setColorVisible(boolean colorVisible) {
		setProperty(IBlock.PROPERTY_COLOR_VISIBLE, colorVisible);
	}

	@Override
	public boolean isImageVisible() {
		return getBoolean(IBlock.PROPERTY_IMAGE_VISIBLE);
	}

	@Override
	public void setImageVisible(boolean imageVisible) {
		setProperty(IBlock.PROPERTY_IMAGE_VISIBLE, imageVisible);
	}

	@Override
	public boolean isNameVisible() {
		return getBoolean(IBlock.PROPERTY_NAME_VISIBLE);
	}

	@Override
	public void setNameVisible(boolean nameVisible) {
		setProperty(IBlock.PROPERTY_NAME_VISIBLE, nameVisible);
	}

	@Override
	public String getDisplayName() {
		return getString(PROPERTY_DISPLAY_NAME);
	}

	@Override
	public void setDisplayName(String displayName) {
		setProperty(PROPERTY_DISPLAY_NAME, displayName);
	}

	@Override
	public boolean isShapeVisible() {
		return getBoolean(PROPERTY_SHAPE_VISIBLE);
	}

	@Override
	public void setShapeVisible(boolean visible) {
		setProperty(PROPERTY_SHAPE_VISIBLE, visible);
	}

	@Override
	public boolean isGlassEffectVisible() {
		return getBoolean(PROPERTY_GLASS_EFFECT_VISIBLE);
	}

	@Override
	public void setGlassEffectVisible(boolean visible) {
		setProperty(PROPERTY_GLASS_EFFECT_VISIBLE, visible);
	}

	/**
	 * Double dispatch: the visitor's visitBlock receives this block.
	 */
	public void visit(AbstractVisitor v) {
		v.visitBlock(this);
	}

}
