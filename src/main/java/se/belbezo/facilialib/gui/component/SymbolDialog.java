/*
 * Edits the five texts of a symbol in a 3x3 grid of text fields, one per location. setSymbol fills
 * the fields; showDialog blocks, since the dialog is modal, until OK or Cancel hides it;
 * isCancelled and getSymbol then give the outcome. The cancelled flag is the state they share. It
 * is reset to true before each showing, so closing the window any other way counts as a cancel.
 */
package se.belbezo.facilialib.gui.component;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import se.belbezo.facilialib.domain.common.DefaultSymbol;
import se.belbezo.facilialib.domain.common.ISymbol;
import se.belbezo.facilialib.domain.common.ISymbol.ELocation;

/**
 * A modal dialog to edit a symbol: its centre text and the texts at its four corners. All empty
 * gives no symbol.
 */
public class SymbolDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private final Map<ELocation, JTextField> fields = new EnumMap<ELocation, JTextField>(ELocation.class);
	/**
	 * Starts as cancelled; only the OK action sets it to false.
	 */
	private boolean cancelled = true;

	public SymbolDialog(Frame owner) {
		super(owner, Labels.SYMBOL, true);
		JPanel grid = new JPanel(new GridLayout(3, 3, 3, 3));
		grid.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// Filled row by row: the nulls become empty labels in the four edge-middle cells, so the
		// fields sit at the corners and the centre.
		ELocation[] order = { ELocation.UPPER_LEFT, null, ELocation.UPPER_RIGHT, null, ELocation.CENTER, null,
				ELocation.LOWER_LEFT, null, ELocation.LOWER_RIGHT };
		for (ELocation location : order) {
			if (location == null) {
				grid.add(new JLabel());
			} else {
				JTextField field = new JTextField(4);
				// UPPER_LEFT, for example, gives the tool tip "upper left".
				field.setToolTipText(location.name().toLowerCase().replace('_', ' '));
				fields.put(location, field);
				grid.add(field);
			}
		}
		JPanel buttons = new JPanel();
		JButton okB = new JButton(new AbstractAction(Labels.OK) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				cancelled = false;
				setVisible(false);
			}
		});
		buttons.add(okB);
		buttons.add(new JButton(new AbstractAction(Labels.CANCEL) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				cancelled = true;
				setVisible(false);
			}
		}));
		// Enter in any field triggers OK.
		getRootPane().setDefaultButton(okB);
		getContentPane().add(grid, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	public void setSymbol(ISymbol symbol) {
		for (Map.Entry<ELocation, JTextField> e : fields.entrySet()) {
			// A null symbol, or a location without text, leaves its field empty.
			String text = symbol != null ? symbol.get(e.getKey()) : null;
			e.getValue().setText(text != null ? text : "");
		}
	}

	/** The edited symbol, or <code>null</code> when all its texts are empty. */
	public ISymbol getSymbol() {
		// A new symbol is built from the fields on each call, not the one given to setSymbol.
		DefaultSymbol symbol = new DefaultSymbol();
		boolean empty = true;
		for (Map.Entry<ELocation, JTextField> e : fields.entrySet()) {
			// Trimmed, so a field holding only spaces counts as empty and stored texts have no
			// outer blanks.
			String text = e.getValue().getText().trim();
			if (text.length() > 0) {
				symbol.set(e.getKey(), text);
				empty = false;
			}
		}
		return empty ? null : symbol;
	}

	/** Shows the dialog until OK or Cancel. */
	public void showDialog() {
		// Reset so that a dialog shown again does not report an earlier OK.
		cancelled = true;
		setVisible(true);
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
