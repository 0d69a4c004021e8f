/*
 * Opens a modal dialog for editing the bookmarks tree owned by a BookmarksMenuHandler. The dialog
 * has buttons for adding folders and files, the tree in a scroll pane with a context popup, and a
 * close button. Closing, by the button or the window, passes the same tree back through
 * setBookmarks. That rebuilds the bookmarks menu and saves the tree. The popup listener is added
 * just before the dialog is shown and removed once the modal dialog returns.
 */
package se.belbezo.ecolego.scripts.menu;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class BookmarksMenuEditAction extends AbstractAction {

	private final BookmarksMenuHandler bookmarksMenu;
	
	private JDialog dialog;

	public BookmarksMenuEditAction(String string,
			BookmarksMenuHandler bm) {
		super(string);
		bookmarksMenu = bm;
	}

	public void actionPerformed(ActionEvent e) {
		dialog = new JDialog(Workbench.getFrame());
		JPanel panel = new JPanel(new BorderLayout());
		JPanel northPanel = new JPanel();
		JButton addFolderButton = new JButton(new AddFolderAction(bookmarksMenu.getBookmarks()));
		JButton addFileButton = new JButton(new AddFileAction(bookmarksMenu.getBookmarks()));
		northPanel.add(addFolderButton);
		northPanel.add(addFileButton);

		final JButton okButton = new JButton(EcolegoLabels.CLOSE);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Passing the same tree back makes the handler rebuild its menu from the
					// edited tree and write it to disk.
					bookmarksMenu.setBookmarks(bookmarksMenu.getBookmarks());
					// The dialog is hidden only after a successful save. On an exception it shows
					// the message instead.
					dialog.setVisible(false);
				} catch (Exception ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(dialog, String.valueOf(ex.getMessage()),
							"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				// Closing the window goes through the close button, so the edits are saved either
				// way.
				okButton.doClick();
			}
		});
		JPanel southPanel = new JPanel();
		southPanel.add(okButton);
		panel.add(northPanel, BorderLayout.NORTH);
		panel.add(southPanel, BorderLayout.SOUTH);
		BookmarkTreePopup popup = new BookmarkTreePopup(bookmarksMenu.getBookmarks());
		bookmarksMenu.getBookmarks().addMouseListener(popup);
		JScrollPane scrollPane = ComponentFactory
				.createScrollPane(bookmarksMenu.getBookmarks());
		panel.add(scrollPane, BorderLayout.CENTER);
		dialog.setContentPane(panel);
		dialog.setModal(true);
		dialog.setSize(400, 400);
		dialog.setLocationRelativeTo(Workbench.getFrame());
		// The dialog is modal, so this call blocks until it is hidden.
		dialog.setVisible(true);
		// Removing the popup listener stops repeated edits from stacking extra listeners on the
		// shared tree.
		bookmarksMenu.getBookmarks().removeMouseListener(popup);
	}

}
