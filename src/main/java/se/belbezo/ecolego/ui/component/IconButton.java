/*
 * Shows a square button that opens a popup grid of image files, ten per row, so the user can pick
 * one as the button's icon. The popup holds two tables built the same way: the main grid, filled
 * from a directory by setIconDirectory, and a one-row header of recently chosen files. The recent
 * list is kept as a semicolon-joined preference and is read again each time the popup opens.
 * Choosing a cell sets the icon, moves that file to the front of the recent list, saves it and
 * closes the popup.
 */
package se.belbezo.ecolego.ui.component;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.collections4.map.AbstractReferenceMap;
import org.apache.commons.collections4.map.ReferenceMap;
import org.jdesktop.swingx.renderer.DefaultTableRenderer;
import org.jdesktop.swingx.renderer.IconValue;

import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.CollectionUtil;

public class IconButton extends JButton {
	private static final int RECENT_ROW_COUNT = 1;
	private static final int ROW_COUNT = 5;
	private static final int COLUMN_COUNT = 10;
	private static final String DEFAULT_RECENT_ICONS_PREFERENCE = "io.recent-icons";

	private JTable iconT;
	private JTable recentIconsT;
	private IconTableModel iconTableModel;
	private IconTableModel recentIconsTableModel;
	private JPopupMenu menu;
	private File selectedIconFile;
	private JScrollPane menuPane;

	private static final int BUTTON_SIZE = 64;
	private static final int CELL_SIZE = 32;

	/**
	 * readRecentIcons must run before the tables are built, because createIconTable sizes ten
	 * columns and the model's paths must be set.
	 */
	public IconButton() {
		setPreferredSize(new Dimension(BUTTON_SIZE, BUTTON_SIZE));

		recentIconsTableModel = new IconTableModel();
		iconTableModel = new IconTableModel();
		recentIconsTableModel = new IconTableModel();

		readRecentIcons();

		iconT = createIconTable(iconTableModel);
		setPreferredTableHeight(iconT, ROW_COUNT);
		iconT.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		recentIconsT = createIconTable(recentIconsTableModel);
		setPreferredTableHeight(recentIconsT, RECENT_ROW_COUNT);
		recentIconsT.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createMatteBorder(0, 0, 1, 0, recentIconsT.getForeground()),
				BorderFactory.createEmptyBorder(1, 1, 0, 1)));

		createMenu();
		// Selections are cleared before showing, so picking the same cell again still fires a
		// selection change.
		addActionListener(actionEVT -> {
			iconT.clearSelection();
			recentIconsT.clearSelection();
			showPopup();
		});
	}

	private void showPopup() {
		// The list is read again on every open, so choices saved by any other IconButton show up
		// here.
		readRecentIcons();
		boolean recentIconsAvailable = this.recentIconsTableModel
				.getIconFiles().size() > 0;
		// The recent table is the scroll pane's column header, so it stays fixed above the
		// scrolling grid; it is removed when there is nothing to show.
		menu.show(this, 20, 20);
		if (recentIconsAvailable) {
			menuPane.setColumnHeaderView(recentIconsT);
		} else {
			menuPane.setColumnHeaderView(null);
		}
	}

	private void readRecentIcons() {
		String recentFiles = Resources.getStringPreference(
				DEFAULT_RECENT_ICONS_PREFERENCE, "");
		// Entries that are not existing regular files are dropped, and at most ten (the column
		// count) are kept, which trims the list that addRecentIcon lets grow.
		List<File> files = Arrays
				.stream(recentFiles.split(";"))
				.map(File::new)
				.filter(File::exists)
				.filter(File::isFile)
				.limit(recentIconsTableModel.getColumnCount())
				.collect(
						Collectors.toList());
		recentIconsTableModel.setIconFiles(files);
	}

	private void storeRecentIcons() {
		List<File> paths = recentIconsTableModel.getIconFiles();
		StringBuilder builder = new StringBuilder();
		for (Iterator<File> i = paths.iterator(); i.hasNext();) {
			builder.append(i.next().getAbsolutePath());
			if (i.hasNext()) {
				builder.append(";");
			}
		}
		Resources.putStringPreference(DEFAULT_RECENT_ICONS_PREFERENCE,
				builder.toString());
	}

	/**
	 * A null choice (the blank first cell) is never recorded. The file is removed first so it
	 * appears only once, then placed at index 0. The list returned by getIconFiles is changed in
	 * place before setIconFiles copies it.
	 */
	private void addRecentIcon(File path) {
		if (path != null) {
			List<File> files = recentIconsTableModel.getIconFiles();
			files.remove(path);
			files.add(0, path);
			recentIconsTableModel.setIconFiles(files);
			storeRecentIcons();
		}
	}

	private JTable createIconTable(IconTableModel iconTableModel) {
		// The empty overrides stop JTable from putting its own header into the enclosing scroll
		// pane, which would replace the recent-icons table set as the column header view.
		JTable iconT = new EcolegoTable(iconTableModel) {
			@Override
			protected void configureEnclosingScrollPane() {
			}

			@Override
			protected void unconfigureEnclosingScrollPane() {
			}
		};
		iconT.setDefaultRenderer(File.class, new DefaultTableRenderer(null,
				new FileIconValue(CELL_SIZE), SwingConstants.CENTER));
		iconT.setRowHeight(CELL_SIZE);
		for (int i = 0; i < COLUMN_COUNT; i++) {
			iconT.getColumnModel().getColumn(i).setPreferredWidth(CELL_SIZE);
		}
		iconT.setShowGrid(false);
		// Listening on both the row and the column selection models catches a move to another cell
		// in the same row, which changes only the column selection.
		ListSelectionListener selectionHandler = evt -> {
						if (!evt.getValueIsAdjusting()
								&& !(evt.getFirstIndex() == -1 || evt
										.getLastIndex() == -1)) {
							handleIconSelected(iconTableModel, iconT);
						}
					};
		iconT.getSelectionModel().addListSelectionListener(selectionHandler);
		iconT.getColumnModel().getSelectionModel()
				.addListSelectionListener(selectionHandler);
		return iconT;
	}

	private void setPreferredTableHeight(JTable iconT, int rowCount) {
		// For example, five rows by ten columns gives a viewport of 160 by 320 pixels.
		int prefHeight = CELL_SIZE * rowCount;
		int prefWidth = CELL_SIZE * iconT.getColumnCount();
		iconT.setPreferredScrollableViewportSize(new Dimension(prefWidth,
				prefHeight));
	}

	private void handleIconSelected(IconTableModel tableModel, JTable table) {
		int row = table.getSelectedRow();
		int column = table.getSelectedColumn();
		if (row != -1 && column != -1) {
			// The cell past the last file holds null, so this can be null. That clears the icon
			// but is not added to the recent list.
			File lastImage = (File) tableModel.getValueAt(row, column);
			setSelectedImage(lastImage);
			addRecentIcon(lastImage);
			menu.setVisible(false);
		}
	}

	private void createMenu() {
		menu = new JPopupMenu();
		menu.setLayout(new BorderLayout());
		menuPane = ComponentFactory.createScrollPane(iconT,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		menuPane.setColumnHeaderView(recentIconsT);
		menu.add(menuPane, BorderLayout.CENTER);
		menu.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	}

	public File getSelectedImage() {
		return selectedIconFile;
	}

	public void setSelectedImage(File iconFile) {
		selectedIconFile = iconFile;
		setIcon(createButtonIcon(iconFile));
	}

	@Override
	public void setIcon(Icon icon) {
		// If no image is selected, make the button background filled.
		setContentAreaFilled(icon == null);
		super.setIcon(icon);
	}

	private Icon createButtonIcon(File iconFile) {
		return FileIconValue.createIcon(iconFile, BUTTON_SIZE);
	}

	public void setIconDirectory(File dir) {
		iconTableModel.setIconFiles(IconTableModel.findIconFiles(dir));
	}

	/**
	 * Presents a flat list of files as a grid ten cells wide, filled row by row.
	 */
	private static class IconTableModel extends AbstractTableModel {

		private List<File> paths;

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return File.class;
		}

		public List<File> getIconFiles() {
			return paths;
		}

		@Override
		public int getRowCount() {
			if (CollectionUtil.isEmpty(paths)) {
				return 0;
			}
			// Rounds up. For example, 11 files give 1 + 10/10 = 2 rows, and 10 files give 1 row.
			return 1 + (paths.size() - 1) / getColumnCount();
		}

		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// For example, row 1, column 3 maps to index 13. Indexes past the end of the list give
			// an empty cell.
			int index = (rowIndex) * getColumnCount() + columnIndex;
			if (index >= 0 && index < this.paths.size()) {
				return this.paths.get(index);
			}
			return null;
		}

		/**
		 * When dir is null or cannot be listed, the result is a fixed-size empty list. Otherwise a
		 * null entry comes first, so the top-left cell offers "no icon".
		 */
		public static List<File> findIconFiles(File dir) {
			File[] imageFiles = dir != null ? dir.listFiles() : null;
			List<File> paths;
			if (imageFiles != null) {
				paths = new ArrayList<>();
				paths.add(null); // Add null in order to clear selection
									// icon.
				paths.addAll(Arrays.asList(imageFiles));
			} else {
				paths = Arrays.asList(new File[0]);
			}
			return paths;
		}

		public void setIconFiles(List<File> paths) {
			// Copies into a new ArrayList, so callers may pass fixed-size lists. getIconFiles then
			// returns a list that can be changed.
			this.paths = new ArrayList<>();
			for (File file : paths) {
				this.paths.add(file);
			}
			fireTableDataChanged();
		}
	}

	/**
	 * {@link IconValue} implementation that converts objects of type
	 * {@link File} to an {@link Icon}.
	 */
	private static class FileIconValue implements IconValue {

		private int size;
		/**
		 * Keys are soft and values hard, so entries may be dropped under memory pressure and
		 * recreated on the next lookup.
		 */
		private Map<File, Icon> cache;

		public FileIconValue(int size) {
			this.size = size;
			this.cache = new ReferenceMap<File, Icon>(
					AbstractReferenceMap.ReferenceStrength.SOFT,
					AbstractReferenceMap.ReferenceStrength.HARD);
		}

		@Override
		public Icon getIcon(Object value) {
			Icon icon = null;
			if (value instanceof File) {
				File file = (File) value;
				icon = this.cache.get(file);
				if (icon == null) {
					icon = createIcon(file, this.size);
					this.cache.put(file, icon);
				}
			}
			return icon;
		}

		/**
		 * An image that is not already size by size is stretched to a square, without keeping its
		 * aspect ratio. A null or missing file gives no icon.
		 */
		public static Icon createIcon(File file, int size) {
			if (file != null && file.exists()) {
				ImageIcon unscaled = new ImageIcon(file.getPath());
				if (unscaled.getIconWidth() == size
						&& unscaled.getIconHeight() == size) {
					return unscaled;
				}
				Image scaled = unscaled.getImage().getScaledInstance(size,
						size, 0);
				return new ImageIcon(scaled);
			}
			return null;
		}
	}

	/**
	 * Demo: clears the recent list, then shows one button filled from the user's icons directory
	 * and one with an empty grid.
	 */
	public static void main(String[] args) throws Exception {
		Initializer.init();
		Resources.putStringPreference(DEFAULT_RECENT_ICONS_PREFERENCE, "");
		JPanel panel = new JPanel();
		IconButton button = new IconButton();
		Util.getPersistence();
		button.setIconDirectory(new File(EcolegoWorkspacePersistence.getUserDir(), "icons"));
		panel.add(button);
		panel.add(new IconButton());
		GUIUtil.showPanel(panel);
	}
}
