package se.belbezo.ecolego.io;

import java.awt.image.BufferedImage;
import java.io.File;

/**
 * What the library shows of one entry: its name, type, description, icon and the folder it is
 * stored in. Name, description and type are kept in the entry's info file.
 */
public class LibraryEntryInfo {
	public static final String TYPE_SUB_SYSTEM = "sub-system";

	private String name;
	private String type;
	private String description;
	private File file;
	private BufferedImage icon;

	public LibraryEntryInfo() {
	}

	public LibraryEntryInfo(String name, String type, String description, File file) {
		this.name = name;
		this.type = type;
		this.description = description;
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public BufferedImage getIcon() {
		return icon;
	}

	public void setIcon(BufferedImage icon) {
		this.icon = icon;
	}
}
