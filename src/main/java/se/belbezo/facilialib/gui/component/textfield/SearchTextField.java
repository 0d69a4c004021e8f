package se.belbezo.facilialib.gui.component.textfield;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Text field for search input, with an optional hint (see {@link #setSearchText(String)}). Escape
 * clears the text.
 */
public class SearchTextField extends DecoratedTextField {

	private static final String CLEAR = "clear-search";

	public SearchTextField() {
		this(0);
	}

	public SearchTextField(int columns) {
		super(columns);
		getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("ESCAPE"), CLEAR);
		getActionMap().put(CLEAR, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setText("");
			}
		});
	}
}
