package se.belbezo.facilialib.io.util;

/**
 * Accepts the image files that the JDK can read (png, gif, jpg, jpeg, bmp).
 */
public class ImageFileNameFilter extends ExtensionFilenameFilter
{
	public ImageFileNameFilter()
	{
		super(false, new String[] { "png", "gif", "jpg", "jpeg", "bmp" });
	}
}
