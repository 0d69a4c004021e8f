/*
 * Base for blocks that hold value entries of type V (through EntryDataObject, built with index
 * lists) and store their appearance settings as keyed properties under IBlock's keys. The main
 * constructor seeds every setting with a default, using the subclass's default color and image
 * file name. Accessors are thin wrappers over getProperty and setProperty.
 */
package se.belbezo.ecolego.domain.block;

import java.awt.Color;
import java.awt.Font;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.model.BlockModel;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ISubSystem;

public abstract class AbstractEntryBlock<V extends ValueContainerEntry> extends EntryDataObject<V>
		implements IBlock {

	private static final long serialVersionUID = 7507966813938223555L;

	/**
	 * Copy ctor.
	 * 
	 * @param block
	 */
	public AbstractEntryBlock(AbstractEntryBlock<V> block) {
		// The copy skips default seeding; entries and settings come from the copied block through
		// EntryDataObject.
		super(block);
	}

	public AbstractEntryBlock(GUID guid, String name, ISubSystem subSystem,
			EcolegoIndexList... indices) {
		// The index lists go unchanged to EntryDataObject.
		super(guid, name, subSystem, indices);
		// The abstract default getters are called from this constructor, so subclass overrides run
		// before subclass fields are initialised. The white color is later replaced by
		// getDefaultBlockColor.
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
	public BlockModel getParent() {
		// The parent must be a BlockModel or null, else the cast throws ClassCastException.
		return (BlockModel) super.getParent();
	}

	@Override
	public abstract Color getDefaultBlockColor();

	@Override
	public abstract String getDefaultImageFileName();

	@Override
	public Color getColor() {
		// The stored value under the color key must be a Color, or the cast fails.
		return (Color) getProperty(IBlock.PROPERTY_COLOR);
	}

	@Override
	public void setColor(Color color) {
		setProperty(IBlock.PROPERTY_COLOR, color);
	}

	@Override
	public Font getFont() {
		// Likewise, the font key must hold a Font.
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

}
