/*
 * Checks the table's delete-selected action. It changes nothing while the table is not editable.
 * Once the table is editable, it clears the selected cell, mapping the view column to the model
 * column, but only where the model allows editing.
 */
package se.belbezo.facilialib.gui.component.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class BelbezoTableTest {

	@Test
	public void deleteClearsTheSelectedEditableCellOnly() {
		DefaultTableModel model = new DefaultTableModel(new Object[][] { { "a", "b" } }, new Object[] { "fixed", "free" }) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return column == 1;
			}
		};
		BelbezoTable table = new BelbezoTable(model);
		// view column 0 shows the editable model column 1
		table.moveColumn(1, 0);
		// Selects view cell (0, 0), which after the column move is model column 1, the editable
		// one.
		table.changeSelection(0, 0, false, false);
		table.setEditable(false);
		table.getActionMap().get("delete-selected").actionPerformed(null);
		// With editing off, the action leaves "b" in place.
		assertEquals("b", model.getValueAt(0, 1));
		table.setEditable(true);
		table.getActionMap().get("delete-selected").actionPerformed(null);
		assertNull(model.getValueAt(0, 1));
		// The fixed column is not cleared.
		assertEquals("a", model.getValueAt(0, 0));
	}
}
