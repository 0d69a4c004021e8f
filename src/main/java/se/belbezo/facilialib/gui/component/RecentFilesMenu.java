package se.belbezo.facilialib.gui.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.EventListenerList;

import se.belbezo.facilialib.resources.Resources;

/**
 * A menu of recently used files, newest first, kept as preferences. Pinned files (toggled with a
 * right click on their item) come first and are never dropped. Choosing a file notifies the
 * action listeners with the file's path as action command.
 */
public class RecentFilesMenu extends JMenu {
	private static final long serialVersionUID = 1L;
	private static final int MAX_FILES = 10;
	private static final int MAX_TEXT_LENGTH = 60;

	private final String recentKey;
	private final String pinnedKey;
	private final List<File> recent = new ArrayList<File>();
	private final List<File> pinned = new ArrayList<File>();
	private final EventListenerList listeners = new EventListenerList();

	/**
	 * @param recentKey the preference of the recent files
	 * @param pinnedKey the preference of the pinned files
	 */
	public RecentFilesMenu(Action action, String text, String recentKey, String pinnedKey) {
		super(action);
		if (text != null) {
			setText(text);
		}
		this.recentKey = recentKey;
		this.pinnedKey = pinnedKey;
	}

	/** Listens to the choice of a file (the menu's own action is set up by the superclass). */
	@Override
	public void addActionListener(ActionListener l) {
		if (listeners == null) {
			super.addActionListener(l);
		} else {
			listeners.add(ActionListener.class, l);
		}
	}

	@Override
	public void removeActionListener(ActionListener l) {
		if (listeners != null) {
			listeners.remove(ActionListener.class, l);
		}
		super.removeActionListener(l);
	}

	/** Reads the files from the preferences and builds the items. */
	public void read() {
		load(recentKey, recent);
		load(pinnedKey, pinned);
		recent.removeAll(pinned);
		rebuild();
	}

	/** Puts the file first (unless pinned) and stores the list. */
	public void addFile(File file) {
		if (file == null) {
			return;
		}
		File f = file.getAbsoluteFile();
		if (!pinned.contains(f)) {
			recent.remove(f);
			recent.add(0, f);
			while (recent.size() > MAX_FILES) {
				recent.remove(recent.size() - 1);
			}
		}
		store();
		rebuild();
	}

	private void togglePinned(File f) {
		if (pinned.remove(f)) {
			recent.add(0, f);
		} else {
			recent.remove(f);
			pinned.add(f);
		}
		store();
		rebuild();
	}

	private void load(String key, List<File> files) {
		files.clear();
		String value = key != null ? Resources.getStringPreference(key, "") : "";
		for (String path : value.split(File.pathSeparator)) {
			if (path.length() > 0) {
				files.add(new File(path));
			}
		}
	}

	private void store() {
		Resources.putStringPreference(recentKey, join(recent));
		if (pinnedKey != null) {
			Resources.putStringPreference(pinnedKey, join(pinned));
		}
	}

	private static String join(List<File> files) {
		StringBuilder sb = new StringBuilder();
		for (File f : files) {
			sb.append(sb.length() > 0 ? File.pathSeparator : "").append(f.getPath());
		}
		return sb.toString();
	}

	private void rebuild() {
		removeAll();
		int index = 0;
		for (File f : pinned) {
			add(createItem(f, index++, true));
		}
		if (!pinned.isEmpty() && !recent.isEmpty()) {
			addSeparator();
		}
		for (File f : recent) {
			add(createItem(f, index++, false));
		}
		setEnabled(index > 0);
	}

	private JMenuItem createItem(final File file, int index, boolean isPinned) {
		JMenuItem item = new JMenuItem();
		decorate(item, file, index, MAX_TEXT_LENGTH, isPinned);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ActionEvent event = new ActionEvent(RecentFilesMenu.this, ActionEvent.ACTION_PERFORMED, file.getPath());
				for (ActionListener l : listeners.getListeners(ActionListener.class)) {
					l.actionPerformed(event);
				}
			}
		});
		item.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
					togglePinned(file);
				}
			}
		});
		return item;
	}

	/**
	 * Labels a button with the file: its number (mnemonic for the first nine), the path shortened
	 * in the middle to the maximal length, "*" when pinned; the tool tip is the full path.
	 */
	public static void decorate(AbstractButton button, File file, int index, int maxLength, boolean pinned) {
		String path = file.getPath();
		if (path.length() > maxLength && maxLength > 5) {
			int keep = (maxLength - 3) / 2;
			path = path.substring(0, keep) + "..." + path.substring(path.length() - (maxLength - 3 - keep));
		}
		StringBuilder text = new StringBuilder();
		if (index < 9) {
			text.append(index + 1).append(' ');
			button.setMnemonic('1' + index);
		}
		text.append(path);
		if (pinned) {
			text.append(" *");
		}
		button.setText(text.toString());
		button.setToolTipText(file.getPath());
	}
}
