package se.belbezo.facilialib.gui.component;

import javax.swing.JTextArea;

/**
 * A wrapping text area for a comment or description.
 */
public class CommentTextArea extends JTextArea {
	private static final long serialVersionUID = 1L;

	public CommentTextArea() {
		super(4, 20);
		setLineWrap(true);
		setWrapStyleWord(true);
	}

	/** Shows the comment (<code>null</code> as empty) from its beginning. */
	public void setComment(String comment) {
		setText(comment != null ? comment : "");
		setCaretPosition(0);
	}
}
