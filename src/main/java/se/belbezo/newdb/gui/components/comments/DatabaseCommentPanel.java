/*
 * Shows the comments of a DatabaseCommentModel in a list above a text area with Remove, Cancel and
 * OK buttons. Double clicking a row starts editing it, and OK submits non-blank text. The text
 * area and the model's text are kept in step in both directions, and the updating flag stops each
 * side from echoing the other.
 */
package se.belbezo.newdb.gui.components.comments;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.HtmlTextStringValue;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.util.HTMLUtil;
import se.belbezo.newdb.domain.DatabaseComment;

/**
 * A list of comments with a text area for writing a new one or changing the one double clicked.
 */
public class DatabaseCommentPanel extends AbstractPanel {

	private DatabaseCommentModel commentModel;

	private JList<DatabaseComment> list;

	private JTextArea textArea;

	private JButton okButton;

	private boolean updating;

	public DatabaseCommentPanel() {
		this(new DatabaseCommentModel());
	}

	public DatabaseCommentPanel(DatabaseCommentModel commentModel) {
		super(commentModel);
	}

	public DatabaseCommentModel getCommentModel() {
		return commentModel;
	}

	/**
	 * Creates the components; called first by createView.
	 */
	private void createParts() {
		// commentModel stays null until the view is created, because it is only read back here
		// from the model given to the superclass.
		commentModel = (DatabaseCommentModel) getModel();
		list = new JList<DatabaseComment>(commentModel.getListModel());
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				DatabaseComment c = (DatabaseComment) value;
				String who = c.getUser() != null ? c.getUser().getName() : "";
				String when = c.getDate() != null ? DateFormat.getDateTimeInstance().format(c.getDate()) : "";
				// Each row is drawn as HTML: the author's name in bold, the date and time in the
				// default locale format, then the comment on the next line. The stored comment is
				// already HTML, so its <br> tags give its line breaks.
				return super.getListCellRendererComponent(l, "<html><b>" + who + "</b> " + when + "<br>" + c.getComment() + "</html>", index,
						isSelected, cellHasFocus);
			}
		});
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// With no row selected, the index is -1, which the model treats as starting a new
				// comment.
				if (e.getClickCount() == 2)
					commentModel.edit(list.getSelectedIndex());
			}
		});
		textArea = new JTextArea(4, 30);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				changed();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				changed();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				changed();
			}

			private void changed() {
				if (!updating) {
					updating = true;
					// Typed text is trimmed, HTML-quoted, and newlines become <br>, giving the
					// form the list renderer shows. The flag is set so that the model's property
					// change, which reaches the listener below, does not rewrite the area while
					// the user types.
					commentModel.setText(HTMLUtil.quoteCharacters(textArea.getText().trim()).replace("\n", "<br>"));
					updating = false;
				}
			}
		});
		commentModel.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (!updating) {
					updating = true;
					// Model changes such as edit, clear or submit refill the area with the model
					// text converted back from HTML. The flag keeps the resulting document events
					// from writing that text back to the model.
					textArea.setText(new HtmlTextStringValue().getText(commentModel.getText()));
					updating = false;
				}
			}
		});
	}

	@Override
	protected JComponent createView() {
		createParts();
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(new JButton(new AbstractAction(Labels.REMOVE) {
			@Override
			public void actionPerformed(ActionEvent e) {
				commentModel.remove(list.getSelectedIndex());
			}
		}));
		buttons.add(new JButton(new AbstractAction(Labels.CANCEL) {
			@Override
			public void actionPerformed(ActionEvent e) {
				commentModel.clear();
			}
		}));
		buttons.add(okButton = new JButton(new AbstractAction(Labels.OK) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Blank text is ignored, so OK does not add or save an empty comment.
				if (commentModel.getText().trim().length() > 0)
					commentModel.submit();
			}
		}));
		JPanel editor = new JPanel(new BorderLayout());
		editor.add(new JScrollPane(textArea), BorderLayout.CENTER);
		editor.add(buttons, BorderLayout.SOUTH);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(list), editor);
		// All extra height goes to the list; the editor keeps its preferred height.
		split.setResizeWeight(1.0);
		return split;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// textArea and okButton are created with the view, so this needs the view built first.
		textArea.setEnabled(enabled);
		okButton.setEnabled(enabled);
	}
}
