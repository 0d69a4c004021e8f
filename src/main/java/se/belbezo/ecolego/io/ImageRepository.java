package se.belbezo.ecolego.io;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.io.util.ImageFileNameFilter;
import se.belbezo.facilialib.resources.Resources;

// Images are stored and read from the ecolego project's images directory.
public class ImageRepository {

	public static final String MATRIX_IMAGE_FOLDER = "se/belbezo/ecolego/resources/images/matrix/";

	private final EcolegoProject project;

	private List<String> imageNames;
	/**
	 * Holds one scaled copy per name, so the last requested size replaces the earlier one.
	 * Full-size images are soft references that may be reclaimed and then read from disk again.
	 */
	private final Map<String, BufferedImage> scaledImageCache;
	Map<String, SoftReference<BufferedImage>> fullImageCache;

	/**
	 * Names with bundled resources in MATRIX_IMAGE_FOLDER. They are copied into the project on
	 * first request.
	 */
	List<String> defaultImageNames = Arrays.asList("Aggregate.png", "Compartment.gif", "Delay.gif", "DiscreteEvent.png", "Expression.gif", "ExternalModel.png",
			"ModelInput.png", "ModelOutput.png", "GeneralVariable.png", "Group.png", "IndexOperation.gif", "Influence.gif", "LookupTable.gif", "Parameter.png",
			"Recorder.png", "Sink.gif", "Source.gif", "Subsystem.png", "Transfer.gif", "TransportSubsystem.png");

	private boolean defaultImagesRead;

	public ImageRepository(EcolegoProject project) {
		this.project = project;
		imageNames = new ArrayList<String>();
		scaledImageCache = new HashMap<String, BufferedImage>();
		fullImageCache = new HashMap<String, SoftReference<BufferedImage>>();
	}

	public BufferedImage getImage(String name) {
		return getImage(name, -1, -1);
	}

	public BufferedImage getImage(String name, int width, int height) {
		BufferedImage image = scaledImageCache.get(name);
		if (image != null) {
			// A cached image is rescaled only for a positive size where either dimension differs.
			// With a non-positive size, the cached image is returned at whatever size it has.
			if (width > 0 && height > 0 && (width != image.getWidth(null) || height != image.getHeight(null))) {
				// A cached name not in imageNames keeps its cached size.
				if (imageNames.contains(name)) {
					addToCache(name, width, height);
				}
				image = scaledImageCache.get(name);
			}
		} else {
			// A name in neither list yields null.
			if (imageNames.contains(name)) {
				addToCache(name, width, height);
			} else if (defaultImageNames.contains(name)) {
				// The bundled image is copied to disk first, because addToCache reads from the
				// project folder.
				readDefaultImage(name);
				addToCache(name, width, height);
			}
			image = scaledImageCache.get(name);
		}
		return image;
	}

	public Dimension getOriginalSize(String name) {
		// Just try finding the file and get the dimension from the header - don't read the entire image
		File imageFile = getFile(name);
		try {
			return GUIUtil.getImageDimension(imageFile);
		} catch (Exception e) {
			Resources.log("Failed to read " + name, e);
			return null;
		}
	}

	private void addToCache(String name, int width, int height) {
		// Try to get image
		BufferedImage image = readImage(name);
		// If we have the image then process it
		if (image != null) {
			addToCache(name, image, width, height);
		}
	}

	private void addToCache(String name, BufferedImage image, int width, int height) {
		// Default to original sizes
		if (width < 1) {
			width = image.getWidth();
		}
		if (height < 1) {
			height = image.getHeight();
		}
		// Prepare an image that will be used on screen
		BufferedImage newImage = GUIUtil.CONFIGURATION.createCompatibleImage(width, height);
		Graphics2D g = newImage.createGraphics();
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		image = newImage;
		scaledImageCache.put(name, image);
	}

	public BufferedImage readImage(String name) {
		SoftReference<BufferedImage> imageRef = fullImageCache.get(name);
		BufferedImage image = null;
		// Use the cached full size image if it is still available
		if (imageRef != null) {
			image = imageRef.get();
			if (image != null) {
				return image;
			}
		}
		File imageFile = getFile(name);
		try {
			// ImageIO.read returns null when no reader accepts the file. That null ends in the
			// soft reference, so the next call reads again.
			image = ImageIO.read(imageFile);
			// Full size image is now in cache
			fullImageCache.put(name, new SoftReference<BufferedImage>(image));
		} catch (IOException ioe) {
			Resources.log("Failed to read image", ioe);
		}
		return image;
	}

	public File getFile(String name) {
		File imageHome = getImagesHome();
		return new File(imageHome, name);
	}

	public File getImagesHome() {
		return project.getImagesHome();
	}

	// Copy file to the project's images directory
	public void addFile(File file) {
		File home = getImagesHome();
		try {
			// An existing target is deleted so the copy replaces it. The name is added even if
			// already listed, so the list can hold duplicates.
			File target = new File(home, file.getName()).getCanonicalFile();
			if (!target.equals(file.getCanonicalFile())) {
				if (target.exists()) {
					target.delete();
				}
				IOUtil.copyFile(file, target);
			}
			// Add name to list of names
			imageNames.add(file.getName());
		} catch (Exception e) {
			Resources.log("Failed to copy image", e);
			e.printStackTrace();
		}
	}

	public List<String> getImageNames() {
		return imageNames;
	}

	public boolean containsImage(String name) {
		return imageNames.contains(name);
	}

	public void addImageFileNames() {
		// Replaces the list rather than merging into it. A missing directory makes list return
		// null, which leaves the list empty.
		imageNames = new ArrayList<String>();
		File home = getImagesHome();
		String[] names = home.list(new ImageFileNameFilter());
		if (names != null) {
			for (String name : names) {
				imageNames.add(name);
			}
		}
	}

	public void readDefaultImage(String name) {
		try {
			InputStream fis = Resources.getResourceAsStream(MATRIX_IMAGE_FOLDER + name);
			File file = getFile(name);
			// On failure the name is not added, and getImage then returns null.
			IOUtil.copyToFile(fis, file);
			imageNames.add(name);
		} catch (Exception e) {
			Resources.log("Failed to read default images", e);
			e.printStackTrace();
		}
	}

	public static boolean isImage(File file) {
		String extension = IOUtil.getExtension(file);
		if (extension != null) {
			// The extension must match a reader suffix exactly, including case.
			String[] extensions = javax.imageio.ImageIO.getReaderFileSuffixes();
			for (String e : extensions) {
				if (extension.equals(e)) {
					return true;
				}
			}
		}
		return false;
	}

	// Removes image from the project's images directory
	public void removeImage(String name) {
		File imageFile = new File(getImagesHome(), name);
		// Caches and names change only if the file was actually deleted. List.remove drops just
		// the first duplicate.
		if (imageFile.delete()) {
			// Delete images from cache
			scaledImageCache.remove(name);
			fullImageCache.remove(name);
			if (imageNames.contains(name)) {
				imageNames.remove(name);
			}
		}
	}

}
