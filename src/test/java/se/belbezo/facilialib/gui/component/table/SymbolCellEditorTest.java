/*
 * Checks that SymbolCellEditor returns the same symbol it was given when its SymbolDialog is
 * hidden without OK.
 */
package se.belbezo.facilialib.gui.component.table;

import static org.junit.Assert.assertSame;

import java.awt.Window;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Test;

import se.belbezo.facilialib.domain.common.DefaultSymbol;
import se.belbezo.facilialib.domain.common.ISymbol;
import se.belbezo.facilialib.gui.component.SymbolDialog;

public class SymbolCellEditorTest {

	@Test
	public void cancelledDialogKeepsTheSymbol() throws Exception {
		ISymbol symbol = new DefaultSymbol("Cs");
		// closes the dialog without OK, as Cancel does
		SwingUtilities.invokeAndWait(() -> new Timer(100, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof SymbolDialog && w.isShowing()) {
					((Timer) e.getSource()).stop();
					w.setVisible(false);
				}
			}
		}).start());
		SymbolCellEditor editor = new SymbolCellEditor();
		editor.getTableCellEditorComponent(new JTable(), symbol, false, 0, 0);
		// After a close without OK, the value is the very object that was passed in.
		assertSame(symbol, editor.getCellEditorValue());
	}
}
