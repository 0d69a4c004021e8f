/*
 * Renders File values in a list with the file's name as text and a system icon. Icons are looked
 * up once per file extension and then reused from a map held by this renderer. Values that are not
 * files keep the text and icon the superclass set.
 */
package se.belbezo.ecolego.ui.component.list;

import java.awt.Component;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.filechooser.FileSystemView;

import se.belbezo.facilialib.io.util.IOUtil;

public class FileCellRenderer extends DefaultListCellRenderer {

	/**
	 * Created on the first File value and keyed by extension, so every file with the same
	 * extension shows the same icon.
	 */
	Map<String, Icon> icons;
	
	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index,
				isSelected, cellHasFocus);
		if (value != null && value instanceof File) {
			File file = (File) value;
			String ext = IOUtil.getExtension(file);
			if (icons == null) {
				icons = new HashMap<String, Icon>();
			}
			Icon icon = icons.get(ext);
			if (icon == null) {
				try {
					icon = FileSystemView.getFileSystemView()
							.getSystemIcon(file);
				} catch (Exception e) {
					// no system icon available, cache the missing icon
				}
				// The icon is stored even when it is null, so an extension whose lookup failed is
				// not looked up again and its files show no icon.
				icons.put(ext, icon);
			}
			setIcon(icon);
			setText(file.getName());
		}
		return this;
	}

}
