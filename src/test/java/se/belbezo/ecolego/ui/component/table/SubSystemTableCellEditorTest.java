/*
 * Checks that the subsystem cell editor hands back one combo box across edits and that editing a
 * null cell empties the choices filled in for an earlier cell.
 */
package se.belbezo.ecolego.ui.component.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.Test;

import se.belbezo.ecolego.domain.model.DataModel;

public class SubSystemTableCellEditorTest {

	@Test
	public void emptyCellDoesNotKeepChoicesOfPreviousEdit() {
		SubSystemTableCellEditor editor = new SubSystemTableCellEditor();
		JTable table = new JTable(2, 1);
		JComboBox box = (JComboBox) editor.getTableCellEditorComponent(table,
				new DataModel().getRootSubSystem(), false, 0, 0);
		// The root subsystem of a new data model gives at least one choice, so the later empty
		// list is caused by the null cell.
		assertTrue(box.getItemCount() > 0);
		editor.getTableCellEditorComponent(table, null, false, 1, 0);
		assertEquals(0, box.getItemCount());
	}
}
