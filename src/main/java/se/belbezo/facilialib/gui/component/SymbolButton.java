package se.belbezo.facilialib.gui.component;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import se.belbezo.facilialib.domain.common.ISymbol;

/**
 * A button that shows a symbol (as HTML); a click edits it in a {@link SymbolDialog}. A change
 * fires the property "symbol".
 */
public class SymbolButton extends JButton {
	private static final long serialVersionUID = 1L;

	private ISymbol symbol;

	public SymbolButton() {
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SymbolDialog dialog = new SymbolDialog((Frame) SwingUtilities.getAncestorOfClass(Frame.class,
						SymbolButton.this));
				dialog.setSymbol(symbol);
				dialog.showDialog();
				if (!dialog.isCancelled()) {
					setSymbol(dialog.getSymbol());
				}
				dialog.dispose();
			}
		});
	}

	public ISymbol getSymbol() {
		return symbol;
	}

	public void setSymbol(ISymbol symbol) {
		ISymbol old = this.symbol;
		this.symbol = symbol;
		setText(symbol != null ? symbol.toHTML(true) : "");
		firePropertyChange("symbol", old, symbol);
	}
}
