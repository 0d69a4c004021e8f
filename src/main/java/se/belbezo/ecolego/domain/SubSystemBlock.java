/*
 * A subsystem that can also be drawn as a block: it extends the common subsystem type and stores
 * every visual setting (color, font, image, visibility flags, display name, background image) in
 * the inherited property map under string keys. Every constructor forces the namespace flag on
 * through initNamespace, because the public setNamespace is overridden to do nothing. The naming
 * constructors then fill in a default appearance, taken from the default getters for the gray
 * color, the shared block font and the image file name.
 */
package se.belbezo.ecolego.domain;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyVetoException;

import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.facilialib.domain.common.DefaultSubSystem;
import se.belbezo.facilialib.domain.common.ISubSystem;

public class SubSystemBlock extends DefaultSubSystem implements IBlock {

	public static final Color DEFAULT_COLOR = new Color( 192, 192, 192 );
	public static final String DEFAULT_IMAGE_FILE_NAME = "Subsystem.png";
	public static final String PROPERTY_BACKGROUND_IMAGE_FILENAME = "background-image-file-name";
	public static final String PROPERTY_BACKGROUND_IMAGE_VISIBLE = "background-image-visible";

	// copy constructor
	public SubSystemBlock( SubSystemBlock d ) {
		super( d );
		try {
			// The copy gets its namespace flag set directly; a veto is only printed, so
			// construction still finishes.
			initNamespace( true );
		} catch ( PropertyVetoException e ) {
			e.printStackTrace();
		}
	}

	public SubSystemBlock( String name ) {
		this( name, null );
	}

	public SubSystemBlock( String name, ISubSystem subSystem ) {
		super( name, subSystem );
		try {
			initNamespace( true );
		} catch ( PropertyVetoException e ) {
			e.printStackTrace();
		}
		setColor( Color.white );
		setFont( getDefaultFont() );
		setNameVisible( true );
		setColorVisible( true );
		setImageVisible( true );
		// Defaults are read through overridable getters, so a subclass that overrides them changes
		// what a new block starts with.
		setImageFileName( getDefaultImageFileName() );
		setColor( getDefaultBlockColor() );
		setShapeVisible( true );
		setGlassEffectVisible( false );
	}

	/*
	 * The namespace flag is only set here, since setNamespace is ignored for
	 * sub systems.
	 */
	public void initNamespace( boolean namespace ) throws PropertyVetoException {
		// Calls the superclass setter directly and so bypasses the no-op override below; this is
		// the only way the flag changes.
		super.setNamespace( namespace );
	}

	/**
	 * The flag can't be changed after construction through this setter; the call is dropped
	 * without any error.
	 */
	@Override
	public void setNamespace( boolean namespace ) {
		// do nothing
	}

	@Override
	public Font getDefaultFont() {
		return IBlock.DEFAULT_FONT;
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
	public Color getColor() {
		// Reads the "color" key written by setColor; both sides must use the same key string.
		return ( Color ) getProperty( "color" );
	}

	@Override
	public void setColor( Color color ) {
		setProperty( "color", color );
	}

	@Override
	public Font getFont() {
		return ( Font ) getProperty( "font" );
	}

	@Override
	public void setFont( Font font ) {
		setProperty( "font", font );
	}

	@Override
	public String getImageFileName() {
		return getString( "image.filename" );
	}

	@Override
	public void setImageFileName( String imageFileName ) {
		setProperty( "image.filename", imageFileName );
	}

	@Override
	public boolean isColorVisible() {
		return getBoolean( "color-visible" );
	}

	@Override
	public void setColorVisible( boolean colorVisible ) {
		setProperty( "color-visible", colorVisible );
	}

	@Override
	public boolean isImageVisible() {
		return getBoolean( "image-visible" );
	}

	@Override
	public void setImageVisible( boolean imageVisible ) {
		setProperty( "image-visible", imageVisible );
	}

	@Override
	public boolean isNameVisible() {
		return getBoolean( "name-visible" );
	}

	@Override
	public void setNameVisible( boolean nameVisible ) {
		setProperty( "name-visible", nameVisible );
	}

	@Override
	public String getDisplayName() {
		return getString( "display-name" );
	}

	@Override
	public void setDisplayName( String displayName ) {
		setProperty( "display-name", displayName );
	}

	@Override
	public boolean isShapeVisible() {
		return getBoolean( "shape-visible" );
	}

	@Override
	public void setShapeVisible( boolean visible ) {
		setProperty( "shape-visible", visible );
	}

	@Override
	public boolean isGlassEffectVisible() {
		return getBoolean( "glass-effect-visible" );
	}

	@Override
	public void setGlassEffectVisible( boolean visible ) {
		setProperty( "glass-effect-visible", visible );
	}

	/**
	 * The background image settings use public key constants, so other code can look up or listen
	 * for these properties under the same names.
	 */
	public String getBackgroundImageFileName() {
		return getString( PROPERTY_BACKGROUND_IMAGE_FILENAME );
	}

	public void setBackgroundImageFileName( String name ) {
		setProperty( PROPERTY_BACKGROUND_IMAGE_FILENAME, name );
	}

	public Boolean isBackgroundImageVisible() {
		// An unset flag comes back as null and is reported as false, so the returned Boolean is
		// never null.
		Boolean b = getBoolean( PROPERTY_BACKGROUND_IMAGE_VISIBLE );
		return b != null ? b.booleanValue() : false;
	}

	public void setBackgroundImageVisible( boolean b ) {
		setProperty( PROPERTY_BACKGROUND_IMAGE_VISIBLE, b );
	}

}
