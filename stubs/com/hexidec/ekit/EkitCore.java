/*
 * Stand-in for the outside library com.hexidec.ekit.EkitCore (an HTML editor component), written
 * for this project from the way its code calls it. Not the library's own source: a small HTML
 * editor on Swing's JTextPane with undo/redo, lists, clipboard commands and Enter as line break.
 */
package com.hexidec.ekit;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public class EkitCore extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;

	private final JTextPane textPane = new JTextPane();
	private final HTMLEditorKit kit = new HTMLEditorKit();
	private final UndoManager undoManager = new UndoManager();
	private final UndoableEditListener undoListener = new UndoableEditListener() {
		@Override
		public void undoableEditHappened(UndoableEditEvent e) {
			undoManager.addEdit(e.getEdit());
		}
	};

	private final AbstractAction undoAction = new AbstractAction("Undo") {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				undoManager.undo();
			} catch (CannotUndoException ex) {
				// nothing to undo
			}
		}
	};

	private final AbstractAction redoAction = new AbstractAction("Redo") {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				undoManager.redo();
			} catch (CannotRedoException ex) {
				// nothing to redo
			}
		}
	};

	private final AbstractAction actionListUnordered = new HTMLEditorKit.InsertHTMLTextAction("Unordered List",
			"<ul><li></li></ul>", HTML.Tag.BODY, HTML.Tag.UL);

	private final AbstractAction actionListOrdered = new HTMLEditorKit.InsertHTMLTextAction("Ordered List",
			"<ol><li></li></ol>", HTML.Tag.BODY, HTML.Tag.OL);

	private final AbstractAction breakAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				textPane.replaceSelection("");
				kit.insertHTML((HTMLDocument) textPane.getDocument(), textPane.getCaretPosition(), "<br>", 0, 0, HTML.Tag.BR);
			} catch (BadLocationException ex) {
				throw new IllegalStateException(ex);
			} catch (java.io.IOException ex) {
				throw new IllegalStateException(ex);
			}
		}
	};

	public EkitCore() {
		super(new BorderLayout());
		textPane.setEditorKit(kit);
		textPane.setDocument(kit.createDefaultDocument());
		textPane.getDocument().addUndoableEditListener(undoListener);
		add(new JScrollPane(textPane), BorderLayout.CENTER);
	}

	public JTextPane getTextPane() {
		return textPane;
	}

	/** With true, Enter inserts a line break (br) instead of starting a new paragraph. */
	public void setEnterKeyIsBreak(boolean enterIsBreak) {
		KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		if (enterIsBreak) {
			textPane.getInputMap().put(enter, "ekit-break");
			textPane.getActionMap().put("ekit-break", breakAction);
		} else {
			textPane.getInputMap().remove(enter);
		}
	}

	/** Replaces the document with the given HTML (or text), clearing the undo history. */
	public void setDocumentText(String text) {
		HTMLDocument doc = (HTMLDocument) kit.createDefaultDocument();
		textPane.setDocument(doc);
		textPane.setText(text);
		doc.addUndoableEditListener(undoListener);
		undoManager.discardAllEdits();
	}

	/** The HTML between the body tags of the document. */
	public String getDocumentBody() {
		String html = textPane.getText();
		int start = html.indexOf("<body>");
		int end = html.lastIndexOf("</body>");
		if (start < 0 || end < start) {
			return html;
		}
		return html.substring(start + "<body>".length(), end);
	}

	/** Runs the clipboard commands "Cut", "Copy" and "Paste" on the text pane. */
	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if ("Cut".equals(command)) {
			textPane.cut();
		} else if ("Copy".equals(command)) {
			textPane.copy();
		} else if ("Paste".equals(command)) {
			textPane.paste();
		}
	}
}
