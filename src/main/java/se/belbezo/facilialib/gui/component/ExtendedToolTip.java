package se.belbezo.facilialib.gui.component;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JToolTip;
import javax.swing.plaf.basic.BasicToolTipUI;
import javax.swing.text.Document;

/**
 * A tool tip that shows its text (HTML) in an editor pane, so it can be styled and laid out
 * like a document.
 */
public class ExtendedToolTip extends JToolTip {
	private static final long serialVersionUID = 1L;

	private final JEditorPane editorPane;

	public ExtendedToolTip() {
		setLayout(new BorderLayout());
		editorPane = createEditorPane();
		editorPane.setEditable(false);
		editorPane.setOpaque(false);
		add(editorPane, BorderLayout.CENTER);
		setUI(new BasicToolTipUI() {
			@Override
			public void paint(Graphics g, JComponent c) {
				// the editor pane paints the text
			}

			@Override
			public Dimension getPreferredSize(JComponent c) {
				Dimension d = editorPane.getPreferredSize();
				Insets insets = c.getInsets();
				return new Dimension(d.width + insets.left + insets.right, d.height + insets.top + insets.bottom);
			}
		});
	}

	/** A new tool tip; components return it from createToolTip. */
	public static JToolTip instance() {
		return new ExtendedToolTip();
	}

	protected JEditorPane createEditorPane() {
		return new JEditorPane("text/html", "");
	}

	/** The document that shows the tip text. */
	protected Document createTipDocument(String tipText) {
		JEditorPane pane = new JEditorPane("text/html", "");
		pane.setText(tipText);
		return pane.getDocument();
	}

	@Override
	public void setTipText(String tipText) {
		super.setTipText(tipText);
		editorPane.setDocument(createTipDocument(tipText != null ? tipText : ""));
	}

	@Override
	public void updateUI() {
		// keeps the UI installed in the constructor
		if (getUI() == null) {
			super.updateUI();
		}
	}
}
